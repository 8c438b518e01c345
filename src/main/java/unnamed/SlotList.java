package unnamed;

/**
 * A quest, and the quest lists that drive the NPC quest marks (opcode handleMarketUpdate): quests
 * an NPC offers (available, by giver), quests under way and quests done (by the NPC that takes
 * them back), and quests whose reward waits. The notification lists hold the pending rewards,
 * events (enemies after the player) and gifts.
 */
public class SlotList {
    public static ObjectList available = new ObjectList((byte) 0);
    public static ObjectList inProgress = new ObjectList((byte) 0);
    public static ObjectList completed = new ObjectList((byte) 0);
    public static ObjectList rewarded = new ObjectList((byte) 0);
    public static ObjectList rewardList = new ObjectList((byte) 0);
    public static ObjectList eventList = new ObjectList((byte) 0);
    public static ObjectList giftList = new ObjectList((byte) 0);

    public int id;
    /** Main quest (true) or side quest. */
    public boolean flag;
    public String title;
    /** Type id of the NPC that gives the quest, and of the one that takes it back. */
    public int giverId = -1;
    public int ownerId = -1;
    public String text;
    public String detail;
    /** 0 kill, 1 collect, 2 talk. */
    public byte mode;
    public short[] targets;
    public short[] required;
    public short[] counts;

    /** An available quest: giver and its text, taker and its text. */
    public void setup(short id, boolean flag, String title, byte giverId, String giverText, byte ownerId, String ownerText) {
        this.init(id, flag, title);
        // The byte ids widen to int; -1 stays the value for no NPC.
        this.giverId = giverId;
        this.text = giverText;
        this.ownerId = ownerId;
        this.detail = ownerText;
    }

    /** A quest whose reward waits at the NPC ownerId. */
    public void setup(short id, boolean flag, String title, byte ownerId, String text, String detail) {
        this.init(id, flag, title);
        this.ownerId = ownerId;
        this.text = text;
        this.detail = detail;
    }

    /** A quest under way with its objectives: target ids, counts needed and counts reached. */
    public void setup(short id, boolean flag, String title, String detail, byte mode, String text, byte ownerId, short[] targets, short[] required, short[] counts) {
        this.init(id, flag, title);
        this.detail = detail;
        this.mode = mode;
        this.text = text;
        this.ownerId = ownerId;
        this.targets = targets;
        this.required = required;
        this.counts = counts;
    }

    /** A quest under way that ends by talking to the NPC ownerId. */
    public void setup(short id, boolean flag, String title, String detail, byte ownerId, String text) {
        this.init(id, flag, title);
        this.detail = detail;
        // Mode 2 (talk): the quest has no count objectives.
        this.mode = 2;
        this.ownerId = ownerId;
        this.text = text;
    }

    private void init(int id, boolean flag, String title) {
        this.id = id;
        this.flag = flag;
        this.title = title;
    }

    public boolean isPrimary() {
        return this.flag;
    }

    public boolean isSecondary() {
        return !this.flag;
    }

    /** Icon state of the quest in an NPC menu: 1 main quest, 0 side quest. */
    public int getState() {
        return this.flag ? 1 : 0;
    }

    /** How far the quest is: done, its kill or collect counts, or whom to talk to. */
    public String progress() {
        // Quests done or rewarded show as done, whatever their counts say.
        if (completed.contains(this) || rewarded.contains(this)) {
            return Strings.questDone;
        }
        if (this.targets != null && this.required != null && this.counts != null) {
            StringBuffer b = new StringBuffer();
            // Walks targets.length, so counts and required must be at least as long. Example
            // output: "3/10, 0/5".
            for (int i = 0; i < this.targets.length; i++) {
                b.append(i > 0 ? ", " : "").append(this.counts[i]).append('/').append(this.required[i]);
            }
            return b.toString();
        }
        return this.text == null ? "" : this.text;
    }

    /** Opens the quest dialog (accept or hand in: ClientState.initSlots). */
    public void open() {
        GameMain.showSlots(this);
    }

    /** Shows what the quest asks and how far it is (with its finish command when it is done). */
    public void openDetails() {
        // Opens the same dialog as open().
        open();
    }

    /** Notes an enemy (id and name) that is after the player. */
    public static void add(int id, String name) {
        // An earlier entry with the same id is removed first, so each enemy is listed once.
        remove(id);
        SlotList event = new SlotList();
        // The enemy's name is kept as the title.
        event.init(id, false, name);
        eventList.addElement(event);
    }

    /** Forgets the enemy with that id once it is gone. */
    public static void remove(int id) {
        // Walks backward, so removing an entry does not skip the one after it. All entries with
        // the id are removed.
        for (int i = eventList.size() - 1; i >= 0; i--) {
            if (((SlotList) eventList.elementAt(i)).id == id) {
                eventList.removeElementAt(i);
            }
        }
    }
}
