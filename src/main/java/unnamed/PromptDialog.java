/*
 * Drives a prompt box in one of three shapes: a single text field under a wrapped message, a
 * column of labelled text fields that scrolls past three, or a numeric field whose typed count
 * recomputes cost lines. initLayout must run first, because the setup methods read the close icon
 * and paddings it sets. One setup method then fills the geometry, the fields and the command
 * slots. update runs navigation, then input, then each field's own update. isList picks whether
 * the paint, key and input paths use items or panel. On confirm, onCommand gathers the list
 * fields' texts and hands them to PacketSender with kind and, for one command, mode.
 */
package unnamed;

public final class PromptDialog extends Popup
{
    /**
     * Single input field for the message and amount modes; list mode uses items instead.
     */
    private Settings2 panel;
    /**
     * Close control created by initLayout; it becomes the primary command on keypad devices and
     * the secondary one on touch screens.
     */
    HudLabel icon;
    /**
     * One text field per choice, built by setupChoices and parallel to lines, which holds the
     * labels.
     */
    Settings2[] items;
    /**
     * Selects the items path over the panel path in paint, keyPressed, update, handleNavigation
     * and processInput.
     */
    boolean isList;
    /**
     * True only for lists of more than three choices; it turns on clipping, translation by the
     * scroll offset and row hit-testing.
     */
    boolean isScrollable;
    /**
     * When set, update reparses the panel text as a count and rebuilds the cost lines.
     */
    boolean isNumeric;
    /**
     * Cost per unit, multiplied by the typed count.
     */
    private long price;
    /**
     * Second per-unit cost; the extra-cost line appears only when this is above zero.
     */
    private long count;
    /**
     * Stays -1 until setupChoices stores the caller's value; command 1 sends it ahead of kind.
     */
    short mode = -1;
    /**
     * Stays zero on keypad devices; on touch screens initLayout makes room here for the confirm
     * button under the field.
     */
    int topPadding = 0;
    int bottomPadding;
    /**
     * Row pitch in pixels for the scroll range, the scroller and touch hit-testing; setupChoices
     * sets it to 50.
     */
    int rowHeight;
    /**
     * Box title passed to paintTitledBox.
     */
    String text;
    private String unit;
    private String suffix;

    /**
     * Short value sent with every command 0 and 1 request; setupChoices stores its selectedIdx
     * argument here.
     */
    short kind = 0;
    /**
     * Touch-drag helper for scrollable lists; its position is copied into the shared scroll view
     * on each input pass.
     */
    Scroller scroller;

    /**
     * Panel text seen at the last cost recompute, so update rebuilds the lines only when the text
     * changes.
     */
    private String lastText;

    /**
     * Index of the focused list row, used to scroll the view to it.
     */
    private int selectedRow = 0;

    public final Settings2 getPanel() 
    {
        return this.panel;
    }

    /**
     * Must run before any setup method, since they position icon and size the box with the
     * paddings set here.
     */
    public final void initLayout()
    {
        this.icon = new HudLabel(Strings.close, -1);

        this.bottomPadding = 15;
        // The touch button sits inside the box under the field, so the field is lifted by the
        // button height plus 5 pixels.
        if (GameMain.isTouchScreen)
            this.topPadding = 5 + Constants.buttonHeight;
    }

    /**
     * Clears whichever global dialog slot is filled, checking currentDialog first; overlay is
     * cleared only when currentDialog is already null.
     */
    private static void dismissDialog()
    {
        if (GameMain.currentDialog != null)
            GameMain.currentDialog = null;
        else
            GameMain.overlay = null;
    }

