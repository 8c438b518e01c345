package unnamed;

/**
 * One target of an attack or skill as it travels in packets: the entity (id and slot, the entity
 * kind), the damage dealt and the hp left, the hit effect and the extra effect codes with their
 * values. Skill effects and attack lists are ObjectLists of these.
 */
public class PacketItem {
    public short id;
    /** Entity kind of the target (0 player, 1 monster, 9 structure ...). */
    public byte slot;
    /**
     * damage and newHp stay 0 until setValues is called; neither constructor sets them.
     */
    public int damage;
    public int newHp;
    public PropertyBag effect;
    public int[] effectTypes;
    public int[] effectValues;
    /** Skill queued against this target by a unit that still has to reach it. */
    public ItemEntry2 skill;

    public PacketItem(short id, byte slot) {
        this.id = id;
        this.slot = slot;
    }

    /**
     * The two-argument constructor leaves effect null; only this one sets it.
     */
    public PacketItem(short id, byte slot, PropertyBag effect) {
        this.id = id;
        this.slot = slot;
        this.effect = effect;
    }

    public void setValues(int damage, int newHp) {
        this.damage = damage;
        this.newHp = newHp;
    }
}
