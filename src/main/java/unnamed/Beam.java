package unnamed;

/** A streak of energy pulled from a target back to the caster, one of a staggered series. */
public class Beam extends Missile {

    public Beam(int fromX, int fromY, int toX, int toY, int delay) {
        super(fromX, fromY, toX, toY, 14, delay);
    }

    public void draw(Canvas g) {
        // Drawn only once started, so the beams of a series appear one after another.
        if (this.started()) {
            this.drawStreak(g, 0x60E0FF, 18);
        }
    }
}
