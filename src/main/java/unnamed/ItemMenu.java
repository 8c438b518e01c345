/*
 * Shows twelve equipment cells laid out as two columns of six, each filled from
 * InventoryItem.cacheSpecial under the decimal string of cursor plus tabOffset. Activating a
 * filled or typed cell (id 0) collects matching items from InventoryItem.allItems into entries and
 * switches to browsing: a horizontal strip scrolled by scrollPane. Picking an entry there (id 1)
 * sends it to the server and leaves browsing. Each HudLabel gets an integer id that matches a case
 * in onPointerUp, which dispatches the actions. onClick counts calls in InfoPanel.spareCount and
 * calls refreshPreview once the count is reached, which copies item text into the inherited
 * info-box fields. InfoPanel.margin == 1 marks the cells as focused for drawing, keys and clicks.
 */
package unnamed;

/**
 * Drives InfoPanel's shared static state (margin, spareCount, cellSize, itemWidth) and its
 * inherited widgets, boxes and scrollBar, so changes here affect whatever else reads those
 * statics.
 */
public class ItemMenu extends InfoPanel {

    /**
     * Draws in this order: a frame image per cell, then the worn item centred in it, then the
     * cursor and browse strip when focused, then the active buttons. The strip is drawn after the
     * cells so it sits on top of them.
     */
    public void renderIfActive(Canvas canvas) {
        // The worn items, each in its slot's cell (cacheSpecial holds them under the slot key).
        for (int i = 0; i < cellX.length; i++) {
            canvas.drawImage(ActionBar.frameImages[7], cellX[i], cellY[i], 0);
            // With tabOffset 12 the same twelve cells read the keys "12" to "23" instead of "0" to
            // "11".
            Object worn = InventoryItem.cacheSpecial.get("" + (i + tabOffset));
            if (worn != null) {
                ((InventoryItem) worn).draw(canvas, cellX[i] + cellWidth / 2, cellY[i] + cellWidth / 2, cellWidth, 0, 0, false, this.kind);
            }
        }
        // The cursor and strip are drawn only while focused; handleNavKeys clears margin when the
        // cursor moves left out of the first column, and a cell touch sets it to 1.
        if (InfoPanel.margin == 1) {
            // cursor is -1 when no cell is selected, for example after open found slot "0" empty.
            if (cursor >= 0) {
                Layout.drawCursor(canvas, cellX[cursor] + 2, cellY[cursor] + 2);
            }
            // Browse mode: the strip of the bag's pieces for the slot.
            if (this.browsing) {
                this.drawFrame(canvas);
            }
        }

        if (activeButtons != null) {
            byte msCount = (byte) activeButtons.size();
            for (int msIdx = 0; msIdx < msCount; msIdx++) {
                HudLabel traitBtn;
                if ((traitBtn = (HudLabel) activeButtons.get(msIdx)) != null) {
                    traitBtn.draw(canvas, traitBtn.getX(), traitBtn.getY(), false);
                }
            }
        }
    }


    /**
     * Cells per keyboard row, computed as maxX / cellSize and capped at 6; handleNavKeys and
     * refreshPreview use it for row and column arithmetic on cursor.
     */
    private int columns;
    /**
     * slotX and slotY are the grid origin that refreshPreview uses to place the floating info box
     * above the selected cell.
     */
    private int slotX;
    private int slotY;
    /**
     * Only read by onClick while browsing; this class only ever sets it, and pendingItems, to
     * null.
     */
    public static Item2[] targetItems;
    public static Item2[] pendingItems;
    /**
     * One state per targetItems element, filled once per preview: 0 for no matching type or an
     * equal value, 2 for higher, 3 for lower.
     */
    private int[] slotStates;
    /**
     * Candidate items for the selected slot, refilled by loadItems; selectedIndex indexes it, and
     * drawFrame shows it.
     */
    private ObjectList entries = new ObjectList((byte) 0);
    public static String[] labels2 = new String[5];
    /**
     * True from a successful id 0 action until id -2 or id 1 ends browsing.
     */
    public boolean browsing;
    /**
     * Number of strip cells shown at once: entries.size() capped at 3.
     */
    private int visibleCount;
    private int selectedIndex;
    private int listX;
    private int listY;
    /**
     * Counts onClick calls while browsing and waiting for targetItems; it is used to pace the
     * repeated request.
     */
    private int idleTicks;
    /**
     * Set once slotStates is computed, so the comparison runs only once per preview;
     * refreshPreview clears it when browsing.
     */
    public boolean loaded;
    /**
     * Labels from buildButtons that are drawn and hover-updated each frame; null after the cursor
     * goes to -1.
     */
    private ObjectList activeButtons = new ObjectList((byte) 0);
    /**
     * Either 0 or 12 in this class; it is added to cursor to form the cacheSpecial key and the
     * ItemDef.flagTable index.
     */
    public byte tabOffset;
    private HudLabel magicIcon;
    private HudLabel normalTab;
    private HudLabel altTab;
    private HudLabel statIcon1;
    private HudLabel statIcon2;
    /**
     * Horizontal scroller for the browse strip, created by the id 0 action; its position shifts
     * drawFrame's canvas and the touch hit index.
     */
    private Scroller scrollPane;

    public int cellWidth;
    /**
     * Top-left corners of the twelve cells, set once by the constructor.
     */
    public short[] cellX;
    public short[] cellY;
    public short[] extraX;
    public short[] extraY;
    private HudLabel primaryButton;
    private HudLabel secondaryButton;
    private HudLabel scrollUpButton;
    private HudLabel backButton;



    /**
     * Exclusive upper bound for cursor in key and touch handling.
     */
    public static int maxSlots = 12;
    public static int hotkeyMode = 0;

    /**
     * 0 to maxSlots - 1 for a selected cell, or -1 for none.
     */
    private byte cursor = 0;


