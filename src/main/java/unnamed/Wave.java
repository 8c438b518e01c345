package unnamed;

/**
 * A wave rolling between the caster and a target: an arc of short lines that travels from the
 * caster to the target, or from the target back to the caster when reversed.
 */
public class Wave extends Missile {
    public boolean reversed;

    public Wave(Entity target, int casterX, int casterY) {
        super(casterX, casterY, target.x, target.y, 9, 0);
        // The owner is the target, not the caster.
        this.owner = target;
    }

    public void update() {
        // The ends are swapped only while tick is 0, so setting reversed after the first step
        // changes nothing.
        if (this.reversed && this.tick == 0) {
            // Swap the ends once, before the first step.
            int sx = this.startX;
            int sy = this.startY;
            // The current position moves too, so the first step starts from the target.
            this.startX = this.x = this.targetX;
            this.startY = this.y = this.targetY;
            this.targetX = sx;
            this.targetY = sy;
        }
        super.update();
    }

    public void draw(Canvas g) {
        g.setColor(0x40C0E0);
        for (int i = -2; i <= 2; i++) {
            // Lift is i squared, so the end lines sit 4 px lower than the middle one, drawing an
            // arc.
            int lift = i * i;
            g.drawLine(this.x + i * 4 - 2, this.y - 8 + lift, this.x + i * 4 + 2, this.y - 8 + lift);
        }
    }
}
