package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.util.Enumeration;
import java.util.Vector;

/**
 * The store of the tables the game keeps (options, image tables, scene data): save writes a
 * table's plain values (text and numbers) to the record store, and the compact / purge / prune
 * steps keep the image tables from using up the memory of small devices.
 */
public final class Settings {

    /** Image tables larger than this are emptied by compact (they are loaded again on demand). */
    public static int tableLimit = 150;
    /**
     * Only tables passed to save are known here, so compact and prune touch nothing else.
     */
    private static final Vector tables = new Vector();

    /** Whether the skill effects are hidden (the effects ask before they draw); nothing hides them. */
    public static boolean isHidden() {
        return false;
    }

    /** Saves the text and number values of the table as record "store<n>" (n = its save order). */
    public static void save(StringMap table) {
        if (table == null) return;
        // A table gets its index at its first save and keeps it, so its record name stays the same
        // for the run. The order of first saves decides n.
        int index = tables.indexOf(table);
        if (index < 0) {
            tables.addElement(table);
            index = tables.size() - 1;
        }
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            Enumeration keys = table.keys();
            while (keys.hasMoreElements()) {
                Object key = keys.nextElement();
                Object value = table.get(key);
                // Record layout per entry: the key as UTF, then a type byte. Type 0 is followed by
                // a UTF string, type 1 by an int. Entries of any other type, such as images, are
                // not written.
                if (value instanceof String) {
                    out.writeUTF(key.toString());
                    out.writeByte(0);
                    out.writeUTF((String) value);
                } else if (value instanceof Integer || value instanceof Short || value instanceof Byte) {
                    out.writeUTF(key.toString());
                    out.writeByte(1);
                    // Converts Short and Byte values to int through their text, so all numbers are
                    // stored as 4-byte ints.
                    out.writeInt(Integer.parseInt(value.toString()));
                }
            }
            out.close();
            MathUtil.saveRecord("store" + index, bytes.toByteArray());
        } catch (Exception ignore) {
        }
    }

    /** Empties the image tables that grew past tableLimit. */
    public static void compact() {
        for (int i = 0; i < tables.size(); ++i) {
            StringMap table = (StringMap) tables.elementAt(i);
            // Both tests must hold: with the limit at 150, a table of 151 entries is cleared only
            // if it holds at least one image.
            if (table.size() > tableLimit && hasImages(table)) table.clear();
        }
    }

    /** Removes the image entries whose picture is gone. */
    public static void prune() {
        for (int i = 0; i < tables.size(); ++i) {
            StringMap table = (StringMap) tables.elementAt(i);
            // Keys are collected first and removed after the walk, so the table does not change
            // while it is being enumerated.
            Vector dead = new Vector();
            Enumeration keys = table.keys();
            while (keys.hasMoreElements()) {
                Object key = keys.nextElement();
                Object value = table.get(key);
                // Only images whose sprite is null are dropped; other values stay.
                if (value instanceof Item3 && ((Item3) value).sprite == null) dead.addElement(key);
            }
            for (int k = 0; k < dead.size(); ++k) table.remove(dead.elementAt(k));
        }
    }

    /** Returns freed memory to the system. */
    public static void purge() {
        System.gc();
    }

    private static boolean hasImages(StringMap table) {
        Enumeration values = table.elements();
        while (values.hasMoreElements()) {
            if (values.nextElement() instanceof Item3) return true;
        }
        return false;
    }
}
