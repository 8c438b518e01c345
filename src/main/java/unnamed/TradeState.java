package unnamed;

/**
 * The selection of the item lists in their give / sell / shop / equip modes (ItemListScreen): the
 * item picked for the next action, the items offered so far (an item offered several times
 * stands several times), and the candidate of a two-step placement.
 */
public final class TradeState {
    public static InventoryItem selectedItem;
    public static int selectionCount;
    public static ObjectList offered = new ObjectList((byte) 0);
    /** True while a placement waits for the server's answer. */
    public static boolean pending;
    public static InventoryItem candidate;
    /** Set while the list runs in its second (exchange) mode. */
    public static boolean altMode;

    public static void offer(InventoryItem item) {
        offered.addElement(item);
    }

    /** True when an item with the same id and action type is offered. */
    public static boolean isOffered(InventoryItem item) {
        return indexOf(item) >= 0;
    }

    /** Takes back one offer of that item. */
    public static void withdraw(InventoryItem item) {
        int index = indexOf(item);
        if (index >= 0) {
            // Only the first match goes, so an item offered twice is still offered once after one
            // withdraw.
            offered.removeElementAt(index);
        }
    }

    private static int indexOf(InventoryItem item) {
        for (int i = 0; i < offered.size(); i++) {
            InventoryItem offeredItem = (InventoryItem) offered.elementAt(i);
            // Matching is by id and action type, not by reference, so another object for the same
            // item counts as offered.
            if (offeredItem != null && offeredItem.itemId == item.itemId && offeredItem.actionType == item.actionType) {
                return i;
            }
        }
        // -1 when nothing matches; withdraw then does nothing and isOffered is false.
        return -1;
    }
}
