package unnamed;

/** The catalog of items that the server announces (opcode 11 of the world data packet). */
public final class ItemCatalog {
    public static ObjectList items = new ObjectList((byte) 0);

    /** Adds an item, replacing an earlier one with the same id and action type. */
    public static void addItem(InventoryItem item) {
        // A linear scan with itemId plus actionType as the key; a replaced item keeps its position
        // in the list.
        for (int i = 0; i < items.size(); i++) {
            InventoryItem known = (InventoryItem) items.elementAt(i);
            if (known.itemId == item.itemId && known.actionType == item.actionType) {
                items.setElementAt(item, i);
                return;
            }
        }
        items.addElement(item);
    }
}
