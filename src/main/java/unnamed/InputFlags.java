package unnamed;

/** Set by server message -92 (sub-code 0): whether the server has locked the player's input. */
public final class InputFlags {
    /**
     * False until the first message sets it; nothing here resets it.
     */
    public static boolean enabled;
}
