package unnamed;

/**
 * A mark that sticks to a target for a moment: an effect sprite played over the target's head,
 * following it as it moves. The secondary form also rings the target's feet.
 */
public class Charm extends Actor {
    /** Effect sprite id. */
    public int effectId = 228;
    public boolean secondary;
    private Sprite image;

    public Charm(Entity target) {
        this.owner = target;
        this.x = target.x;
        this.y = target.y;
        // The mark lasts 24 updates.
        this.duration = 24;
        this.layer = -1;
    }

    public void update() {
        // tick is raised before the test, so removal comes on the 24th update and draw sees a tick
        // of 23 at most. The mark also goes when its target is removed.
        if (this.owner == null || this.owner.removed || ++this.tick >= this.duration) {
            this.removed = true;
            return;
        }
        this.x = this.owner.x;
        this.y = this.owner.y;
    }

    public void draw(Canvas g) {
        if (this.image == null) {
            // The sprite is only made on the first draw.
            this.image = new Sprite(this.effectId);
        }
        // The mark sits 6 px above the target's head, or 40 px above its own point when there is
        // no owner.
        int top = this.owner != null ? this.y - this.owner.height - 6 : this.y - 40;
        if (this.image.frameCount > 0) {
            this.image.drawFrame(this.tick % this.image.frameCount, this.x, top, 0, 3, g);
        } else {
            g.setColor(0xFF80C0);
            // With no frames loaded, a small square bobs over the target instead, moving 1 px per
            // tick over a 4-tick cycle.
            g.fillRect(this.x - 2, top - 2 - this.tick % 4, 5, 5);
        }
        if (this.secondary) {
            // A ring at the feet that shrinks as the mark fades.
            int r = 14 - this.tick * 10 / this.duration;
            g.setColor(0xC060FF);
            g.drawRect(this.x - r, this.y - r / 2, r * 2, r);
        }
    }
}
