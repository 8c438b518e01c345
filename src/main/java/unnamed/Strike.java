package unnamed;

/** One quick slash from the caster to a target: a bright line that fades from the caster's end. */
public class Strike extends Actor {
    private int startX, startY, endX, endY;

    public Strike(int startX, int startY, int endX, int endY) {
        this.x = this.startX = startX;
        this.y = this.startY = startY;
        this.endX = endX;
        this.endY = endY;
        this.duration = 6;
        this.layer = -1;
    }

    public void update() {
        if (++this.tick >= this.duration) {
            this.removed = true;
        }
    }

    public void draw(Canvas g) {
        // The line's tail moves toward the target while its head stays on it.
        int fromX = this.startX + (this.endX - this.startX) * this.tick / this.duration;
        int fromY = this.startY + (this.endY - this.startY) * this.tick / this.duration;
        g.setColor(0xFFFFFF);
        g.drawLine(fromX, fromY, this.endX, this.endY);
        g.setColor(0xFFD040);
        g.drawLine(fromX, fromY + 1, this.endX, this.endY + 1);
    }
}
