package unnamed;

/** The chat input line shown over the scene while the player types a message (null when none). */
public class ChatField {

    public static ChatField current;

    /** The text field of the line. */
    public Settings2 input;
    /** The tab the message goes to. */
    public String tab;

    public ChatField(String tab) {
        this.tab = tab;
        // The line sits just above the bottom row of the screen, with 4 px to spare below it.
        this.input = new Settings2(4, GameMain.screenHeight - GameMain.rowHeight - Settings2.lineHeight() - 4, GameMain.screenWidth - 8);
        this.input.setFocused(true);
    }

    public void draw(Canvas g) {
        g.setColor(0x000000);
        g.fillRect(0, this.input.y - 3, GameMain.screenWidth, Settings2.lineHeight() + 6);
        // The field is updated before painting, so this frame shows the input typed in it.
        this.input.update();
        this.input.paint(g);
    }
}
