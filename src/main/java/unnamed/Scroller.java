package unnamed;

/**
 * Touch scrolling of a list area: a drag inside the area moves the position with the finger, a
 * quick release flings it on with friction, and a position pulled past either end springs back.
 * Lists are vertical; an area at least twice as wide as it is tall scrolls sideways.
 */
public class Scroller {
    public int x;
    public int y;
    public int width;
    public int height;
    /** Row size the position settles on after a fling; 0 lets it stop anywhere. */
    public int step;
    public int position;
    public int maxPosition;
    public boolean dragging;
    /** True after a drag that moved the content ended (so the touch was a scroll, not a tap); false again at the next press. */
    public boolean finished;
    private boolean horizontal;
    private int pressPointer;
    private int pressPosition;
    private int lastPointer;
    private int velocity;

    /** Area x, y, width, height; step; starting position; largest position. */
    public void setup(int x, int y, int width, int height, int step, int position, int maxPosition) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.step = step;
        // A negative maximum becomes 0: content that fits cannot scroll, though a drag may still
        // pull it past 0 and spring back.
        this.maxPosition = maxPosition < 0 ? 0 : maxPosition;
        // Example: a 200 by 100 area scrolls sideways; 199 by 100 scrolls vertically.
        this.horizontal = width >= height * 2;
        this.position = position;
        this.dragging = false;
        this.finished = false;
        this.velocity = 0;
    }

    public void reset() {
        this.position = 0;
        this.velocity = 0;
        this.dragging = false;
        this.finished = false;
    }

    private int pointer() {
        return this.horizontal ? GameMain.pointerX[0] : GameMain.touchY[0];
    }

    /** The per-frame touch pass: starts a drag on a press inside the area and follows it. */
    public void handleTouch() {
        if (!this.dragging) {
            // A drag can only start with a press inside the area. A press that starts outside is
            // ignored even if it moves in later.
            if (GameMain.pointerDown[0] && GameMain.pointerX[0] >= this.x && GameMain.pointerX[0] < this.x + this.width
                    && GameMain.touchY[0] >= this.y && GameMain.touchY[0] < this.y + this.height) {
                this.dragging = true;
                this.finished = false;
                this.pressPointer = this.lastPointer = pointer();
                this.pressPosition = this.position;
                this.velocity = 0;
            }
            return;
        }
        if (!GameMain.pointerDown[0]) {
            release();
            return;
        }
        int p = pointer();
        // Movement since the last frame becomes the fling speed if the finger lifts now.
        this.velocity = this.lastPointer - p;
        this.lastPointer = p;
        // The content follows the finger: moving the finger up or left by 10 px raises the
        // position by 10. The position is not clamped during the drag.
        this.position = this.pressPosition + this.pressPointer - p;
    }

    /** Ends a drag; the last movement carries on as a fling. */
    public void release() {
        this.dragging = false;
        // A press and release without movement leaves finished false, so the touch can count as a
        // tap.
        this.finished = this.position != this.pressPosition;
        this.velocity = this.velocity * 2;
    }

    /** One frame of fling, spring-back and settling. */
    public void update() {
        if (this.dragging) {
            return;
        }
        if (this.velocity != 0) {
            this.position += this.velocity;
            // Integer friction: a speed of 7 becomes 6, then 5, and so on. A speed of 1 becomes 0,
            // so the fling always stops.
            this.velocity = this.velocity * 7 / 8;
        }
        // Past an end the position springs back by half the overshoot each frame.
        if (this.position < 0) {
            this.velocity = 0;
            // Division truncates toward zero: -10 goes to -5, -2, -1, 0.
            this.position = this.position / 2;
        } else if (this.position > this.maxPosition) {
            this.velocity = 0;
            this.position = this.maxPosition + (this.position - this.maxPosition) / 2;
        } else if (this.velocity == 0 && this.step > 0 && this.position % this.step != 0) {
            // Rounds to the nearest row: with step 20, position 27 aims at 20 and position 13 aims
            // at 20.
            int target = (this.position + this.step / 2) / this.step * this.step;
            // Moves half the gap plus one pixel, so a gap of 1 still closes. Example: 27 goes to
            // 23, then 21, then 20.
            this.position += (target - this.position + (target > this.position ? 1 : -1)) / 2;
        }
    }
}
