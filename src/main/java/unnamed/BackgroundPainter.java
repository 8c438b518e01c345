package unnamed;

/** Fills the screen with the tile set's backdrop colour before the map is drawn. */
public class BackgroundPainter {
    public static void draw(Canvas g) {
        g.setColor(TileSetConfig.backdropColor);
        // Covers the whole screen so nothing of the last frame shows where the map leaves gaps.
        g.fillRect(0, 0, GameMain.screenWidth, GameMain.screenHeight);
    }
}
