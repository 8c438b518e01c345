package unnamed;

/**
 * Tells the HUD that what its panels show changed: the auto/target state (refresh), the option
 * toggles (refreshOptions) or the active task (refreshTasks); the HUD is shown again.
 */
public final class PanelUpdater {

    /**
     * All three only set showHud, so which kind of change happened is not passed on.
     */
    public static void refresh() {
        GameHud.showHud = true;
    }

    public static void refreshOptions() {
        GameHud.showHud = true;
    }

    public static void refreshTasks() {
        GameHud.showHud = true;
    }
}
