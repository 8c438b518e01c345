package unnamed;

/**
 * A link drawn between two units (a tether, drain or chain skill) from startTick to endTick frames
 * after it was queued; it ends early when either unit is gone.
 */
public class Route extends Actor {
    public Entity source;
    public Entity target;
    public int param;
    public int startTick;
    public int endTick;

    public Route(short type, Entity source, Entity target, short param) {
        this.type = type;
        this.source = source;
        this.target = target;
        // The link counts as the source's.
        this.owner = source;
        this.param = param;
        this.layer = -1;
    }

    public void update() {
        ++this.tick;
        // Ends when either end is null or removed, so draw never reaches a missing unit. It also
        // ends one frame after endTick.
        if (this.tick > this.endTick || this.source == null || this.target == null
                || this.source.removed || this.target.removed) {
            this.removed = true;
            return;
        }
        // The link's own position follows the source.
        this.x = this.source.x;
        this.y = this.source.y;
    }

    public void draw(Canvas g) {
        // Before startTick the link exists but is not drawn.
        if (this.removed || this.tick < this.startTick) {
            return;
        }
        // Two lines a pixel apart, flickering between two colours, at chest height.
        g.setColor((this.tick & 2) == 0 ? 0x80E0FF : 0xFFFFFF);
        int sx = this.source.x;
        int sy = this.source.y - 20;
        int tx = this.target.x;
        int ty = this.target.y - 20;
        g.drawLine(sx, sy, tx, ty);
        g.drawLine(sx, sy + 1, tx, ty + 1);
    }
}
