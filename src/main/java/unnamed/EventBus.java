package unnamed;

/**
 * The map events shown to the player: one ItemEvent per quest NPC (posted as the NPC records
 * arrive, a repeated id replaces the earlier event) plus the tutorial's pointer event.
 */
public final class EventBus {

    /** The posted events (ItemEvent), in posting order. */
    public static ObjectList events = new ObjectList((byte) 0);

    /**
     * Adds the event, or replaces the one with the same id at the same position. The replacement
     * takes over the old event's state, so a re-posted NPC keeps its state.
     */
    public static void post(ItemEvent event) {
        int n = events.size();
        for (int i = 0; i < n; ++i) {
            ItemEvent old = (ItemEvent) events.elementAt(i);
            if (old.id == event.id) {
                event.state = old.state;
                events.setElementAt(event, i);
                return;
            }
        }
        events.addElement(event);
    }

    /** Posts the tutorial event at tile (x, y) with the given state (it has no NPC, id -1). */
    public static void post(int x, int y, int state) {
        // Tile coordinates times GameMap.tileSize give pixels: tile (3, 5) with 16-pixel tiles is
        // (48, 80).
        ItemEvent event = new ItemEvent(-1, x * GameMap.tileSize, y * GameMap.tileSize, "");
        post(event);
        // Set after post because post copies an earlier event's state onto the replacement. This
        // order makes the given state win.
        event.state = state;
    }

    public static void clear() {
        events.removeAllElements();
    }
}
