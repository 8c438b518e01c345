package unnamed;

/**
 * Last tab of the main menu: choosing it leaves the game after a confirmation.
 */
public class ExitEntry extends InfoPanel {
    public ExitEntry() {
        this.title = Strings.exitMessage;
        this.header = Strings.exitMessage;
    }

    public void onClick() {
        if (this.focused && GameMain.keyHeld[5]) {
            GameMain.keyHeld[5] = false;
            GameMain.exitGame();
        }
    }
}
