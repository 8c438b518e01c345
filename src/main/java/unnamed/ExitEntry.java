package unnamed;

/**
 * Last tab of the main menu: choosing it leaves the game after a confirmation: fire on the tab,
 * or a tap on its quit button.
 */
public class ExitEntry extends InfoPanel {
    /** The quit button of the tab (its listener is the tab). */
    public final HudLabel quitButton = new HudLabel(Strings.exitLabel, 0, this);

    public ExitEntry() {
        // The message serves as both the tab title and the page header.
        this.title = Strings.exitMessage;
        this.header = Strings.exitMessage;
    }

    public void open() {
        super.open();
        // Placed 20 px below the screen centre, under the message that renderIfActive draws 20 px
        // above it. Re-placed on every open.
        this.quitButton.setLabel(GameMain.centerX, GameMain.centerY + 20, null, Strings.exitLabel);
        // The page's fire key (handleNavKeys, which the menu runs for the page that has the focus).
        this.rightWidget = this.quitButton;
    }

    public void renderIfActive(Canvas g) {
        Fonts.textFont.drawStringShadowed(g, Strings.exitMessage, GameMain.centerX, GameMain.centerY - 20, 2);
        this.quitButton.draw(g, this.quitButton.getX(), this.quitButton.getY(), false);
        // The base panel is drawn last, over the message and button.
        super.renderIfActive(g);
    }

    /** The quit button. */
    public void onPointerUp(int type, int subType) {
        // Only type 0 leaves the game; other types are ignored.
        if (type == 0) {
            GameMain.exitGame();
        }
    }
}
