/*
 * Each Fonts object is one text style (a system face, a fill colour and an edge effect), and
 * load() fills the static fields with the game's shared styles, which stay null until it runs. All
 * drawing goes through drawString, which picks plain, outlined or shadowed by the effect, and each
 * of those ends in paint, which draws one pass. Wrapping measures candidate lines with stringWidth
 * and breaks them at spaces and newlines. prepareLines can split a text into words ahead of time,
 * and wrap reuses that split when it is later given the very same String object.
 */
package unnamed;

import java.util.Vector;

/**
 * A text style (an lcdui Font, a colour and an edge effect) and the game's registry of styles,
 * built by load(). Text anchors are the game's own: 0 left, 1 right, 2 centred, always measured
 * from the top of the line.
 */
public class Fonts {

    /**
     * Values of effect, tested in drawString.
     */
    public static final byte PLAIN = 0;
    public static final byte SHADOW = 1;
    public static final byte OUTLINE = 2;

    /**
     * Colours are 0xRRGGBB values as lcdui setColor takes them; make gives every style DARK as its
     * edge colour.
     */
    private static final int WHITE = 0xFFFFFF;
    private static final int YELLOW = 0xFFE65A;
    private static final int ORANGE = 0xFFA028;
    private static final int RED = 0xFF4B3C;
    private static final int GREEN = 0x78E650;
    private static final int CYAN = 0x78D2FF;
    private static final int GREY = 0xA0A0A0;
    private static final int DARK = 0x1E140A;

    /**
     * Many of these styles share the same settings but are separate objects, so changing one
     * style's color or effect does not touch the others. It does change the text of every caller
     * that draws with that style.
     */
    public static Fonts accent, accentFont, altFont, baseFont, bold, boldFont, bonusFont, classFont;
    public static Fonts countFont, countFontAlt, criticalFont, defaultFont, emptyFont, font;
    public static Fonts fontAlert, fontBody, fontBold, fontBonus, fontDim, fontGlyph, fontHeader;
    public static Fonts fontLabel, fontPlain, fontRegular, fontSmall, fontWarn, headerFont, highlight;
    public static Fonts labelFont, large, largeFont, main, mainFont, measureFont, metricsFont;
    public static Fonts nameFont, negativeFont, normal, normalFont, notice, numberFont, outline;
    public static Fonts penaltyFont, price, regular, shadow, shadowFont, small, smallAlt;
    public static Fonts smallWarning, statFont, textFont, title, titleFont, warnFont, wrapFont;
    public static Fonts wrapFontSmall;

    public javax.microedition.lcdui.Font face;
    public int color;
    public int edgeColor;
    /** PLAIN, SHADOW or OUTLINE: the edge drawString gives the text. */
    public byte effect;

    /**
     * A one-entry cache of the last text given to prepareLines and its words, matched by
     * reference.
     */
    private String preparedText;
    private String[] preparedWords;

    public Fonts(javax.microedition.lcdui.Font face, int color, byte effect, int edgeColor) {
        this.face = face;
        this.color = color;
        this.effect = effect;
        this.edgeColor = edgeColor;
    }

    /**
     * Takes the system face at the given size and style; size and style are lcdui Font constants.
     */
    private static Fonts make(int size, int style, int color, byte effect) {
        return new Fonts(javax.microedition.lcdui.Font.getFont(javax.microedition.lcdui.Font.FACE_SYSTEM, style, size), color, effect, DARK);
    }

