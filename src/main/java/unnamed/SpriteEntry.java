package unnamed;

/**
 * A character sheet in SpriteBank: the image (null until the server sends it), the screen layer
 * it arrived for, the download kind it is requested with and when it was last drawn.
 */
public class SpriteEntry {
    public ImageUtil sheet;
    public int screen;
    public int kind;
    /**
     * Starts at creation time, so a sheet that has just arrived counts as recently drawn.
     */
    public long lastAccess = GameMain.frameTime;

    public SpriteEntry(int kind) {
        this.kind = kind;
    }
}
