/*
 * Draws a beam between a target and 15 px above the caster for fifteen ticks, with three beads
 * running along it from the target toward the caster.
 */
package unnamed;

/** A steady stream from a target to the caster: a beam with beads running along it. */
public class Siphon extends Actor {
    private int casterX, casterY;

    public Siphon(Entity target, int casterX, int casterY) {
        this.owner = target;
        this.x = target.x;
        this.y = target.y;
        this.casterX = casterX;
        this.casterY = casterY - 15;
        this.duration = 15;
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
        g.setColor(0x4080FF);
        g.drawLine(this.x, this.y, this.casterX, this.casterY);
        g.setColor(0xC0E0FF);
        for (int i = 0; i < 3; i++) {
            // Each bead sits p/16 of the way to the caster, 5 sixteenths from the next, and moves
            // 2 sixteenths per tick; at tick 3, bead 1 is at 11/16, and past 15 it wraps back to
            // the target's end.
            int p = (this.tick * 2 + i * 5) % 16;
            g.fillRect(this.x + (this.casterX - this.x) * p / 16 - 1, this.y + (this.casterY - this.y) * p / 16 - 1, 3, 3);
        }
    }
}