    /**
     * -1 closes, 0 and 1 send the list fields' texts, and every index then reaches Popup's
     * handling. Both send paths read items, so they assume setupChoices has run.
     */
    public final void onCommand(int buttonIdx, int flags)
    {
        int i = 0;
        switch (buttonIdx) {
        case -1:
            dismissDialog();
            break;
        case 0:
            int listLen = this.items.length;
            String[] texts = new String[listLen];

            // The array matches items in length and order, so each field keeps its position in the
            // request and a blank field still sends an entry.
            for (i = 0; i < listLen; ++i) {
                texts[i] = "";
                if (this.items[i].getText().length() > 0) {
                    texts[i] = this.items[i].getText();
                }
            }

            PacketSender.getInstance().sendShortWithStrings(
                this.kind, texts);

            // Command 0 does not dismiss; it follows the send with a request-sent notice that
            // carries its own close label.
            GameMain.showDialogWithButton(Strings.requestSent, 
                new HudLabel(Strings.close, -1));
            break;
        case 1:
            ObjectList final_items = new ObjectList((byte)0);
            // requests of this mode also carry the current date and time
            boolean date = this.mode == -32059;

            listLen = this.items.length;

            // Each field adds one entry in order; in date mode two more entries follow the last
            // field.
            for (i = 0; i < listLen; ++i) {
                String text = "";
                if (this.items[i].getText().length() > 0) {
                    text = this.items[i].getText();
                }

                final_items.add(text);
            }

            if (date) {
                final_items.add(Clock.currentDate());

                final_items.add(Clock.currentTime());
            }

            PacketSender.getInstance().sendTwoShortsItems(
                this.mode, this.kind, final_items);

            dismissDialog();
        }

        super.onCommand(buttonIdx, flags);
    }

    /**
     * Lays out a single-field prompt: the message is wrapped to the box, the box is pinned above
     * the bottom two rows, and the field sits at its lower edge. preFilled becomes the box title,
     * not field content.
     */
    public final void setupMessage(String msg, HudLabel button, boolean isInfo, String preFilled)
    {
        this.isList = false;
        this.isNumeric = false;
        this.isScrollable = false;
        this.primaryCommand = null;
        this.secondaryCommand = null;
        this.tertiaryCommand = null;

        if (button == null) GameMain.currentDialog = null;

        this.boxWidth = GameMain.screenWidth - 30;
        // Width is the screen minus 30, capped at 200; a 176-wide screen gives 146 and a 320-wide
        // one gives 200. Text wraps 20 pixels narrower for the side margins.
        this.boxWidth = this.boxWidth > 200 ? 200 : this.boxWidth;
        this.lines = Fonts.main.wrap(msg, this.boxWidth - 20);

        this.text = preFilled;

        // Height stacks a 10-pixel margin, 15 pixels per wrapped line, one field line and one
        // title row, then both paddings; 3 lines give 10+45+lineHeight+rowHeight before padding.
        this.boxHeight = (10 + this.lines.length * 15 + Settings2.lineHeight() + GameMain.rowHeight);
        this.boxHeight += this.topPadding + this.bottomPadding;
        this.boxX = (GameMain.centerX - this.boxWidth / 2);
        // The bottom edge stays at screenHeight - 2*rowHeight + 15 whatever the height, so taller
        // boxes grow upward.
        this.boxY = (GameMain.screenHeight - (GameMain.rowHeight << 1) - this.boxHeight + 15);
        // Field placed one field line plus 8 pixels above the box bottom, then raised by
        // topPadding so the touch button fits beneath it.
        this.panel = new Settings2(this.boxX + 10, this.boxY + this.boxHeight - this.topPadding - (Settings2.lineHeight() + 8), this.boxWidth - 20);
        this.panel.setMaxLength(100);
        if (isInfo) {
            this.panel.setInputMode(1);
        }
        this.panel.prepare();

        // Touch: button centred at the bottom, close icon in the top-right corner, and the message
        // repeated as the field's prompt. Keypad: the field takes focus and its edit command fills
        // the secondary slot.
        if (GameMain.isTouchScreen) {
            button.setLabel(this.boxX + this.boxWidth / 2, this.boxY + this.boxHeight - Constants.buttonHeight / 2 - 5, null, button.getText());

            this.icon.setLabel(this.boxX + this.boxWidth - 13, this.boxY + 14, GameHud.closeMenuButton, "");
            this.secondaryCommand = this.icon;
            this.primaryCommand = button;
            this.panel.prompt = msg;
        } else {
            this.tertiaryCommand = button;
            this.primaryCommand = this.icon;
            this.panel.setFocused(true);
            this.secondaryCommand = this.panel.editCommand;
        }
    }

