package unnamed;

/**
 * A clan (guild) tag or clan page: the clan's id and name, a count, and the member's role byte
 * (122 to 127). Entities carry one (Entity.group, info, itemInfo, carriedItem); the ranking list (TradeWindow2 mode 3) holds one per clan,
 * and the clan page shown by opcode 15 fills the page fields through apply().
 */
public class ItemInfo {
    public int count;
    public short groupId;
    public String name;
    /** Role byte: 127 leader down to 122 member; 121 marks a cleared tag. */
    public byte memberRole;
    public boolean active;
    /** Position in a ranking list; -1 marks the "..." row. */
    public int rank;
    public short iconId;
    public String description;
    public String detail;
    public String title;
    public String extra;
    public short width;
    public short height;
    public short spriteId;
    public short frameId;
    public long expiry;
    public int remaining;
    public Effect[] effects;

    public ItemInfo(int count, short groupId, String name, byte memberRole) {
        this.count = count;
        this.groupId = groupId;
        // The icon starts as the clan id; apply may replace it.
        this.iconId = groupId;
        this.name = name;
        this.memberRole = memberRole;
    }

    /** Fills the clan page sent with opcode 15. */
    public void apply(String description, short width, short height, short spriteId, short iconId, short frameId,
            String detail, String extra, String title, long expiry, int remaining, Effect[] effects) {
        this.description = description;
        this.width = width;
        this.height = height;
        this.spriteId = spriteId;
        this.iconId = iconId;
        this.frameId = frameId;
        this.detail = detail;
        this.extra = extra;
        this.title = title;
        this.expiry = expiry;
        this.remaining = remaining;
        // The effects array is kept as passed.
        this.effects = effects;
    }

    /** The name of an item type (action type) in the loot messages. */
    public static String describe(byte type) {
        // A type outside the table gives an empty string instead of an exception.
        if (type >= 0 && type < Strings.itemTypeNames.length) {
            return Strings.itemTypeNames[type];
        }
        return "";
    }

    /** The title of a member role: 127 is the first of Strings.roleNames, 122 the sixth. */
    public static String roleTitle(int role) {
        // 127 gives index 0 and 122 index 5; roles outside the table, such as 121, give an empty
        // string.
        int index = 127 - role;
        if (index >= 0 && index < Strings.roleNames.length) {
            return Strings.roleNames[index];
        }
        return "";
    }
}
