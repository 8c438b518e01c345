package unnamed;

/**
 * A tab of the main menu that lists commands (settings, shortcuts); actionId tells which list it
 * is (11 settings, 7 shortcuts). The settings tab (11) lists the device settings (DeviceSettings):
 * a tap, or fire on the row chosen with up/down, switches one.
 */
public class ActionEntry extends InfoPanel {
    public byte actionId;
    private int selected;
    /** The settings tab's rows (the actions list may be shared with the shortcuts tab). */
    private final ObjectList rows = new ObjectList((byte) 0);

    public void init(String label, ObjectList actions, byte actionId) {
        // The label serves as both title and header, and iconIndex takes the actionId.
        this.title = label;
        this.header = label;
        this.items = actions;
        this.actionId = actionId;
        this.iconIndex = actionId;
    }

    /** The settings tab shows its rows with the values stored for the next start. */
    public void open() {
        super.open();
        if (this.actionId != 11) {
            return;
        }
        // Rebuilt on every open, including right after a row is switched, so the labels follow the
        // new value.
        this.rows.removeAllElements();
        DeviceSettings.addTo(this.rows);
        // Centres the rows vertically, each one buttonHeight + 8 tall. Example: 3 rows of height
        // 30 with centerY 120 start at 120 - 3 * 38 / 2 = 63.
        int top = GameMain.centerY - this.rows.size() * (Constants.buttonHeight + 8) / 2;
        for (int i = 0; i < this.rows.size(); i++) {
            HudLabel label = (HudLabel) this.rows.elementAt(i);
            label.setLabel(GameMain.centerX, top + i * (Constants.buttonHeight + 8), null, label.getText());
        }
    }

    public void renderIfActive(Canvas g) {
        if (this.actionId == 11) {
            for (int i = 0; i < this.rows.size(); i++) {
                HudLabel label = (HudLabel) this.rows.elementAt(i);
                // Only key devices highlight the chosen row; touch screens show none.
                label.draw(g, label.getX(), label.getY(), i == this.selected && !GameMain.isTouchScreen);
            }
        }
        super.renderIfActive(g);
    }

    public void handleTouchInput() {
        if (this.actionId == 11) {
            for (int i = 0; i < this.rows.size(); i++) {
                ((HudLabel) this.rows.elementAt(i)).updateHover();
            }
        }
        super.handleTouchInput();
    }

    public void onClick() {
        // Key navigation only. On touch screens rows switch through their own hover and tap.
        if (this.actionId != 11 || this.rows.size() == 0 || GameMain.isTouchScreen) {
            return;
        }
        if (GameMain.keyPressed[2]) {
            // Each key is consumed, so one press moves the selection one row.
            GameMain.keyPressed[2] = false;
            // Adds size - 1 instead of subtracting 1 to stay non-negative. From 0 with 4 rows it
            // wraps to 3.
            this.selected = (this.selected + this.rows.size() - 1) % this.rows.size();
        } else if (GameMain.keyPressed[8]) {
            GameMain.keyPressed[8] = false;
            this.selected = (this.selected + 1) % this.rows.size();
        } else if (GameMain.keyPressed[5]) {
            GameMain.keyPressed[5] = false;
            ((HudLabel) this.rows.elementAt(this.selected % this.rows.size())).activate();
            // Reopening rebuilds the rows so the switched value shows at once.
            open();
        }
    }
}
