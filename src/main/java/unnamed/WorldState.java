package unnamed;

/**
 * The remembered login: the user name and password the server saves with message 31 (also kept
 * in the record "user_pass"), and the two login fields that show them.
 */
public class WorldState {
    public static String user = "";
    public static String password = "";
    public static String name = "";
    public static WorldState userStore = new WorldState();
    public static WorldState passStore = new WorldState();

    /** The text of a login field. */
    public String value = "";

    public void setValue(String value) {
        // Null becomes empty, so value is never null after setValue.
        this.value = value == null ? "" : value;
    }
}
