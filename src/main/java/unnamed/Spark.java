package unnamed;

/**
 * Sparks. At a point (x, y): a few bright particles bursting outward from a hit. As a shower
 * (count, speed, duration): count sparks falling over the visible screen at speed px per frame,
 * for duration frames, each restarting at the top when it leaves the view.
 */
public class Spark extends Actor {
    private int[] px;
    private int[] py;
    private int[] vx;
    private int[] vy;
    private boolean shower;
    private int speed;

    /**
     * A hit burst of six sparks lasting 8 frames. Each flies up to 4 px sideways and up to 5 px
     * upward per frame at first.
     */
    public Spark(int x, int y) {
        this.x = x;
        this.y = y;
        this.duration = 8;
        this.layer = -1;
        this.init(6);
        for (int i = 0; i < 6; i++) {
            this.px[i] = x;
            this.py[i] = y;
            this.vx[i] = MathUtil.randomRange(-4, 4);
            this.vy[i] = MathUtil.randomRange(-5, 2);
        }
    }

    /**
     * Each spark starts at a random height, so the shower covers the whole view from the first
     * frame instead of entering from the top.
     */
    public Spark(byte count, byte speed, int duration) {
        this.shower = true;
        this.speed = speed;
        this.duration = duration;
        this.layer = -1;
        this.init(count);
        for (int i = 0; i < count; i++) {
            this.restart(i, MathUtil.randomRange(0, GameMain.screenHeight));
        }
    }

    private void init(int count) {
        this.px = new int[count];
        this.py = new int[count];
        this.vx = new int[count];
        this.vy = new int[count];
    }

    /** Puts shower spark i at a random column, dy pixels below the top of the view. */
    private void restart(int i, int dy) {
        this.px[i] = BaseScreen.camera.posX + MathUtil.randomRange(0, GameMain.screenWidth);
        this.py[i] = BaseScreen.camera.posY + dy;
        this.vx[i] = MathUtil.randomRange(-1, 1);
        // Falling speed runs from speed to about twice speed: speed 3 gives 3 to about 6 px per
        // frame.
        this.vy[i] = this.speed + MathUtil.randomRange(0, this.speed);
    }

    public void update() {
        if (++this.tick >= this.duration) {
            this.removed = true;
            return;
        }
        for (int i = 0; i < this.px.length; i++) {
            this.px[i] += this.vx[i];
            this.py[i] += this.vy[i];
            if (this.shower) {
                // Only the bottom edge is checked; a spark drifting out at the side keeps falling
                // until it passes the bottom.
                if (this.py[i] > BaseScreen.camera.posY + GameMain.screenHeight) {
                    this.restart(i, 0);
                }
            } else {
                // Point sparks fall back under gravity.
                ++this.vy[i];
            }
        }
    }

    public void draw(Canvas g) {
        for (int i = 0; i < this.px.length; i++) {
            // Every third spark is white and the rest are gold; adding tick moves the white ones
            // each frame, so the burst twinkles.
            g.setColor((this.tick + i) % 3 == 0 ? 0xFFFFFF : 0xFFD040);
            g.fillRect(this.px[i], this.py[i], 2, 2);
        }
    }

    public void dispose() {
        super.dispose();
        this.px = this.py = this.vx = this.vy = null;
    }
}
