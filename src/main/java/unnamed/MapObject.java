package unnamed;

/**
 * Something placed on the map and drawn in depth order between the units: objects of the map
 * file (id = image id), decorations built from item definitions, and the map effects
 * (EffectSprite). Positions are in pixels; depth is the y of the object's foot.
 */
public class MapObject {
    public int posX;
    public int posY;
    /**
     * The size defaults to one tile and is used by isVisible.
     */
    public int width = GameMap.tileSize;
    public int height = GameMap.tileSize;
    public int anchorX;
    public int anchorY;
    /** Id from the map data or the item/effect id. */
    public short itemId;
    /** Image id the object is drawn with (ImageStore). */
    public short spriteId;
    /** Server-side type used to find the object again; -1 never matches. */
    public short typeId = -1;
    public byte type;
    /** Id of the unit an effect was placed for (its owner). */
    public short group;
    public int depth;
    public boolean removed;
    public boolean hidden;

    public MapObject() {
    }

    /** An object of the map file, placed on tile (tileX, tileY). */
    public MapObject(int tileX, int tileY, short id) {
        this.posX = tileX * GameMap.tileSize;
        this.posY = tileY * GameMap.tileSize;
        this.itemId = id;
        this.spriteId = id;
        // Depth is the bottom edge of the tile, so sortList puts objects lower on the map later in
        // the draw order.
        this.depth = this.posY + GameMap.tileSize;
    }

    public int getWidth() {
        return this.width;
    }

    public int getHeight() {
        return this.height;
    }

    /**
     * Removed objects report invalid.
     */
    public boolean isValid() {
        return !this.removed;
    }

    /** Not hidden and overlapping the camera view (one tile of margin). */
    public boolean isVisible() {
        if (this.hidden) {
            return false;
        }
        int margin = GameMap.tileSize;
        int left = BaseScreen.camera.posX - margin;
        int top = BaseScreen.camera.posY - margin;
        // left already lies a tile before the view, so adding 2 * margin ends a tile past the
        // right edge. The top test subtracts height so objects reaching upward from their tile
        // still count.
        return this.posX + this.width >= left && this.posX <= left + GameMain.screenWidth + 2 * margin
                && this.posY + this.height >= top && this.posY - this.height <= top + GameMain.screenHeight + 2 * margin;
    }

    /** Within half a screen of the local player (ambient sounds and effects). */
    public boolean isNearPlayer() {
        PlayerCharacter player = GameScene.player;
        // Half the screen width, measured from the object's top-left position in pixels.
        return player != null && Entity.distance(this.posX, this.posY, player.x, player.y) < GameMain.screenWidth / 2;
    }

    public void update() {
        // Recomputed each frame so a moved object sorts by its new foot line.
        this.depth = this.posY + GameMap.tileSize;
    }

    /** Draws the object's image with its bottom centre on the bottom centre of its tile. */
    public void draw(Canvas g) {
        ImageUtil image = ImageStore.get(this.spriteId);
        if (image != null && image.image != null) {
            // With a 16-pixel tile at posX 32 the image centre is x 40 + anchorX. A missing image
            // draws nothing.
            g.drawImage(image, this.posX + GameMap.tileSize / 2 + this.anchorX, this.posY + GameMap.tileSize + this.anchorY,
                    javax.microedition.lcdui.Graphics.BOTTOM | javax.microedition.lcdui.Graphics.HCENTER);
        }
    }
}