    /**
     * Builds one labelled text field per choice. Three or fewer choices give a bottom-anchored box
     * sized to fit; more give a scrollable box of bounded height with a Scroller. selectedIdx and
     * mode are kept as the kind and mode that onCommand later sends.
     */
    public final void setupChoices(String[] choices, HudLabel button, short selectedIdx, short mode, String preFilled)
    {

        this.isList = true;
        this.isNumeric = false;
        this.primaryCommand = null;
        this.secondaryCommand = null;
        this.tertiaryCommand = null;
        this.items = null;
        this.rowHeight = 50;

        this.kind = selectedIdx;
        this.mode = mode;
        if (button == null) GameMain.overlay = null;

        this.boxWidth = (GameMain.screenWidth - 30);
        this.boxWidth = (this.boxWidth > 140 ? 140 : this.boxWidth);
        this.items = new Settings2[choices.length];
        this.lines = choices;

        this.text = preFilled;
        
        // More than three choices turns on scrolling; fewer choices turn it off.
        this.isScrollable = this.items.length > 3;
        if (this.isScrollable) {
            // This three-quarter width is overwritten below by the same 140-capped width used for
            // short lists.
            this.boxWidth = (GameMain.screenWidth / 4 * 3);
            // Height starts at four fifths of the screen, then is clamped to 210..280; a 320-high
            // screen gives 256 and a 400-high one gives 280.
            this.boxHeight = (GameMain.screenHeight / 5 << 2);

            this.boxWidth = (GameMain.screenWidth - 30);
            this.boxWidth = (this.boxWidth > 140 ? 140 : this.boxWidth);

            this.boxHeight = (this.boxHeight < 210 ? 210 : this.boxHeight > 280 ? 280 : this.boxHeight);
            this.boxHeight = (this.boxHeight < 210 ? 210 : this.boxHeight > 280 ? 280 : this.boxHeight);

            this.boxX = (GameMain.centerX - this.boxWidth / 2);
            // Centred vertically but not above y=20, except on small screens, where the box starts
            // at the top edge.
            this.boxY = (GameMain.centerY - this.boxHeight / 2);
            this.boxY = (this.boxY < 20 ? 20 : this.boxY);
            this.boxY = (GameMain.isSmallScreen ? 0 : this.boxY);
        } else {
            // Short lists grow by lineHeight+18 per choice, the same pitch as the fields placed
            // below.
            this.boxHeight = ((Settings2.lineHeight() + 18) * this.lines.length + 6 + GameMain.rowHeight);
            this.boxHeight += this.topPadding + this.bottomPadding;
            this.boxX = (GameMain.centerX - this.boxWidth / 2);
            this.boxY = (GameMain.screenHeight - (GameMain.rowHeight << 1) - this.boxHeight + 15);
        }

        int i = 0;
        int len = this.items.length;
        for (i = 0; i < len; ++i) {
            // Field i sits (lineHeight+18)*i below the first row, which starts 8 pixels under the
            // title row plus bottomPadding; paint puts label i 13 pixels above the field's y.
            this.items[i] = new Settings2(this.boxX + 10, this.boxY + 8 + (Settings2.lineHeight() + 18) * i + this.bottomPadding + GameMain.rowHeight, this.boxWidth - 20);

            this.items[i].prepare();
        }

        if (GameMain.isTouchScreen) {
            button.setLabel(this.boxX + this.boxWidth / 2, this.boxY + this.boxHeight - Constants.buttonHeight / 2 - 5, null, button.getText());

            this.icon.setLabel(this.boxX + this.boxWidth - 13, this.boxY + 14, GameHud.closeMenuButton, "");
            this.secondaryCommand = this.icon;
            this.primaryCommand = button;
        } else {
            this.tertiaryCommand = button;
            this.primaryCommand = this.icon;
        }

        // Keypad use starts with the first field focused, so choices must hold at least one entry;
        // an empty array fails here with an index error.
        if (!GameMain.isTouchScreen) {
            this.items[0].setFocused(true);
            this.secondaryCommand = this.items[0].editCommand;
        }

        if (this.isScrollable) {
            // The range is the full list height at 50 per row, less the box, plus a title row and
            // 30 pixels; 6 rows in a 280 box with rowHeight 20 give 300-280+20+30=70. The Scroller
            // reads the range back from maxY.
            BaseScreen.scrollView.setBounds(0, this.items.length * this.rowHeight - this.boxHeight + GameMain.rowHeight + 30, 0, 0);

            this.scroller = new Scroller();
            this.scroller.setup(this.boxX, this.boxY, this.boxWidth, this.boxHeight, this.rowHeight, 0, BaseScreen.scrollView.maxY);
        }
    }

