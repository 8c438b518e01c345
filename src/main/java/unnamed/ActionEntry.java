package unnamed;

/**
 * A tab of the main menu that lists commands (settings, shortcuts); actionId tells which list it
 * is (11 settings, 7 shortcuts).
 */
public class ActionEntry extends InfoPanel {
    public byte actionId;

    public void init(String label, ObjectList actions, byte actionId) {
        this.title = label;
        this.header = label;
        this.items = actions;
        this.actionId = actionId;
        this.iconIndex = actionId;
    }
}
