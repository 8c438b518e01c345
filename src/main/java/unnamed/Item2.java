package unnamed;

/**
 * A stat or option of an item, a skill level or a player: the option id (an index into the
 * InventoryItem option tables), its value and, for ranged options, the upper value.
 */
public class Item2 {
    public int type;
    public int value;
    /**
     * Stays 0 for options built with the two-value constructor.
     */
    public int maxValue;

    public Item2(int type, int value) {
        this.type = type;
        this.value = value;
    }

    public Item2(int type, int value, int maxValue) {
        this.type = type;
        this.value = value;
        this.maxValue = maxValue;
    }
}
