package unnamed;

/**
 * Login session flags: whether the server counts this client as connected (set by message 2),
 * and the reconnect request that a login (PacketSender.sendLoginDetails) clears.
 */
public class SessionState {
    public static boolean connected;
    public static boolean reconnecting;
    public static boolean reconnectRequested;
    /** When the pending reconnect was asked for (Clock.now()), 0 when none. */
    public static long reconnectTime;

    /** Clears the flags, as at the start of a new character session. */
    public static void reset() {
        // After reset the client counts as not connected until message 2 arrives again.
        connected = false;
        reconnecting = false;
        reconnectRequested = false;
        reconnectTime = 0L;
    }
}
