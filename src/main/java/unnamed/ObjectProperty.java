package unnamed;

/**
 * A socket of an item (InventoryItem.subEntries): the id of the catalog item (gem) set in it, or
 * -1 for an empty socket.
 */
public class ObjectProperty {
    /**
     * Starts at -1, so a new socket is empty until a gem id is set.
     */
    public int itemId = -1;
}
