package unnamed;

/** A short burst of light at a point: a bright cross that shrinks over a few frames. */
public class Flash extends Actor {

    public Flash(short x, short y) {
        this.x = x;
        this.y = y;
        // Lives six updates.
        this.duration = 6;
        this.layer = -1;
    }

    public void update() {
        if (++this.tick >= this.duration) {
            this.removed = true;
        }
    }

    public void draw(Canvas g) {
        // Four pixels per remaining frame: 24 with six frames left, 4 with one left.
        int r = (this.duration - this.tick) * 4;
        g.setColor(0xFFFFFF);
        // Each arm is 3 px thick and 2r+1 long, centred on the point.
        g.fillRect(this.x - r, this.y - 1, r * 2 + 1, 3);
        g.fillRect(this.x - 1, this.y - r, 3, r * 2 + 1);
        g.setColor(0xFFF0A0);
        g.drawRect(this.x - r / 2, this.y - r / 2, r, r);
    }
}
