package unnamed;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Sheets of animated sprites (AnimatedSprite) by id, keyed "id" for kind 112 (effects and
 * weapons) or 113 (units), and "id_kind" for another palette (items). A missing sheet is
 * requested from the server (message -52 fills the entry); sheets not drawn for a while are
 * released.
 */
public class SpriteBank {
    public static CacheMap cache = new CacheMap();
    /** Milliseconds a sheet may stay undrawn before it is released. */
    public static final long KEEP = 60000L;

    public static SpriteEntry getEntry(short id) {
        return get(String.valueOf(id), id, 112);
    }

    public static SpriteEntry getPalettedEntry(short id, int palette) {
        if (palette == 112 || palette == 113) {
            return get(String.valueOf(id), id, palette);
        }
        // Other palettes get their own key, so one id can hold several cached sheets.
        return get(id + "_" + palette, id, palette);
    }

    private static SpriteEntry get(String key, short id, int kind) {
        SpriteEntry entry = (SpriteEntry) cache.get(key);
        if (entry == null) {
            requestLoad(id, kind);
            // requestLoad has just stored an empty entry under this same key, so it is found here.
            // Its sheet stays null until the server replies.
            entry = (SpriteEntry) cache.get(key);
        }
        // The stamp is set on every lookup, so a sheet that is still being drawn is never
        // released.
        entry.lastAccess = GameMain.frameTime;
        return entry;
    }

    /** Registers an empty entry and asks the server for the sheet (and its frame data). */
    public static void requestLoad(short id, int kind) {
        // This must build the same key as getEntry and getPalettedEntry, which read the entry back
        // right after this call.
        String key = (kind == 112 || kind == 113) ? String.valueOf(id) : id + "_" + kind;
        if (cache.get(key) == null) {
            cache.put(key, new SpriteEntry(kind));
        }
        // The request goes out even when an entry already exists.
        PacketSender.getInstance().sendByteShort((byte) kind, id);
    }

    public static void releaseEffects() {
        release(112);
    }

    public static void releaseMonsters() {
        release(113);
    }

    /** Releases the sheets of the other palettes (items). */
    public static void releaseItems() {
        release(-1);
    }

    private static void release(int kind) {
        // Keys are collected first and removed after the walk, so the table is not changed while
        // it is enumerated.
        Vector stale = new Vector();
        for (Enumeration keys = cache.table.keys(); keys.hasMoreElements();) {
            String key = (String) keys.nextElement();
            SpriteEntry entry = (SpriteEntry) cache.get(key);
            boolean match = kind == -1 ? entry.kind != 112 && entry.kind != 113 : entry.kind == kind;
            // Only sheets that have arrived and have gone undrawn for more than 60 s are dropped.
            // Entries still waiting for the server stay.
            if (match && entry.sheet != null && GameMain.frameTime - entry.lastAccess > KEEP) {
                stale.addElement(key);
            }
        }
        for (int i = 0; i < stale.size(); ++i) {
            cache.remove((String) stale.elementAt(i));
        }
    }
}