    /**
     * Prepares a count entry with a centred field; each change of its text makes update recompute
     * the cost lines from priceDef and countDef. amountDef is the title, preFilled the unit after
     * the cost and typeDef the suffix after the extra cost; the box title starts empty.
     */
    public final void setupAmount(String amountDef, HudLabel button, boolean amountRule, int selectedIdx, long priceDef, String preFilled, long countDef, String typeDef)
    {
        this.isList = false;
        this.isNumeric = true;
        this.primaryCommand = null;
        this.secondaryCommand = null;
        this.tertiaryCommand = null;

        if (button == null) GameMain.currentDialog = null;

        this.isScrollable = false;
        this.price = priceDef;
        this.count = countDef;

        this.suffix = typeDef;
        this.title = amountDef;
        this.text = "";
        this.unit = preFilled;

        // Two thirds of the screen width, capped at 160.
        this.boxWidth = (GameMain.screenWidth / 3 << 1);
        this.boxWidth = (this.boxWidth > 160 ? 160 : this.boxWidth);

        // The amount prompt starts with only the title; the cost lines come with the first typed
        // amount.
        this.lines = Fonts.main.wrap(amountDef + " " + "", this.boxWidth - 20);
        this.boxHeight = (10 + this.lines.length * 15 + Settings2.lineHeight() + GameMain.rowHeight);
        this.boxHeight += this.topPadding + this.bottomPadding;
        this.boxX = (GameMain.centerX - this.boxWidth / 2);
        this.boxY = (GameMain.screenHeight - (GameMain.rowHeight << 1) - this.boxHeight + 15);

        // Field is 100 pixels narrower than the box but at least 40 wide; a 160 box gives 60 and a
        // 120 box gives 40.
        int width = this.boxWidth - 100;
        width = width < 40 ? 40 : width;

        this.panel = new Settings2(this.boxX + this.boxWidth / 2 - width / 2, this.boxY + this.boxHeight - this.topPadding - (Settings2.lineHeight() + 8), width);

        // Seeds lastText with the field's current text, so update's first recompute waits for a
        // change.
        this.lastText = this.panel.getText();
        if (GameMain.isTouchScreen) {
            button.setLabel(this.boxX + this.boxWidth / 2, this.boxY + this.boxHeight - Constants.buttonHeight / 2 - 5, null, button.getText());

            this.icon.setLabel(this.boxX + this.boxWidth - 12, this.boxY + 14, GameHud.closeMenuButton, "");
            this.secondaryCommand = this.icon;
            this.primaryCommand = button;
        } else {
            this.tertiaryCommand = button;
            this.primaryCommand = this.icon;
            this.panel.setFocused(true);
            this.secondaryCommand = this.panel.editCommand;
        }
    }

