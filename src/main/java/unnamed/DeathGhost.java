package unnamed;

/**
 * The knock-back of a dying unit: a copy of its look that is flung away along an angle
 * (velX, velY per frame), slowing down, and drawn with a fading trail behind it. It is removed
 * once it comes to rest.
 */
public class DeathGhost extends Entity {
    /** Frames the ghost has been flying. */
    private int flightTicks;

    /**
     * Looks for the copy. drawTrail itself draws only the style colours through drawAvatar.
     */
    public void setParts(int headPart, int bodyPart) {
        this.headPart = headPart;
        this.bodyPart = bodyPart;
    }

    public void update() {
        // Counted before the move, so the first slow-down comes on the second frame.
        ++this.flightTicks;
        this.x += this.velX;
        this.y += this.velY;
        // Loses a quarter of its speed every other frame, then stops.
        if (this.flightTicks % 2 == 0) {
            // Integer division: any speed below 4 loses nothing (3 / 4 = 0). So a slow ghost never
            // stops on its own, and the 16-frame cap ends it.
            this.velX -= this.velX / 4;
            this.velY -= this.velY / 4;
        }
        // At most 16 frames, or earlier once both speeds have reached 0.
        if (this.flightTicks >= 16 || this.velX == 0 && this.velY == 0) {
            this.removed = true;
        }
    }

    /**
     * Draws the ghost and trail copies at its last positions; length is the number of copies,
     * -1 for the usual three.
     */
    public void drawTrail(Canvas g, int length) {
        int copies = length < 0 ? 3 : length;
        // Farthest copy first, so nearer copies and the ghost itself overlap it.
        for (int i = copies; i > 0; i--) {
            // Trail points come from the current speed, not recorded positions. A ghost at rest
            // draws its copies on top of itself.
            int tx = this.x - this.velX * i;
            int ty = this.y - this.velY * i;
            g.setColor(0x606060);
            g.fillRect(tx - 5, ty - 24, 10, 20);
        }
        this.drawAvatar(g, this.x, this.y, this.directions, false);
    }
}
