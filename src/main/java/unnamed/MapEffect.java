package unnamed;

/**
 * A small point record used by many effects and map features: a particle of an effect (position,
 * velocity, age and life limit, kind, frame), a falling leaf (life, sway step, fade), a rain or
 * snow drop (velocity, tail, transform index), a water ripple (transform), a map label (text,
 * side, label position, alignment, direction) and the tutorial's text bubble (anchor, box, border,
 * text size). Positions are in world pixels unless the owner keeps them scaled.
 */
public class MapEffect {
    public int x;
    public int y;
    /** Step per frame, added by update(). */
    public int velX;
    public int velY;
    /** Frames lived, counted by update(). */
    public int age;
    /** Age at which the owner lets the point go (or, for some effects, a visible flag). */
    public int limit;
    public int kind;
    public int frameIndex;
    public int flip;
    public int targetX;
    public int targetY;

    /** Falling leaf: frames left, sideways sway per frame and the fade-out. */
    public int life;
    public int step;
    public boolean fading;
    public int fadeStart;
    public boolean finished;
    /** Index into GameMap.dropTransforms for drops; the leaf's orientation for leaves. */
    public int transformIndex;
    /** MIDP transform a ripple is drawn with. */
    public int transform;

    /** Rain/snow drop: splash size and the point where it lands. */
    public int radius;
    public int tailX;
    public int tailY;
    public int tailLength;

    /** Map label: its text, the map side it is anchored to and where and how it is drawn. */
    public String text;
    public int side;
    public int labelX;
    public int labelY;
    public int align;
    public int dirX;
    public int dirY;

    /** Tutorial bubble: anchor, box and border flags and the size of its wrapped text. */
    public int anchor;
    public int showBox;
    public int showBorder;
    public int textHeight;
    public int wrapWidth;

    public MapEffect() {
    }

    public MapEffect(int x, int y) {
        this.x = x;
        this.y = y;
    }

    /**
     * Velocity moves the point every frame. The leaf motion below runs only while life is
     * positive.
     */
    public void update() {
        this.x += this.velX;
        this.y += this.velY;
        ++this.age;
        if (this.life > 0) {
            // A leaf falls a pixel a frame and sways from side to side every 8 frames.
            ++this.y;
            // The sway flips every 8 frames: ages 0-7 add step, ages 8-15 subtract it.
            this.x += this.age / 8 % 2 == 0 ? this.step : -this.step;
            // Once life reaches 0 it stays 0, so the leaf branch stops and finished stays set.
            if (--this.life <= 0) {
                this.finished = true;
            }
        }
    }

    /** Draws a leaf: a small blade lying or standing by its orientation, darker as it fades. */
    public void draw(Canvas g) {
        // Orientations 5 and 6 draw an upright 2x4 blade; any other value draws a flat 4x2 one.
        boolean standing = this.transformIndex == 5 || this.transformIndex == 6;
        // The darker colour is used only once fading is set and life has dropped below fadeStart.
        boolean faded = this.fading && this.life < this.fadeStart;
        // Kind 0 is green; every other kind is brown.
        if (this.kind == 0) {
            g.setColor(faded ? 0x5A6B2A : 0x7CB342);
        } else {
            g.setColor(faded ? 0x6D4C2F : 0xB07A3C);
        }
        if (standing) {
            g.fillRect(this.x, this.y, 2, 4);
        } else {
            g.fillRect(this.x, this.y, 4, 2);
        }
    }
}
