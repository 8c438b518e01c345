package unnamed;

/**
 * Base of the world effects: skill visuals, hit sparks, auras, floating numbers. An effect sits in
 * one of the two layers of Effects (or in a screen's own effect list), is advanced once a frame by
 * update() and drawn by draw() in world coordinates, and leaves its list once removed is set.
 */
public abstract class Actor {
    /** Effects drawn in two passes, one under the units and one over them (GameScene.paint). */
    public static ObjectList all = new ObjectList((byte) 0);

    /** World position in pixels. */
    public int x;
    public int y;
    /** Effect code; its meaning depends on the subclass. */
    public int type;
    /** Entity the effect follows or marks, if any. */
    public Entity owner;
    /** Set when the effect is over; the list holding it drops it. */
    public boolean removed;
    /** A parked effect: kept in its list as a free slot, neither updated nor drawn. */
    public boolean idle;
    /** -1 draws the effect over the units (Effects.back); any other value under them (Effects.front). */
    public int layer;
    /** Frames since the effect started. */
    public int tick;
    /** Lifetime, in frames unless a subclass says otherwise. */
    public int duration;

    public abstract void update();

    public abstract void draw(Canvas g);

    /** Releases what the effect holds when it leaves its list. */
    public void dispose() {
        // Drops the reference so a removed effect no longer holds its entity.
        this.owner = null;
    }

    public void setDuration(short duration) {
        this.duration = duration;
    }

    /** The part drawn under the units: the whole effect when it belongs to the lower layer. */
    public void drawBelow(Canvas g) {
        // Any layer but -1 counts as lower, so drawBelow and drawAbove together draw each effect
        // exactly once.
        if (this.layer != -1) {
            this.draw(g);
        }
    }

    /** The part drawn over the units: the whole effect when it belongs to the upper layer. */
    public void drawAbove(Canvas g) {
        if (this.layer == -1) {
            this.draw(g);
        }
    }

    /** True when a w by h box centred on the world point x, y overlaps the visible screen. */
    public static boolean isOnScreen(int x, int y, int w, int h) {
        // w and h are half sizes: the box spans x - w to x + w. Example: camera at 100, screen 400
        // wide, w 10 gives visible x from 90 to 510.
        int left = BaseScreen.camera.posX;
        int top = BaseScreen.camera.posY;
        return x + w >= left && x - w <= left + GameMain.screenWidth && y + h >= top && y - h <= top + GameMain.screenHeight;
    }

    /** Moves value one step of at most speed toward target. */
    public static int approach(int value, int target, int speed) {
        // Never passes target. 8 toward 10 at speed 5 gives 10, and 20 toward 10 gives 15.
        if (value < target) {
            return value + speed < target ? value + speed : target;
        }
        return value - speed > target ? value - speed : target;
    }
}