    /** Builds every style. Called once when GameMain starts. */
    public static void load() {
        // Shorthands for the lcdui size and style constants used in the calls below.
        int s = javax.microedition.lcdui.Font.SIZE_SMALL;
        int m = javax.microedition.lcdui.Font.SIZE_MEDIUM;
        int p = javax.microedition.lcdui.Font.STYLE_PLAIN;
        int b = javax.microedition.lcdui.Font.STYLE_BOLD;
        accent = make(s, p, YELLOW, PLAIN);
        accentFont = make(s, p, YELLOW, PLAIN);
        altFont = make(s, p, GREEN, PLAIN);
        baseFont = make(s, p, WHITE, PLAIN);
        bold = make(s, b, WHITE, PLAIN);
        boldFont = make(s, b, WHITE, PLAIN);
        bonusFont = make(s, p, GREEN, PLAIN);
        classFont = make(s, p, YELLOW, PLAIN);
        countFont = make(s, p, WHITE, OUTLINE);
        countFontAlt = make(s, p, YELLOW, OUTLINE);
        criticalFont = make(s, b, RED, OUTLINE);
        defaultFont = make(s, p, WHITE, PLAIN);
        emptyFont = make(s, p, GREY, PLAIN);
        font = make(s, p, DARK, PLAIN); // the text of the white bubbles (Tooltip, TutorialScreen.drawTextPanel)
        fontAlert = make(s, p, RED, PLAIN);
        fontBody = make(s, p, WHITE, PLAIN);
        fontBold = make(s, b, WHITE, PLAIN);
        fontBonus = make(s, p, GREEN, PLAIN);
        fontDim = make(s, p, GREY, PLAIN);
        fontGlyph = make(s, b, YELLOW, PLAIN);
        fontHeader = make(s, b, YELLOW, PLAIN);
        fontLabel = make(s, p, WHITE, OUTLINE);
        fontPlain = make(s, p, WHITE, PLAIN);
        fontRegular = make(s, p, WHITE, PLAIN);
        fontSmall = make(s, p, WHITE, PLAIN);
        fontWarn = make(s, p, ORANGE, PLAIN);
        headerFont = make(s, b, YELLOW, PLAIN);
        highlight = make(s, p, YELLOW, PLAIN);
        labelFont = make(s, p, WHITE, PLAIN);
        large = make(m, b, WHITE, PLAIN);
        largeFont = make(m, b, WHITE, PLAIN);
        main = make(s, p, WHITE, PLAIN);
        mainFont = make(s, p, WHITE, PLAIN);
        measureFont = make(s, p, WHITE, PLAIN);
        metricsFont = make(s, p, WHITE, PLAIN);
        nameFont = make(s, b, WHITE, PLAIN);
        negativeFont = make(s, p, RED, PLAIN);
        normal = make(s, p, WHITE, PLAIN);
        normalFont = make(s, p, WHITE, PLAIN);
        notice = make(s, p, YELLOW, PLAIN);
        numberFont = make(s, p, CYAN, PLAIN);
        outline = make(s, p, WHITE, OUTLINE);
        penaltyFont = make(s, p, RED, PLAIN);
        price = make(s, p, YELLOW, PLAIN);
        regular = make(s, p, WHITE, PLAIN);
        shadow = make(s, p, DARK, PLAIN);
        shadowFont = make(s, p, DARK, PLAIN);
        small = make(s, p, WHITE, PLAIN);
        smallAlt = make(s, p, YELLOW, PLAIN);
        smallWarning = make(s, p, RED, PLAIN);
        statFont = make(s, p, CYAN, PLAIN);
        textFont = make(s, p, WHITE, PLAIN);
        title = make(m, b, YELLOW, PLAIN);
        titleFont = make(s, b, YELLOW, PLAIN);
        warnFont = make(s, p, RED, PLAIN);
        wrapFont = make(s, p, WHITE, PLAIN);
        wrapFontSmall = make(s, p, WHITE, PLAIN);
    }

    /** Draws in this style's colour with its own edge effect. */
    public void drawString(Canvas canvas, String text, int x, int y, int anchor) {
        // Any effect value other than OUTLINE or SHADOW draws the text plainly.
        if (this.effect == OUTLINE) {
            drawStringOutlined(canvas, text, x, y, anchor);
        } else if (this.effect == SHADOW) {
            drawStringShadowed(canvas, text, x, y, anchor);
        } else {
            paint(canvas, text, x, y, anchor, this.color);
        }
    }

    /** The text with a one-pixel dark edge all around. */
    public void drawStringOutlined(Canvas canvas, String text, int x, int y, int anchor) {
        // The four edge copies are painted first so the fill painted last sits on top; the text is
        // drawn five times in all.
        paint(canvas, text, x - 1, y, anchor, this.edgeColor);
        paint(canvas, text, x + 1, y, anchor, this.edgeColor);
        paint(canvas, text, x, y - 1, anchor, this.edgeColor);
        paint(canvas, text, x, y + 1, anchor, this.edgeColor);
        paint(canvas, text, x, y, anchor, this.color);
    }

    /** The text over a dark copy one pixel down and right. */
    public void drawStringShadowed(Canvas canvas, String text, int x, int y, int anchor) {
        // The shadow is painted first so the text covers all but its lower-right fringe.
        paint(canvas, text, x + 1, y + 1, anchor, this.edgeColor);
        paint(canvas, text, x, y, anchor, this.color);
    }

