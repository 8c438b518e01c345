package unnamed;

/** The player's box of BoxItem entries (PlayerCharacter.itemBox). */
public class ItemBox {
    /**
     * Starts empty; the battle screen counts these entries through Inventory.activeBag.
     */
    public ObjectList entries = new ObjectList((byte) 0);
}
