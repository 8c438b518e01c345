package unnamed;

/**
 * A number or short text that rises above a unit and fades: damage, healing, experience, "Miss".
 * Numeric text is drawn with the digit fonts (the style picks one), other text with the small
 * font in the given colour. Highlighted text is drawn outlined and rises slower.
 */
public class FloatingText extends Actor {
    public String text;
    public int style;
    public int color = 0xFFFFFF;
    public boolean highlighted;

    public FloatingText(String text, int x, int y, int style) {
        // Null or empty text is shown as "Miss".
        this.text = text == null || text.length() == 0 ? "Miss" : text;
        this.x = x;
        this.y = y;
        this.style = style;
        this.duration = 20;
    }

    public FloatingText(String text, int x, int y, int style, int color) {
        this(text, x, y, style);
        this.color = color;
    }

    public void update() {
        ++this.tick;
        // Rises 2 px a frame at first, then 1 px (highlighted text: always 1 px).
        this.y -= !this.highlighted && this.tick < 8 ? 2 : 1;
        // Removed after 20 frames, or 30 when highlighted.
        if (this.tick >= this.duration + (this.highlighted ? 10 : 0)) {
            this.removed = true;
        }
    }

    private DigitFont digits() {
        // A negative style leaves a negative remainder and falls through to font8.
        switch (this.style % 5) {
            case 0:
                return DigitFont.font4;
            case 1:
                return DigitFont.font5;
            case 2:
                return DigitFont.font6;
            case 3:
                return DigitFont.font7;
            default:
                return DigitFont.font8;
        }
    }

    public void draw(Canvas g) {
        DigitFont font = this.digits();
        // The digit fonts are used only for numeric text and only when the chosen font exists.
        // Anything else goes to the small font.
        if (font != null && DigitFont.isNumeric(this.text)) {
            font.drawCentered(g, this.text, this.x, this.y);
            return;
        }
        Fonts f = Fonts.small;
        if (f == null) {
            return;
        }
        // Fonts.small is shared, so its colour is swapped in and restored afterwards to leave
        // other callers' text unchanged.
        int saved = f.color;
        f.color = this.color;
        if (this.highlighted) {
            f.drawStringOutlined(g, this.text, this.x, this.y, 2);
        } else {
            f.drawString(g, this.text, this.x, this.y, 2);
        }
        f.color = saved;
    }
}