    /**
     * Computes the panel and grid geometry, creates the labels with ids -2 to 7 that onPointerUp
     * dispatches on, and lays out the twelve cells.
     */
    public ItemMenu(String label) {

        this.cellWidth = InfoPanel.cellSize;
        this.kind = 1;

        if (GameMain.isSmallScreen) {
            hotkeyMode = 10;
        }
        this.contentWidth = 188;
        // Centres the 188-pixel content in the panel; for example, panelLeft 0 and panelWidth 240
        // give padX 26.
        this.padX = Layout.panelLeft + (Layout.panelWidth - this.contentWidth) / 2;
        // The same 188 is used as the content height, so with screenHeight 320 padY is 66 + 8 =
        // 74.
        this.padY = (GameMain.screenHeight - this.contentWidth) / 2 + 8;

        // step is one twelfth of maxY, so slotY lands one cell above the ten-twelfths mark of the
        // area.
        int step = InfoPanel.maxY / 12;
        this.columns = InfoPanel.maxX / InfoPanel.cellSize;
        if (this.columns > 6) {
            this.columns = 6;
        }
        // Example: maxX 180 and cellSize 24 give 7 columns, capped to 6, so slotX = padX + 90 - 72
        // + 3 on a large screen.
        this.slotX = this.padX + InfoPanel.maxX / 2
                - this.columns * InfoPanel.cellSize / 2
                + (GameMain.isSmallScreen ? 0 : this.columns / 2);
        this.slotY = this.padY + step * 10 - InfoPanel.cellSize;

        this.title = label;
        // A null or empty label falls back to a fixed title.
        if (label == null || label.length() == 0) {
            this.title = "Name Tab";
        }
        this.scrollUpButton = new HudLabel(
                Strings.emptyIcon, -2, this);
        this.backButton = new HudLabel(
                Strings.backIcon, -1, this);
        if (GameMain.isTouchScreen) {
            this.backButton.bindAnimation(GameHud.closeMenuButton);
        }
        this.primaryButton = new HudLabel(
                Strings.slotIconA, 0, this);
        this.secondaryButton = new HudLabel(
                Strings.slotIconB, 1, this);
        // Id 2 is the only id from 0 to 7 whose label is not kept in a field.
        new HudLabel(
                Strings.slotIconC, 2, this);
        this.magicIcon = new HudLabel(
                Strings.magicIcon, 3, this);
        this.normalTab = new HudLabel(
                Strings.starIcon, 4, this);
        this.altTab = new HudLabel(
                Strings.heartIcon, 5, this);
        // The two stat labels start without text; buildButtons binds an icon animation to them
        // according to the item's unitType.
        this.statIcon1 = new HudLabel(
                "", 6, this);
        this.statIcon2 = new HudLabel(
                "", 7, this);

        // On key-driven devices the left soft-key widget starts as the tab-0 label, and the id 4
        // and id 5 actions swap it.
        if (!GameMain.isTouchScreen) {
            this.leftWidget = normalTab;
        }
        this.tabOffset = 0;

        this.cellX = new short[12];
        this.cellY = new short[12];
        // Two columns of six cells each
        for (int idx = 0, xLen = cellX.length; idx < xLen; idx++) {
            // Example with padX 26 and cellWidth 24: cells 0 to 5 sit at x 27, and cells 6 to 11
            // at 27 + 144 - 3 = 168. Cell 8's y is padY + 1 + 192 - 144 = padY + 49, the same row
            // as cell 2.
            this.cellX[idx] = (short) (this.padX + 1
                    + (idx > 5 ? this.cellWidth * 6 - 3 : 0));
            this.cellY[idx] = (short) (this.padY + 1
                    + idx
                    * this.cellWidth - (idx > 5 ? this.cellWidth * 6 : 0));
        }
    }


    /**
     * Resets to tab 0, cell 0 and no browsing, then builds the buttons for slot "0" if it holds an
     * item, or deselects the cell if it does not.
     */
    public final void open() {
        this.tabOffset = 0;
        this.cursor = 0;
        this.browsing = false;
        this.scrollBar = null;
        if (!GameMain.isTouchScreen) {
            this.rightWidget = backButton;
            this.middleWidget = primaryButton;
        }
        // Restarting the counter makes onClick rebuild the preview after columnCount more calls.
        InfoPanel.spareCount = 0;
        super.open();
        Object slotObj;
        // Both parts were just reset to 0, so this reads key "0".
        if ((slotObj = InventoryItem.cacheSpecial.get(
                "" + (this.cursor + this.tabOffset))) != null) {
            this.activeButtons = buildButtons((InventoryItem) slotObj);
            layoutItems(this.activeButtons);
        } else {
            // With cursor -1 nothing is highlighted, and onPointerUp ignores every id except -1.
            this.cursor = -1;
        }
    }

    /**
     * Run by the back action (id -1): it drops focus and puts the cursor back on cell 0 before the
     * base class rebuilds.
     */
    public final void refreshButtons() {
        InfoPanel.margin = 0;
        this.cursor = 0;
        super.refreshButtons();
    }


