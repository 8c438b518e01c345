package unnamed;

/**
 * The scrolling of a block of text rows inside a box: setText gives the rows and the box, draw
 * paints the scroll bar at the box's right edge, update follows a touch drag in the box and
 * refresh keeps the position inside the text.
 */
public class TextLayout {
    public int rowCount;
    public int rowHeight;
    public int x;
    public int y;
    public int width;
    public int height;
    public boolean showBar;
    /** Pixels moved per frame by the up and down keys. */
    public int keyStep;
    public int position;
    private int dragY = -1;

    public void setText(int rowCount, int rowHeight, int x, int y, int width, int height, boolean showBar, int keyStep) {
        this.rowCount = rowCount;
        this.rowHeight = rowHeight;
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.showBar = showBar;
        this.keyStep = keyStep;
        refresh();
    }

    public int maxPosition() {
        // Scroll range in pixels: 10 rows of 12 px in a 90 px box gives 30.
        int max = this.rowCount * this.rowHeight - this.height;
        return max < 0 ? 0 : max;
    }

    public void draw(Canvas g, int x, int y, int width, int height) {
        int max = maxPosition();
        if (!this.showBar || max <= 0 || height <= 4) {
            return;
        }
        // The thumb is the visible share of the bar: height 90 and max 30 give 90*90/120 = 67 px,
        // never below 8.
        int thumb = height * height / (height + max);
        if (thumb < 8) {
            thumb = 8;
        }
        // max is above 0 here. When position lies in 0..max, the thumb stays inside the bar.
        int thumbY = y + (height - thumb) * this.position / max;
        g.setColor(0x503C28);
        g.fillRect(x + width - 3, y, 2, height);
        g.setColor(0xE6C88C);
        g.fillRect(x + width - 4, thumbY, 4, thumb);
    }

    public void update() {
        if (GameMain.isTouchScreen && GameMain.pointerDown[0]) {
            int py = GameMain.touchY[0];
            if (this.dragY >= 0) {
                // Dragging the finger down moves the text down, so position falls by the distance
                // moved.
                this.position -= py - this.dragY;
                this.dragY = py;
            } else if (GameMain.pointerX[0] >= this.x && GameMain.pointerX[0] < this.x + this.width && py >= this.y && py < this.y + this.height) {
                this.dragY = py;
            }
        } else {
            this.dragY = -1;
        }
        // Neither touch nor keys clamp position here; refresh does.
        if (GameMain.keyHeld[8]) {
            this.position += this.keyStep;
        } else if (GameMain.keyHeld[2]) {
            this.position -= this.keyStep;
        }
    }

    public void refresh() {
        int max = maxPosition();
        if (this.position > max) {
            this.position = max;
        }
        if (this.position < 0) {
            this.position = 0;
        }
    }
}