    /**
     * Like setupAmount, but it shows the cost lines at once, using the unmultiplied price and
     * countDef. preFilled becomes the box title and the field is set to input mode 1.
     */
    public final void setupPricedText(String promptTitle, HudLabel button, boolean selectable, int selectedIdx, long price, String preFilled, String typeDef, long countDef, String typeSuffix)
    {
        this.isList = false;
        this.isNumeric = true;
        this.primaryCommand = null;
        this.secondaryCommand = null;
        this.tertiaryCommand = null;

        if (button == null) GameMain.currentDialog = null;

        this.isScrollable = false;
        this.price = price;
        this.count = countDef;

        this.suffix = typeSuffix;
        this.title = promptTitle;
        this.text = preFilled;
        this.unit = typeDef;

        this.boxWidth = (GameMain.screenWidth / 3 << 1);
        this.boxWidth = (this.boxWidth > 160 ? 160 : this.boxWidth);

        String message = "\n" + Strings.cost + " " + price + " " + typeDef;

        // The extra-cost part appears only for a positive countDef.
        if (countDef > 0L) {
            message = message + " " + Strings.extraCost + " " + " " + countDef + " " + typeSuffix;
        }

        this.lines = Fonts.main.wrap(promptTitle + " " + message, this.boxWidth - 20);
        this.boxHeight = (10 + this.lines.length * 15 + Settings2.lineHeight() + GameMain.rowHeight);
        this.boxHeight += this.topPadding + this.bottomPadding;
        this.boxX = (GameMain.centerX - this.boxWidth / 2);
        this.boxY = (GameMain.screenHeight - (GameMain.rowHeight << 1) - this.boxHeight + 15);

        int width = this.boxWidth - 100;
        width = width < 40 ? 40 : width;

        this.panel = new Settings2(this.boxX + this.boxWidth / 2 - width / 2, this.boxY + this.boxHeight - this.topPadding - (Settings2.lineHeight() + 8), width);
        this.panel.setInputMode(1);

        this.lastText = this.panel.getText();
        if (GameMain.isTouchScreen) {
            button.setLabel(this.boxX + this.boxWidth / 2, this.boxY + this.boxHeight - Constants.buttonHeight / 2 - 5, null, button.getText());

            this.icon.setLabel(this.boxX + this.boxWidth - 12, this.boxY + 14, GameHud.closeMenuButton, "");
            this.secondaryCommand = this.icon;
            this.primaryCommand = button;
        } else {
            this.tertiaryCommand = button;
            this.primaryCommand = this.icon;
            this.panel.setFocused(true);
            this.secondaryCommand = this.panel.editCommand;
        }
    }

    /**
     * Draws the titled box, then either each label above its field (list mode) or the wrapped
     * lines and the single field, and finally the commands.
     */
    public final void paint(Canvas g)
    {
        ActionBar.prepareFrame(g);
        ActionBar.paintTitledBox(g, this.boxX, this.boxY, this.boxWidth, this.boxHeight, this.text);

        if (this.isScrollable) {
            // Scrollable lists are clipped to the area under the title row and shifted up by the
            // scroll offset, so rows outside the box are hidden.
            g.setClip(this.boxX + 10, this.boxY + GameMain.rowHeight, this.boxWidth, this.boxHeight - this.rowHeight - 10);
            g.translate(0, -BaseScreen.scrollView.posY);
        }

        int i = 0;

        int y = this.boxY + this.bottomPadding + GameMain.rowHeight;
        int len;
        if (this.isList) {
            len = this.items.length;
            for (i = 0; i < len; ++i) {
                // Labels are centred on the screen and stepped by the same pitch as the fields.
                Fonts.main.drawString(g, this.lines[i], GameMain.screenWidth / 2, y - 5 + i * (Settings2.lineHeight() + 18), 2);

                if (this.isScrollable) {
                    this.items[i].paintClipped(g);
                } else {
                    this.items[i].paint(g);
                }
            }
        } else {
            len = this.lines.length;
            for (i = 0; i < len; ++i) {
                Fonts.main.drawString(g, this.lines[i], GameMain.screenWidth / 2, 
                    y + i * 15 - 5, 2);
            }

            this.panel.paint(g);
        }

        // Frame preparation is repeated after the fields, before the command buttons are drawn.
        ActionBar.prepareFrame(g);
        super.drawCommands(g);
    }

