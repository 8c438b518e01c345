package unnamed;

/** A source rectangle of a map effect's image (SpriteData.frameCache). */
public class FrameEntry {
    public int srcX;
    public int srcY;
    public int width;
    public int height;

    /**
     * Pixel rectangle within the effect's image, stored as given.
     */
    public FrameEntry(int srcX, int srcY, int width, int height) {
        this.srcX = srcX;
        this.srcY = srcY;
        this.width = width;
        this.height = height;
    }
}
