package unnamed;

/** One bonus line of an item or title description: its kind, its value and its text. */
public class Effect {
    public byte kind;
    public int value;
    public String text;
}
