package unnamed;

/**
 * Geometry of the menu block that ItemMenu3 hosts: a 398 x 188 block centred on the screen (as
 * InfoPanel places it), with the tab column on its left, the page panel next to it and the info
 * box on the right. Computed once from the screen size; init() recomputes it after a resize.
 */
public class Layout {
    /** The page panel (background, centred title on its top edge). */
    public static int panelLeft;
    public static int panelTop;
    public static int panelWidth = 188;
    public static int panelHeight = 188;
    /** The frame of the info box right of the panel, and its inner padding. */
    public static int offsetX;
    public static int offsetY;
    public static int gapX = 5;
    public static int gapY = 4;
    /** Extra height given to scrolled text areas where the screen has room below the block. */
    public static int extraHeight;
    /** The tab column: top edge, right edge, height, and the shift ItemMenu3 applies on short screens. */
    public static int tabsTop;
    public static int tabsRight;
    public static int tabsHeight = 180;
    public static int tabsShift;

    static {
        // Runs once at class load, so the screen size must be set before Layout is first used.
        init();
    }

    public static void init() {
        // On a 640 x 360 screen: blockLeft 121, blockTop 86 - 15 = 71, tabsRight and panelLeft
        // 151, offsetX 339.
        int blockLeft = (GameMain.screenWidth - 398) / 2;
        // A margin over 35 pixels lifts the block 15 pixels above centre; blockTop is never less
        // than 15.
        int sideMargin = (GameMain.screenHeight - 188) / 2 <= 35 ? 0 : 15;
        int blockTop = (GameMain.screenHeight - 188) / 2 - sideMargin;
        if (blockTop < 15) {
            blockTop = 15;
        }
        tabsRight = blockLeft + 30;
        // InfoPanel.drawList draws tab i from blockTop + 15 + i * 30 (its icon centred 13 lower) and
        // ItemMenu3 takes a touch on it from tabsTop + 7 + i * 30, 24 high: the two meet here.
        tabsTop = blockTop + 8;
        tabsShift = 0;
        panelLeft = tabsRight;
        panelTop = blockTop;
        offsetX = panelLeft + panelWidth;
        // The info box is as high as the panel (InfoPanel.drawDetailed clips it to 188, layoutItems
        // puts its buttons at its bottom), so it starts at the panel's top and ends with the block.
        offsetY = panelTop;
        int room = GameMain.screenHeight - GameMain.rowHeight - (blockTop + panelHeight);
        // Clamped to 0..20: 50 spare pixels give 20, and none (or a negative room) give 0.
        extraHeight = room < 0 ? 0 : (room > 20 ? 20 : room);
    }

    /** The selection frame around a 28-pixel cell whose top-left corner is x, y. */
    public static void drawCursor(Canvas canvas, int x, int y) {
        if (ActionBar.cursorImage != null && ActionBar.cursorImage.image != null) {
            // When the cursor image is loaded, it replaces the drawn frame.
            canvas.drawImage(ActionBar.cursorImage, x, y, 0);
            return;
        }
        canvas.setColor(0xFFE65A);
        canvas.drawRect(x, y, 27, 27);
        canvas.drawRect(x + 1, y + 1, 25, 25);
    }

    /** Marks a 28-pixel cell (top-left x, y) that lacks something, e.g. a material the player is short of. */
    public static void drawHighlight(Canvas canvas, int x, int y) {
        canvas.setTranslucentColor(0xFF3C3C);
        canvas.fillRect(x + 1, y + 1, 26, 26);
        canvas.setColor(0xFF3C3C);
        canvas.drawRect(x, y, 27, 27);
    }
}
