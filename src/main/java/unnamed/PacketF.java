package unnamed;

/** A fast monster of spawn type 14: a two-frame strip that covers more ground. */
public class PacketF extends Monster {

    public PacketF(int id, int itemId, int typeId, String name, int x, int y, int maxHp, int level, byte facing) {
        super(id, itemId, typeId, name, x, y, maxHp, level, facing);
        this.frameCount = 2;
        // A step size of 4 is what sets it apart from PacketA; it still has two frames.
        this.stepSize = 4;
    }

    public void update() {
        super.update();
        this.wander();
    }
}
