package unnamed;

/**
 * Text that types itself out: wrapped once by setup, then each advance shows one more character,
 * line by line. lines[0..visibleLines-1] are shown whole, then visibleChars of the next line.
 */
public class TextBlock {
    public String[] lines = new String[0];
    public int visibleLines;
    public int visibleChars;
    public Fonts font;
    public int x;
    public int top;
    public int width;
    /** Frames to wait before the first character appears. */
    public int delay;

    public void setup(String text, int delay, int x, int top, int width, Fonts font) {
        this.font = font;
        this.lines = font.wrap(text == null ? "" : text, width);
        this.delay = delay;
        this.x = x;
        this.top = top;
        this.width = width;
        this.visibleLines = 0;
        this.visibleChars = 0;
    }

    /**
     * True once every line is shown whole; an empty text is complete at once.
     */
    public boolean isComplete() {
        return this.visibleLines >= this.lines.length;
    }

    /** Shows one more character (after the delay); a finished line makes room for the next. */
    public void advance() {
        if (this.delay > 0) {
            --this.delay;
            return;
        }
        if (isComplete()) {
            return;
        }
        // Counting one past the length gives a tick where the whole line shows. A 5-letter line
        // takes 6 advances and an empty line takes 1.
        if (++this.visibleChars > this.lines[this.visibleLines].length()) {
            ++this.visibleLines;
            this.visibleChars = 0;
        }
    }
}
