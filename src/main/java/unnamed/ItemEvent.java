package unnamed;

/**
 * A map event marker posted for an NPC (a type-2 unit): the unit's id, its position and name, and
 * its quest state (0 none, 1 in progress, 2 available, 3 completable), which the quest lists
 * update.
 */
public class ItemEvent {
    public int id;
    public int x;
    public int y;
    public String name;
    /**
     * The constructor does not set this, so it starts at 0 (none) until a quest list updates it.
     */
    public int state;

    public ItemEvent(int id, int x, int y, String name) {
        this.id = id;
        this.x = x;
        this.y = y;
        this.name = name;
    }
}
