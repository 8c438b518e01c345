package unnamed;

/** The status byte the server sends with a monster's details (message 7). */
public class StatusInfo {
    /**
     * Kept as received; nothing here interprets the value.
     */
    public byte code;

    public StatusInfo(byte code) {
        this.code = code;
    }
}
