/*
 * Draws a brief lightning bolt from 15 px above the caster to mid-height on a target, and follows
 * the target until it is removed. The bolt lasts eight ticks and switches colour each tick. draw
 * jitters the joints anew on every call, so the bolt flickers.
 */
package unnamed;

/** Lightning from the caster to a target: a jagged line that flickers to new shapes each frame. */
public class Shock extends Actor {
    private int casterX, casterY;

    public Shock(int casterX, int casterY, Entity target) {
        this.owner = target;
        this.casterX = casterX;
        this.casterY = casterY - 15;
        this.x = target.x;
        this.y = target.y - target.height / 2;
        this.duration = 8;
        this.layer = -1;
    }

    public void update() {
        if (this.owner != null && !this.owner.removed) {
            this.x = this.owner.x;
            this.y = this.owner.y - this.owner.height / 2;
        }
        if (++this.tick >= this.duration) {
            this.removed = true;
        }
    }

    public void draw(Canvas g) {
        int px = this.casterX;
        int py = this.casterY;
        g.setColor(this.tick % 2 == 0 ? 0xFFFFFF : 0x80C0FF);
        for (int i = 1; i <= 5; i++) {
            // Joints sit at fifths of the way: with caster x 0 and target x 100 they fall at 20,
            // 40, 60, 80 and 100 before jitter.
            int nx = this.casterX + (this.x - this.casterX) * i / 5;
            int ny = this.casterY + (this.y - this.casterY) * i / 5;
            // The last joint gets no jitter, so the bolt ends exactly on the target.
            if (i < 5) {
                nx += MathUtil.randomRange(-6, 6);
                ny += MathUtil.randomRange(-6, 6);
            }
            g.drawLine(px, py, nx, ny);
            px = nx;
            py = ny;
        }
    }
}