    /**
     * Paints a framed panel around the strip, clips to its inner area, shifts left by the scroll
     * position, then draws the entries and the selection cursor in the shifted coordinates.
     */
    public final void drawFrame(Canvas canvas) {
        int count = this.entries.size();
        // Panel height is one cell plus a gap on each side, at least 32; cellSize 24 and rowGap 4
        // give exactly 32.
        int textLine = InfoPanel.cellSize + (InfoPanel.rowGap << 1);
        if (textLine < 32) {
            textLine = 32;
        }

        // Width for 3 visible cells of 24 with rowGap 4 is 72 + 8 - 1 = 79.
        ActionBar.paintFramedPanel(canvas,
                this.listX - this.visibleCount / 2 - InfoPanel.rowGap,
                this.listY - InfoPanel.rowGap,
                this.visibleCount * InfoPanel.cellSize + (InfoPanel.rowGap << 1) - 1,
                textLine,
                12);

        // The clip is 5 pixels inside the frame on the left and 11 narrower in total, so scrolled
        // items are hidden under the frame border.
        canvas.clipRect(this.listX - this.visibleCount / 2 - InfoPanel.rowGap + 5,
                this.listY - InfoPanel.rowGap,
                this.visibleCount * InfoPanel.cellSize + (InfoPanel.rowGap << 1) - 11,
                textLine);

        canvas.translate(-this.scrollPane.position, 0);

        for (int i = 0; i < count; i++) {
            InventoryItem entry;
            if ((entry = (InventoryItem) this.entries.get(i)) != null) {
                // The centre of entry i is listX + i*cellWidth + cellSize/2 - 4; a strip with one
                // entry is nudged 1 pixel right, and the cursor gets the same nudge.
                entry.draw(canvas,
                        this.listX + i * this.cellWidth + InfoPanel.cellSize / 2
                                + (count == 1 ? 1 : 0) - 4,
                        this.listY + InfoPanel.cellSize / 2 - 2,
                        InfoPanel.cellSize, 0, 0,
                        true, this.kind);
            }
        }

        // The cursor is skipped for an empty list, where selectedIndex would point at nothing.
        if (count > 0) {
            Layout.drawCursor(canvas,
                    this.listX + this.selectedIndex * this.cellWidth
                            + (count == 1 ? 1 : 0) - 2,
                    this.listY);
        }

        // Called after all drawing that relies on the translated and clipped canvas.
        ActionBar.prepareFrame(canvas);
    }

    /**
     * Builds the button row: always one tab label, a magic label for category 14, and type labels
     * for a non-zero unitType. A null item yields only the tab label.
     */
    private ObjectList buildButtons(InventoryItem forItem) {
        ObjectList set = new ObjectList((byte) 0);

        // The two branches together cover every tabOffset, so exactly one tab label is added.
        if (this.tabOffset <= 0) {
            set.add(this.normalTab);
        } else if (this.tabOffset > 0) {
            set.add(this.altTab);
        }

        if (forItem != null
                && forItem.category == 14) {
            set.add(this.magicIcon);
        }

        if (forItem != null
                && forItem.unitType != 0) {
            // unitType 5 uses the two-icon pair and adds both stat labels. These label objects are
            // shared, so rebinding them also changes lists built earlier.
            if (forItem.unitType != 5) {
                this.statIcon1.bindAnimation(Strings.typeIcons[forItem.unitType]);
                set.add(this.statIcon1);
            } else {
                this.statIcon1.bindAnimation(Strings.typeIconPair[0]);
                set.add(this.statIcon1);
                this.statIcon2.bindAnimation(Strings.typeIconPair[1]);
                set.add(this.statIcon2);
            }
        }

        return set;
    }


    /**
     * For each option of type 0 to 4, 14 or 40 with a non-zero value, draws one line of text.
     * Outside small screens, it appends the total of that option type across the player's equipped
     * items. Options that are null, or missing data, draw nothing.
     */
    public static void drawItemStats(Canvas canvas, int drawX, int drawY,
                                     Item2[] options, boolean highlight) {
        if (options == null || InventoryItem.isDataMissing()) {
            return;
        }
        byte optionCount = (byte) options.length;
        for (int idx = 0; idx < optionCount; idx++) {
            Item2 option;
            if ((option = options[idx]) != null
                    && (option.type <= 4
                    || option.type == 40
                    || option.type == 14)
                    && option.value != 0) {

                Fonts statFont;
                // Highlighted lines take their font colour from the option type; other lines use
                // the base font.
                if (!highlight) {
                    statFont = Fonts.baseFont;
                } else {
                    statFont = Constants.getFont(InventoryItem.optionColors[option.type]);
                }

                InventoryItem equip;
                int bonus = 0;
                String statText = null;

                // A name containing "#" has the formatted value put in its place; any other name
                // is drawn as "name: value".
                if (InventoryItem.optionNames[option.type].indexOf("#") > -1) {
                    statText = Clock.replace(InventoryItem.optionNames[option.type], "#",
                            InventoryItem.formatOption(InventoryItem.optionTypes[option.type], option.value));
                } else {
                    statText = InventoryItem.optionNames[option.type] + ": "
                            + InventoryItem.formatOption(InventoryItem.optionTypes[option.type], option.value);
                }

                statFont.drawString(canvas, statText, drawX, drawY, 0);



                // Sum the same option over all equipped parts
                if (GameScene.player.equippedItems != null && !GameMain.isSmallScreen) {


                    Item2 gemItem;
                    // bonus adds the value of every option of the same type on every equipped item
                    // that has options; matching uses the type only.
                    int gemCount = GameScene.player.equippedItems.size();
                    for (int msIdx = 0; msIdx < gemCount; msIdx++) {
                        if ((equip = (InventoryItem) GameScene.player.equippedItems.get(msIdx)) != null
                                && equip.options != null) {
                            int msCount = equip.options.length;
                            for (int msDelta = 0; msDelta < msCount; msDelta++) {
                                if (option.type == (gemItem = equip.options[msDelta]).type) {
                                    bonus += equip.options[msDelta].value;
                                }
                            }
                        }
                    }
                }

                String bonusStr = null;
                // A zero bonus adds nothing. A positive bonus gets a "+" prefix and the bonus
                // font. A negative bonus gets the penalty font and no added sign.
                if (bonus != 0) {
                    Fonts btnFont = null;
                    btnFont = Fonts.bonusFont;
                    if (bonus > 0) {
                        bonusStr = " +" + InventoryItem.formatOption(InventoryItem.optionTypes[option.type], bonus);
                    } else {
                        bonusStr = " " + InventoryItem.formatOption(InventoryItem.optionTypes[option.type], bonus);
                        btnFont = Fonts.penaltyFont;
                    }
                    // The bonus starts right after statText, measured with textFont; the extra " "
                    // gives two spaces before a positive "+".
                    int phCount = Fonts.textFont.stringWidth(statText);
                    btnFont.drawString(canvas, " " + bonusStr, drawX + phCount, drawY, 0);
                }
                // drawY advances only for drawn lines, so skipped options leave no gap.
                drawY += GameMain.textMargin;
            }
        }
    }


