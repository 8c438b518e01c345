package unnamed;

/**
 * The clan page (GameMain.achievements, opcode 15): a full-screen box over the previous screen with
 * the page of an ItemInfo: the clan name as title, the page title, its text and detail lines, and
 * the time left while the page has an expiry. The text is wrapped again when the server changes
 * the page title or text (dirty). Back (-1) returns to the screen it was entered from.
 */
public class Overlay extends BaseScreen {

    /** Set when the shown page's title or text changed; the next frame wraps the lines again. */
    public static boolean dirty;

    /** The page shown. */
    public ItemInfo info;
    /** How the page was opened (0 the player's own clan, otherwise another clan's page). */
    public byte showMode;

    private String[] lines = new String[0];
    private int boxX;
    private int boxY;
    private int boxWidth;
    private int boxHeight;
    private int scrollY;
    private final HudLabel closeButton;

    public Overlay() {
        this.closeButton = new HudLabel(Strings.closeText, -1, this);
    }

    /** Sets the page and its mode and lays the box out; onEnter shows it. */
    public void show(ItemInfo info, byte mode) {
        this.info = info;
        this.showMode = mode;
        this.scrollY = 0;
        layout();
        if (GameMain.isTouchScreen) {
            // On touch screens the close button sits at the box's top right corner as the right
            // widget; with keys it is the middle soft key.
            this.closeButton.setLabel(this.boxX + this.boxWidth - 13, this.boxY + 14, GameHud.closeMenuButton, "");
            this.rightWidget = this.closeButton;
        } else {
            this.middleWidget = this.closeButton;
        }
    }

    private void layout() {
        // Cleared before wrapping, so update only wraps again after a newer change.
        dirty = false;
        // The box is 20 px narrower than the screen and at most 240 px wide: a 176 px screen gives
        // 156.
        this.boxWidth = GameMain.screenWidth - 20;
        if (this.boxWidth > 240) {
            this.boxWidth = 240;
        }
        // Leaves two rows and 10 px free, and boxY centres the box above one row. With height 208
        // and rowHeight 20 the box is 158 px tall at y 15.
        this.boxHeight = GameMain.screenHeight - (GameMain.rowHeight << 1) - 10;
        this.boxX = GameMain.centerX - this.boxWidth / 2;
        this.boxY = (GameMain.screenHeight - GameMain.rowHeight - this.boxHeight) / 2;
        // Without a page the box still gets its size but shows no lines.
        if (this.info == null) {
            this.lines = new String[0];
            return;
        }
        StringBuffer text = new StringBuffer();
        // Null or empty parts are skipped, so they leave no blank lines; only the last part has no
        // trailing newline.
        if (this.info.title != null && this.info.title.length() > 0) {
            text.append(this.info.title).append('\n');
        }
        if (this.info.description != null && this.info.description.length() > 0) {
            text.append(this.info.description).append('\n');
        }
        if (this.info.detail != null && this.info.detail.length() > 0) {
            text.append(this.info.detail).append('\n');
        }
        if (this.info.extra != null && this.info.extra.length() > 0) {
            text.append(this.info.extra);
        }
        // Wrapped to 10 px inside each side of the box.
        this.lines = Fonts.main.wrap(text.toString(), this.boxWidth - 20);
    }

    private int visibleLines() {
        // Rows that fit below the title row and 30 px of margins, at least 1 even when the box is
        // too short.
        int rows = (this.boxHeight - GameMain.rowHeight - 30) / GameMain.textMargin;
        return rows < 1 ? 1 : rows;
    }

    public void update() {
        if (dirty) {
            layout();
        }
        // Negative when all lines fit; the clamps below then hold scrollY at 0.
        int maxScroll = this.lines.length - visibleLines();
        // Slot 2 scrolls up one line and slot 8 down; each flag is cleared once it is used.
        if (GameMain.keyHeld[2]) {
            GameMain.clearHeldKey(2);
            this.scrollY--;
        } else if (GameMain.keyHeld[8]) {
            GameMain.clearHeldKey(8);
            this.scrollY++;
        }
        // Upper bound first, then lower, so a negative maxScroll still ends at 0.
        if (this.scrollY > maxScroll) {
            this.scrollY = maxScroll;
        }
        if (this.scrollY < 0) {
            this.scrollY = 0;
        }
    }

    public void renderIfActive(Canvas canvas) {
        // The screen underneath is drawn first and then dimmed, so the box sits over it. This is
        // skipped when that screen is this one.
        if (this.previousScreen != null && this.previousScreen != this) {
            this.previousScreen.renderIfActive(canvas);
        }
        GameMain.resetCanvas(canvas);
        ActionBar.dimScreen(canvas);
        String name = this.info == null ? "" : this.info.name;
        ActionBar.paintTitledBox(canvas, this.boxX, this.boxY, this.boxWidth, this.boxHeight, name);
        int y = this.boxY + GameMain.rowHeight + 10;
        // Only the rows that fit are drawn, starting at scrollY.
        int end = this.scrollY + visibleLines();
        for (int i = this.scrollY; i < this.lines.length && i < end; i++) {
            Fonts.main.drawString(canvas, this.lines[i], this.boxX + 10, y, 0);
            y += GameMain.textMargin;
        }
        // The time left is shown only for pages with an expiry, centred near the bottom of the
        // box.
        if (this.info != null && this.info.expiry > 0L) {
            String left = GameMap.formatDuration(this.info.expiry - Clock.now());
            Fonts.main.drawString(canvas, left, this.boxX + this.boxWidth / 2, this.boxY + this.boxHeight - GameMain.textMargin - 4, 2);
        }
        paintBar(canvas);
    }

    public void onPointerUp(int type, int value) {
        // Only Back (-1, the close button's id) leaves the page.
        if (type == -1) {
            close();
        }
    }
}