    private void paint(Canvas canvas, String text, int x, int y, int anchor, int rgb) {
        // A null text, canvas or Graphics draws nothing and raises no error.
        if (text == null || canvas == null || canvas.graphics == null) {
            return;
        }
        // The line's top is always the vertical anchor. Anchor 1 maps to RIGHT and 2 to HCENTER,
        // and any other value, not just 0, falls back to LEFT.
        int a = javax.microedition.lcdui.Graphics.TOP;
        if (anchor == 1) {
            a |= javax.microedition.lcdui.Graphics.RIGHT;
        } else if (anchor == 2) {
            a |= javax.microedition.lcdui.Graphics.HCENTER;
        } else {
            a |= javax.microedition.lcdui.Graphics.LEFT;
        }
        javax.microedition.lcdui.Graphics g = canvas.graphics;
        // The Graphics colour is put back after drawing so the caller's colour survives, but the
        // face set here stays on the Graphics afterwards.
        int old = g.getColor();
        g.setFont(this.face);
        g.setColor(rgb);
        g.drawString(text, x, y, a);
        g.setColor(old);
    }

    /** Draws in the default style. */
    public static void drawNormal(Canvas canvas, String text, int x, int y, int anchor) {
        defaultFont.drawString(canvas, text, x, y, anchor);
    }

    /** Draws in the default style with an outline. */
    public static void drawOutlined(Canvas canvas, String text, int x, int y, int anchor) {
        defaultFont.drawStringOutlined(canvas, text, x, y, anchor);
    }

    /** Draws in the default style with a drop shadow. */
    public static void drawShadowed(Canvas canvas, String text, int x, int y, int anchor) {
        defaultFont.drawStringShadowed(canvas, text, x, y, anchor);
    }

    public int stringWidth(String text) {
        // A null text measures 0 wide, matching paint, which draws nothing for it.
        return text == null ? 0 : this.face.stringWidth(text);
    }

    public int getHeight() {
        return this.face.getHeight();
    }

    /**
     * Splits the text ahead of a wrap; wrap reuses the split while it is given the same text.
     */
    public void prepareLines(String text) {
        // The check is by reference, so an equal text held in a different String object is split
        // again. A null text caches an empty word list.
        if (text != this.preparedText) {
            this.preparedText = text;
            this.preparedWords = text == null ? new String[0] : Clock.split(text, " ");
        }
    }

    /**
     * Breaks the text into lines no wider than width. Breaks at spaces and at '\n'; a word wider
     * than the whole line is cut by characters.
     */
    public String[] wrap(String text, int width) {
        Vector lines = new Vector();
        // A null text wraps to no lines at all, unlike an empty text, which still yields a line.
        if (text == null) {
            return new String[0];
        }
        // Every paragraph from this split adds at least one line to the result, an empty one when
        // it has no words.
        String[] paragraphs = Clock.split(text, "\n");
        for (int i = 0; i < paragraphs.length; i++) {
            // The prepared words are used only when the split above gave one paragraph and the
            // text is the exact object given to prepareLines; otherwise the paragraph is split
            // here.
            String[] words = paragraphs.length == 1 && text == this.preparedText ? this.preparedWords : Clock.split(paragraphs[i], " ");
            StringBuffer line = new StringBuffer();
            for (int j = 0; j < words.length; j++) {
                String word = words[j];
                // Words are joined with one space and the whole candidate is measured. For
                // example, with width 50, a line "ab" and the word "cd", "ab cd" is kept only if
                // it measures at most 50 px.
                String candidate = line.length() == 0 ? word : line.toString() + " " + word;
                if (stringWidth(candidate) <= width) {
                    line.setLength(0);
                    line.append(candidate);
                    continue;
                }
                // The line built so far is closed first, so the word that did not fit starts a new
                // line.
                if (line.length() > 0) {
                    lines.addElement(line.toString());
                    line.setLength(0);
                }
                // A word alone too wide for a line is cut where it stops fitting.
                while (word.length() > 1 && stringWidth(word) > width) {
                    // The cut starts one character short and shrinks until the prefix fits, but
                    // never below one character, so the loop always makes progress. Example:
                    // "abcdef" at 10 px a character with width 35 tries cuts 5, 4 and 3, emits
                    // "abc" and keeps "def", which fits.
                    int cut = word.length() - 1;
                    while (cut > 1 && stringWidth(word.substring(0, cut)) > width) {
                        cut--;
                    }
                    lines.addElement(word.substring(0, cut));
                    word = word.substring(cut);
                }
                // The word, or what is left of it after cutting, opens the new line, and later
                // words can still join it.
                line.append(word);
            }
            lines.addElement(line.toString());
        }
        // The Vector is copied into an array so callers get a plain String[].
        String[] result = new String[lines.size()];
        lines.copyInto(result);
        return result;
    }
}
