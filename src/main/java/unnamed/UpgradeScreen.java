/*
 * Shows the player's unspent equip points, one row per upgrade with its current value and extra,
 * and below them a scrollable list of the player's stat options, each with the total that equipped
 * items add to it. open lays out the scroller and, on small screens, collects the option text
 * once. handleNavKeys, onClick and handleTouchInput then move the shared selection, scroll
 * position and tap cooldown, which renderIfActive reads each frame. onPointerUp turns commands 0
 * to 3 into a confirmation, an amount prompt, or a packet that spends points on the selected row.
 * Index 4 of selected means the option list rather than an upgrade row.
 */
package unnamed;

/**
 * Equip points screen.
 */
public final class UpgradeScreen extends InfoPanel {

    /**
     * Panel width used to place the upgrade rows; the same formula appears in renderIfActive and
     * onClick, so drawn icons and tap boxes line up.
     */
    int width;

    /**
     * Upgrade row index 0 to 3, or 4 while the option list below the rows has focus;
     * describeUpgrade and the sent packet both use it as the upgrade id.
     */
    private int selected;

    /**
     * Largest key-driven scroll offset, computed in open and floored at 0 there; handleNavKeys
     * caps scrollPos at it.
     */
    private int maxScroll;

    /**
     * Key-driven scroll offset of the option list, changed one text line at a time and set back to
     * 0 whenever focus is on an upgrade row.
     */
    private int scrollPos;

    /**
     * Drawn only when scrollBar2 can scroll; handleTouchInput feeds it the scroller's position
     * each frame.
     */
    ScrollBar tooltip = new ScrollBar();

    /**
     * Handed to the direct confirmation shown when exactly one point is left.
     */
    HudLabel confirmButton;

    /**
     * Handed to the amount prompt in onPointerUp case 0.
     */
    HudLabel panel;

    /**
     * Frames left after a row tap during which the selected row stays highlighted on touch
     * screens; onClick sets 10 and handleTouchInput counts down.
     */
    private int cooldown;

    /**
     * Vertical spacing in pixels between upgrade rows, shared by layout, drawing and hit testing.
     */
    int rowHeight = 20;

    /**
     * Extra offset applied to every row icon, in both drawing and hit testing.
     */
    int iconGap;

    /**
     * Horizontal shift of the row value column, also subtracted again for the row label.
     */
    private int columnOffset = 30;

    /**
     * Right soft key on keypad devices, shown only while points remain and focus is on a row; a
     * row tap also activates it.
     */
    HudLabel soundButton;
    /** The back command (left soft key on keypad devices), set up with the screen. */
    HudLabel backButton;

    /**
     * Handed to the confirmation shown after a typed amount passes the checks in case 3.
     */
    HudLabel hintButton;

    /**
     * Amount prompt made in case 0; cases 1 and 3 read the typed number back from its panel.
     */
    private PromptDialog dialog;

    /**
     * Touch scroller for the option list, replaced on every open; its maxPosition also sets the
     * scroll view bounds.
     */
    private Scroller scrollBar2 = new Scroller();

    /**
     * Option lines joined with newlines, shown as a paged alert on small screens instead of the
     * drawn list.
     */
    private String details = "";

    /**
     * Reset the panel state and the menu selection, then refresh the buttons.
     */
    public final void refreshButtons() {
        // handleNavKeys moves the selection only while InfoPanel.margin is 1, so setting 0 takes
        // focus out of the rows.
        InfoPanel.margin = 0;
        this.selected = 0;
        super.refreshButtons();
    }

