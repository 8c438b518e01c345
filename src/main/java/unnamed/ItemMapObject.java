package unnamed;

/**
 * A map decoration built from an item definition (IconSheet): drawn from its image with the
 * top-left corner on its tile; blockOffsets are the tiles it blocks, relative to that tile.
 */
public class ItemMapObject extends MapObject {
    public short imageId;
    public int[][] blockOffsets;

    public ItemMapObject(short id, short imageId, int width, int height, int[][] blockOffsets) {
        this.itemId = id;
        // spriteId and imageId hold the same value.
        this.spriteId = imageId;
        this.imageId = imageId;
        this.width = width;
        this.height = height;
        this.blockOffsets = blockOffsets;
    }

    public void draw(Canvas g) {
        ImageUtil image = ImageStore.get(this.imageId);
        // Nothing is drawn until ImageStore has the image; the get call also requests it.
        if (image != null && image.image != null) {
            g.drawImage(image, this.posX, this.posY, javax.microedition.lcdui.Graphics.TOP | javax.microedition.lcdui.Graphics.LEFT);
        }
    }

    public void update() {
        // Depth is taken at the bottom edge: a 40-high object at posY 100 gets depth 140.
        this.depth = this.posY + this.height;
    }
}
