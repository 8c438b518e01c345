package unnamed;

/**
 * Flags of the error and start-up flow. enabled: the error dialogs offer Retry. mode: how the
 * character creation screen was reached (0 from login with no character, so backing out closes
 * the session; otherwise from the character list).
 */
public class DebugFlags {

    public static boolean enabled;
    /**
     * One shared instance. Its value carries the mode described above.
     */
    public static DebugFlags mode = new DebugFlags();

    public int value;

    public DebugFlags() {
    }

    public int getValue() {
        return this.value;
    }
}
