package unnamed;

/**
 * One row of the message list (EntryListPanel): who or what it is from (name), its text, its kind
 * (also the icon shown for it) and the state of its row. An entry is also the listener of the
 * answer labels its dialog offers (type = the entry's kind, sub-type = the chosen answer).
 */
public class ListEntry extends ActionBar {
    public int category;
    public byte kind;
    public String name;
    public String text;
    /** Text added after the name when the entry opens a dialog. */
    public String extra;
    public int count;
    /** 1 while the row blinks as unread. */
    public byte blinkState;
    /** Set when the entry is deleted; the list drops it on its next pass. */
    public boolean removed;

    public final void setValues(int category, int kind, String name, String text) {
        this.category = category;
        this.kind = (byte) kind;
        this.name = name;
        this.text = text;
        // A reused entry is revived: removed goes back to false.
        this.removed = false;
    }

    /**
     * An answer label of this entry's dialog was chosen: 0 drops the entry, any other answer goes
     * back to the server with the invite message (the sender's name and the answer) and the
     * answered entry leaves the list. The dialog closes either way.
     */
    public void onPointerUp(int kind, int answer) {
        // The dialog closes and the blinking stops before any answer is sent.
        GameMain.clearCurrentDialog();
        this.blinkState = 0;
        if (kind == 3) {
            // A trade request (op 36 mode 0): accepting answers with op 36 selector 1 and the
            // requester's name (as ServerPacketHandler's trade label does); declining drops it.
            if (answer == 1) {
                PacketSender.getInstance().sendTypedPayload((byte) 1, this.name, (byte) 0, (short) 0, 0);
            }
            // Kind 3 never reaches sendInvite, whatever the answer.
            this.removed = true;
            return;
        }
        if (answer != 0) {
            // The answer is narrowed to a byte.
            PacketSender.getInstance().sendInvite(this.name, (byte) answer);
        }
        this.removed = true;
    }
}
