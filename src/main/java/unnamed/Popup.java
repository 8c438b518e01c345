package unnamed;

/**
 * A modal dialog box over the current screen: a titled box of text lines and up to three commands.
 * With keys, primaryCommand is the left soft key, tertiaryCommand the right one and
 * secondaryCommand the centre (fire) key; on touch screens each command is a button at its own
 * place. A command label reports to onCommand.
 */
public class Popup extends ActionBar {

    public int boxX;
    public int boxY;
    public int boxWidth;
    public int boxHeight;
    public String[] lines;
    public String title;
    public HudLabel primaryCommand;
    public HudLabel secondaryCommand;
    public HudLabel tertiaryCommand;
    /** Which dialog this is (0 a plain one); handlers update an open dialog of their kind. */
    public int screenId;
    /** screenId of the character card (ClientState.initCharacter). */
    public static final int CHARACTER_CARD = 14;

    /** Lays the box out for the text, centred, width capped at 200, above the soft keys. */
    public void layoutBox(String text, int lineHeight) {
        // 30 px narrower than the screen, capped at 200; text wraps 10 px inside each side.
        this.boxWidth = GameMain.screenWidth - 30;
        if (this.boxWidth > 200) {
            this.boxWidth = 200;
        }
        this.lines = Fonts.main.wrap(text == null ? "" : text, this.boxWidth - 20);
        // 20 px of padding, one lineHeight per line, a title row, and a button row on touch
        // screens. Three lines at 15 px with rowHeight 20 give 85.
        this.boxHeight = 20 + this.lines.length * lineHeight + GameMain.rowHeight;
        if (GameMain.isTouchScreen) {
            this.boxHeight += Constants.buttonHeight;
        }
        this.boxX = GameMain.centerX - this.boxWidth / 2;
        // The bottom lands 15 px below screenHeight minus two rows; the top is held at 0 when the
        // text is taller than the screen.
        this.boxY = GameMain.screenHeight - (GameMain.rowHeight << 1) - this.boxHeight + 15;
        if (this.boxY < 0) {
            this.boxY = 0;
        }
    }

    /** Places the commands: buttons along the bottom of the box on touch screens. */
    public void placeCommands() {
        if (!GameMain.isTouchScreen) {
            return;
        }
        // Buttons are centred 5 px above the box bottom: two sit at the quarter and three-quarter
        // marks, a single one is centred. secondaryCommand keeps its own place.
        int y = this.boxY + this.boxHeight - Constants.buttonHeight / 2 - 5;
        if (this.primaryCommand != null && this.tertiaryCommand != null) {
            this.primaryCommand.setLabel(this.boxX + this.boxWidth / 4, y, null, this.primaryCommand.getText());
            this.tertiaryCommand.setLabel(this.boxX + this.boxWidth * 3 / 4, y, null, this.tertiaryCommand.getText());
        } else if (this.primaryCommand != null) {
            this.primaryCommand.setLabel(this.boxX + this.boxWidth / 2, y, null, this.primaryCommand.getText());
        } else if (this.tertiaryCommand != null) {
            this.tertiaryCommand.setLabel(this.boxX + this.boxWidth / 2, y, null, this.tertiaryCommand.getText());
        }
    }

    public void paint(Canvas g) {
        ActionBar.prepareFrame(g);
        ActionBar.paintTitledBox(g, this.boxX, this.boxY, this.boxWidth, this.boxHeight, this.title);
        if (this.lines != null) {
            int y = this.boxY + 10 + GameMain.rowHeight;
            for (int i = 0; i < this.lines.length; i++) {
                // Centred lines drawn at a fixed 15 px pitch.
                Fonts.main.drawString(g, this.lines[i], this.boxX + this.boxWidth / 2, y + i * 15 - 5, 2);
            }
        }
        ActionBar.prepareFrame(g);
        drawCommands(g);
    }

    /** Draws the commands: buttons where they were placed, or the soft-key labels. */
    public void drawCommands(Canvas g) {
        GameMain.resetCanvas(g);
        if (GameMain.isTouchScreen) {
            HudLabel[] commands = {this.primaryCommand, this.secondaryCommand, this.tertiaryCommand};
            for (int i = 0; i < commands.length; i++) {
                if (commands[i] != null) {
                    // Each command that is set is drawn where placeCommands put it.
                    commands[i].draw(g, commands[i].getX(), commands[i].getY(), false);
                }
            }
            return;
        }
        // Soft-key labels sit in the bottom row: left at x 30, right at screenWidth - 30, centre
        // at centerX.
        int y = GameMain.screenHeight - GameMain.rowHeight / 2 - 4;
        if (this.primaryCommand != null) {
            ActionBar.drawText(g, this.primaryCommand.getText(), 30, y, 2);
        }
        if (this.tertiaryCommand != null) {
            ActionBar.drawText(g, this.tertiaryCommand.getText(), GameMain.screenWidth - 30, y, 2);
        }
        if (this.secondaryCommand != null) {
            ActionBar.drawText(g, this.secondaryCommand.getText(), GameMain.centerX, y, 2);
        }
    }

    /** The raw key code, before the game's key flags are set. */
    public void keyPressed(int keyCode) {
    }

    public void update() {
        handleNavigation();
        processInput();
    }

    /** Soft keys: left (slot 12) is the primary command, right (13) the tertiary, fire (5) the secondary. */
    public void handleNavigation() {
        HudLabel command = null;
        int key = -1;
        // At most one command per update, checked in the order left, right, fire. A held key with
        // no command falls through to the next check.
        if (GameMain.keyHeld[12] && this.primaryCommand != null) {
            command = this.primaryCommand;
            key = 12;
        } else if (GameMain.keyHeld[13] && this.tertiaryCommand != null) {
            command = this.tertiaryCommand;
            key = 13;
        } else if (GameMain.keyHeld[5] && this.secondaryCommand != null) {
            command = this.secondaryCommand;
            key = 5;
        }
        if (command != null) {
            // The key is released and cleared before activate, so anything the command opens does
            // not find it still held.
            GameMain.releaseKey(key);
            GameMain.clearHeldKey(key);
            command.activate();
        }
    }

    /** Touches on the command buttons. */
    public void processInput() {
        if (!GameMain.isTouchScreen) {
            return;
        }
        if (this.primaryCommand != null) {
            this.primaryCommand.updateHover();
        }
        if (this.secondaryCommand != null) {
            this.secondaryCommand.updateHover();
        }
        if (this.tertiaryCommand != null) {
            this.tertiaryCommand.updateHover();
        }
    }

    /** A command of this dialog was chosen: -1 closes it; other commands are the caller's. */
    public void onCommand(int type, int subType) {
        if (type == -1) {
            close();
        }
    }

    /** Puts this dialog up as the menu popup over the current screen. */
    public void open() {
        // Replaces any popup already shown without closing it.
        GameMain.overlay = this;
    }

    /** Takes this dialog off the screen. */
    public void close() {
        // Each slot is cleared only while it still holds this dialog, so closing a replaced dialog
        // leaves the new one up.
        if (GameMain.currentDialog == this) {
            GameMain.currentDialog = null;
        }
        if (GameMain.overlay == this) {
            GameMain.overlay = null;
        }
    }
}
