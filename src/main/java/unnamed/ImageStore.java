package unnamed;

import java.util.Hashtable;

/**
 * Images of effect sprites by sprite id, as the server sends them (message -52, kind 111, kept in
 * SpriteData.cache), and the alpha image of the current tile set (kind 101).
 */
public final class ImageStore {
    /** The tile set's alpha image (message -52, kind 101). */
    public static ImageUtil image;
    /** A missing sprite image is asked for again after this many milliseconds. */
    public static final long RETRY = 10000L;

    /**
     * Sprite id (as text) to the Clock.now() time of its last request.
     */
    private static Hashtable requested = new Hashtable();

    /** The image of a sprite id; while it is missing it is requested (kind 111) and null returned. */
    public static ImageUtil get(int id) {
        String key = String.valueOf(id);
        Object entry = SpriteData.cache.get(key);
        // An entry without an image counts as missing; once the image is there the pending request
        // is forgotten.
        if (entry != null && ((SpriteData) entry).image != null) {
            requested.remove(key);
            return ((SpriteData) entry).image;
        }
        Long asked = (Long) requested.get(key);
        long now = Clock.now();
        // A request made at 1000 is repeated from 11000 on if the image is still missing; calls in
        // between send nothing.
        if (asked == null || now - asked.longValue() >= RETRY) {
            requested.put(key, new Long(now));
            PacketSender.getInstance().sendByteShort((byte) 111, (short) id);
        }
        return null;
    }

    /** Forgets the pending requests, so every missing image is asked for again. */
    public static void clear() {
        requested.clear();
    }
}