    /**
     * While focused, updates the scrollers and counts calls in spareCount up to columnCount + 2,
     * firing refreshPreview on the way. After that, while browsing, it either fills slotStates or
     * keeps requesting the data for the selected entry.
     */
    public void onClick() {
        InventoryItem placeholderItem = null;
        if (InfoPanel.margin == 1) {
            if (this.scrollBar != null) {
                this.scrollBar.update();
            }
            if (this.browsing) {
                if (GameMain.isTouchScreen) {
                    this.scrollPane.update();
                } else {
                    BaseScreen.scrollView.reset();
                }
            }

            if (this.cursor != -1) {
                // Example with columnCount 3: calls 1 to 5 increment the counter, and the preview
                // is built at 3 (or at 5 while browsing). From call 6 onward the else branch runs.
                if (InfoPanel.spareCount < InfoPanel.columnCount + 2) {
                    InfoPanel.spareCount++;
                    if (this.browsing) {
                        if (InfoPanel.spareCount == 5) {
                            refreshPreview();
                        }
                    } else if (InfoPanel.spareCount == InfoPanel.columnCount) {
                        refreshPreview();
                    }
                } else if (this.browsing
                        && !this.loaded) {
                    if (targetItems != null) {
                        // Mark each option as higher (2) or lower (3) than the player's current value
                        this.slotStates = new int[targetItems.length];
                        // The inner search stops at the first inventory option of the same type,
                        // so later duplicates of that type are not compared.
                        for (int idx = 0, count = targetItems.length; idx < count; idx++) {
                            Item2 sourceItem = targetItems[idx];
                            this.slotStates[idx] = 0;
                            for (int msIdx = 0, msCount = GameScene.player.inventory.length; msIdx < msCount; msIdx++) {
                                Item2 refItem = GameScene.player.inventory[
                                        msIdx];
                                if (sourceItem.type == refItem.type) {
                                    if (sourceItem.value > refItem.value) {
                                        this.slotStates[idx] = 2;
                                    } else if (sourceItem.value < refItem.value) {
                                        this.slotStates[idx] = 3;
                                    }
                                    break;
                                }
                            }

                        }

                        // Setting loaded stops this comparison until refreshPreview clears it for
                        // a newly selected entry.
                        this.loaded = true;
                    } else {
                        this.idleTicks++;

                        // The request goes out on waiting calls 3, 103, 203 and so on, carrying
                        // the cursor and the item id of the selected strip entry.
                        if (this.idleTicks % 100 == 3
                                && (placeholderItem = (InventoryItem) this.entries.get(
                                this.selectedIndex)) != null) {
                            PacketSender.getInstance().sendByteByteAlt(this.cursor,
                                    (byte) placeholderItem.itemId);
                        }
                    }
                }

            }

        } else {
            // Losing focus restarts the counter, so the preview is rebuilt after focus returns.
            InfoPanel.spareCount = 0;
        }
        // Runs on every call, whatever branch was taken above.
        GameScene.player.refreshInventory();
    }


    /**
     * Keys 2 and 8 scroll the preview scroller, or move the cursor a row when there is none. Keys
     * 4 and 6 step through the strip entries or the cells. Each handled key is cleared so one
     * press moves one step.
     */
    public final void handleNavKeys() {
        int restoreFrom = 0;
        if (InfoPanel.margin == 1) {
            if (this.browsing) {
                if (this.scrollBar != null) {
                    if (GameMain.keyHeld[2]) {
                        // The bound is checked before the step, so position can pass it once: 5
                        // minus a textMargin of 12 gives -7, and the next press sets 0.
                        if (this.scrollBar.position > 0) {
                            this.scrollBar.position -= GameMain.textMargin;
                        } else {
                            this.scrollBar.position = 0;
                        }
                        GameMain.clearHeldKey(2);
                    } else if (GameMain.keyHeld[8]) {
                        if (this.scrollBar.position < this.scrollBar.maxPosition) {
                            this.scrollBar.position += GameMain.textMargin;
                        } else {
                            this.scrollBar.position = this.scrollBar.maxPosition;
                        }
                        GameMain.clearHeldKey(8);
                    }
                }
                restoreFrom = this.selectedIndex;
                if (GameMain.keyHeld[4]) {
                    this.selectedIndex--;
                    GameMain.clearHeldKey(4);
                } else if (GameMain.keyHeld[6]) {
                    this.selectedIndex++;
                    GameMain.clearHeldKey(6);
                }
                // Keeps selectedIndex within 0 to entries.size() - 1 by way of
                // ActionBar.clampIndex; this call passes true, while the cursor clamp below passes
                // false.
                this.selectedIndex = ActionBar.clampIndex(this.selectedIndex, this.entries.size() - 1, true);
                if (restoreFrom != this.selectedIndex) {
                    // Scrolls so the selection sits about mid-strip; index 4 with cellWidth 24 and
                    // 3 visible gives 96 - 36 = 60.
                    BaseScreen.scrollView.scrollTo(this.selectedIndex * this.cellWidth
                            - this.visibleCount * this.cellWidth / 2, 0);
                    // A new entry restarts the counter so its preview is rebuilt.
                    InfoPanel.spareCount = 0;
                }
            } else {
                restoreFrom = this.cursor;
                if (this.scrollBar != null) {
                    if (GameMain.keyHeld[2]) {
                        if (this.scrollBar.position > 0) {
                            this.scrollBar.position -= GameMain.textMargin;
                        } else {
                            this.scrollBar.position = 0;
                        }
                        GameMain.clearHeldKey(2);
                    } else if (GameMain.keyHeld[8]) {
                        if (this.scrollBar.position < this.scrollBar.maxPosition) {
                            this.scrollBar.position += GameMain.textMargin;
                        } else {
                            this.scrollBar.position = this.scrollBar.maxPosition;
                        }
                        GameMain.clearHeldKey(8);
                    }
                } else {
                    // Without a scroller, up and down move a whole row; with 6 columns, cursor 8
                    // goes up to 2, while cursor 2 stays where it is.
                    if (GameMain.keyHeld[2]) {
                        if (this.cursor >= this.columns) {
                            this.cursor -= this.columns;
                        }
                        GameMain.clearHeldKey(2);
                    } else if (GameMain.keyHeld[8]) {
                        // With maxSlots 12 and 6 columns, only cells 0 to 5 can move down.
                        if (this.cursor < maxSlots - this.columns) {
                            this.cursor += this.columns;
                        }
                        GameMain.clearHeldKey(8);
                    }
                }
                if (GameMain.keyHeld[4]) {
                    // Left from the first column drops focus and leaves the cursor as it was.
                    if (this.cursor % this.columns == 0) {
                        InfoPanel.margin = 0;
                    } else {
                        this.cursor--;
                    }
                    GameMain.clearHeldKey(4);
                } else if (GameMain.keyHeld[6]) {
                    // Right has no row check, so 5 moves on to 6 and 11 is clamped back to 11
                    // below.
                    this.cursor++;
                    GameMain.clearHeldKey(6);
                }

                // -1 reaches this point only when it was already -1: left gives -2, which becomes
                // -1 again, and right gives 0, which selects the first cell.
                if (this.cursor >= 0) {
                    this.cursor = (byte) ActionBar.clampIndex(this.cursor, maxSlots - 1, false);
                } else {
                    this.cursor = -1;
                    this.activeButtons = null;
                }

                // A new cell drops the old preview scroller and restarts the counter.
                if (restoreFrom != this.cursor) {
                    InfoPanel.spareCount = 0;
                    this.scrollBar = null;
                }


            }
        }


        // The base handling runs after the local keys on every call.
        super.handleNavKeys();
    }


