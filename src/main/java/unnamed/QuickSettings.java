package unnamed;

/**
 * The two quick-use slots (A and B) of the HUD: the item id put in each, the item chosen in the
 * list, and the key labels shown on the slot buttons.
 */
public final class QuickSettings {

    public static int slotA = -1;
    public static int slotB = -1;
    public static int selectedId = -1;
    public static String[] slotLabels = new String[]{"6", "7"};
    public static String[] altSlotLabels = new String[]{"Y", "U"};

    public static void setSlotA(int itemId) {
        slotA = itemId;
        if (slotB == itemId) slotB = -1;
    }

    public static void setSlotB(int itemId) {
        slotB = itemId;
        if (slotA == itemId) slotA = -1;
    }
}
