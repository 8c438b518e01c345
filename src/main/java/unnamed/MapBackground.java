package unnamed;

/**
 * The water under the indoor tile set (15): the backdrop colour with slow ripple lines, drawn in
 * world coordinates under the tiles. background is the id the map-change message sends, variant
 * (1 or 2) the ripple pattern.
 */
public class MapBackground {
    public byte background = -1;
    public byte variant = 1;
    private int phase;

    public void setBackground(byte background) {
        this.background = background;
    }

    public void update() {
        ++this.phase;
    }

    public void draw(Canvas g) {
        int left = BaseScreen.camera.posX;
        int top = BaseScreen.camera.posY;
        g.setColor(TileSetConfig.backdropColor);
        g.fillRect(left, top, GameMain.screenWidth, GameMain.screenHeight);
        g.setColor(0x3C6A9A);
        int row = GameMap.tileSize;
        // The ripples drift one pixel every 4 frames and wrap after a tile: with a 16-pixel tile,
        // phase 100 gives 25 % 16 = 9.
        int shift = this.phase / 4 % row;
        for (int y = top - top % row; y < top + GameMain.screenHeight; y += row) {
            // Starts one tile left of the aligned column so the shifted lines still reach the left
            // edge.
            for (int x = left - left % row - row; x < left + GameMain.screenWidth; x += row) {
                // Odd rows are offset by half a tile. Variant 2 moves the ripples the other way.
                int rx = x + (this.variant == 2 ? row - shift : shift) + (y / row % 2) * (row / 2);
                g.drawLine(rx, y + row / 2, rx + row / 3, y + row / 2);
            }
        }
    }
}
