package unnamed;

/**
 * Tells the HUD panels that what they show changed: the auto/target state (refresh), the option
 * toggles (refreshOptions) or the active task (refreshTasks). The panels compare the counters with
 * the values they last drew.
 */
public final class PanelUpdater {

    public static int version;
    public static int optionsVersion;
    public static int tasksVersion;

    public static void refresh() {
        ++version;
        GameHud.showHud = true;
    }

    public static void refreshOptions() {
        ++optionsVersion;
        GameHud.showHud = true;
    }

    public static void refreshTasks() {
        ++tasksVersion;
        GameHud.showHud = true;
    }
}
