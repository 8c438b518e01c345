package unnamed;

/** A whip cracked from the caster at a target: a line that reaches out to it and pulls back. */
public class Lash extends Actor {
    private int casterX, casterY;

    public Lash(Entity target, int casterX, int casterY) {
        this.owner = target;
        this.x = target.x;
        // The line ends at the target's mid-height and follows the target in update.
        this.y = target.y - target.height / 2;
        this.casterX = casterX;
        // The caster end sits 15 pixels above the given y.
        this.casterY = casterY - 15;
        this.duration = 10;
        this.layer = -1;
    }

    public void update() {
        // Once the target is removed, the line end stays where it last was.
        if (this.owner != null && !this.owner.removed) {
            this.x = this.owner.x;
            this.y = this.owner.y - this.owner.height / 2;
        }
        if (++this.tick >= this.duration) {
            this.removed = true;
        }
    }

    public void draw(Canvas g) {
        // Reach grows to the target at mid-time and shrinks back.
        int half = this.duration / 2;
        int reach = this.tick <= half ? this.tick : this.duration - this.tick;
        // Reach runs 0..half..0: at tick 3 of 10 the end is 3/5 of the way to the target.
        int ex = this.casterX + (this.x - this.casterX) * reach / half;
        int ey = this.casterY + (this.y - this.casterY) * reach / half;
        g.setColor(0xA06030);
        g.drawLine(this.casterX, this.casterY, ex, ey);
        g.drawLine(this.casterX, this.casterY + 1, ex, ey + 1);
    }
}
