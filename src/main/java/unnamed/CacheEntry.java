package unnamed;

/**
 * One entry of a resource cache: raw data (sprite sequences, effect data, downloaded images), a
 * decoded image with its frame layout, and the time it was last used, by which old entries are
 * dropped.
 */
public class CacheEntry {
    public byte[] data;
    /** Frame layout bytes sent after the image data. */
    public byte[] layout;
    public ImageUtil image;
    /**
     * Updated by setData and CacheMap.markUsed; the oldest values are dropped first.
     */
    public long lastAccess;
    /** Record name under which a downloaded image is kept. */
    public String label;
    public byte type;
    public int id;
    public short size;
    public int screen;

    public CacheEntry() {
    }

    /**
     * An entry known only by id, with no data yet.
     */
    public CacheEntry(int id) {
        this.id = id;
    }

    public CacheEntry(byte[] data) {
        this.data = data;
    }

    public CacheEntry(ImageUtil image, byte[] layout) {
        this.image = image;
        this.layout = layout;
    }

    /** A downloaded resource waiting to be stored: its bytes, its layout, its kind, id and size. */
    public CacheEntry(byte[] data, byte[] layout, byte type, short id, short size) {
        this.data = data;
        this.layout = layout;
        this.type = type;
        // A short id is widened to int with its sign kept.
        this.id = id;
        this.size = size;
    }

    public void setScreen(int screen) {
        this.screen = screen;
    }

    public void setData(byte[] data) {
        this.data = data;
        // Replacing the data counts as a use.
        this.lastAccess = GameMain.frameTime;
    }
}
