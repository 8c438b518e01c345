package unnamed;

/** The large monster of spawn id 110 (type 13): a slow four-frame strip that wanders only a short way. */
public class PacketD extends Monster {

    public PacketD(int id, int itemId, int typeId, String name, int x, int y, int maxHp, int level, byte facing) {
        super(id, itemId, typeId, name, x, y, maxHp, level, facing);
        this.frameCount = 4;
        // A step of 1 and a radius of 6 keep it slow and near home; four frames per strip.
        this.stepSize = 1;
        this.wanderRadius = 6;
    }

    public void update() {
        super.update();
        this.wander();
    }
}
