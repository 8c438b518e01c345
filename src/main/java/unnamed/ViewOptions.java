package unnamed;

/** View switches toggled from the keypad ('*' shows the debug view). */
public final class ViewOptions {

    /**
     * False until toggled, so the debug view starts off.
     */
    public static boolean debugView;
}
