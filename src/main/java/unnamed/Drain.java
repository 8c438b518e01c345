package unnamed;

/** Life drawn out of a target: red drops that fly from the target to the caster. */
public class Drain extends Missile {

    public Drain(Entity target, int casterX, int casterY) {
        // Starts at mid-body of the target and ends 15 px above the caster's feet.
        super(target.x, target.y - target.height / 2, casterX, casterY - 15, 10, 0);
        // The target owns the drop.
        this.owner = target;
    }

    public void draw(Canvas g) {
        g.setColor(0xE02020);
        g.fillRect(this.x - 2, this.y - 2, 4, 4);
        g.setColor(0xFF8080);
        // The highlight sits 1/16 of the whole flight span behind the drop. A flight 160 px to the
        // right puts it 10 px to the left.
        g.fillRect(this.x - 1 - (this.targetX - this.startX) / 16, this.y - 1 - (this.targetY - this.startY) / 16, 2, 2);
    }
}
