package unnamed;

/** A named monster that guards its spot (spawn type 7): it stands at home and only turns to its attackers. */
public class PacketC extends Monster {

    public PacketC(int id, int itemId, int typeId, String name, int x, int y, int maxHp, int level, byte facing) {
        super(id, itemId, typeId, name, x, y, maxHp, level, facing);
        // Unlike PacketA, actionType is set to 5; the frame count matches.
        this.actionType = 5;
        this.frameCount = 2;
    }

    public void update() {
        super.update();
        this.wander();
    }
}
