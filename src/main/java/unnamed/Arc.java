package unnamed;

/** A missile that arcs over from the caster to a target, rising up to 40 px at mid-flight. */
public class Arc extends Missile {

    public Arc(int startX, int startY, int targetX, int targetY, int delay) {
        super(startX, startY, targetX, targetY, 10, delay);
    }

    public void draw(Canvas g) {
        // Nothing is drawn until the missile has started.
        if (!this.started()) {
            return;
        }
        // Height of the arc: 4 * p * (1 - p) * 40, with p the share of the flight done.
        int lift = 160 * this.progress / 1024 * (1024 - this.progress) / 1024;
        g.setColor(0xFF9030);
        // Example: progress 512 gives 160 * 512 / 1024 * 512 / 1024 = 40 px, the peak.
        g.fillRect(this.x - 2, this.y - lift - 2, 5, 5);
        g.setColor(0xFFE0A0);
        g.fillRect(this.x - 1, this.y - lift - 1, 3, 3);
    }
}
