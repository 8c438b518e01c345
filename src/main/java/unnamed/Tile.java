package unnamed;

/**
 * One hot-bar slot (not a map tile): a skill (type 0, id = skill index), an inventory item
 * (TYPE_ITEM, id = item id), an empty slot or a disabled skill. Stored in RMS as short id, byte
 * type, byte level (ItemMenu2).
 */
public class Tile {
    public static final byte TYPE_ITEM = 1;
    public static final byte TYPE_EMPTY = 2;
    /** A skill slot whose skill is not learned (level 0): kept in place but not usable. */
    public static final byte TYPE_DISABLED = 3;

    public int id;
    /**
     * A new slot is empty until set fills it.
     */
    public int type = TYPE_EMPTY;
    public int level;

    /**
     * Values are stored as given; type is not checked against the constants.
     */
    public void set(int id, int type, int level) {
        this.id = id;
        this.type = type;
        this.level = level;
    }
}
