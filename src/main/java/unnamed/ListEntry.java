package unnamed;

/**
 * One row of the message list (EntryListPanel): who or what it is from (name), its text, its kind
 * (also the icon shown for it) and the state of its row.
 */
public class ListEntry {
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
        this.removed = false;
    }
}
