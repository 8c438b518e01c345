package unnamed;

/** Two rings spreading on the ground from a target, one after the other, like a stone in water. */
public class Ripple extends Actor {

    public Ripple(int x, int y) {
        this.x = x;
        this.y = y;
        this.duration = 16;
    }

    public void update() {
        if (++this.tick >= this.duration) {
            this.removed = true;
        }
    }

    public void draw(Canvas g) {
        g.setColor(0x80C0FF);
        for (int i = 0; i < 2; i++) {
            // The second ring starts 5 frames after the first. Each ring shows for t 1 to 11, with
            // its radius growing 3 px a frame (3 to 33). It is half as tall as wide, so it lies
            // flat on the ground.
            int t = this.tick - i * 5;
            if (t > 0 && t < 12) {
                int r = t * 3;
                g.drawRect(this.x - r, this.y - r / 2, r * 2, r);
            }
        }
    }
}