    /**
     * Picks the strip entry while browsing, or else the worn item under the cursor. It copies that
     * item's text into the inherited info fields and sizes and places the box plus a scroller if
     * needed. A missing item, or loadDefinition returning true, only restarts the counter so
     * onClick retries.
     */
    private void refreshPreview() {
        if (this.cursor == -1
                && !this.browsing) {
            return;
        }
        InventoryItem activeItem = null;

        if (this.browsing) {
            activeItem = (InventoryItem) this.entries.get(this.selectedIndex);
        } else {
            Object obj;
            if ((obj = InventoryItem.cacheSpecial.get("" + (this.cursor + this.tabOffset))) != null) {
                activeItem = (InventoryItem) obj;
            }
        }

        if (activeItem == null) {
            InfoPanel.spareCount = 0;
        } else if (activeItem.loadDefinition()) {
            InfoPanel.spareCount = 0;
        } else {

            // Items with actionType 9 are stored as the selected character, which the id 3 action
            // in onPointerUp reads.
            if (activeItem.actionType == 9) {
                Constants.selectedCharacter = (ClientCharacter) activeItem;
                this.showDetails = true;
            } else {
                this.showDetails = false;
            }
            int totalLines = 0;
            this.labels = activeItem.lines;
            this.items = activeItem.subEntries;
            this.subtitles = activeItem.texts;
            this.subtitleFonts = activeItem.lineStyles;
            this.labelFonts = activeItem.lineColors;
            this.header = activeItem.name;
            this.titleColor = activeItem.level;
            // A new strip entry clears the comparison data so that onClick requests it again; the
            // box is the name width plus 8, at least 40.
            if (this.browsing) {
                targetItems = null;
                this.idleTicks = 0;
                this.loaded = false;
                int boxW;
                if ((boxW = Fonts.nameFont.stringWidth(
                        activeItem.name) + 8) < 40) {
                    boxW = 40;
                }
                this.boxWidth = boxW;
            }

            this.scrollBar = null;
            // Counts lines as labels (1 if null) plus subtitles, in both branches.
            if (InfoPanel.itemWidth > 0) {
                if (this.labels == null) {
                    totalLines++;
                } else {
                    totalLines += this.labels.length;
                }
                if (this.subtitles != null) {
                    totalLines += this.subtitles.length;
                }
                // Example: 10 lines with textMargin 12 and panelHeight 96 give 120 > 96, so the
                // travel is 120 - 96 + 48 = 72. The return keeps the touch scroller below from
                // replacing it.
                if (totalLines * GameMain.textMargin > InfoPanel.panelHeight) {
                    this.scrollBar = new Scroller();
                    this.scrollBar.setup(InfoPanel.contentX, InfoPanel.contentY,
                            InfoPanel.itemWidth, InfoPanel.panelHeight, 0, 0,
                            totalLines * GameMain.textMargin - InfoPanel.panelHeight
                                    + 4 * GameMain.textMargin);
                    return;
                }
                // On touch screens text that fits still gets a scroller with four lines of travel.
                if (GameMain.isTouchScreen) {
                    this.scrollBar = new Scroller();
                    this.scrollBar.setup(InfoPanel.contentX, InfoPanel.contentY,
                            InfoPanel.itemWidth, InfoPanel.panelHeight, 0, 0,
                            4 * GameMain.textMargin);
                }
            } else {
                if (this.labels == null) {
                    totalLines++;
                } else {
                    totalLines += this.labels.length;
                }
                if (this.subtitles != null) {
                    totalLines += this.subtitles.length;
                }
                // While browsing the box shows only the header. It is centred over the strip at
                // listX + visibleCount*cellSize/2 - boxWidth/2 and raised two text lines above it.
                if (this.browsing) {
                    this.boxY = this.listY - (GameMain.textMargin << 1) + InfoPanel.rowGap / 2;
                    this.values = null;
                    this.labels = null;
                    this.subtitles = null;
                    this.boxX = this.listX + this.visibleCount * InfoPanel.cellSize / 2 - this.boxWidth / 2;
                } else {
                    // Box sits above the selected cell, shifted left for cells further right
                    this.boxY = this.slotY
                            + this.cursor / this.columns * InfoPanel.cellSize
                            - 9
                            - (totalLines + 1) * GameMain.textMargin;
                    this.boxWidth = activeItem.textWidth;
                    // Example with 6 columns and cellSize 24, cursor 9: column 3 gives boxX =
                    // slotX + 12 + 72 - 45, and row 1 gives boxY = slotY + 24 - 9 - (lines +
                    // 1)*textMargin.
                    if (this.cursor % this.columns < 2) {
                        this.boxX = this.slotX + InfoPanel.cellSize / 2
                                + this.cursor % this.columns * InfoPanel.cellSize;
                    } else if (this.cursor % this.columns < 4) {
                        this.boxX = this.slotX + InfoPanel.cellSize / 2
                                + this.cursor % this.columns * InfoPanel.cellSize - 45;
                    } else {
                        this.boxX = this.slotX + InfoPanel.cellSize / 2
                                + this.cursor % this.columns * InfoPanel.cellSize - 90;
                    }

                }
                // Keeps the box top at least 2 pixels down the screen once the view's posY offset
                // is added.
                if (this.boxY + BaseScreen.scrollView.posY < 2) {
                    this.boxY = 2 - BaseScreen.scrollView.posY;
                }
                // The +1 counts the header line; the scroller travels exactly by the overflow.
                if ((totalLines + 1) * GameMain.textMargin > InfoPanel.panelHeight) {
                    this.scrollBar = new Scroller();
                    this.scrollBar.setup(this.boxX, this.boxY, this.boxWidth, InfoPanel.panelHeight,
                            0, 0,
                            (totalLines + 1) * GameMain.textMargin - InfoPanel.panelHeight);
                }
            }
        }
    }