    /**
     * Handle a command for the selected upgrade: confirm a single point, ask for an
     * amount, send the chosen amount or confirm it.
     *
     * @param x Command id; -1 resets the screen.
     * @param y Passed on to the base class.
     */
    public final void onPointerUp(int x, int y) {
        // Command 0 starts a purchase, 1 sends a typed amount, 2 sends one point and 3 confirms a
        // typed amount before sending.
        switch (x) {
            case -1:
                refreshButtons();
                break;
            case 0:
                // With a single point there is nothing to choose, so the confirmation describing
                // one point is shown straight away.
                if (PlayerCharacter.points == 1) {
                    GameMain.showNonModalDialog(
                            new StringBuffer()
                                    .append(Strings.confirmPrefix)
                                    .append(Strings.upgradeNames[this.selected])
                                    .append(Strings.confirmSuffix)
                                    .append(describeUpgrade(1)).toString(),
                            confirmButton
                    );
                } else if (PlayerCharacter.points > 0) {
                    // The prompt is kept in a field because the typed amount is read later, in a
                    // separate call for command 1 or 3.
                    this.dialog = new PromptDialog();
                    this.dialog.initLayout();
                    this.dialog.setupMessage(
                            new StringBuffer()
                                    .append(Strings.chooseTitlePrefix)
                                    .append(Strings.upgradeNames[this.selected])
                                    .append(" (").append(Strings.chooseCostPrefix).append(PlayerCharacter.points).append(") ")
                                    .toString(),
                            this.panel, true, Strings.dialogTitle
                    );
                    GameMain.currentDialog = this.dialog;
                } else if (GameScene.arrowSprite != null && GameScene.arrowSprite.slot != -1) {
                    GameMain.showAlert(Strings.noUpgradeMessage);
                }
                break;
            case 1:
                short cost = 0;
                // Any exception while reading or parsing the text, including a number above 32767,
                // leaves cost at 0.
                try {
                    cost = Short.parseShort(this.dialog.getPanel().getText());
                } catch (Exception ex) {
                    // not a number: treated as 0
                }
                // Zero, negative or unreadable amounts return here, so super.onPointerUp is not
                // called for them.
                if (cost < 1) {
                    return;
                }
                // Example: with 5 points, typing 7 shows the not-enough alert ending in 5, while
                // typing 3 sends (0, selected, 3) and closes every dialog.
                if (cost > PlayerCharacter.points) {
                    GameMain.showAlert(new StringBuffer().append(Strings.notEnoughPrefix).append(PlayerCharacter.points).toString());
                } else {
                    PacketSender.getInstance().sendByteByteShort((byte) 0, (byte) this.selected, cost);
                    GameMain.clearDialogs();
                }
                break;
            case 2:
                // Sends one point for the selected row using the same packet layout as case 1.
                PacketSender.getInstance().sendByteByteShort((byte) 0, (byte) this.selected, (short) 1);
                GameMain.clearDialogs();
                break;
            case 3:
                short cost1 = 0;
                // Same parsing and checks as case 1; here a valid amount only opens the
                // confirmation and sends nothing.
                try {
                    cost1 = Short.parseShort(this.dialog.getPanel().getText());
                } catch (Exception ex) {
                    // not a number: treated as 0
                }
                if (cost1 < 1) {
                    return;
                }
                if (cost1 > PlayerCharacter.points) {
                    GameMain.showAlert(new StringBuffer().append(Strings.notEnoughPrefix).append(PlayerCharacter.points).toString());
                } else {
                    // The text starts with the amount, then the upgrade name, then the effect
                    // lines describeUpgrade builds for that amount.
                    GameMain.showNonModalDialog(new StringBuffer(String.valueOf(cost1)).append(Strings.countSeparator).append(Strings.upgradeNames[this.selected]).append(Strings.confirmSuffix).append(describeUpgrade(cost1)).toString(), this.hintButton);
                }
                break;
            default:
                break;
        }
        // Runs after every command except the early returns for an amount below 1.
        super.onPointerUp(x, y);
    }

