package unnamed;

/** The client's protocol version. With "1.1.0" the stat values of message 3 are unsigned shorts. */
public final class ClientVersion {
    /**
     * Changing this text changes how the stat values of message 3 are read.
     */
    public static final String VERSION = "1.1.0";
}
