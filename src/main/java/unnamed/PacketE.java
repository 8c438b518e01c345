package unnamed;

/** A monster of spawn type 13: a four-frame strip, normal pace. */
public class PacketE extends Monster {

    public PacketE(int id, int itemId, int typeId, String name, int x, int y, int maxHp, int level, byte facing) {
        super(id, itemId, typeId, name, x, y, maxHp, level, facing);
        // Only the frame count differs from Monster's defaults; pace and range are unchanged.
        this.frameCount = 4;
    }

    public void update() {
        super.update();
        this.wander();
    }
}
