package unnamed;

/**
 * The caster's jump onto a target: a dust trail that arcs from the caster to the landing point.
 * Mode 2 lands hard and shakes the screen; mode 0 lands softly.
 */
public class Leap extends Missile {
    private int mode;

    public Leap(int landX, int landY, Entity source, Entity target, int mode) {
        super(source.x, source.y, landX, landY, 14, 0);
        this.owner = source;
        this.mode = mode;
    }

    protected void arrive() {
        GameScene.addRing(40, this.x, this.y);
        if (this.mode == 2) {
            // A hard landing sets six frames of shake.
            GameMap.frameCounter = 6;
        }
        this.removed = true;
    }

    public void draw(Canvas g) {
        // A parabola over progress 0..1024: 0 at both ends and 60 at progress 512.
        int lift = 240 * this.progress / 1024 * (1024 - this.progress) / 1024;
        // Dust on the ground under the jump and the jumper's trail above it.
        g.setColor(0x806040);
        g.fillRect(this.x - 4, this.y - 1, 9, 3);
        g.setColor(0xE0E0E0);
        g.drawLine(this.x - 3, this.y - lift, this.x + 3, this.y - lift);
        g.drawLine(this.x, this.y - lift - 3, this.x, this.y - lift + 3);
    }
}
