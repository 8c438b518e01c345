package unnamed;

/** One wrapped line of an item description and the colour style it is drawn in. */
public class TextLine {
    public String text;
    /**
     * Kept as received; this class does not interpret the style.
     */
    public byte style;
}
