package unnamed;

/**
 * One listing of the sale basket (InventoryItem.pool): the item id and action type, the price
 * asked and how many of the stack are listed.
 */
public class Quantity {
    public short itemId;
    public int amount;
    public short stackSize;
    public byte kind;

    public void init(short itemId, int amount, short stackSize, int kind) {
        this.itemId = itemId;
        this.amount = amount;
        this.stackSize = stackSize;
        // kind arrives as an int and is cut to a byte, so values above 127 turn negative.
        this.kind = (byte) kind;
    }
}
