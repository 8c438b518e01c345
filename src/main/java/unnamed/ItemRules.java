package unnamed;

/** Item rules that the client knows by id. */
public final class ItemRules {
    /**
     * The special items 62 to 66 (the ones the target menu offers against enemies): for them the
     * item command is 6 instead of 1, and they can't be put up for sale in hidden mode.
     */
    public static boolean isSpecial(int itemId) {
        // The bounds are inclusive: five ids, 62 to 66.
        return itemId >= 62 && itemId <= 66;
    }
}
