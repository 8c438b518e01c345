package unnamed;

/** A fast bolt from the caster to a target that bursts on arrival. */
public class Bolt extends Missile {

    public Bolt(int startX, int startY, int targetX, int targetY) {
        super(startX, startY, targetX, targetY, 24, 0);
    }

    protected void arrive() {
        GameScene.addRing(9, this.x, this.y);
        // Removed on arrival, so the ring takes the bolt's place at the point it reached.
        this.removed = true;
    }

    public void draw(Canvas g) {
        this.drawStreak(g, 0xFFFF80, 20);
    }
}