    /**
     * In list mode the key goes only to the first focused field, and Popup does not see it; with
     * no field focused it falls through to Popup. Otherwise both the panel and Popup get it.
     */
    public final void keyPressed(int kc)
    {
        if (this.isList) {
            int len = this.items.length;
            for (int i = 0; i < len; ++i) {
                if (this.items[i].isFocused()) {
                    this.items[i].keyPressed(kc);
                    return;
                }
            }
        } else {
            this.panel.keyPressed(kc);
        }

        super.keyPressed(kc);
    }

    /**
     * Returns each field's raw text in list order; it reads items, so it works only after
     * setupChoices.
     */
    public final String[] getTexts() { int len = this.items.length;
        String[] texts = new String[len];

        for (int i = 0; i < len; ++i) {
            texts[i] = this.items[i].getText();
        }

        return texts;
    }

    public final void update()
    {
        // Navigation runs before input, so focus changes from keys land before touches and field
        // updates in the same pass.
        handleNavigation(); processInput();

        int i = 0;
        int len;
        if (this.isList) {
            len = this.items.length;
            for (i = 0; i < len; ++i)
                this.items[i].update();
        } else if (this.panel != null) {
            this.panel.update();

            // On keypad devices the secondary slot is re-pointed each pass to the field's current
            // edit command.
            if ((!GameMain.isTouchScreen) && 
                (this.secondaryCommand != this.panel.editCommand)) {
                this.secondaryCommand = this.panel.editCommand;
            }

            if ((this.isNumeric) && 
                (this.panel.getText().compareTo(this.lastText) != 0)) {
                this.lastText = this.panel.getText();

                // Text that does not parse as an int, such as "" or "12a", counts as 0 and gives
                // zero costs.
                int count = 0;
                try { count = Integer.parseInt(this.lastText); }
                catch (Exception e) {
                }

                // Costs are long products; with price 25, count 3 and typed "4" the lines show 100
                // and 12.
                String message = "\n" + Strings.cost + " " + this.price * count + " " + this.unit;

                if (this.count > 0L) {
                    message = message + " " + Strings.extraCost + " " + this.count * count + " " + this.suffix;
                }

                this.lines = Fonts.main.wrap(this.title + " " + message, this.boxWidth - 20);
                // Box size and position are redone as in the setups, so a wrap onto more lines
                // grows the box upward and the field moves to the new bottom edge.
                this.boxHeight = (10 + this.lines.length * 15 + Settings2.lineHeight() + this.topPadding + this.bottomPadding + GameMain.rowHeight);
                int width = this.boxWidth - 100;
                width = width < 40 ? 40 : width;
                this.boxX = (GameMain.centerX - this.boxWidth / 2);
                this.boxY = (GameMain.screenHeight - (GameMain.rowHeight << 1) - this.boxHeight + 15);

                this.panel.x = (this.boxX + this.boxWidth / 2 - width / 2);
                this.panel.y = (this.boxY + this.boxHeight - (Settings2.lineHeight() + 8) - this.topPadding);
            }

        }

        super.update();
    }

