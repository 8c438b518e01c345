package unnamed;

/**
 * Downloaded resources kept aside for storing: raw icon bytes of registered ids (shapes), images
 * and data sent with opcode -52 (pending), and character images by record name (images).
 */
public final class Caches {
    public static ObjectList shapes = new ObjectList((byte) 0);
    public static ObjectList pending = new ObjectList((byte) 0);
    /**
     * Keyed by record name, the same name a CacheEntry keeps in label.
     */
    public static CacheMap images = new CacheMap();
    /** Progress of a resource download, shown by the loading dialog: received and expected. */
    public static int downloadDone;
    public static int downloadTotal;
}