    /**
     * Arrange the menu scroll area and optional help text.
     */
    public final void open() {
        // The list starts below the header line and all upgrade rows; for example padY 10,
        // textMargin 14 and four rows of 20 give 10+4+14+80+2 = 110.
        int listTop = padY + 4 + GameMain.textMargin + this.rowHeight * Strings.upgradeNames.length + 2;
        // Height left for the list once the header and rows are taken from InfoPanel.maxY.
        int listHeight = InfoPanel.maxY - (GameMain.textMargin + 2 + this.rowHeight * Strings.upgradeNames.length);
        // Content height minus view height plus 5; for example 10 entries of 14 pixels in a 150
        // pixel view give 140-150+5 = -5, later raised to 0.
        this.maxScroll = GameScene.player.menuEntries.length * GameMain.textMargin - listHeight + 5;
        this.scrollBar2 = new Scroller();
        // The scroller receives maxScroll before the floor at 0 below is applied.
        this.scrollBar2.setup(padX, listTop, InfoPanel.maxX, listHeight, 0, 0, this.maxScroll);
        // When an item content area exists, the scroller is moved onto it and its maximum is
        // recomputed from panelWidth and the cell size.
        if (InfoPanel.itemWidth > 0) {
            this.scrollBar2.x = InfoPanel.contentX;
            this.scrollBar2.y = InfoPanel.contentY + InfoPanel.cellSize;
            this.scrollBar2.width = InfoPanel.itemWidth;
            this.scrollBar2.height = InfoPanel.maxY - InfoPanel.cellSize;
            this.scrollBar2.maxPosition = GameScene.player.menuEntries.length * GameMain.textMargin - panelWidth + InfoPanel.cellSize + 10;
        }
        if (this.maxScroll < 0) {
            this.maxScroll = 0;
        }
        // The scroll view takes its vertical limit from the scroller, whichever of the two layouts
        // set it.
        BaseScreen.scrollView.setBounds(0, this.scrollBar2.maxPosition, 0, 0);
        // Keypad devices get back on the left soft key and, only while points remain, the right
        // soft key; touch screens get neither here.
        if (!GameMain.isTouchScreen) {
            leftWidget = backButton;
            if (PlayerCharacter.points > 0) {
                rightWidget = soundButton;
            }
        }
        // A fresh open shows no leftover tap highlight.
        this.cooldown = 0;
        super.open();
        // Small screens show option details in a prompt, so the text is collected here once; it is
        // cleared first, so each call builds the lines afresh.
        this.details = "";
        // Nothing is collected when option data is missing; the paged alert then shows an empty
        // string.
        if (GameMain.isSmallScreen && !InventoryItem.isDataMissing()) {
            int entryCount = GameScene.player.menuEntries.length;
            for (int i = 0; i < entryCount; i++) {
                Item2 entry = GameScene.player.menuEntries[i];
                // types 23 to 26 are not listed
                if (entry.type >= 23 && entry.type <= 26) {
                    continue;
                }
                // A name containing '#' has the formatted value put in its place; any other name
                // is written as "name: value".
                if (InventoryItem.optionNames[entry.type].indexOf("#") > -1) {
                    this.details = new StringBuffer(String.valueOf(this.details))
                            .append(Clock.replace(
                                    InventoryItem.optionNames[entry.type],
                                    "#",
                                    InventoryItem.formatOption(InventoryItem.optionTypes[entry.type], entry.value)))
                            .append("\n").toString();
                } else {
                    this.details = new StringBuffer(String.valueOf(this.details))
                            .append(InventoryItem.optionNames[entry.type])
                            .append(": ")
                            .append(InventoryItem.formatOption(InventoryItem.optionTypes[entry.type], entry.value))
                            .append("\n").toString();
                }
            }
        }
    }

