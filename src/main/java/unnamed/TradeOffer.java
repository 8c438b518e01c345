package unnamed;

/**
 * The player's party (opcode 48 session): its members as TradeEntry rows, the first one being
 * the leader. Members are marked on the map and their positions and HP are kept up to date.
 */
public class TradeOffer {
    /** The member selected in the party list, -1 for none. */
    public static int selectedSlot = -1;
    public ObjectList items = new ObjectList((byte) 0);

    /** Starts the party with its first member. */
    public void setup(String name, short imageId, int zone, byte level) {
        // Clears any earlier party, so the given member becomes the first entry, the leader.
        this.items.removeAllElements();
        this.addOffer(name, imageId, zone, level);
    }

    /**
     * Appends without checking names; with two entries of one name, updateMember only reaches the
     * first.
     */
    public void addOffer(String name, short imageId, int zone, byte level) {
        TradeEntry entry = new TradeEntry();
        entry.playerName = name;
        entry.imageId = imageId;
        entry.zone = zone;
        entry.level = level;
        this.items.addElement(entry);
    }

    /** Keeps the position and HP of the member of that name. */
    public void updateMember(String name, int x, int y, int hp, int maxHp) {
        for (int i = 0; i < this.items.size(); i++) {
            TradeEntry entry = (TradeEntry) this.items.elementAt(i);
            // Only the first entry with that name changes; an unknown name leaves the party as it
            // was.
            if (entry != null && entry.playerName.compareTo(name) == 0) {
                entry.x = x;
                entry.y = y;
                entry.hp = hp;
                entry.maxHp = maxHp;
                return;
            }
        }
    }
}
