package unnamed;

/**
 * A scroll position that eases toward a target: the world camera (BaseScreen.camera) and the
 * position of scrolled lists and dialogs (BaseScreen.scrollView). Positions run from 0 to maxX and
 * 0 to maxY.
 */
public class ScrollView {
    public int posX;
    public int posY;
    public int maxX;
    public int maxY;
    public int targetX;
    public int targetY;
    /** Step toward the target, in sixteenths of a pixel, and the carried sub-pixel remainder. */
    public int velX;
    public int velY;
    public int fracX;
    public int fracY;
    /** posY as it was before the last update, to tell whether the view moved. */
    public int lastOffset;

    /** Sets the limits and jumps to x, y (kept inside the limits) with nothing left to ease. */
    public void setBounds(int maxX, int maxY, int x, int y) {
        // Negative limits become 0, so content smaller than the view cannot scroll.
        this.maxX = maxX < 0 ? 0 : maxX;
        this.maxY = maxY < 0 ? 0 : maxY;
        this.posX = clamp(x, this.maxX);
        this.posY = clamp(y, this.maxY);
        this.targetX = this.posX;
        this.targetY = this.posY;
        this.velX = this.velY = this.fracX = this.fracY = 0;
    }

    /** Back to the origin. */
    public void reset() {
        setBounds(this.maxX, this.maxY, 0, 0);
    }

    /** Sets the point update eases toward, kept inside the limits. */
    public void scrollTo(int x, int y) {
        this.targetX = clamp(x, this.maxX);
        this.targetY = clamp(y, this.maxY);
    }

    private static int clamp(int v, int max) {
        return v < 0 ? 0 : v > max ? max : v;
    }

    /**
     * One frame of easing: the step is twice the remaining distance in sixteenths, so each frame
     * closes about an eighth of the gap; the position stays inside the limits.
     */
    public void update() {
        // Taken before moving, so comparing posY with lastOffset after update tells whether this
        // frame scrolled.
        this.lastOffset = this.posY;
        if (this.posX != this.targetX) {
            // Example: a gap of 80 px gives a step of 160 sixteenths, so the view moves 10 px this
            // frame. A gap of 1 px adds 2 sixteenths a frame, so it moves after about 8 frames.
            this.velX = this.targetX - this.posX << 1;
            this.fracX += this.velX;
            // The shift floors, and the mask keeps the remainder from 0 to 15, which works for
            // negative steps too. A step of -2 moves 1 px at once and carries 14.
            this.posX += this.fracX >> 4;
            this.fracX &= 15;
            // Snaps to the target if the step went past it, so the easing never oscillates.
            if (this.velX > 0 ? this.posX > this.targetX : this.posX < this.targetX) {
                this.posX = this.targetX;
            }
            this.posX = clamp(this.posX, this.maxX);
        }
        if (this.posY != this.targetY) {
            this.velY = this.targetY - this.posY << 1;
            this.fracY += this.velY;
            this.posY += this.fracY >> 4;
            this.fracY &= 15;
            if (this.velY > 0 ? this.posY > this.targetY : this.posY < this.targetY) {
                this.posY = this.targetY;
            }
            this.posY = clamp(this.posY, this.maxY);
        }
    }
}
