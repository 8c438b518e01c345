package unnamed;

/**
 * A one-line text input field. While it is being edited, typed characters (key codes 32..126 as
 * sent by a QWERTY keypad or a PC keyboard) go into the text, backspace (8, -8) deletes, left and
 * right (-3, -4) move the cursor and fire or Enter (-5, 10) ends the edit. On a keypad without
 * letters the digit keys type digits. The static flag qwerty tells that the device has a full
 * keyboard (record "isQty").
 */
public class Settings2 {

    /** The device has a QWERTY keyboard: letters arrive as their character codes. */
    public static boolean qwerty;
    /** 0 any text, 1 digits only, 2 password (shown as stars). Applies to the field being edited. */
    private static int inputMode;
    /**
     * The field that took the last key (GameMain.keyPressed) or began its edit last: that key
     * means nothing else.
     */
    public static Settings2 typingField;

    public int x;
    public int y;
    public int width;
    /** Grey text shown while the field is empty. */
    public String prompt = "";
    public boolean editing;
    public int cursorPos;
    /** The soft key that starts and ends editing on keypad devices. */
    public HudLabel editCommand;
    private StringBuffer text = new StringBuffer();
    private boolean focused;
    private int maxLength = 40;
    private int blink;

    public Settings2(int x, int y, int width) {
        this.x = x;
        this.y = y;
        this.width = width;
        // -2 is passed on to HudLabel as given.
        this.editCommand = new HudLabel(Strings.editLabel, -2);
    }

    /** Height of a field row: the normal font plus its frame. */
    public static int lineHeight() {
        // 14 stands in for the font height until Fonts.normal is loaded.
        return (Fonts.normal != null ? Fonts.normal.getHeight() : 14) + 6;
    }

    public static void setInputMode(int mode) {
        inputMode = mode;
    }

    /** Empties the field and ends any edit. */
    public void clear() {
        this.text.setLength(0);
        this.cursorPos = 0;
        this.editing = false;
        // The soft key reads "edit" again whenever an edit ends.
        this.editCommand.setText(Strings.editLabel);
    }

    public String getText() {
        return this.text.toString();
    }

    public void setText(String value) {
        this.text.setLength(0);
        if (value != null) this.text.append(value);
        // Putting the cursor at the end means typing continues after the new text.
        this.cursorPos = this.text.length();
    }

    public void setHint(String hint) {
        this.prompt = hint == null ? "" : hint;
    }

    public void setMaxLength(int length) {
        this.maxLength = length;
        // A shorter limit cuts the text and pulls the cursor back inside it.
        if (this.text.length() > length) this.text.setLength(length);
        if (this.cursorPos > this.text.length()) this.cursorPos = this.text.length();
    }

    public boolean isFocused() {
        return this.focused;
    }

    public void setFocused(boolean focus) {
        this.focused = focus;
        if (!focus) {
            this.editing = false;
            this.editCommand.setText(Strings.editLabel);
        }
    }

    /** Makes the field ready for a new input: focus off, cursor at the end. */
    public void prepare() {
        this.focused = false;
        this.editing = false;
        this.cursorPos = this.text.length();
        this.blink = 0;
    }

    /** Starts editing (a tap on the field, or the edit soft key). */
    public void openEditor() {
        this.focused = true;
        this.editing = true;
        this.cursorPos = this.text.length();
        this.editCommand.setText(Strings.doneLabel);
        // Key state is cleared when the edit begins, so keys already down are not read again as
        // typing.
        GameMain.clearAllKeys();
        typingField = this;
    }

    public void keyPressed(int code) {
        if (!this.focused) return;
        if (!this.editing) {
            // Outside an edit only fire or Enter does anything, and it only starts the edit; every
            // other key is left to the game.
            if (code == -5 || code == 10) openEditor();
            return;
        }
        // Marks this field as the taker of any key it handles, so GameMain does not use that key
        // for anything else.
        if (code == -5 || code == 10 || code == 13 || code == 8 || code == -8 || code == -3 || code == -4 || code >= 32 && code < 127) {
            typingField = this;
        }
        if (code == -5 || code == 10 || code == 13) {
            this.editing = false;
            this.editCommand.setText(Strings.editLabel);
        } else if (code == 8 || code == -8) {
            if (this.cursorPos > 0) {
                // Deletes the character before the cursor. At position 0 nothing is deleted.
                this.text.deleteCharAt(this.cursorPos - 1);
                --this.cursorPos;
            }
        } else if (code == -3) {
            if (this.cursorPos > 0) --this.cursorPos;
        } else if (code == -4) {
            if (this.cursorPos < this.text.length()) ++this.cursorPos;
        } else if (code >= 32 && code < 127 && this.text.length() < this.maxLength) {
            // In digit mode, non-digits are dropped without being marked as used.
            if (inputMode == 1 && (code < '0' || code > '9')) return;
            this.text.insert(this.cursorPos, (char) code);
            ++this.cursorPos;
        }
    }

    /** A tap inside the field starts editing it. */
    public void handleTouch() {
        if (GameMain.isHeldInRect(this.x, this.y, this.width, lineHeight(), 0)) {
            // The touch is used here, so it does not also act on whatever lies under the field.
            GameMain.touchHeld[0] = false;
            openEditor();
        }
    }

    public void update() {
        ++this.blink;
        // Keeps the cursor within the text, even if the text got shorter since the last frame.
        if (this.cursorPos > this.text.length()) this.cursorPos = this.text.length();
    }

    public void paint(Canvas g) {
        int h = lineHeight();
        // Dark field: the fonts draw light text.
        g.setColor(this.focused ? 0x3c4a64 : 0x283048);
        g.fillRect(this.x, this.y, this.width, h);
        g.setColor(this.editing ? 0xff8000 : 0x404040);
        g.drawRect(this.x, this.y, this.width, h);
        String shown = getText();
        if (inputMode == 2) {
            StringBuffer stars = new StringBuffer();
            // One star per character keeps the same length, so cursorPos still matches.
            for (int i = 0; i < shown.length(); ++i) stars.append('*');
            shown = stars.toString();
        }
        Fonts font = Fonts.normal;
        if (font == null) return;
        if (shown.length() == 0 && !this.editing) {
            g.setColor(0x808080);
            font.drawString(g, this.prompt, this.x + 3, this.y + 3, 0);
            return;
        }
        // Scrolls the text left so the cursor stays inside the field.
        int cursorX = font.stringWidth(shown.substring(0, Math.min(this.cursorPos, shown.length())));
        // The cursor is kept 8 px from the right edge (3 px inset plus margin). Example: width 100
        // and cursorX 120 give shift 28, so the cursor is drawn at x + 95.
        int shift = cursorX > this.width - 8 ? cursorX - (this.width - 8) : 0;
        // Narrows the clip and leaves it narrowed; paintClipped restores it afterwards.
        g.clipRect(this.x + 1, this.y + 1, this.width - 2, h - 2);
        font.drawString(g, shown, this.x + 3 - shift, this.y + 3, 0);
        // The cursor shows for 5 frames, then hides for 5.
        if (this.editing && this.blink / 5 % 2 == 0) {
            g.setColor(0x000000);
            g.fillRect(this.x + 3 - shift + cursorX, this.y + 3, 1, h - 6);
        }
    }

    /** Paints the field clipped to the dialog's scroll area, then restores the full clip. */
    public void paintClipped(Canvas g) {
        paint(g);
        // The translation is subtracted so the clip covers the whole screen in screen coordinates,
        // whatever the current translation is.
        g.setClip(-g.getTranslateX(), -g.getTranslateY(), GameMain.screenWidth, GameMain.screenHeight);
    }
}