    /**
     * Key 8 moves focus to the next field and key 2 to the previous, wrapping at both ends; each
     * held key is cleared so one press moves one row. Only the first focused field moves, and with
     * none focused the key is still cleared. A row change moves the shared scroll view toward the
     * new row.
     */
    public final void handleNavigation()
    {
        int i = 0;

        if (this.isList) {
            int lastRow = this.selectedRow;
            if (GameMain.keyHeld[8]) {
                int len = this.items.length;

                for (i = 0; i < len; ++i)
                    if (this.items[i].isFocused()) {
                        this.items[i].setFocused(false);
                        if (i < this.items.length - 1) {
                            this.items[(i + 1)].setFocused(true);
                            this.selectedRow = (i + 1);
                            if (!GameMain.isTouchScreen)
                                this.secondaryCommand = this.items[(i + 1)].editCommand;
                        }
                        else {
                            this.items[0].setFocused(true);
                            this.selectedRow = 0;

                            if (!GameMain.isTouchScreen)
                                this.secondaryCommand = this.items[0].editCommand;
                        }
                        break;
                    }
                GameMain.clearHeldKey(8);
            } else if (GameMain.keyHeld[2])
            {
                int len = this.items.length;
                for (i = 0; i < len; ++i) {
                    if (this.items[i].isFocused())
                    {
                        this.items[i].setFocused(false);
                        if (i > 0) {
                            this.items[(i - 1)].setFocused(true);
                            this.selectedRow = (i - 1);
                            if (!GameMain.isTouchScreen)
                                this.secondaryCommand = this.items[(i - 1)].editCommand;
                        }
                        else {
                            this.items[(this.items.length - 1)].setFocused(true);
                            this.selectedRow = (this.items.length - 1);
                            if (!GameMain.isTouchScreen)
                                this.secondaryCommand = this.items[(this.items.length - 1)].editCommand;
                        }
                        break;
                    }
                }
                GameMain.clearHeldKey(2);
            }

            // Clamps the row to 0..length-1.
            this.selectedRow = ActionBar.clampIndex(this.selectedRow, this.items.length - 1, false);
            if (lastRow != this.selectedRow) {
                // Targets row*40, less half the box, plus 40 and a title row; row 5 in a 280 box
                // with rowHeight 20 gives 200-140+40+20=120.
                BaseScreen.scrollView.scrollTo(0, this.selectedRow * 40 - this.boxHeight / 2 + 40 + GameMain.rowHeight);
            }
        }

        super.handleNavigation();
    }

    public final void processInput() {
        // Popup's input handling runs before the fields see any touch.
        super.processInput();
        int i = 0;
        if (this.isList) {
            // Short lists let each field test the touch itself.
            if (!this.isScrollable) {
                int len = this.items.length;
                for (i = 0; i < len; ++i) {
                    this.items[i].handleTouch();
                }
            } else if (GameMain.isHeldInRect(this.boxX, this.boxY + GameMain.rowHeight, this.boxWidth, this.boxHeight - GameMain.rowHeight, 0))
            {
                int len = this.items.length;
                for (i = 0; i < len; ++i) {
                    // While any field is editing, the touch is left alone and the scroll handling
                    // below is skipped as well.
                    if (this.items[i].editing) {
                        return;
                    }
                }

                // The row comes from the touch's offset below the title row plus the scroll
                // offset, divided by the 50-pixel pitch; posY 60, touchY 150, boxY 20 and
                // rowHeight 20 give 170/50 = 3.
                int itemClicked = (BaseScreen.scrollView.posY + GameMain.touchY[0] - this.boxY - GameMain.rowHeight) / this.rowHeight;

                if ((itemClicked >= 0) && (itemClicked < len)) {
                    if (GameMain.isTouchScreen) {
                        this.items[itemClicked].setFocused(true);
                        this.items[itemClicked].openEditor();
                    } else {
                        this.items[itemClicked].handleTouch();
                    }
                }

                // Clears the held state so the same hold does not pick a row again on the next
                // pass.
                GameMain.touchHeld[0] = false;
            }
        } else if (this.panel != null) {
            this.panel.handleTouch();
        }

        if (this.isScrollable) {
            if ((GameMain.isTouchScreen) && (this.scroller != null))
                this.scroller.handleTouch();
            else
                BaseScreen.scrollView.update();
        }
        // Copying the scroller's position into scrollView.posY keeps paint's translation in step
        // with the drag.
        if ((GameMain.isTouchScreen) && (this.scroller != null)) {
            this.scroller.update();
            BaseScreen.scrollView.posY = this.scroller.position;
        }
    }
}
