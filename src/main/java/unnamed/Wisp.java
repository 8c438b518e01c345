/*
 * Each update counts tick up to the 20-frame duration, then marks the actor removed. Draw places
 * three 3-pixel squares at fixed random offsets between -10 and 10, lifts them with tick and sways
 * them; the first is green, the others blue.
 */
package unnamed;

/** Small glowing motes that rise from a target and sway as they fade. */
public class Wisp extends Actor {
    private int[] offsets;

    public Wisp(int x, int y) {
        this.x = x;
        this.y = y;
        this.duration = 20;
        this.layer = -1;
        this.offsets = new int[] { MathUtil.randomRange(-10, 10), MathUtil.randomRange(-10, 10), MathUtil.randomRange(-10, 10) };
    }

    public void update() {
        if (++this.tick >= this.duration) {
            this.removed = true;
        }
    }

    public void draw(Canvas g) {
        for (int i = 0; i < this.offsets.length; i++) {
            // Each mote is 4 frames further along, so at tick 5 they rise 10, 18 and 26 pixels.
            int rise = (this.tick + i * 4) * 2;
            // The sway flips every 3 frames, one frame apart per mote.
            int sway = (this.tick + i) % 6 < 3 ? 1 : -1;
            g.setColor(i == 0 ? 0xA0FFA0 : 0x60D0FF);
            g.fillRect(this.x + this.offsets[i] + sway, this.y - rise, 3, 3);
        }
    }
}