    /**
     * Move menu focus, adjust option details scrolling, and handle screen dismissal.
     */
    public final void handleNavKeys() {
        // Always false; it is passed to ActionBar.clampIndex as is.
        boolean sameCategory = false;
        // Keys are handled here only while rows have focus; otherwise only the base class sees
        // them.
        if (InfoPanel.margin == 1) {
            // Index 4 is the option list: keys scroll it instead of moving between rows.
            if (this.selected == 4) {
                // Small screens do not scroll the list in place; they open the collected details
                // as a paged alert and return focus to the last row.
                if (GameMain.isSmallScreen) {
                    this.selected = 3;
                    GameMain.queuePagedAlert(new String[] {this.details}, Strings.emptyText);
                } else if (GameMain.keyHeld[2]) {
                    // Scrolling up past the top hands focus back to row 3; for example scrollPos 0
                    // with textMargin 14 becomes -14, and the next call resets it to 0.
                    this.scrollPos -= GameMain.textMargin;
                    if (this.scrollPos < 0) {
                        this.selected = 3;
                    }
                    // Clearing the held key makes each press move by exactly one line.
                    GameMain.clearHeldKey(2);
                    BaseScreen.scrollView.scrollTo(0, this.scrollPos);
                } else if (GameMain.keyHeld[8]) {
                    // Scrolling down stops at maxScroll, so a list that fits its view never moves.
                    this.scrollPos += GameMain.textMargin;
                    if (this.scrollPos > this.maxScroll) {
                        this.scrollPos = this.maxScroll;
                    }
                    GameMain.clearHeldKey(8);
                    BaseScreen.scrollView.scrollTo(0, this.scrollPos);
                }
            } else {
                if (GameMain.keyHeld[2]) {
                    this.selected--;
                    GameMain.clearHeldKey(2);
                } else if (GameMain.keyHeld[8]) {
                    this.selected++;
                    GameMain.clearHeldKey(8);
                } else if (GameMain.keyHeld[4] || GameMain.keyHeld[6]) {
                    InfoPanel.margin = 0;
                    GameMain.clearHeldKey(4);
                    GameMain.clearHeldKey(6);
                }
                // When the list can scroll, one more is passed to ActionBar.clampIndex, one past
                // the last row, the index used for the option list.
                int clampCount = (Strings.upgradeNames.length - 1);
                if (this.maxScroll > 0) {
                    clampCount++;
                }
                this.selected = ActionBar.clampIndex(this.selected, clampCount, sameCategory);
                // Leaving or moving between rows always restarts the list at the top.
                this.scrollPos = 0;
            }
        }
        super.handleNavKeys();
    }

