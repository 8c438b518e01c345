package unnamed;

/** A ring that grows out from a target and fades, drawn flat on the ground. */
public class Pulse extends Actor {

    public Pulse(int x, int y) {
        this.x = x;
        this.y = y;
        this.duration = 10;
    }

    public void update() {
        if (++this.tick >= this.duration) {
            this.removed = true;
        }
    }

    public void draw(Canvas g) {
        // Grows 3 px per tick and is half as tall as it is wide: tick 9 gives 62 by 31.
        int r = 4 + this.tick * 3;
        g.setColor(this.tick < this.duration / 2 ? 0xFFFFA0 : 0xC0A040);
        g.drawRect(this.x - r, this.y - r / 2, r * 2, r);
    }
}
