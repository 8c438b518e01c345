package unnamed;

/** The message texts the server sends in its string tables (message 61). */
public final class MessageTable {
    /**
     * Starts empty, not null, until the server's table arrives.
     */
    public static String[] messages = new String[0];
}
