package unnamed;

/**
 * The effect kind that comes with a hit (14 is the plain hit), and the server's table of stat
 * values (opcode 86) keyed by the stat key written as text.
 */
public class PropertyBag {
    public static CacheMap values = new CacheMap();
    public byte type;

    public PropertyBag(byte type) {
        this.type = type;
    }

    /** A server stat value, or the fallback while none was sent. */
    public static short valueOf(int key, short fallback) {
        // Keys are stored as text, so the int is converted before the lookup; stored values must
        // be Short.
        Object value = values.get(String.valueOf(key));
        return value != null ? ((Short) value).shortValue() : fallback;
    }
}
