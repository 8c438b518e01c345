package unnamed;

/**
 * One cached image (an item, monster, NPC or skill icon), decoded from the bytes the server sends
 * with opcode -51 and kept in the image caches under its id. An entry without a sprite is a
 * placeholder that stands while the image is requested.
 */
public class Item3 {
    /**
     * Null while the entry is a placeholder; callers test it to tell a pending image from a loaded
     * one.
     */
    public ImageUtil sprite;
    /** Frame size, measured from the image on first use when it is 0. */
    public short width;
    public short height;

    public Item3() {
    }

    public Item3(ImageUtil sprite) {
        this.sprite = sprite;
    }
}
