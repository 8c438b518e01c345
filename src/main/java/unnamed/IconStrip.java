package unnamed;

/**
 * A strip of small icons of one size, one frame under the other; drawIcon picks a frame. The type of
 * Constants.slotFrame / starIcon / teamFlag, whose drawIcon calls draw the
 * item stars and the team flags.
 */
public class IconStrip {

    public ImageUtil image;

    public IconStrip(ImageUtil image) {
        this.image = image;
    }

    /** Draws frame number frame (w x h cells stacked vertically) with its top-left at (x, y). */
    public void drawIcon(int x, int y, int w, int h, Canvas canvas, int frame) {
        // A strip without an image draws nothing.
        if (this.image == null) return;
        // Frame n starts n * h pixels down, so frame 2 of 16-high cells is the region starting at
        // y 32.
        canvas.drawRegion(this.image, 0, frame * h, w, h, 0, x, y, 0);
    }
}
