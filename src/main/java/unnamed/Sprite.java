package unnamed;

/**
 * A strip of equal frames cut from one image: frames run down the image (and on to the next
 * column when the image is wider than one frame). Frame numbers wrap around the frame count.
 */
public class Sprite {

    /** Tints of drawShaded, by shade number; shade 0 keeps the colours. */
    private static final int[] SHADES = {0xFFFFFF, 0xFF7850, 0x78B4FF, 0x8CFF8C, 0xFFE65A, 0xDC8CFF, 0xB4B4B4, 0xFFB4DC};

    public ImageUtil image;
    public int width;
    public int height;
    public int frameCount;
    private int columns;
    private int rows;
    private boolean flipped;

    /** A strip of frameWidth x frameHeight frames from the image. */
    public Sprite(ImageUtil image, int frameWidth, int frameHeight) {
        this.image = image;
        this.width = frameWidth;
        this.height = frameHeight;
        if (image != null && image.image != null && frameWidth > 0 && frameHeight > 0) {
            // The max(1, ...) gives an image smaller than one frame a single frame. When this
            // block is skipped, frameCount stays 0 and every draw returns before frameX or frameY
            // could divide.
            this.columns = Math.max(1, ImageUtil.getWidth(image.image) / frameWidth);
            this.rows = Math.max(1, ImageUtil.getHeight(image.image) / frameHeight);
            this.frameCount = this.columns * this.rows;
        }
    }

    /**
     * The effect strip of that id: the server-sent image Sprites.getImage(id), cut by its frame
     * size in EffectTrack.frames. Until both have arrived the strip has no frames.
     */
    public Sprite(int effectId) {
        this(Sprites.getImage(effectId), frameSize(effectId, 0), frameSize(effectId, 1));
    }

    /** An effect strip that reports itself flipped (isFlipped) when flipped is not 0. */
    public Sprite(int effectId, byte flipped) {
        this(effectId);
        // Only recorded for isFlipped; drawFrame does not mirror the frame by itself.
        this.flipped = flipped != 0;
    }

    private static int frameSize(int effectId, int axis) {
        if (EffectTrack.frames == null || effectId < 0 || effectId >= EffectTrack.frames.length || EffectTrack.frames[effectId] == null) {
            return 0;
        }
        int size = EffectTrack.frames[effectId][axis];
        // A negative size is read as its low byte unsigned, e.g. -56 becomes 200.
        return size < 0 ? size & 0xFF : size;
    }

    public boolean isFlipped() {
        return this.flipped;
    }

    /** Ticks the whole animation takes at the usual pace of one frame every two ticks. */
    public int getDuration() {
        return this.frameCount * 2;
    }

    /** Drops the image, so the strip draws nothing until it is built again. */
    public void release() {
        this.image = null;
        this.frameCount = 0;
    }

    private int frameX(int frame) {
        // Frames fill a column top to bottom before moving right: with 4 rows, frame 5 is in
        // column 1, row 1.
        return frame / this.rows % this.columns * this.width;
    }

    private int frameY(int frame) {
        return frame % this.rows * this.height;
    }

    /** Draws one frame with a MIDP transform and anchor. */
    public void drawFrame(int frame, int x, int y, int transform, int anchor, Canvas canvas) {
        if (this.frameCount <= 0) {
            return;
        }
        // Negative frame numbers wrap as well: with 6 frames, -1 becomes 5.
        frame = (frame % this.frameCount + this.frameCount) % this.frameCount;
        canvas.drawRegion(this.image, frameX(frame), frameY(frame), this.width, this.height, transform, x, y, anchor);
    }

    /** Draws one frame mirrored left to right. */
    public void drawFlipped(int frame, int x, int y, int transform, int anchor, Canvas canvas) {
        // Mirroring toggles bit 1 of a MIDP transform (NONE<->MIRROR, ROT180<->MIRROR_ROT180...).
        drawFrame(frame, x, y, transform ^ 2, anchor, canvas);
    }

    /** Draws one frame recoloured with one of the eight shades. */
    public void drawShaded(int frame, int x, int y, int transform, int anchor, Canvas canvas, int shade) {
        // Shade 0 and any shade outside 1..7 draw the frame untinted.
        if (shade <= 0 || shade >= SHADES.length) {
            drawFrame(frame, x, y, transform, anchor, canvas);
            return;
        }
        drawTint(frame, x, y, transform, anchor, canvas, SHADES[shade]);
    }

    /**
     * Draws one frame in the shade of a heading: the circle is cut into steps sectors and each
     * sector takes the next shade.
     */
    public void drawTinted(int frame, int x, int y, int transform, int anchor, Canvas canvas, int steps, int heading) {
        // The heading is first brought into 0..359. With 4 steps, heading 100 is sector 1 and
        // takes SHADES[2]. Shade 0 is never picked, and sectors past 6 wrap around the seven
        // tints.
        int sector = steps <= 0 ? 0 : ((heading % 360 + 360) % 360) * steps / 360;
        drawTint(frame, x, y, transform, anchor, canvas, SHADES[1 + sector % (SHADES.length - 1)]);
    }

    private void drawTint(int frame, int x, int y, int transform, int anchor, Canvas canvas, int tint) {
        if (this.frameCount <= 0) {
            return;
        }
        frame = (frame % this.frameCount + this.frameCount) % this.frameCount;
        canvas.drawRegionTinted(this.image, frameX(frame), frameY(frame), this.width, this.height, transform, x, y, anchor, tint);
    }
}