    /**
     * Draw points, selected upgrade levels, equipment effects, and scrollable upgrade
     * descriptions.
     *
     * @param g Canvas used for drawing.
     */
    public final void renderIfActive(Canvas g) {
        g.drawImage(ActionBar.keyImage, Layout.panelLeft, Layout.panelTop, 0);
        drawSelection(g);
        g.drawImage(ActionBar.pickLabelTile(title), Layout.panelLeft + Layout.panelWidth / 2, Layout.panelTop, 3);
        ActionBar.drawTextPlain(g, title, Layout.panelLeft + Layout.panelWidth / 2, Layout.panelTop - 8, 2);
        int posY = Layout.panelTop + 24;
        int xOffset = padX + 4;
        // The unspent points are drawn before any row.
        Fonts.headerFont.drawStringShadowed(g, new StringBuffer().append(Strings.pointsLabel).append(PlayerCharacter.points).toString(), xOffset + 8, posY - 7, 0);
        // Rows start one text line below the points label; onClick adds the same 26 plus
        // textMargin to Layout.panelTop.
        int panelY = posY + (GameMain.textMargin + 2);
        int optionCount = Strings.upgradeNames.length;
        for (int i = 0; i < optionCount; i++) {
            // Value column of every row, derived from width and columnOffset as in onClick.
            int rowX = padX + width - width / 4 + this.columnOffset;
            // For example rowHeight 20 and iconGap 0 put row i at panelY + 4 + 20*i.
            int yPos = panelY + this.rowHeight / 5 + this.rowHeight * i + this.iconGap;
            // The frame at source y 15 is drawn on every row; the frame at y 0 is drawn over the
            // selected row below.
            g.drawRegion(ActionBar.sparkImage, 0, 15, 15, 15, 0, rowX + 2 - this.iconGap / 2 + 53, yPos - this.iconGap / 2 - 3, 0);
            Fonts.labelFont.drawString(
                    g,
                    new StringBuffer(String.valueOf(Strings.upgradeNames[i])).append(":").toString(),
                    rowX - this.iconGap / 2 - this.columnOffset - width / 2 - (GameMain.isSmallScreen ? 4 : 0), yPos,
                    0
            );
            // PlayerCharacter.cooldowns[0][i] is drawn as the row value and cooldowns[1][i], only
            // when positive, as a "+" extra beside it.
            Fonts.labelFont.drawString(g, new StringBuffer(String.valueOf(PlayerCharacter.cooldowns[0][i])).toString(), rowX + 8, yPos, 2);
            if (PlayerCharacter.cooldowns[1][i] > 0) {
                Fonts.bonusFont.drawStringShadowed(g, new StringBuffer().append("+").append(PlayerCharacter.cooldowns[1][i]).toString(), rowX + 18 + this.iconGap, yPos - 1, 0);
            }
        }
        // The selected row is highlighted only while the rows have focus, and on touch screens
        // only during the cooldown after a tap.
        if (this.selected != 4 && (this.cooldown > 0 || !GameMain.isTouchScreen) && InfoPanel.margin == 1) {
            int rowX = padX + width - width / 4 + this.columnOffset;
            int yPos = panelY + this.rowHeight / 5 + this.rowHeight * this.selected + this.iconGap;
            g.drawRegion(ActionBar.sparkImage, 0, 0, 15, 15, 0, rowX + 2 - this.iconGap / 2 + 53, yPos - 3 - this.iconGap / 2, 0);
        }
        // Text starts right under the last row unless the item content area replaces these
        // coordinates.
        int textY = panelY + this.rowHeight * Strings.upgradeNames.length;
        int contentX = InfoPanel.contentX;
        int viewWidth = InfoPanel.itemWidth;
        int viewHeight = panelWidth - InfoPanel.cellSize - 7;
        if (InfoPanel.itemWidth > 0) {
            InfoPanel.drawHeaderBar(
                    g,
                    contentX + ImageUtil.getWidth(ActionBar.gemIcon.image) / 2,
                    InfoPanel.contentY + InfoPanel.cellSize / 4 + 2,
                    viewWidth,
                    Strings.emptyText,
                    viewHeight
            );
        }
        // In the content area the canvas is clipped and moved to its origin, then shifted up by
        // the scroll offset, so text is placed from local 4,4.
        if (InfoPanel.itemWidth > 0) {
            GameMain.resetCanvas(g);
            g.setClip(InfoPanel.contentX, InfoPanel.contentY + InfoPanel.cellSize + 4, InfoPanel.itemWidth, panelWidth - InfoPanel.cellSize - 7);
            g.translate(InfoPanel.contentX, InfoPanel.contentY + InfoPanel.cellSize);
            g.translate(0, -BaseScreen.scrollView.posY);
            xOffset = 4;
            textY = 4;
        } else {
            // Scroll arrows appear only while the list has focus: up when scrolled down, down when
            // more remains; frameCounter % 3 bobs them by up to 2 pixels.
            if (!GameMain.isSmallScreen && this.selected == 4) {
                if (BaseScreen.scrollView.posY > 0) {
                    g.drawRegion(InfoPanel.iconSprites[7], 0, 0, 13, 8, 0, padX + InfoPanel.maxX - 16, textY - 2 + GameMain.frameCounter % 3, 0);
                }
                if (BaseScreen.scrollView.posY < BaseScreen.scrollView.maxY) {
                    g.drawRegion(InfoPanel.iconSprites[7], 0, 8, 13, 8, 0, padX + InfoPanel.maxX - 16, padY + InfoPanel.maxY - 10 - GameMain.frameCounter % 3, 0);
                }
            }
            if (!GameMain.isSmallScreen) {
                // The clip keeps scrolled text inside the list area, and the translate applies the
                // scroll offset.
                g.setClip(padX, textY - 5, InfoPanel.maxX, padY + InfoPanel.maxY - textY + 3);
                g.translate(0, -BaseScreen.scrollView.posY);
            }
        }
        if (!GameMain.isSmallScreen && !InventoryItem.isDataMissing()) {
            optionCount = GameScene.player.menuEntries.length;
            String detailText = null;
            for (int i = 0; i < optionCount; i++) {
                Item2 entry = GameScene.player.menuEntries[i];
                // types 23 to 26 are not listed
                if (entry.type < 23 || entry.type > 26) {
                    // Each option is drawn in the font chosen from its colour entry in
                    // InventoryItem.optionColors.
                    Fonts fontToUse = Constants.getFont(InventoryItem.optionColors[entry.type]);
                    detailText = null;
                    if (InventoryItem.optionNames[entry.type].indexOf("#") > -1) {
                        detailText = Clock.replace(
                                InventoryItem.optionNames[entry.type],
                                "#",
                                InventoryItem.formatOption(InventoryItem.optionTypes[entry.type], entry.value)
                        );
                    } else {
                        detailText = new StringBuffer()
                                .append(InventoryItem.optionNames[entry.type])
                                .append(": ")
                                .append(InventoryItem.formatOption(InventoryItem.optionTypes[entry.type], entry.value))
                                .toString();
                    }
                    fontToUse.drawString(g, detailText, xOffset + 2, textY, 0);
                    // sum of this stat over all equipped items
                    int targetCount = 0;
                    if (GameScene.player.equippedItems != null) {
                        int itemCount = GameScene.player.equippedItems.size();
                        for (int j = 0; j < itemCount; j++) {
                            InventoryItem item = (InventoryItem) GameScene.player.equippedItems.get(j);
                            if (item.options != null) {
                                int statCount = item.options.length;
                                for (int k = 0; k < statCount; k++) {
                                    if (entry.type == item.options[k].type) {
                                        targetCount += item.options[k].value;
                                    }
                                }
                            }
                        }
                    }
                    // A zero total draws no bonus text.
                    if (targetCount != 0) {
                        String bonusText;
                        Fonts prefixFont = Fonts.normalFont;
                        // Positive totals get " +"; negative totals get only a space and are drawn
                        // with Fonts.negativeFont.
                        if (targetCount > 0) {
                            bonusText = new StringBuffer().append(" +").append(InventoryItem.formatOption(InventoryItem.optionTypes[entry.type], targetCount)).toString();
                        } else {
                            bonusText = new StringBuffer().append(" ").append(InventoryItem.formatOption(InventoryItem.optionTypes[entry.type], targetCount)).toString();
                            prefixFont = Fonts.negativeFont;
                        }
                        // The bonus starts where the option text ends, as measured with
                        // Fonts.metricsFont.
                        int textWidth = Fonts.metricsFont.stringWidth(detailText);
                        prefixFont.drawString(
                                g,
                                new StringBuffer(" ")
                                        .append(bonusText).toString(), xOffset + textWidth, textY,
                                0
                        );
                    }
                    // Only entries that were drawn advance the line, so skipped types leave no
                    // gap.
                    textY += GameMain.textMargin;
                }
            }
        } else {
            // With small screens or missing data the list area shows only the placeholder text.
            Fonts.emptyFont.drawString(g, Strings.emptyText, xOffset + InfoPanel.maxX / 2, textY - GameMain.textMargin / 2, 2);
        }
        ActionBar.prepareFrame(g);
        // The scroll indicator is drawn only when the scroller has room to move.
        if (this.scrollBar2.maxPosition > 0) {
            tooltip.draw(g);
        }
    }

