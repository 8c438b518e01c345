package unnamed;

/** A wandering monster (spawn types 0-2, 4, 6, 9, 12, 16-18 and unknown types): walks about its home in a two-frame strip. */
public class PacketA extends Monster {

    public PacketA(int id, int itemId, int typeId, String name, int x, int y, int maxHp, int level, byte facing) {
        super(id, itemId, typeId, name, x, y, maxHp, level, facing);
        // Two frames per strip; every other movement value keeps Monster's default.
        this.frameCount = 2;
    }

    public void update() {
        super.update();
        this.wander();
    }
}
