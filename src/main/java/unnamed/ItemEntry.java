package unnamed;

/**
 * One cost row of the forge window: for an upgrade level (ItemWindow.levelStats) the gold and gem
 * cost and the count of each of the four materials; for a recipe (ItemWindow.requirements) the
 * item needed and how many.
 */
public class ItemEntry {
    public int goldCost;
    public short gemCost;
    /**
     * One count per material, four per level row.
     */
    public byte[] materialCounts;
    public short itemId;
    public short amount;
}
