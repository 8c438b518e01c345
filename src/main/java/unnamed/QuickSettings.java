package unnamed;

/**
 * The two quick-use slots (A and B) of the HUD (their item ids are GameHud.skillSlotA/B), the item
 * chosen in the list, and the key labels shown on the slot buttons.
 */
public final class QuickSettings {

    /**
     * -1 means no item is chosen in the list.
     */
    public static int selectedId = -1;
    /**
     * Index 0 labels slot A and index 1 labels slot B; altSlotLabels holds the other key set in
     * the same order.
     */
    public static String[] slotLabels = new String[]{"6", "7"};
    public static String[] altSlotLabels = new String[]{"Y", "U"};

    /** Puts an HP potion in slot A: the item GameHud uses with key 6 and its slot button. */
    public static void setSlotA(int itemId) {
        // The slot holds only the item id; GameHud keeps it and updates the button.
        GameHud.setSkillA(itemId);
    }

    /** Puts an MP potion in slot B (key 7). */
    public static void setSlotB(int itemId) {
        GameHud.setSkillB(itemId);
    }
}
