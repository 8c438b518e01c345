package unnamed;

/** One entry of the player's ItemBox: an item and how many of it. */
public class BoxItem {
    public InventoryItem item;
    public int count;
}