    /**
     * Clears and refills entries with items whose actionType is 3 and whose category equals slot,
     * and whose optionIndex equals the player's tier or is above 3.
     */
    private void loadItems(int slot) {
        this.entries.clear();
        for (int i = 0, count = InventoryItem.allItems.size(); i < count; i++) {
            InventoryItem entry;
            if ((entry = (InventoryItem) InventoryItem.allItems.get(i)) != null
                    && entry.actionType == 3
                    && entry.category == slot
                    && (entry.optionIndex == GameScene.player.tier
                    || entry.optionIndex > 3)) {
                this.entries.add(entry);
            }
        }
    }


    /**
     * Outside browsing, a touch selects a cell, or activates the primary action if that cell is
     * already selected, and gives focus. While browsing, a touch picks a strip entry, or activates
     * the secondary action if it is already picked. A touch outside the strip and outside the
     * bottom row triggers the id -2 exit.
     */
    public void handleTouchInput() {
        short gap = 0;
        short total = 0;
        byte msIdx = 0;
        if (!this.browsing) {
            if (this.scrollBar != null) {
                if (GameMain.isTouched(this.scrollBar.x,
                        this.scrollBar.y, this.scrollBar.width, this.scrollBar.height, 0)) {
                    this.scrollBar.handleTouch();
                } else if (this.scrollBar.dragging
                        && GameMain.isAllReleased()) {
                    this.scrollBar.release();
                }
            }

            total = (short) this.cellX.length;
            for (gap = 0; gap < total; gap++) {
                if (GameMain.isHeldInRect(this.cellX[gap],
                        this.cellY[gap],
                        this.cellWidth,
                        this.cellWidth, 0)) {
                    // Clearing the held flag consumes the touch so later checks in this frame do
                    // not act on it again.
                    GameMain.touchHeld[0] = false;
                    if ((msIdx = (byte) gap) >= 0 && msIdx < maxSlots) {
                        if (msIdx == this.cursor) {
                            this.primaryButton.activate();
                        } else {
                            this.cursor = msIdx;
                            InfoPanel.spareCount = 0;
                            if (this.cursor >= 0) {
                                Object entryObj = InventoryItem.cacheSpecial.get(
                                        "" + (this.cursor + this.tabOffset));
                                InventoryItem activeItem = null;
                                if (entryObj != null) {
                                    activeItem = (InventoryItem) entryObj;
                                }
                                if (activeItem != null) {
                                    // A filled cell has its buttons rebuilt only when itemWidth >
                                    // 0; otherwise the previous list stays in place.
                                    if (InfoPanel.itemWidth > 0) {
                                        this.activeButtons = buildButtons(activeItem);
                                        layoutItems(this.activeButtons);
                                    }
                                } else if (this.tabOffset > 0) {
                                    this.activeButtons = buildButtons(
                                            activeItem);
                                    layoutItems(this.activeButtons);

                                } else {
                                    this.activeButtons = buildButtons(null);
                                }
                            }

                        }

                        this.scrollBar = null;

                        if (InfoPanel.margin != 1) {
                            InfoPanel.margin = 1;
                        }
                    }
                }
            }
        } else {
            boolean fromQueryFlag = false;
            if (this.scrollBar != null) {
                if (GameMain.isTouched(this.scrollBar.x,
                        this.scrollBar.y, this.scrollBar.width, this.scrollBar.height, 0)) {
                    this.scrollBar.handleTouch();
                    fromQueryFlag = true;
                } else if (this.scrollBar.dragging
                        && GameMain.isAllReleased()) {
                    this.scrollBar.release();
                }
            }
            // While the scrollbar holds the touch, the strip scroller is left alone.
            if (GameMain.isTouchScreen && !fromQueryFlag) {
                this.scrollPane.handleTouch();
            }
            if (GameMain.touchHeld[0]
                    && !fromQueryFlag) {
                if (GameMain.isTouched(this.listX, this.listY,
                        this.cellWidth * this.visibleCount,
                        InfoPanel.cellSize, 0)) {
                    // Index = (scroll position + pointerX - listX) / cellWidth; position 24 and a
                    // touch 30 pixels into the strip with cellWidth 24 give 54 / 24 = 2.
                    if ((msIdx = (byte) ((this.scrollPane.position
                            + GameMain.pointerX[0]
                            - this.listX) / this.cellWidth)) >= 0
                            && msIdx < this.entries.size()) {

                        if (msIdx == this.selectedIndex) {
                            this.secondaryButton.activate();
                        } else {
                            this.selectedIndex = msIdx;
                            InfoPanel.spareCount = 0;
                        }
                        this.scrollBar = null;
                    }

                    GameMain.touchHeld[0] = false;
                } else {
                    // Touches within the bottom rowHeight of the screen are not consumed here.
                    if (!GameMain.isTouched(0,
                            GameMain.screenHeight - GameMain.rowHeight,
                            GameMain.screenWidth, GameMain.rowHeight, 0)) {
                        this.scrollUpButton.activate();
                        GameMain.touchHeld[0] = false;
                    }
                }
            }
        }

        // Hover states update every call, whether or not browsing.
        if (this.activeButtons != null) {
            total = (short) this.activeButtons.size();
            for (gap = 0; gap < total; gap++) {
                HudLabel traitBtn;
                if ((traitBtn = (HudLabel) this.activeButtons.get(gap)) != null) {
                    traitBtn.updateHover();
                }
            }
        }

        super.handleTouchInput();
    }