    /**
     * Update scrolling, the right softkey and the tap cooldown.
     */
    public final void handleTouchInput() {
        // The indicator follows the touch scroller even on keypad devices.
        tooltip.setProgress(scrollBar2.position, scrollBar2.maxPosition);
        // Touch screens take the scroll offset from the scroller; keypad devices reset the scroll
        // view and scroll it through handleNavKeys instead.
        if (GameMain.isTouchScreen) {
            scrollBar2.reset();
            scrollBar2.update();
            BaseScreen.scrollView.posY = scrollBar2.position;
        } else {
            BaseScreen.scrollView.reset();
        }
        if (!GameMain.isTouchScreen) {
            // The right soft key is hidden while no points remain or the list has focus, and
            // restored when neither holds.
            if (PlayerCharacter.points <= 0 || this.selected == 4) {
                if (rightWidget != null) {
                    rightWidget = null;
                }
            } else if (rightWidget == null) {
                rightWidget = soundButton;
            }
        }
        // The countdown pauses while a dialog is open, so a dialog opened from the tap keeps the
        // row highlight until it closes.
        if (this.cooldown > 0 && GameMain.currentDialog == null) {
            this.cooldown--;
        }
    }

    /**
     * Format the product of both factors, taken as hundredths of a percent, as a
     * percentage string.
     *
     * @param step First factor.
     * @param rate Second factor.
     * @return Percentage string such as "+2.5%".
     */
    private static String formatPercent(int step, int rate) {
        String result = null;
        // The product is read as hundredths of a percent.
        step *= rate;
        // Examples: 100 gives "+1%", 20 gives "+0.2%", 54 gives "+0.54%" and 2 gives "+0.02%".
        if (step % 100 == 0) {
            result = new StringBuffer().append("+").append(step / 100).append("%").toString();
        } else if (step % 10 == 0) {
            result = new StringBuffer().append("+").append(step / 100).append(".").append((step % 100) / 10).append("%").toString();
        } else {
            result = new StringBuffer().append("+").append(step / 100).append(".").append((step % 100) / 10).append(step % 10).append("%").toString();
        }
        return result;
    }

