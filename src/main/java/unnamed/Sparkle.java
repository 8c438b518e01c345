package unnamed;

/** Twinkles around the caster: small stars that blink at random spots in a 40 px circle. */
public class Sparkle extends Actor {

    public Sparkle(int x, int y) {
        this.x = x;
        this.y = y;
        this.duration = 16;
        this.layer = -1;
    }

    public void update() {
        if (++this.tick >= this.duration) {
            this.removed = true;
        }
    }

    public void draw(Canvas g) {
        for (int i = 0; i < 3; i++) {
            int sx = this.x + MathUtil.randomRange(-20, 20);
            int sy = this.y - 20 + MathUtil.randomRange(-20, 20);
            g.setColor(i == 0 ? 0xFFFFFF : 0xFFF080);
            g.drawLine(sx - 2, sy, sx + 2, sy);
            g.drawLine(sx, sy - 2, sx, sy + 2);
        }
    }
}
