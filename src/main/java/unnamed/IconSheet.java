package unnamed;

/** Definition of a map item (GameMap.itemDefs): its image, size in pixels and blocked tiles. */
public class IconSheet {
    public short id;
    public short imageId;
    public int width;
    public int height;
    /** (dx, dy) tile offsets the item blocks, relative to its own tile. */
    public int[][] blockOffsets = new int[0][];

    public IconSheet(short id, short imageId, int width, int height, int[][] blockOffsets) {
        this.id = id;
        this.imageId = imageId;
        this.width = width;
        this.height = height;
        this.blockOffsets = blockOffsets;
    }
}
