package unnamed;

/** A monster of spawn type 15 (sent as type 14): fast and restless, it rests half as long. */
public class PacketG extends Monster {

    public PacketG(int id, int itemId, int typeId, String name, int x, int y, int maxHp, int level, byte facing) {
        super(id, itemId, typeId, name, x, y, maxHp, level, facing);
        this.frameCount = 2;
        this.stepSize = 4;
        // Halves whatever patience Monster set, so it rests half as long; an odd value loses its
        // remainder.
        this.patience = this.patience / 2;
    }

    public void update() {
        super.update();
        this.wander();
    }
}
