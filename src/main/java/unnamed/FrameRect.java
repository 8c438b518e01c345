package unnamed;

/** A source rectangle of an animated sprite's sheet (five bytes: id, x, y, width, height). */
public class FrameRect {
    public int id;
    public short srcX;
    public short srcY;
    public int width;
    public int height;

    public void set(int id, int srcX, int srcY, int width, int height) {
        this.id = id;
        // Narrowed to short: values outside -32768..32767 wrap around.
        this.srcX = (short) srcX;
        this.srcY = (short) srcY;
        this.width = width;
        this.height = height;
    }
}
