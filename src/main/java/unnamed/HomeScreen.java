package unnamed;

/** The player's home view; instance is null until the home is entered. */
public class HomeScreen extends BaseScreen {

    public static HomeScreen instance;

    public static HomeScreen getInstance() {
        // Null until the home is entered, so callers must check.
        return instance;
    }
}
