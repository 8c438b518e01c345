package unnamed;

/** One party member: name, portrait, zone, level, and the last known position and HP. */
public class TradeEntry {
    public String playerName;
    public short imageId;
    /**
     * The fields hold the last values received; nothing here refreshes them.
     */
    public int zone;
    public byte level;
    public int x;
    public int y;
    public int hp;
    public int maxHp;
    /** Set while this member has been matched to a unit on the map. */
    public boolean matched;
}
