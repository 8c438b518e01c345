package unnamed;

/**
 * The server's choice prompt: the text table it sends (keys and values), and a list of choices
 * (entries) the player picks from. While a prompt is up, its choices are shown over the game; a
 * confirmed prompt is taken down on the next tick.
 */
public final class Inventory {
    public static String[] keys;
    public static String[] values;
    public static String[] entries;
    /** The bag whose entries the battle screen counts. */
    public static ItemBox activeBag;

    private static final byte IDLE = 0;
    private static final byte CHOOSING = 1;
    private static final byte CONFIRMED = 2;
    /**
     * IDLE, then CHOOSING on the first update after entries arrive, then CONFIRMED until the next
     * update clears it.
     */
    private static byte state = IDLE;

    public static boolean isChoosing() {
        return state == CHOOSING && entries != null;
    }

    public static boolean isConfirmed() {
        return state == CONFIRMED;
    }

    /** True while choices are there to be offered. */
    public static boolean isReady() {
        // Unlike isChoosing, this is also true in IDLE, before update has moved the prompt to
        // CHOOSING.
        return entries != null && state != CONFIRMED;
    }

    public static void update() {
        if (state == CONFIRMED) {
            // A confirmed prompt lasts one tick: its entries are dropped and the state goes back
            // to IDLE.
            clearAll();
        } else if (state == IDLE && entries != null) {
            state = CHOOSING;
        }
    }

    /** Draws the open choices as a column in the middle of the screen. */
    public static void paint(Canvas canvas) {
        if (!isChoosing()) {
            return;
        }
        int lineHeight = GameMain.textMargin + 4;
        // This centres the column: 4 entries with a line height of 14 start 28 pixels above the
        // middle.
        int y = GameMain.screenHeight / 2 - entries.length * lineHeight / 2;
        for (int i = 0; i < entries.length; i++) {
            Fonts.mainFont.drawString(canvas, entries[i], GameMain.screenWidth / 2, y + i * lineHeight, 2);
        }
    }

    public static void clearAll() {
        entries = null;
        state = IDLE;
    }
}
