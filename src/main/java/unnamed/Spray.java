package unnamed;

/**
 * Droplets. From a caster at a target: a spray of three drops flying to the target. As a burst
 * piece (x, y, spread, speed): one drop thrown from x, y in a random direction within spread
 * degrees above the ground, falling back as it goes.
 */
public class Spray extends Missile {
    private boolean burst;

    public Spray(int casterX, int casterY, Entity target) {
        // Aims from 15 px above the caster's feet at the middle of the target's height.
        super(casterX, casterY - 15, target.x, target.y - target.height / 2, 12, 0);
        this.owner = target;
    }

    public Spray(int x, int y, int spread, int speed) {
        super(x, y, x, y, speed + 2, 0);
        this.burst = true;
        // The angle is centred on straight up (90 degrees): spread 60 gives 60 to 120.
        int angle = (180 - spread) / 2 + MathUtil.randomRange(0, spread);
        int reach = MathUtil.randomRange(20, 40);
        // The >> 10 scales the cos and sin values back to pixels. y is subtracted because screen y
        // grows downward.
        this.targetX = x + (MathUtil.cos(angle) * reach >> 10);
        this.targetY = y - (MathUtil.sin(angle) * reach >> 10);
    }

    public void draw(Canvas g) {
        if (this.burst) {
            // The drop sinks as it flies: up to 12 px below the straight path at the end.
            int drop = 12 * this.progress / 1024 * this.progress / 1024;
            g.setColor(0x40A0FF);
            g.fillRect(this.x - 1, this.y + drop - 1, 3, 3);
            return;
        }
        g.setColor(0x60C0FF);
        for (int i = 0; i < 3; i++) {
            // Three drops 3 px apart, with the middle one 3 px higher.
            g.fillRect(this.x - 1 + i * 3 - 3, this.y - 1 + (i == 1 ? -3 : 0), 2, 2);
        }
    }
}
