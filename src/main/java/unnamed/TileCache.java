package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Tile-set images decoded from their RMS records (kind 101 effect sheet, kind 102 water sheet),
 * keyed "kind_set"; clear() drops the images of every set but the current one.
 */
public class TileCache {
    private static Hashtable images = new Hashtable();

    public static ImageUtil get(int kind, int tileSetId) {
        String key = kind + "_" + tileSetId;
        ImageUtil image = (ImageUtil) images.get(key);
        if (image == null) {
            image = kind == 102 ? GameMap.loadWaterImage((byte) kind, (short) tileSetId)
                    : GameMap.loadEffectImage((byte) kind, (short) tileSetId);
            // A failed load is not cached, so the next lookup reads the record again.
            if (image != null) {
                images.put(key, image);
            }
        }
        return image;
    }

    public static void clear() {
        Vector stale = new Vector();
        String suffix = "_" + GameMap.currentMapId;
        for (Enumeration keys = images.keys(); keys.hasMoreElements();) {
            String key = (String) keys.nextElement();
            // Keeps only keys ending in "_" plus GameMap.currentMapId, compared as text. The other
            // keys are collected and removed after the walk.
            if (!key.endsWith(suffix)) {
                stale.addElement(key);
            }
        }
        for (int i = 0; i < stale.size(); ++i) {
            images.remove(stale.elementAt(i));
        }
    }
}
