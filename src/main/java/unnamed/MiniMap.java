package unnamed;

/**
 * The small map in the HUD corner: a window of columns x rows map tiles, scale pixels per tile,
 * scrolled by view so the player stays in its middle. Draws the blocked tiles, the units, the
 * named markers and the posted events. The caller translates to the window's top-left corner.
 */
public class MiniMap {

    /** Pixels per map tile. */
    public static int scale = 3;
    /** The named units shown on the map (MapMarker), filled by the server. */
    public static ObjectList markers = new ObjectList((byte) 0);

    public int columns;
    public int rows;
    /** The scroll of the window, in mini-map pixels. */
    public ScrollView view = new ScrollView();

    public MiniMap() {
        // Small screens get 16x12 tiles, others 22x16. At scale 3 that is 48x36 or 66x48 pixels.
        this.columns = GameMain.isSmallScreen ? 16 : 22;
        this.rows = GameMain.isSmallScreen ? 12 : 16;
    }

    public void draw(Canvas g) {
        int w = this.columns * scale;
        int h = this.rows * scale;
        g.setClip(0, 0, w, h);
        g.setColor(0x202820);
        g.fillRect(0, 0, w, h);
        GameMap map = GameMain.playerManager;
        int ox = this.view.posX;
        int oy = this.view.posY;
        // The view scroll is in mini-map pixels: a scroll of 45 starts at tile 15.
        int firstX = ox / scale;
        int firstY = oy / scale;
        if (map != null && map.groundTiles != null) {
            g.setColor(0x556655);
            // The <= takes one extra row and column for partly scrolled tiles; the clip cuts them.
            for (int ty = firstY; ty <= firstY + this.rows; ++ty) {
                for (int tx = firstX; tx <= firstX + this.columns; ++tx) {
                    // Tiles outside the map are skipped before isBlockedAt sees them.
                    if (tx < 0 || ty < 0 || tx >= map.mapWidth || ty >= map.mapHeight) continue;
                    if (map.isBlockedAt(tx * GameMap.tileSize, ty * GameMap.tileSize)) {
                        g.fillRect(tx * scale - ox, ty * scale - oy, scale, scale);
                    }
                }
            }
        }
        int n = EventBus.events.size();
        for (int i = 0; i < n; ++i) {
            ItemEvent e = (ItemEvent) EventBus.events.elementAt(i);
            // Events in state 3 are yellow, state 2 green, any other state white.
            g.setColor(e.state == 3 ? 0xffff00 : e.state == 2 ? 0x00ff00 : 0xffffff);
            dot(g, e.x, e.y, ox, oy);
        }
        n = markers.size();
        for (int i = 0; i < n; ++i) {
            MapMarker m = (MapMarker) markers.elementAt(i);
            g.setColor(0x00c0ff);
            dot(g, m.x, m.y, ox, oy);
        }
        if (GameScene.unitList != null) {
            n = GameScene.unitList.size();
            for (int i = 0; i < n; ++i) {
                Object o = GameScene.unitList.elementAt(i);
                // The player is skipped here and drawn last, so its dot lies on top.
                if (!(o instanceof Entity) || o == GameScene.player) continue;
                Entity e = (Entity) o;
                // party members green (targeted: marked by the party message), monsters red, the others blue
                g.setColor(e.targeted ? 0x40ff40 : e instanceof Monster ? 0xff4040 : 0x40a0ff);
                dot(g, e.x, e.y, ox, oy);
            }
        }
        if (GameScene.player != null) {
            g.setColor(0xffffff);
            dot(g, GameScene.player.x, GameScene.player.y, ox, oy);
        }
        g.setColor(0x000000);
        g.drawRect(0, 0, w - 1, h - 1);
        // Resets the clip to the whole screen under the caller's translation.
        g.setClip(-g.getTranslateX(), -g.getTranslateY(), GameMain.screenWidth, GameMain.screenHeight);
    }

    private static void dot(Canvas g, int px, int py, int ox, int oy) {
        // World pixels to map pixels: with a 16-pixel tile and scale 3, 160 becomes 30, minus the
        // scroll. The dot is 3x3, centred.
        int x = px * scale / GameMap.tileSize - ox;
        int y = py * scale / GameMap.tileSize - oy;
        g.fillRect(x - 1, y - 1, 3, 3);
    }
}