    /**
     * Select an upgrade option when its row is tapped.
     */
    public final void onClick() {

        // Only a held touch is tested, and the touch is consumed once a row icon matches it.
        if (GameMain.touchHeld[0]) {
            // Exactly four row icons are tested, at the positions renderIfActive draws them.
            for (int i = 0; i < 4; i++) {
                int xOffset = padX + width - width / 4 + this.columnOffset;
                // Layout.panelTop + 26 + textMargin equals panelY in renderIfActive, so the hit
                // box sits on the drawn icon.
                int yOffset = this.rowHeight / 5 + Layout.panelTop + 26 + GameMain.textMargin + this.rowHeight * i + this.iconGap;
                // The box covers the same 15 by 15 pixel area as the icon, whose x offset is 2 +
                // 53 = 55.
                if (GameMain.isTouched(xOffset - this.iconGap / 2 + 55, yOffset - 3 - this.iconGap / 2, 15, 15, 0)) {
                    this.selected = i;
                    soundButton.activate();
                    GameMain.touchHeld[0] = false;
                    // Starts the 10-frame highlight that renderIfActive shows on touch screens.
                    this.cooldown = 10;
                    break;
                }

            }
        }
        super.onClick();
    }

    /**
     * Build human-readable details for the selected upgrade and tentative cost.
     *
     * @param cost Number of equip points the player wants to spend.
     * @return Lines describing the effect of the upgrade.
     */
    private String describeUpgrade(int cost) {
        int amount;

        int step;
        // Each line is added with a leading newline, so the text begins on a new line after the
        // confirmation wording.
        String description = "";
        // The lines and their multipliers depend on the selected row and
        // GameScene.player.upgradeTier; any other selection returns an empty string.
        switch (this.selected) {
            case 0:
                // For example cost 3 gives formatPercent(2, 3) = "+0.06%" and formatPercent(20, 3)
                // = "+0.6%".
                description = new StringBuffer(String.valueOf(description)).append("\n").append(Strings.statLabelA).append(formatPercent(2, cost)).toString();
                description = new StringBuffer(String.valueOf(description)).append("\n").append(Strings.statLabelB).append(formatPercent(20, cost)).toString();
                // Tiers 0 and 1 add two flat lines at 4 per point, cost 3 giving +12 each; other
                // tiers add none.
                if (GameScene.player.upgradeTier == 0) {
                    step = 4;
                    int amount2 = cost * step;
                    description = new StringBuffer(String.valueOf(description)).append("\n").append(Strings.bonusLabelA).append("+").append(amount2).toString();
                    step = 4;
                    amount = cost * step;
                    description = new StringBuffer(String.valueOf(description)).append("\n").append(Strings.bonusLabelB).append("+").append(amount).toString();
                } else if (GameScene.player.upgradeTier == 1) {
                    step = 4;
                    int amount3 = cost * step;
                    description = new StringBuffer(String.valueOf(description)).append("\n").append(Strings.bonusLabelA).append("+").append(amount3).toString();
                    step = 4;
                    amount = cost * step;
                    description = new StringBuffer(String.valueOf(description)).append("\n").append(Strings.bonusLabelC).append("+").append(amount).toString();
                }
                break;
            case 1:
                description = new StringBuffer(String.valueOf(description)).append("\n").append(Strings.statLabelC).append(formatPercent(2, cost)).toString();
                description = new StringBuffer(String.valueOf(description)).append("\n").append(Strings.statLabelD).append(formatPercent(10, cost)).toString();
                // Tiers 3 and 1 show 22 per point; every other tier shows 20.
                if (GameScene.player.upgradeTier == 3) {
                    description = new StringBuffer(String.valueOf(description)).append("\n").append(Strings.statLabelD).append("+").append(cost * 22).toString();
                } else if (GameScene.player.upgradeTier == 1) {
                    description = new StringBuffer(String.valueOf(description)).append("\n").append(Strings.statLabelD).append("+").append(cost * 22).toString();
                } else {
                    description = new StringBuffer(String.valueOf(description)).append("\n").append(Strings.statLabelD).append("+").append(cost * 20).toString();
                }
                break;
            case 2:
                description = new StringBuffer(String.valueOf(description)).append("\n").append(Strings.statLabelE).append(formatPercent(2, cost)).toString();
                // Tier 0 shows 320 per point and tier 2 shows 310 plus one extra per point; other
                // tiers show 300.
                if (GameScene.player.upgradeTier == 0) {
                    description = new StringBuffer(String.valueOf(description)).append("\n").append(Strings.bonusLabelE).append("+").append(cost * 320).toString();
                } else if (GameScene.player.upgradeTier == 2) {
                    description = new StringBuffer(String.valueOf(description)).append("\n").append(Strings.bonusLabelE).append("+").append(cost * 310).toString();
                    description = new StringBuffer(String.valueOf(description)).append("\n").append(Strings.extraBonusLabel).append("+").append(cost * 1).toString();
                } else {
                    description = new StringBuffer(String.valueOf(description)).append("\n").append(Strings.bonusLabelE).append("+").append(cost * 300).toString();
                    if (GameScene.player.upgradeTier == 2) {
                        description = new StringBuffer(String.valueOf(description)).append("\n").append(Strings.statLabelF).append(formatPercent(5, cost)).toString();
                    }
                }
                break;
            case 3:
                description = new StringBuffer(String.valueOf(description)).append("\n").append(Strings.statLabelG).append(formatPercent(2, cost)).toString();
                // Tiers 2 and 3 add five lines, flat at 11 and 4 per point and percent at 18 per
                // point; other tiers add one line at 10 per point.
                if (GameScene.player.upgradeTier == 2) {
                    description = new StringBuffer(String.valueOf(description)).append("\n").append(Strings.extraBonusLabel).append("+").append(cost * 11).toString();
                    description = new StringBuffer(String.valueOf(description)).append("\n").append(Strings.bonusLabelA).append("+").append(cost * 4).toString();
                    description = new StringBuffer(String.valueOf(description)).append("\n").append(Strings.bonusLabelF).append("+").append(cost * 4).toString();
                    description = new StringBuffer(String.valueOf(description)).append("\n").append(Strings.bonusLabelA).append(formatPercent(18, cost)).toString();
                    description = new StringBuffer(String.valueOf(description)).append("\n").append(Strings.bonusLabelF).append(formatPercent(18, cost)).toString();
                } else if (GameScene.player.upgradeTier == 3) {
                    description = new StringBuffer(String.valueOf(description)).append("\n").append(Strings.extraBonusLabel).append("+").append(cost * 11).toString();
                    description = new StringBuffer(String.valueOf(description)).append("\n").append(Strings.bonusLabelA).append("+").append(cost * 4).toString();
                    description = new StringBuffer(String.valueOf(description)).append("\n").append(Strings.bonusLabelD).append("+").append(cost * 4).toString();
                    description = new StringBuffer(String.valueOf(description)).append("\n").append(Strings.bonusLabelA).append(formatPercent(18, cost)).toString();
                    description = new StringBuffer(String.valueOf(description)).append("\n").append(Strings.bonusLabelD).append(formatPercent(18, cost)).toString();
                } else {
                    description = new StringBuffer(String.valueOf(description)).append("\n").append(Strings.extraBonusLabel).append("+").append(cost * 10).toString();
                }
                break;
            default:
                break;
        }

        return description;
    }


    /** Places the list at the content origin PlayerCharacter.buildMenu gave the page. */
    public final void layout() {
        // Row drawing, the hit boxes in onClick and the list position in open are all measured
        // from padX and padY.
        this.padX = contentX;
        this.padY = contentY;
    }
}
