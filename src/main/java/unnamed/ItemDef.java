package unnamed;

/**
 * An item definition, and the definition tables of opcode 25 (handleItemLoad) and the item
 * definition packet. A consumable or material definition (12-field record, itemDefs) gives the
 * name, icon, description and price of type-4 items; an equipment template (registry) gives the
 * name, icon, category and base stats of a type-3 item by its key. Type-7 catalog items are kept
 * whole in cache.
 */
public class ItemDef {
    /** Consumable and material definitions by id (as text). */
    public static CacheMap itemDefs = new CacheMap();
    /** Equipment templates by item key (as text). */
    public static CacheMap registry = new CacheMap();
    /** Type-7 catalog items (InventoryItem) by id (as text). */
    public static CacheMap cache = new CacheMap();
    /** Server values by stat key (as text), Byte each. */
    public static CacheMap byteValues = new CacheMap();
    /** Equipment slot (0-23) to item category; -1 depends on the tier, -2 takes nothing. */
    public static byte[] flagTable;
    /** Item category (below 12) to equipment slot; -1 fits either slot 3 or 9. */
    public static byte[] typeTable;
    /** True while the inventory is not being rebuilt (applyUpdate). */
    public static boolean itemsLoaded;

    public short id;
    public String name;
    public String description;
    public short iconId;
    public int category;
    public long price;
    /** Currency of the price (1 premium). */
    public byte unit;
    public long amount;
    /**
     * -1 on equipment templates, which never set it.
     */
    public byte priceUnit = -1;
    public boolean stackable;
    public long modifiers;
    public byte flags;
    /** Equipment template: kind, level, slot byte, requirement and the base stat values. */
    public byte kind;
    public short level;
    public byte slot;
    public int[] stats;
    public byte[] statCodes;

    /** A consumable or material definition. */
    public ItemDef(short id, short category, long price, String name, String description, byte amount, byte priceUnit, byte unit,
            short iconId, boolean stackable, long modifiers, byte flags) {
        this.id = id;
        this.category = category;
        this.price = price;
        this.name = name;
        this.description = description;
        // The byte amount is widened to long.
        this.amount = amount;
        this.priceUnit = priceUnit;
        this.unit = unit;
        this.iconId = iconId;
        this.stackable = stackable;
        this.modifiers = modifiers;
        this.flags = flags;
    }

    /** An equipment template: its stats are the values, stat i under option code statCodes[i]. */
    public ItemDef(short id, String name, byte kind, short iconId, byte slot, short level, int[] stats, byte[] statCodes) {
        this.id = id;
        this.name = name;
        this.kind = kind;
        this.iconId = iconId;
        this.slot = slot;
        this.level = level;
        // A template's category is its slot byte, so category lookups work on both kinds of
        // definition.
        this.category = slot;
        // stats[i] goes with statCodes[i]; both arrays are kept as passed.
        this.stats = stats;
        this.statCodes = statCodes;
    }

    public static ItemDef findById(short id) {
        // Keys are the id as decimal text, so an id must be looked up with String.valueOf, as
        // here.
        return (ItemDef) itemDefs.get(String.valueOf(id));
    }

    /** The equipment template of an item key. */
    public static ItemDef get(short key) {
        // Same text key as findById, but in the template table.
        return (ItemDef) registry.get(String.valueOf(key));
    }

    /** Removes every item of one action type from a list. */
    public static void clearType(byte actionType, ObjectList list) {
        // Walks backwards, so a removal cannot shift an element that is still to be checked; null
        // elements are skipped.
        for (int i = list.size() - 1; i >= 0; i--) {
            InventoryItem item = (InventoryItem) list.elementAt(i);
            if (item != null && item.actionType == actionType) {
                list.removeElementAt(i);
            }
        }
    }
}
