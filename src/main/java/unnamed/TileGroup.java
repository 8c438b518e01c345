package unnamed;

/** A group of map objects from the map file, in two slots (ground and upper). */
public class TileGroup {
    public ObjectList[] slots = { new ObjectList((byte)0), new ObjectList((byte)0) };

    /**
     * slot must be 0 or 1; any other value throws ArrayIndexOutOfBoundsException.
     */
    public void add(MapObject object, int slot) {
        this.slots[slot].addElement(object);
    }
}