    /**
     * Runs the action for a label id. With no cell selected, only id -1 (back) is handled.
     */
    public final void onPointerUp(int prId, int prOff) {
        Object slotObj;
        InventoryItem slotItem;
        InventoryItem effectTarget = null;
        ScrollView scroll;
        if (this.cursor == -1 && prId != -1) {
            return;
        }
        switch (prId) {
            // Leaves browsing without sending anything and sets the same ItemMenu3 cooldown the
            // other browse transitions set.
            case -2:
                InfoPanel.spareCount = 0;
                ItemMenu3.cooldown = 10;
                if (!GameMain.isTouchScreen) {
                    this.rightWidget = backButton;
                    this.middleWidget = primaryButton;
                }

                this.browsing = false;
                this.entries.clear();
                this.selectedIndex = 0;
                break;
            case -1:
                refreshButtons();
                break;
            case 0:
                // Slot type comes from ItemDef.flagTable for an empty cell, or from the worn
                // item's category for a filled one.
                int slot = ItemDef.flagTable[this.cursor + this.tabOffset];
                if ((slotObj = InventoryItem.cacheSpecial.get(
                        "" + (this.cursor + this.tabOffset))) != null) {
                    slotItem = (InventoryItem) slotObj;
                } else {
                    slotItem = null;
                }
                if (slotItem == null) {
                    // An empty cell with flag -2 has no action.
                    if (slot == -2) {
                        return;
                    }
                    // Slot type depends on the player's tier
                    if (slot == -1) {
                        // Flag -1 maps by tier: tier 2 gives 11, tier 3 gives 10, and any other
                        // tier t gives 8 + t, so tier 1 gives 9.
                        if (GameScene.player.tier == 2) {
                            slot = 11;
                        } else if (GameScene.player.tier == 3) {
                            slot = 10;
                        } else {
                            slot = 8 + GameScene.player.tier;
                        }
                    }
                } else {
                    slot = slotItem.category;
                }

                // Category 14 opens the detail view of the worn item instead of a browse strip,
                // and an empty cell of that type does nothing.
                if (slot == 14) {
                    if (slotItem != null) {
                        GameMain.showItemDetail((ClientCharacter) slotItem, (byte) 1);
                    }
                    return;
                }

                loadItems(slot);
                if (this.entries != null
                        && this.entries.size() > 0) {
                    ItemMenu3.cooldown = 10;
                    this.visibleCount = this.entries.size();
                    if (this.visibleCount > 3) {
                        this.visibleCount = 3;
                    }
                    // For the left column the strip starts one and a half cells right of cellX[0].
                    this.listX = this.cellX[0] + this.cellWidth + this.cellWidth / 2;
                    // For the right column the strip ends left of cellX[6]. With cellWidth and
                    // cellSize 24, rowGap 4 and 5 entries, 120 > 79 so panelWidth becomes 69, and
                    // listX = cellX[6] - 8 - 69.
                    if (this.cursor > 5) {
                        int panelWidth;
                        if ((panelWidth = this.cellWidth * this.entries.size()) > this.visibleCount * InfoPanel.cellSize
                                + (InfoPanel.rowGap << 1) - 1) {
                            panelWidth = this.visibleCount * (InfoPanel.cellSize - 1);
                        }
                        this.listX = this.cellX[6] - this.cellWidth / 3 - panelWidth;
                    }
                    this.listY = this.cellY[this.cursor];

                    scroll = BaseScreen.scrollView;
                    int minVal = 0;
                    // Scroll range is the hidden entries times cellWidth: 5 entries with 3 visible
                    // give 48, and 3 or fewer give 0.
                    int maxVal = (this.entries.size() - this.visibleCount) * this.cellWidth;
                    int curVal = 0;
                    int dragOffset = 0;
                    int dragSpeed = 0;
                    scroll.maxX = maxVal;
                    scroll.posX = curVal;
                    if (scroll.posX < minVal) {
                        scroll.posX = minVal;
                    }
                    if (scroll.maxX < minVal) {
                        scroll.maxX = minVal;
                    }
                    scroll.targetX = dragOffset;
                    scroll.targetY = dragSpeed;

                    // The strip scroller gets the same range as the view reset above.
                    this.scrollPane = new Scroller();
                    this.scrollPane.setup(this.listX, this.listY,
                            this.visibleCount * this.cellWidth, this.cellWidth, 0, 0,
                            (this.entries.size() - this.visibleCount) * this.cellWidth);

                    this.browsing = true;
                    // Clearing the shared data makes onClick start fetching and comparing afresh.
                    targetItems = null;
                    pendingItems = null;
                    if (!GameMain.isTouchScreen) {
                        this.middleWidget = this.secondaryButton;
                        if (!GameMain.isTouchScreen) {
                            this.rightWidget = this.scrollUpButton;
                        } else {
                            this.rightWidget = null;
                        }
                    }

                    InfoPanel.spareCount = 0;
                    break;
                }

                if (!GameMain.isTouchScreen) {
                    this.rightWidget = backButton;
                    this.middleWidget = primaryButton;
                }
                this.browsing = false;
                // No matching items: browsing stays off and an alert is shown.
                GameMain.showAlert(Strings.borderImage);
                break;
            case 1:
                // If the picked entry's definition is still loading, nothing is sent and browsing
                // continues.
                effectTarget = (InventoryItem) this.entries.get(this.selectedIndex);
                if (effectTarget.loadDefinition()) {
                    return;
                }
                // Sends the picked item id with the cell index, then leaves browsing exactly as id
                // -2 does.
                PacketSender.getInstance().sendByteByteC((byte) effectTarget.itemId,
                        this.cursor);

                InfoPanel.spareCount = 0;
                ItemMenu3.cooldown = 10;
                if (!GameMain.isTouchScreen) {
                    this.rightWidget = backButton;
                    this.middleWidget = primaryButton;
                }
                this.browsing = false;
                this.entries.clear();
                this.selectedIndex = 0;
                break;
            case 2:
                // This lookup uses the cursor without tabOffset, so it always reads a tab 0
                // slot.
                if ((slotObj = InventoryItem.cacheSpecial.get("" + this.cursor)) != null) {
                    slotItem = (InventoryItem) slotObj;
                } else {
                    slotItem = null;
                }
                if (slotItem != null
                        && slotItem.actionType == 9) {
                    GameMain.showItemDetail((ClientCharacter) slotItem, (byte) 1);
                }
                break;
            case 3:
                if ((slotObj = InventoryItem.cacheSpecial.get("" + (this.cursor + this.tabOffset))) != null) {
                    slotItem = (InventoryItem) slotObj;
                } else {
                    slotItem = null;
                }
                if (slotItem != null
                        && slotItem.actionType == 9) {
                    GameMain.showItemDetail((ClientCharacter) slotItem, (byte) 1);
                }

                // Opens an ItemMenu3 as the spare menu over the HUD layer, focused on the
                // character that refreshPreview last stored.
                ObjectList actionData = new ObjectList((byte) 0);
                ItemListScreen selectionPanel = null;
                selectionPanel = new ItemListScreen(InventoryItem.allItems,
                        (byte) 0, Strings.magicIcon,
                        -1, Constants.defaultIcon);
                selectionPanel.focusedEntity = Constants.selectedCharacter;
                actionData.add(selectionPanel);

                GameMain.spareMenu = new ItemMenu3();
                GameMain.spareMenu.screenId = Constants.defaultEvent;
                GameMain.spareMenu.selectedIndex = 0;
                GameMain.spareMenu.suspended = true;
                GameMain.spareMenu.setItems(actionData);
                GameMain.spareMenu.onEnter(GameMain.hudLayer);
                break;
            case 4:
                // Tab 12 shows cells "12" to "23"; on touch screens the buttons are rebuilt with
                // only the tab label.
                this.tabOffset = 12;
                if (GameMain.isTouchScreen) {
                    this.activeButtons = buildButtons(null);
                    layoutItems(this.activeButtons);
                }

                // Only on a touch screen with Clock.running false does the left widget stay
                // unchanged.
                if (GameMain.isTouchScreen && (!Clock.running || !GameMain.isTouchScreen)) {
                    break;
                }
                this.leftWidget = altTab;
                break;
            case 5:
                this.tabOffset = 0;
                if (GameMain.isTouchScreen) {
                    this.activeButtons = buildButtons(null);
                    layoutItems(this.activeButtons);
                }

                if (GameMain.isTouchScreen && (!Clock.running || !GameMain.isTouchScreen)) {
                    break;
                }
                this.leftWidget = normalTab;
                break;
            case 6:
                // Sends the worn item's id, then cuts the buttons back to the tab label alone.
                if (this.cursor >= 0) {
                    Object typeObj = InventoryItem.cacheSpecial.get(
                            "" + (this.cursor + this.tabOffset));
                    InventoryItem typeItem = null;
                    if (typeObj != null) {
                        typeItem = (InventoryItem) typeObj;
                    }
                    if (typeItem != null) {
                        PacketSender.getInstance().sendByteZero((byte) typeItem.itemId);
                        this.activeButtons = buildButtons(null);
                    }
                }
                break;
            case 7:
                if (this.cursor >= 0) {
                    Object typeObj = InventoryItem.cacheSpecial.get(
                            "" + (this.cursor + this.tabOffset));
                    InventoryItem typeItem = null;
                    if (typeObj != null) {
                        typeItem = (InventoryItem) typeObj;
                    }
                    if (typeItem != null) {
                        PacketSender.getInstance().sendByteOne((byte) typeItem.itemId);
                        this.activeButtons = buildButtons(null);
                    }
                }
                break;
            default:
                break;
        }

        // The base handler runs for every id except the early returns above.
        super.onPointerUp(prId, prOff);
    }
}
