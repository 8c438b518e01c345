/*
 * Shows the game's pop-up panels and turns keys and touches on them into commands. There are three
 * kinds: a scrolling list of labels, a message box with typed-out text and buttons, and a sliding
 * horizontal strip. An opener (openList, openCopiedItems, showList, openMessage or show) fills the
 * items and geometry and picks the static state. After that, drawPanel paints by that state,
 * update reads keys and drags each frame, and animate moves the fling, the eased scroll, the
 * slide, the frame easing and the delayed selection. State, scroll and ready are static, so every
 * instance shares one mode and one scroll position; each opener clears ready first and sets it
 * only once the layout is complete.
 */
package unnamed;

public final class ListPanel extends ActionBar {
    /**
     * List layout. -1 is a horizontal strip of 60-pixel columns; 0 to 4 are vertical lists.
     * layoutPanel places each vertical mode, and drawPanel aligns its labels: 2 centred, 0 and 3
     * left, 1 right, 4 left with a wider inset.
     */
    private int layoutMode;
    /**
     * Rows that fit before the list scrolls; panelHeight and maxScroll are derived from it, and
     * drawPanel draws about this many rows plus two.
     */
    private int visibleRows;
    private String title = "";
    /**
     * Message text wrapped to the box width; openMessage reads only the number of lines to size
     * the box.
     */
    private String[] wrappedLines;
    /**
     * Typed-out message text. drawPanel shows its whole lines up to visibleLines plus the line
     * being typed, and animate calls advance on it each frame.
     */
    public TextBlock textBlock;
    /**
     * When set, drawPanel points the tutorial hand at a list row; every opener clears it.
     */
    public static boolean hintActive;
    /**
     * Card-selector mode: adds a row under the title where the left and right keys or arrow taps
     * step through cards. update checks it before it checks state.
     */
    private static boolean cardMode;
    /**
     * While false, drawPanel stops after the frame and title, and update returns at once.
     */
    private static boolean enabled = true;
    /**
     * False while an opener rebuilds the layout; drawPanel and most of animate return early until
     * it is set again.
     */
    private static boolean ready = true;
    /**
     * Display mode shared by all instances: 0 scrolling list, 1 message box, 2 sliding strip.
     */
    public static byte state;
    /**
     * Entities the card selector steps through; cardIndex indexes it, and showList returns early
     * in card mode when it is null or empty.
     */
    private ObjectList cards;
    /**
     * Card named in the selector caption; update replaces it only when cardIndex really changes.
     */
    public static Entity selectedCard = null;
    /**
     * Slot stored by openCopiedItems and sent with cardId and the chosen row by command 2.
     */
    private int slotX;
    /**
     * Entity id drawn in the message box and sent by command 2.
     */
    private int cardId;
    /**
     * Last card id given to openMessage or openCopiedItems; show passes it back to openMessage.
     */
    public static int selectedId;
    /**
     * Type passed with cardId to Entity.find to get the entity drawn in the message box.
     */
    private byte cardType;
    /**
     * Slide direction of the state-2 strip: positive widens slideWidth, negative narrows it and
     * closes at zero width, 0 is idle. animate keeps counting it away from 0, but only the sign is
     * read.
     */
    private byte closeDir = (byte)0;
    /**
     * Current width of the state-2 strip between its two arrow halves; animate changes it by
     * panelHeight per frame.
     */
    private int slideWidth;
    /**
     * When set, drawPanel skips paintBar and a touch outside the panel does not close it; openList
     * is the only opener that sets it, and close clears it.
     */
    private boolean hideExtras;
    /**
     * While false, update ignores input; close, most commands and a fired delayed selection clear
     * it.
     */
    public boolean active;
    /** Set while a typed-out text waits to be read; a tap on a label then closes it first (advance). */
    public boolean pending;
    /** The menu labels the command cases 6, 8, 9 and 14 open. */
    public static HudLabel firstMenu, secondMenu, thirdMenu, fourthMenu;
    /**
     * Labels shown. For layout -1, and for messages opened without the b flag, a close label is
     * appended to this list, which may be the caller's own list.
     */
    private ObjectList items;
    /**
     * Highlighted item, -1 for none. Touch screens start at -1, so nothing is lit until a tap
     * selects a row.
     */
    private int selectedIndex;
    /**
     * Position in cards.
     */
    private int cardIndex;
    /**
     * Top-left of the item area; the title bar is drawn above panelY.
     */
    private int panelX;
    private int panelY;
    /**
     * Row height of a vertical list, column width of the strip.
     */
    private int cellWidth;
    private int panelHeight;
    /**
     * Top edge used to paint the frame and title; animate eases it toward panelY.
     */
    private int baseY;
    /**
     * Height of the title bar above the items: 0 for the strip, one row plus one cell in card
     * mode.
     */
    private int titleHeight;
    /**
     * Scroll in pixels that the spring in animate pulls scrollOffset toward; always clamped to
     * 0..maxScroll.
     */
    private static int scrollTarget;
    /**
     * Scroll in pixels that is drawn. Unlike scrollTarget it can overshoot during a drag; the drag
     * step is then halved and the spring pulls it back.
     */
    private static int scrollOffset;
    /**
     * Largest scroll in pixels: hidden rows times cellWidth, or strip width minus screen width,
     * never below 0.
     */
    private static int maxScroll;
    /**
     * Set to 50 by the strip opener and halved on each animate call: 50, 25, 12, 6, 3, 1, 0.
     */
    private static int scrollMomentum;
    /**
     * 2 centres the message text on its block; any other value left-aligns it.
     */
    private int textAlign;
    /**
     * x of the first button column in the message box; columnGap is the space between the two
     * columns, 0 for a single button.
     */
    private int columnStartX;
    private int columnGap;
    private int panelWidth;
    /**
     * Frames the current press has lasted; after more than 5 frames a still finger counts as a
     * long press.
     */
    private int dragFrames;
    /**
     * Pointer coordinate where the press began. It is set to -1000 once a long press or tap has
     * selected, so the same press cannot match it and select again.
     */
    private int dragStartValue;
    /**
     * Pointer coordinates of the last three frames, newest first; on release their steps give the
     * fling speed.
     */
    private int[] dragHistory = new int[3];
    /**
     * Whether a press that began inside the panel is being tracked.
     */
    private boolean dragging;
    /**
     * Whether a fling was running when the press began; such a press only stops the fling and
     * never selects.
     */
    private boolean wasFlinging;
    /**
     * Frames left before the highlighted item fires. A tap or long-press release sets it to 1, so
     * animate fires the item on its next call; 0 means idle.
     */
    private int closeTimer;
    /**
     * Fling speed in hundredths of a pixel per frame; animate adds flingVelocity/100 to
     * scrollTarget and decays it.
     */
    private int flingVelocity;
    /**
     * Spring state for animate; springVelocity carries the leftover sixteenths of a pixel from
     * frame to frame.
     */
    private int springForce;
    private int springVelocity;

    /**
     * Opens a centred vertical list in layout 2 and state 0. hideExtras stays set, so there is no
     * bar and no closing on an outside tap. Card mode is switched off. Sizes follow the same rules
     * as showList, and an empty list returns with ready still false, so nothing is drawn.
     */
    public final void openList(ObjectList objectList, int n, String string, boolean cmd, ObjectList obs) {
        this.hideExtras = true;
        GameMain.isActionB = false;
        // Cleared first so drawPanel skips the half-built layout; it is set again only at the end.
        ready = false;
        this.closeTimer = 0;
        this.textBlock = null;
        middleWidget = null;
        state = (byte)0;
        cardMode = false;
        cards = null;
        cardIndex = 0;
        if (cardMode) {
            if (cards == null || this.cards.size() == 0) {
                return;
            }
        }
        this.title = string;
        ListPanel.hintActive = false;
        this.selectedIndex = 0;
        this.layoutMode = 2;
        // Returns before ready is set, leaving the panel undrawn.
        if (objectList.size() == 0) {
            return;
        }
        this.items = objectList;
        active = true;
        if (cardMode) {
            selectedCard = (Entity)cards.get(0);
        }
        // Rows are rowHeight tall, or a fixed 32 pixels on touch screens.
        this.cellWidth = GameMain.rowHeight;
        if (GameMain.isTouchScreen) {
            this.cellWidth = 32;
        }
        // Three quarters of the screen height in rows, minus one for the title. E.g. height 320
        // with 32-pixel rows: 240/32 = 7, minus 1 = 6, plus 1 on touch screens = 7.
        this.visibleRows = GameMain.screenHeight / 4 * 3 / this.cellWidth - 1;
        if (GameMain.isTouchScreen) {
            ++this.visibleRows;
        }
        // Width is the largest of a third of the screen, the title width plus 30, and the widest
        // label plus 30 (at least 120), then capped at the screen width.
        this.panelWidth = GameMain.screenWidth / 3;
        if (this.panelWidth < Fonts.labelFont.stringWidth(string) + 30) {
            this.panelWidth = Fonts.labelFont.stringWidth(string) + 30;
        }
        this.titleHeight = GameMain.rowHeight;
        int n2 = 120;
        int n3 = 0;
        while (n3 < objectList.size()) {
            HudLabel fb;
            int stringWidth;
            if ((fb = (HudLabel)objectList.get(n3)) != null && (stringWidth = Fonts.labelFont.stringWidth(fb.getText()) + 30) > n2) {
                n2 = stringWidth;
            }
            ++n3;
        }
        if (this.panelWidth < n2) {
            this.panelWidth = n2;
        }
        if (this.panelWidth > GameMain.screenWidth) {
            this.panelWidth = GameMain.screenWidth;
        }
        scrollTarget = 0;
        scrollOffset = 0;
        HudLabel o;
        // Close label of type 1; command 1 in onPointerUp closes the panel. On touch screens it is
        // placed at the title bar's right end with the closeMenuButton graphic.
        if (GameMain.isTouchScreen) {
            o = new HudLabel(Strings.closeText, 1, this);
        } else {
            o = new HudLabel(Strings.keypadCloseText, 1, this);
        }
        // With more items than rows, the panel shows visibleRows rows and scrolls over the rest.
        // E.g. 10 items and 7 rows of 32: height 7*32+8 = 232, maxScroll 3*32 = 96.
        if (objectList.size() > this.visibleRows) {
            this.panelHeight = this.visibleRows * this.cellWidth + 8;
            maxScroll = (objectList.size() - this.visibleRows) * this.cellWidth;
        } else {
            this.panelHeight = objectList.size() * this.cellWidth + 8;
            maxScroll = 0;
        }
        this.layoutPanel();
        // baseY starts equal to panelY, so the frame has nothing to ease.
        this.baseY = this.panelY;
        if (GameMain.isTouchScreen) {
            o.setLabel(this.panelX + this.panelWidth - 12, this.panelY - this.titleHeight + GameMain.rowHeight / 4 + 10, GameHud.closeMenuButton, "");
        }
        middleWidget = o;
        // Nothing is highlighted on touch screens until a tap selects a row.
        if (GameMain.isTouchScreen) {
            this.selectedIndex = -1;
        }
        ready = true;
        this.resetState();
    }

    /**
     * Opens a centred list of type-2 copies of the given labels and remembers slotX and cardId, so
     * command 2 can send them with the chosen row. Width is the largest of 120, the title plus 30
     * and each label plus 20, capped at the screen width; the third-of-screen value set below is
     * overwritten. Null entries are skipped.
     */
    public final void openCopiedItems(ObjectList objectList, int n, int slotX, int cardId, String string) {
        ready = false;
        this.hideExtras = false;
        this.closeTimer = 0;
        middleWidget = null;
        this.textBlock = null;
        cardMode = false;
        cards = null;
        this.title = string;
        ListPanel.hintActive = false;
        state = (byte)0;
        this.selectedIndex = 0;
        this.slotX = slotX;
        this.cardId = cardId;
        selectedId = cardId;
        this.layoutMode = 2;
        active = true;
        this.items = new ObjectList((byte)0);
        this.cellWidth = GameMain.rowHeight;
        if (GameMain.isTouchScreen) {
            this.cellWidth = 32;
        }
        this.visibleRows = GameMain.screenHeight / 4 * 3 / this.cellWidth - 1;
        if (GameMain.isTouchScreen) {
            ++this.visibleRows;
        }
        this.panelWidth = GameMain.screenWidth / 3;
        // The title bar is one cell tall here, rather than rowHeight as in the other lists.
        this.titleHeight = this.cellWidth;
        int n2 = 120;
        if (n2 < Fonts.labelFont.stringWidth(string) + 30) {
            n2 = Fonts.labelFont.stringWidth(string) + 30;
        }
        boolean changedX = false;
        for (int i = 0; i < objectList.size(); ++i) {
            HudLabel fb;
            if ((fb = (HudLabel)objectList.get(i)) != null) {
                HudLabel fb2 = new HudLabel(fb.getText(), 2, this);
                fb2.slot = fb.slot;
                // A copy with a slot has its text laid out and sets changedX, which makes the
                // panel place itself again after layoutPanel.
                if (fb2.slot != -1) {
                    fb2.layoutText();
                    changedX = true;
                }
                final int stringWidth = Fonts.labelFont.stringWidth(fb.getText()) + 20;
                if (stringWidth > n2) {
                    n2 = stringWidth;
                }
                this.items.add(fb2);
            }
        }
        HudLabel o;
        if (GameMain.isTouchScreen) {
            o = new HudLabel(Strings.closeText, 1, this);
        } else {
            o = new HudLabel(Strings.keypadCloseText, 1, this);
        }
        this.panelWidth = n2;
        if (this.panelWidth > GameMain.screenWidth) {
            this.panelWidth = GameMain.screenWidth;
        }
        if (this.items.size() > this.visibleRows) {
            this.panelHeight = this.visibleRows * this.cellWidth + 8;
            maxScroll = (this.items.size() - this.visibleRows) * this.cellWidth;
        } else {
            this.panelHeight = this.items.size() * this.cellWidth + 8;
            maxScroll = 0;
        }
        scrollTarget = 0;
        scrollOffset = 0;
        this.layoutPanel();
        // Uses the same centred formula as layout 2 in layoutPanel.
        if (changedX) {
            this.panelX = GameMain.centerX - this.panelWidth / 2;
            this.panelY = GameMain.screenHeight / 2 - this.panelHeight / 2 - 2 + this.cellWidth / 2 + 6;
        }
        this.baseY = this.panelY;
        if (GameMain.isTouchScreen) {
            o.setLabel(this.panelX + this.panelWidth - 12, this.panelY - this.titleHeight + GameMain.rowHeight / 4 + 10, GameHud.closeMenuButton, "");
        }
        middleWidget = o;
        if (GameMain.isTouchScreen) {
            this.selectedIndex = -1;
        }
        ready = true;
        this.resetState();
    }

    /**
     * Paints the panel for the current state. The message box paints its own frame, while the list
     * and strip are clipped and translated by scrollOffset, and the canvas is reset after the
     * clipped parts.
     */
    public final void drawPanel(final Canvas canvas) {
        GameMain.resetCanvas(canvas);
        // Nothing is painted while an opener is rebuilding the layout.
        if (!ListPanel.ready) {
            return;
        }
        // Message box: frame, entity icon and name, typed text, then buttons. When Entity.find
        // returns null only the frame is drawn.
        if (state == 1) {
            final ListPanel listPanel = this;
            final int n = listPanel.panelX + 6;
            final int n2 = listPanel.panelY + 8;
            ActionBar.paintPanel(canvas, listPanel.panelX, listPanel.baseY, listPanel.panelWidth, listPanel.panelHeight, 12);
            final Entity card;
            if ((card = Entity.find(listPanel.cardId, listPanel.cardType)) != null) {
                card.drawAt(canvas,listPanel.panelX + listPanel.panelWidth - 10, listPanel.panelY);
                ActionBar.drawTextPlain(canvas, card.name, n + 10, n2,0);
                if (listPanel.textBlock != null) {
                    final TextBlock textBlock = listPanel.textBlock;
                    final int textAlign = listPanel.textAlign;
                    final int top = textBlock.top;
                    if (textAlign == 2) {
                        // Whole lines up to visibleLines, then the line being typed cut at
                        // visibleChars, textMargin apart. This branch centres each line on the
                        // block's middle; the other draws from its left edge.
                        for (int i = 0; i < textBlock.visibleLines; ++i) {
                            textBlock.font.drawStringShadowed(canvas, textBlock.lines[i], textBlock.x + textBlock.width / 2, top + i * GameMain.textMargin, 2);
                        }
                        if (textBlock.visibleLines < textBlock.lines.length) {
                            textBlock.font.drawStringShadowed(canvas, textBlock.lines[textBlock.visibleLines].substring(0, textBlock.visibleChars), textBlock.x + textBlock.width / 2, top + textBlock.visibleLines * GameMain.textMargin, 2);
                        }
                    }
                    else {
                        for (int j = 0; j < textBlock.visibleLines; ++j) {
                            textBlock.font.drawStringShadowed(canvas, textBlock.lines[j], textBlock.x, top + j * GameMain.textMargin, 0);
                        }
                        if (textBlock.visibleLines < textBlock.lines.length) {
                            textBlock.font.drawStringShadowed(canvas, textBlock.lines[textBlock.visibleLines].substring(0, textBlock.visibleChars), textBlock.x, top + textBlock.visibleLines * GameMain.textMargin, 0);
                        }
                    }
                }
                GameMain.resetCanvas(canvas);
                final int size = listPanel.items.size();
                // Buttons are drawn at their own positions. The first gets true, matching animate,
                // where action B activates item 0.
                for (int k = 0; k < size; ++k) {
                    final HudLabel b2;
                    if ((b2 = (HudLabel)listPanel.items.get(k)) != null) {
                        b2.draw(canvas, b2.getX(), b2.getY(), k == 0);
                    }
                }
                return;
            }
            return;
        }
        else if (state == 0) {
            // The frame covers the title bar and items with a 6-pixel margin; the title is centred
            // in a 20-pixel coloured strip.
            ActionBar.paintTiledBar(canvas, this.panelX - 6, this.baseY - this.titleHeight - 6, this.panelWidth + 12, this.panelHeight + this.titleHeight + 12, 12);
            canvas.setColor(-870834);
            canvas.fillRect(this.panelX + 8, this.baseY - this.titleHeight + GameMain.rowHeight / 4, this.panelWidth - 16, 20);
            Fonts.textFont.drawString(canvas, this.title, this.panelX + this.panelWidth / 2, this.baseY - this.titleHeight + GameMain.rowHeight / 4 + 5, 2);
            // While disabled only the frame and title show.
            if (!ListPanel.enabled) {
                return;
            }
            // Horizontal strip: clipped to the panel and shifted left by scrollOffset, each item
            // filling one cellWidth column; the highlighted column gets a rounded box.
            if (this.layoutMode == -1) {
                canvas.setClip(this.panelX + 2, this.baseY + 2, this.panelWidth - 4, this.panelHeight - 4);
                canvas.translate(-scrollOffset, 0);
                for (int l = 0; l < this.items.size(); ++l) {
                    if (l == this.selectedIndex) {
                        canvas.setColor(Constants.colors[3]);
                        canvas.fillRoundRect(this.panelX + l * this.cellWidth + 3, this.baseY + 3, this.cellWidth - 8, this.panelHeight - 6, 6, 6);
                    }
                    String[] lines;
                    // Labels without wrapped lines are drawn as one line of their text.
                    if ((lines = ((HudLabel)this.items.get(l)).lines) == null) {
                        lines = new String[] { ((HudLabel)this.items.get(l)).getText() };
                    }
                    // Lines are 14 pixels apart and centred vertically. E.g. two lines in a
                    // 60-pixel panel start at baseY + (60-28)/2 + 1 = baseY + 17.
                    final int n3 = this.baseY + (this.panelHeight - lines.length * 14) / 2 + 1;
                    for (int n4 = 0; n4 < lines.length; ++n4) {
                        Fonts.textFont.drawString(canvas, lines[n4], this.panelX + l * this.cellWidth + this.cellWidth / 2 - 1, n3 + n4 * 14, 2);
                    }
                }
                return;
            }
            // Vertical list: clipped inside the panel and shifted up by scrollOffset, so rows are
            // drawn at their unscrolled y.
            canvas.setClip(this.panelX + 3, this.panelY + 3, this.panelWidth - 6, this.panelHeight - 6);
            canvas.translate(0, -scrollOffset);
            if (this.selectedIndex > -1) {
                ActionBar.paintFilledBox(canvas, this.panelX + 8, this.panelY + 3 + this.selectedIndex * this.cellWidth, this.panelWidth - 16, this.cellWidth + 1);
            }
            canvas.setColor(Constants.colors[4]);
            // One separator per row boundary, items.size()+1 lines including top and bottom.
            if (this.layoutMode == 2 || this.layoutMode == 4) {
                for (int n5 = 0; n5 < this.items.size() + 1; ++n5) {
                    canvas.setColor(Constants.colors[4]);
                    canvas.fillRect(this.panelX + 8, this.panelY + 3 + n5 * this.cellWidth, this.panelWidth - 16, 1);
                }
            }
            // Draws only rows near the view: visibleRows+2 rows starting one row above the first
            // visible one, shifted back when they would pass the end. E.g. cellWidth 32,
            // scrollOffset 100, visibleRows 6: 20 items give rows 2 to 9, 9 items give rows 1 to
            // 8.
            int i = scrollOffset / this.cellWidth - 1;
            if (i < 0) {
                i = 0;
            }
            int lineCount = i + this.visibleRows + 2;
            if (lineCount > this.items.size()) {
                i = (lineCount = this.items.size()) - this.visibleRows - 2;
                if (i < 0) {
                    i = 0;
                }
            }
            for (int n6 = i; n6 < lineCount; ++n6) {
                final HudLabel hudLabelAlt = (HudLabel)this.items.get(n6);
                // Modes 0 and 3 share one anchor; mode 4 is left-aligned 4 pixels further in.
                if (this.layoutMode == 2) {
                    hudLabelAlt.drawWithIcon(canvas, this.panelX + this.panelWidth / 2, this.panelY + 6 + this.cellWidth / 4 + n6 * this.cellWidth, 2, this.panelWidth);
                }
                else if (this.layoutMode == 0 || this.layoutMode == 3) {
                    hudLabelAlt.drawWithIcon(canvas, this.panelX + 6, this.panelY + 6 + this.cellWidth / 4 + n6 * this.cellWidth, 0, this.panelWidth);
                }
                else if (this.layoutMode == 1) {
                    hudLabelAlt.drawWithIcon(canvas, this.panelX + this.panelWidth - 6, this.panelY + 6 + this.cellWidth / 4 + n6 * this.cellWidth, 1, this.panelWidth);
                }
                else if (this.layoutMode == 4) {
                    hudLabelAlt.drawWithIcon(canvas, this.panelX + 10, this.panelY + 6 + this.cellWidth / 4 + n6 * this.cellWidth, 0, this.panelWidth);
                }
            }
            GameMain.resetCanvas(canvas);
            // Drawn after the clip and scroll are reset, at the row's unscrolled position.
            if (GameScene.arrowSprite.stage >= 0 && ListPanel.hintActive) {
                final TutorialScreen tutorial = GameScene.arrowSprite;
                // row of the list that the current tutorial step points at, -1 for none
                int hintRow;
                // Maps tutorial stage and step to the row to point at; unlisted pairs point at
                // none.
                switch (tutorial.stage) {
                    case 1:
                        if (tutorial.step == 9) {
                            hintRow = 0;
                            break;
                        }
                        hintRow = -1;
                        break;
                    case 2:
                        if (tutorial.step == 4) {
                            hintRow = 0;
                            break;
                        }
                        if (tutorial.step == 9) {
                            hintRow = 1;
                            break;
                        }
                        if (tutorial.step == 10) {
                            hintRow = 4;
                            break;
                        }
                        hintRow = -1;
                        break;
                    case 3:
                        if (tutorial.step == 4) {
                            hintRow = 0;
                            break;
                        }
                        hintRow = -1;
                        break;
                    case 6:
                        if (tutorial.step == 2) {
                            hintRow = 0;
                            break;
                        }
                        hintRow = -1;
                        break;
                    default:
                        hintRow = -1;
                        break;
                }
                if (hintRow >= 0) {
                    // A 70-pixel hint box to the left of the panel, and a hand sprite that bobs 0
                    // to 3 pixels with the frame counter.
                    TutorialScreen.drawTextPanel(canvas, this.panelX - 6 - 70, this.panelY + 16 + hintRow * this.cellWidth - GameMain.textMargin, 70, GameMain.textMargin, -1, Strings.tutorialHintText);
                    canvas.drawRegion(ActionBar.getSelectedHandImage(), 0, 0, 12, 16, 4, this.panelX + 4 + GameMain.frameCounter / 2 % 4, this.panelY + 14 + hintRow * this.cellWidth, 10);
                }
            }
            // Only openList suppresses the inherited bar.
            if (!this.hideExtras) {
                this.paintBar(canvas);
            }
            // Card selector row under the title. Blinking arrows show when there is more than one
            // card, then the caption with the selected card's name and its group icon.
            if (cardMode) {
                if (GameMain.isLowDevice) {
                    InfoPanel.fillRect(canvas, this.panelX, this.panelY - this.titleHeight + GameMain.rowHeight + 2, this.panelWidth, this.cellWidth - 4, 1);
                }
                // The arrows shift by frameCounter % 3, moving 0 to 2 pixels outward.
                if (cards.size() > 1) {
                    canvas.drawRegion(InfoPanel.iconSprites[7], 0, 16, 13, 8, 6, this.panelX + 8 - GameMain.frameCounter % 3, this.baseY - this.titleHeight + GameMain.rowHeight + this.cellWidth / 2, 3);
                    canvas.drawRegion(InfoPanel.iconSprites[7], 0, 24, 13, 8, 6, this.panelX + this.panelWidth - 8 + GameMain.frameCounter % 3, this.baseY - this.titleHeight + GameMain.rowHeight + this.cellWidth / 2, 3);
                }
                GameMain.resetCanvas(canvas);
                Fonts.textFont.drawStringShadowed(canvas, Strings.cardCaption + " " + Strings.cardCaptionSuffix + " : " + selectedCard.name, this.panelX + this.panelWidth / 2, this.baseY - this.titleHeight + GameMain.rowHeight + this.cellWidth / 4 + 3, 2);
                final int n7 = Fonts.textFont.stringWidth(selectedCard.name) / 2 + 1;
                selectedCard.drawGroupIcon(canvas, this.panelX + this.panelWidth / 2 - n7 - 2, this.baseY - this.titleHeight + GameMain.rowHeight + this.cellWidth / 4 + 8, -1);
            }
        }
        else if (state == 2) {
            // Strip: two halves of one arrow icon frame it. It is clipped to slideWidth minus 10
            // around the panel's centre and scrolled left by scrollOffset.
            canvas.drawRegion(GameHud.pointIcons[4], 0, 0, 20, 16, 0, this.panelX + this.panelWidth / 2 - this.slideWidth / 2 - 20, this.panelY + this.panelHeight - 16, 0);
            canvas.drawRegion(GameHud.pointIcons[4], 20, 0, 20, 16, 0, this.panelX + this.panelWidth / 2 + this.slideWidth / 2, this.panelY + this.panelHeight - 16, 0);
            canvas.setClip(this.panelX + this.panelWidth / 2 - this.slideWidth / 2 + 5, this.panelY - 20, this.slideWidth - 10, this.panelHeight + 20);
            canvas.translate(-scrollOffset, 0);
            for (int size2 = this.items.size(), n10 = 0; n10 < size2; ++n10) {
                final HudLabel b3;
                if ((b3 = (HudLabel)this.items.get(n10)) != null) {
                    b3.draw(canvas, b3.getX(), b3.getY(), false);
                }
            }
            GameMain.resetCanvas(canvas);
            canvas.translate(-scrollOffset, 0);
        }
    }

    /**
     * Main opener. b switches card mode on with the given cards. Layout -1 builds a strip at the
     * screen bottom; other layouts build a vertical list placed by layoutPanel. In card mode, a
     * null or empty cards list returns with ready still false, and so does a null or empty item
     * list.
     */
    public final void showList(ObjectList objectList, int layoutMode, String title, boolean b, ObjectList cards) {
        ready = false;
        this.hideExtras = false;
        GameMain.isActionB = false;
        this.closeTimer = 0;
        this.textBlock = null;
        middleWidget = null;
        state = (byte)0;
        cardMode = b;
        this.cards = cards;
        cardIndex = 0;
        if (cardMode) {
            if (this.cards == null || this.cards.size() == 0) {
                return;
            }
        }
        this.title = title;
        ListPanel.hintActive = false;
        this.selectedIndex = 0;
        this.layoutMode = layoutMode;
        if (objectList == null || objectList.size() == 0) {
            return;
        }
        this.items = objectList;
        active = true;
        // Strip: the close label joins the caller's list. Columns are 60 wide, and text wider than
        // 52 pixels is wrapped into the label's lines for drawPanel.
        if (layoutMode == -1) {
            this.items.add(new HudLabel(Strings.closeText, 1, this));
            this.titleHeight = 0;
            this.cellWidth = 60;
            this.panelHeight = 60;
            for (int i = 0; i < objectList.size(); ++i) {
                HudLabel fb;
                int stringWidth;
                if ((fb = (HudLabel)objectList.get(i)) != null && (stringWidth = Fonts.measureFont.stringWidth(fb.getText())) > this.cellWidth - 8) {
                    final String[] wrapped = Fonts.wrapFontSmall.wrap(fb.getText(), this.cellWidth - 8);
                    fb.lines = wrapped;
                }
            }
            // E.g. 8 labels on a 240-pixel screen: 8*60-1 = 479, capped to 238, and maxScroll =
            // 480-240 = 240.
            this.panelWidth = this.items.size() * this.cellWidth - 1;
            if (this.panelWidth > GameMain.screenWidth - 2) {
                this.panelWidth = GameMain.screenWidth - 2;
            }
            this.panelX = GameMain.centerX - this.panelWidth / 2;
            if (this.panelX < 1) {
                this.panelX = 1;
            }
            // Sits above a band of rowHeight+1 pixels at the screen bottom, 3 pixels higher on
            // touch screens, then moved 27 lower.
            this.panelY = GameMain.screenHeight - this.panelHeight - (GameMain.rowHeight + 1);
            if (GameMain.isTouchScreen) {
                this.panelY -= 3;
            }
            this.panelY += 27;
            this.baseY = this.panelY;
            maxScroll = this.items.size() * this.cellWidth - GameMain.screenWidth;
            if (maxScroll < 0) {
                maxScroll = 0;
            }
            scrollTarget = 0;
            scrollOffset = 0;
            scrollMomentum = 50;
        }
        else {
            if (ListPanel.cardMode) {
                selectedCard = (Entity)cards.get(0);
            }
            this.cellWidth = GameMain.rowHeight;
            if (GameMain.isTouchScreen) {
                this.cellWidth = 32;
            }
            // Card mode gives one more row to the selector, and its title bar is one cell taller.
            this.visibleRows = GameMain.screenHeight / 4 * 3 / this.cellWidth - (cardMode ? 2 : 1);
            if (GameMain.isTouchScreen) {
                ++this.visibleRows;
            }
            this.panelWidth = GameMain.screenWidth / 3;
            if (this.panelWidth < Fonts.labelFont.stringWidth(title) + 30) {
                this.panelWidth = Fonts.labelFont.stringWidth(title) + 30;
            }
            this.titleHeight = GameMain.rowHeight;
            if (cardMode) {
                this.titleHeight += this.cellWidth;
            }
            int n = 120;
            // Label padding is 30, or 50 in card mode, before comparing with the 120 minimum.
            int n2 = 30;
            if (cardMode) {
                n2 = 50;
            }
            for (int j = 0; j < objectList.size(); ++j) {
                HudLabel fb2;
                int stringWidth2;
                if ((fb2 = (HudLabel)objectList.get(j)) != null && (stringWidth2 = Fonts.labelFont.stringWidth(fb2.getText()) + n2) > n) {
                    n = stringWidth2;
                }
            }
            if (this.panelWidth < n) {
                this.panelWidth = n;
            }
            if (this.panelWidth > GameMain.screenWidth) {
                this.panelWidth = GameMain.screenWidth;
            }
            scrollTarget = 0;
            scrollOffset = 0;
            HudLabel o;
            if (GameMain.isTouchScreen) {
                o = new HudLabel(Strings.closeText, 1, this);
            }
            else {
                o = new HudLabel(Strings.keypadCloseText, 1, this);
            }
            if (objectList.size() > this.visibleRows) {
                this.panelHeight = this.visibleRows * this.cellWidth + 8;
                maxScroll = (objectList.size() - this.visibleRows) * this.cellWidth;
            }
            else {
                this.panelHeight = objectList.size() * this.cellWidth + 8;
                maxScroll = 0;
            }
            this.layoutPanel();
            this.baseY = this.panelY;
            if (GameMain.isTouchScreen) {
                o.setLabel(this.panelX + this.panelWidth - 12, this.panelY - this.titleHeight + GameMain.rowHeight / 4 + 10, GameHud.closeMenuButton, "");
            }
            middleWidget = o;
        }
        if (GameMain.isTouchScreen) {
            this.selectedIndex = -1;
        }
        ready = true;
        this.resetState();
    }

    /** Opens the message box with just a text and its close button (long chat lines). */
    public final void show(String text) {
        // Uses the static selectedId with card type 2 and b false, so the close label is the only
        // button. If Entity.find finds no entity for that id and type, drawPanel paints only the
        // frame.
        this.openMessage(null, text, selectedId, (byte) 2, false, 0);
    }

    /**
     * Opens state 1: a message box at most 300 pixels wide, 10 pixels above the screen bottom,
     * with typed text and buttons two per row. When b is false a close label is appended to the
     * buttons, possibly to the caller's list; when b is true none is added and a one-line text
     * still reserves two lines.
     */
    public final void openMessage(ObjectList objectList, String title, int cardId, byte cardType, boolean b, int textAlign) {
        ready = false;
        this.hideExtras = false;
        GameMain.isActionB = false;
        this.closeTimer = 0;
        middleWidget = null;
        state = 1;
        this.cardIndex = 0;
        this.title = title;
        ListPanel.hintActive = false;
        cardMode = false;
        this.cardId = cardId;
        selectedId = cardId;
        this.cardType = cardType;
        this.textAlign = textAlign;
        this.selectedIndex = 0;
        if (objectList == null || objectList.size() == 0) {
            this.items = new ObjectList((byte)0);
        }
        else {
            this.items = objectList;
        }
        active = true;
        this.cellWidth = GameMain.rowHeight;
        if (GameMain.isTouchScreen) {
            this.cellWidth = 32;
        }
        this.visibleRows = 0;
        this.panelWidth = GameMain.screenWidth - 10;
        if (this.panelWidth > 300) {
            this.panelWidth = 300;
        }
        this.wrappedLines = Fonts.wrapFont.wrap(title, this.panelWidth - 20);
        this.titleHeight = GameMain.rowHeight;
        scrollTarget = 0;
        scrollOffset = 0;
        int n = this.wrappedLines.length;
        if (!b) {
            this.items.add(new HudLabel(Strings.closeText, 1, this));
        }
        else if (n == 1) {
            n = 2;
        }
        // Height is the text lines plus two margins, plus one button row per two buttons. E.g. 3
        // lines, one button, textMargin 14, buttonHeight 20: 5*14 + 1*25 + 5 = 100. With no
        // buttons, (0-1)/2 is 0 in Java, so one row is still reserved.
        this.panelHeight = (n + 2) * GameMain.textMargin + ((this.items.size() - 1) / 2 + 1) * (Constants.buttonHeight + 5) + 5;
        maxScroll = 0;
        this.panelX = GameMain.centerX - this.panelWidth / 2;
        this.panelY = GameMain.screenHeight - this.panelHeight - 10;
        this.baseY = this.panelY;
        (this.textBlock = new TextBlock()).setup(title, 0, this.panelX + 10, this.panelY + 10 + GameMain.textMargin, this.panelWidth - 20, Fonts.wrapFont);
        ListPanel listPanel = this;
        final int size;
        // A single button sits at the centre; otherwise two columns 20 pixels apart straddle the
        // centre.
        if ((size = this.items.size()) == 1) {
            listPanel.columnStartX = listPanel.panelX + listPanel.panelWidth / 2;
            listPanel.columnGap = 0;
        }
        else {
            listPanel.columnGap = 20;
            listPanel.columnStartX = listPanel.panelX + listPanel.panelWidth / 2 - listPanel.columnGap / 2 - Constants.buttonWidth / 2;
        }
        for (int i = 0; i < size; ++i) {
            final HudLabel b2 = (HudLabel)listPanel.items.get(i);
            // Buttons fill rows left then right. The last row sits at the panel bottom, and
            // earlier rows stack above it, buttonHeight+5 apart. The third of three buttons is
            // centred alone. E.g. four buttons: (4-1)/2 = 1 row above, with 0 and 1 there and 2
            // and 3 on the bottom row.
            if (size == 3 && i == 2) {
                b2.setLabel(listPanel.panelX + listPanel.panelWidth / 2, listPanel.panelY + listPanel.panelHeight - Constants.buttonHeight - (size - 1) / 2 * (Constants.buttonHeight + 5) + 7 + i / 2 * (Constants.buttonHeight + 5), null, b2.getText());
            }
            else {
                b2.setLabel(listPanel.columnStartX + i % 2 * (Constants.buttonWidth + listPanel.columnGap), listPanel.panelY + listPanel.panelHeight - Constants.buttonHeight - (size - 1) / 2 * (Constants.buttonHeight + 5) + 7 + i / 2 * (Constants.buttonHeight + 5), null, b2.getText());
            }
        }
        if (GameMain.isTouchScreen) {
            this.selectedIndex = -1;
        }
        ListPanel.ready = true;
        this.resetState();
    }

    /**
     * Performs command n: 0 fires the highlighted item, 1 closes, 2 sends cardId, slotX and the
     * row through PacketSender, 3 to 10 open scene labels or menus, 11 lists the inventory, 12
     * quits, 14 opens a target menu or item list. Each case then reaches super.onPointerUp, except
     * when the inventory has no entries.
     */
    public final void onPointerUp(int n, int n2) {
        final ObjectList allItems = InventoryItem.allItems;
        switch (n) {
            case 0: {
                this.active = false;
                final HudLabel b;
                selectItem(b = (HudLabel)this.items.get(this.selectedIndex));
                break;
            }
            case 1: {
                this.close();
                break;
            }
            case 2: {
                PacketSender.getInstance().sendShortTwoBytesAlt((short)this.cardId, (byte)this.slotX, (byte)this.selectedIndex);
                this.active = false;
                GameMain.touchHeld[0] = false;
                break;
            }
            case 3: {
                this.active = false;
                GameScene.getInstance().createButtons();
                break;
            }
            case 4: {
                this.active = false;
                GameScene.getInstance().labelTitleA.activate();
                break;
            }
            case 5: {
                this.active = false;
                GameScene.getInstance().buttonTitleB.activate();
                break;
            }
            case 6: {
                this.active = false;
                firstMenu.activate();
                break;
            }
            case 7: {
                GameScene.getInstance().buttonTitleA.activate();
                break;
            }
            case 8: {
                secondMenu.activate();
                break;
            }
            case 9: {
                thirdMenu.activate();
                break;
            }
            case 10: {
                GameScene.getInstance().buttonShop.activate();
                break;
            }
            case 11: {
                // Once the inventory is ready, each entry becomes a type-20 label holding its
                // index and an arrow animation, shown in a centred list on the splash screen.
                // Before that, a request opcode is sent and an alert shown.
                if (Inventory.isReady()) {
                    if (Inventory.entries != null) {
                        final ObjectList list = new ObjectList((byte)0);
                        int length;
                        // This return also skips super.onPointerUp.
                        if ((length = Inventory.entries.length) == 0) {
                            return;
                        }
                        HudLabel fb = null;
                        for (int i = 0; i < length; ++i) {
                            (fb = new HudLabel(Inventory.entries[i], 20, i, this)).bindAnimationAt(ActionBar.arrowSprite, 1, 1);
                            list.add(fb);
                        }
                        GameMain.splashScreen.showList(list, 2, Strings.inventoryListTitle, false, null);
                        break;
                    }
                    break;
                }
                else {
                    PacketSender.getInstance().sendRawOpcode((byte)-56);
                    GameMain.showAlert(Strings.inventoryRequestMessage);
                    break;
                }
            }
            case 12: {
                // Stops the player's actions, closes the app, silences all sounds and replaces the
                // player with a fresh placeholder.
                GameScene.player.resetActions();
                GameMain.closeApp();
                GameMain.soundBank.stopAll();
                GameScene.player = new PlayerCharacter(0,(byte) 0, "unname", 0,0);
                break;
            }
            case 14: {
                final ObjectList list2 = new ObjectList((byte)0);
                this.active = false;
                // With a target, opens fourthMenu. Otherwise it collects action-type-4 items whose
                // id is 62 to 66, passes them to setEnemies, and alerts when there are none.
                if (GameScene.player.targetId != -1) {
                    fourthMenu.activate();
                    break;
                }
                for (int j = 0; j < allItems.size(); ++j) {
                    InventoryItem b2;
                    final boolean b3 = (b2 = (InventoryItem)allItems.get(j)) != null && b2.actionType == 4 && ((short)b2.itemId == 62 || (short)b2.itemId == 63 || (short)b2.itemId == 64 || (short)b2.itemId == 65 || (short)b2.itemId == 66);
                    if (b3) {
                        list2.add(b2);
                    }
                }
                if (list2.size() > 0) {
                    final GameScene instance;
                    (instance = GameScene.getInstance()).setEnemies(list2);
                    break;
                }
                GameMain.showAlert(Strings.noMatchingItemsMessage);
                break;
            }
            case 20: {
                if (Inventory.isReady()) {
                    break;
                }
                break;
            }
        }
        super.onPointerUp(n, n2);
    }

    /**
     * Per-frame input handling, ignored while disabled or inactive. Card mode takes precedence
     * over state. A key move recentres the scroll, and the list then handles confirm keys, touch
     * drags and outside taps before super.handleNavKeys.
     */
    public final void update() {
        if (!ListPanel.enabled) {
            return;
        }
        if (!this.active) {
            return;
        }
        boolean b = false;
        if (cardMode) {
            // Up and down wrap the selection at the list ends; left and right step cardIndex,
            // which clampIndex keeps in range.
            if (GameMain.keyPressed[2]) {
                b = true;
                --this.selectedIndex;
                if (this.selectedIndex < 0) {
                    this.selectedIndex = this.items.size() - 1;
                }
                GameMain.releaseKey(2);
            }
            else if (GameMain.keyPressed[8]) {
                b = true;
                ++this.selectedIndex;
                if (this.selectedIndex > this.items.size() - 1) {
                    this.selectedIndex = 0;
                }
                GameMain.releaseKey(8);
            }
            final int cardIndex = this.cardIndex;
            if (GameMain.keyPressed[4]) {
                --this.cardIndex;
                GameMain.releaseKey(4);
            }
            if (GameMain.keyPressed[6]) {
                ++this.cardIndex;
                GameMain.releaseKey(6);
            }
            this.cardIndex = ActionBar.clampIndex(this.cardIndex, this.cards.size() - 1, true);
            if (this.cardIndex != cardIndex) {
                ListPanel.selectedCard = (Entity)this.cards.get(this.cardIndex);
            }
        }
        else if (state == 1) {
            // Held keys move between message buttons, clamped by clampIndex with false; key 5
            // activates the current button.
            final int selectedIndex = this.selectedIndex;
            if (GameMain.keyHeld[4] || GameMain.keyHeld[2]) {
                --this.selectedIndex;
                GameMain.clearHeldKey(4);
                GameMain.clearHeldKey(2);
            }
            else if (GameMain.keyHeld[6] || GameMain.keyHeld[8]) {
                ++this.selectedIndex;
                GameMain.clearHeldKey(6);
                GameMain.clearHeldKey(8);
            }
            this.selectedIndex = ActionBar.clampIndex(this.selectedIndex, this.items.size() - 1, false);
            if (selectedIndex != this.selectedIndex) {
                for (int i = 0; i < this.items.size(); ++i) {
                    this.items.get(i);
                }
            }
            if (GameMain.keyHeld[5]) {
                GameMain.clearHeldKey(5);
                if (this.selectedIndex < this.items.size() && this.selectedIndex >= 0) {
                    ((HudLabel)this.items.get(this.selectedIndex)).activate();
                }
            }
        }
        else if (state == 0) {
            // Action B fires the highlighted label; directional keys wrap the selection at both
            // ends.
            if (GameMain.isActionB) {
                GameMain.isActionB = false;
                if (this.selectedIndex < this.items.size() && this.selectedIndex >= 0) {
                    ((HudLabel)this.items.get(this.selectedIndex)).activate();
                }
            }
            if (GameMain.keyPressed[2] || GameMain.keyPressed[4]) {
                b = true;
                --this.selectedIndex;
                if (this.selectedIndex < 0) {
                    this.selectedIndex = this.items.size() - 1;
                }
                GameMain.releaseKey(2);
                GameMain.releaseKey(4);
            }
            else if (GameMain.keyPressed[8] || GameMain.keyPressed[6]) {
                b = true;
                ++this.selectedIndex;
                if (this.selectedIndex > this.items.size() - 1) {
                    this.selectedIndex = 0;
                }
                GameMain.releaseKey(6);
                GameMain.releaseKey(8);
            }
        }
        // After a key move, centres the selection. E.g. row 5, cellWidth 32, panelHeight 232: 6*32
        // - 116 = 76, then clamped to 0..maxScroll. For the strip, the target is the column's
        // right edge minus half the screen.
        if (b) {
            if (this.layoutMode == -1) {
                ListPanel.scrollTarget = this.selectedIndex * this.cellWidth + this.cellWidth - GameMain.screenWidth / 2;
            }
            else {
                ListPanel.scrollTarget = (this.selectedIndex + 1) * this.cellWidth - this.panelHeight / 2;
            }
            if (ListPanel.scrollTarget > ListPanel.maxScroll) {
                ListPanel.scrollTarget = ListPanel.maxScroll;
            }
            if (ListPanel.scrollTarget < 0) {
                ListPanel.scrollTarget = 0;
            }
            // At the first or last item the offset jumps straight to the target, so wrapping does
            // not spring across the whole list.
            if (this.selectedIndex == this.items.size() - 1 || this.selectedIndex == 0) {
                ListPanel.scrollOffset = ListPanel.scrollTarget;
            }
        }
        if (state == 0) {
            if (this.layoutMode == -1) {
                this.handleDrag();
            }
            else {
                final ListPanel listPanel = this;
                // Keys 5 and 12 both clear all keys and flags, close the list and fire the
                // highlighted row.
                if (GameMain.keyPressed[5]) {
                    GameMain.clearAllKeys();
                    GameMain.clearFlags();
                    listPanel.close();
                    final HudLabel b2;
                    if (listPanel.selectedIndex >= 0) {
                        selectItem(b2 = (HudLabel)listPanel.items.get(listPanel.selectedIndex));
                    }
                }
                else if (GameMain.keyPressed[12]) {
                    GameMain.clearAllKeys();
                    GameMain.clearFlags();
                    listPanel.close();
                    final HudLabel b2;
                    if (listPanel.selectedIndex >= 0) {
                        selectItem(b2 = (HudLabel)listPanel.items.get(listPanel.selectedIndex));
                    }
                }
                // Touch on the card arrows: a 28-pixel box around each arrow steps cardIndex and
                // consumes the touch.
                if (GameMain.touchHeld[0] && cardMode) {
                    final int cardIndex2 = listPanel.cardIndex;
                    if (GameMain.isTouched(listPanel.panelX + 13 - 14, listPanel.baseY - listPanel.titleHeight + GameMain.rowHeight + listPanel.cellWidth / 2 - 14, 28, 28, 0)) {
                        --listPanel.cardIndex;
                        GameMain.touchHeld[0] = false;
                    }
                    if (GameMain.isTouched(listPanel.panelX + listPanel.panelWidth - 13 - 14, listPanel.baseY - listPanel.titleHeight + GameMain.rowHeight + listPanel.cellWidth / 2 - 14, 28, 28, 0)) {
                        ++listPanel.cardIndex;
                        GameMain.touchHeld[0] = false;
                    }
                    listPanel.cardIndex = ActionBar.clampIndex(listPanel.cardIndex, listPanel.cards.size() - 1, true);
                    if (listPanel.cardIndex != cardIndex2) {
                        ListPanel.selectedCard = (Entity)listPanel.cards.get(listPanel.cardIndex);
                    }
                }
                // Vertical copy of handleDrag working on touchY and rows instead of pointerX and
                // columns.
                if (GameMain.pointerDown[0]) {
                    if (!listPanel.dragging && GameMain.isTouchInRect(listPanel.panelX, listPanel.panelY, listPanel.panelWidth, listPanel.panelHeight, 0)) {
                        for (int j = 0; j < listPanel.dragHistory.length; ++j) {
                            listPanel.dragHistory[j] = GameMain.touchY[0];
                        }
                        listPanel.dragStartValue = GameMain.touchY[0];
                        listPanel.dragging = true;
                        listPanel.wasFlinging = (listPanel.flingVelocity != 0);
                        listPanel.flingVelocity = 0;
                    }
                    else if (listPanel.dragging) {
                        ++listPanel.dragFrames;
                        if (listPanel.dragFrames > 5 && listPanel.dragStartValue == GameMain.touchY[0] && !listPanel.wasFlinging) {
                            listPanel.dragStartValue = -1000;
                            listPanel.selectedIndex = (ListPanel.scrollTarget + GameMain.touchY[0] - listPanel.panelY) / listPanel.cellWidth;
                        }
                        int n2;
                        if ((n2 = GameMain.touchY[0] - listPanel.dragHistory[0]) != 0 && listPanel.selectedIndex != -1) {
                            listPanel.selectedIndex = -1;
                        }
                        for (int k = listPanel.dragHistory.length - 1; k > 0; --k) {
                            listPanel.dragHistory[k] = listPanel.dragHistory[k - 1];
                        }
                        listPanel.dragHistory[0] = GameMain.touchY[0];
                        if ((ListPanel.scrollTarget -= n2) < 0) {
                            ListPanel.scrollTarget = 0;
                        }
                        if (ListPanel.scrollTarget > ListPanel.maxScroll) {
                            ListPanel.scrollTarget = ListPanel.maxScroll;
                        }
                        if (ListPanel.scrollOffset < 0 || ListPanel.scrollOffset > ListPanel.maxScroll) {
                            n2 /= 2;
                        }
                        ListPanel.scrollOffset -= n2;
                    }
                }
                if (GameMain.pointerReleased[0] && listPanel.dragging) {
                    final int n3 = GameMain.touchY[0] - listPanel.dragHistory[0];
                    GameMain.pointerReleased[0] = false;
                    // Unlike handleDrag, a tap here also needs touchHeld to be set.
                    if (MathUtil.abs(n3) < 20 && MathUtil.abs(GameMain.touchY[0] - listPanel.dragStartValue) < 20 && !listPanel.wasFlinging && GameMain.touchHeld[0]) {
                        listPanel.flingVelocity = 0;
                        ListPanel.scrollTarget = ListPanel.scrollOffset;
                        listPanel.dragStartValue = -1000;
                        listPanel.selectedIndex = (ListPanel.scrollTarget + GameMain.touchY[0] - listPanel.panelY) / listPanel.cellWidth;
                        if (listPanel.selectedIndex >= listPanel.items.size()) {
                            listPanel.selectedIndex = -1;
                        }
                        listPanel.dragFrames = 0;
                        listPanel.closeTimer = 1;
                    }
                    else if (listPanel.selectedIndex != -1 && listPanel.dragFrames > 5) {
                        listPanel.dragFrames = 0;
                        listPanel.closeTimer = 1;
                    }
                    else if (listPanel.selectedIndex == -1 && !listPanel.wasFlinging) {
                        if (ListPanel.scrollOffset < 0) {
                            ListPanel.scrollTarget = 0;
                        }
                        else if (ListPanel.scrollOffset > ListPanel.maxScroll) {
                            ListPanel.scrollTarget = ListPanel.maxScroll;
                        }
                        else {
                            final int n4 = GameMain.touchY[0] - listPanel.dragHistory[0] + (listPanel.dragHistory[0] - listPanel.dragHistory[1]) + (listPanel.dragHistory[1] - listPanel.dragHistory[2]);
                            listPanel.flingVelocity = -((n4 > 10) ? 10 : ((n4 < -10) ? -10 : 0)) * 100;
                        }
                    }
                    listPanel.dragging = false;
                    listPanel.dragFrames = 0;
                    GameMain.pointerReleased[0] = false;
                }
                if (GameMain.pointerEvent[0] && listPanel.dragging) {
                    listPanel.dragging = false;
                }
            }
            // A touch outside the frame closes the panel unless hideExtras is set. The frame here
            // includes the title bar and a 5-pixel margin.
            if (GameMain.touchHeld[0] && !GameMain.isTouched(this.panelX - 5, this.baseY - 5 - this.titleHeight, this.panelWidth + 10, this.panelHeight + 10 + this.titleHeight, 0) && !this.hideExtras) {
                this.close();
            }
        }
        else if (state == 2) {
            this.handleDrag();
            // In the strip, a touch outside starts the slide-closed animation.
            if (GameMain.touchHeld[0] && !GameMain.isTouched(this.panelX - 5, this.panelY - 5, this.panelWidth + 10, this.panelHeight + 10, 0)) {
                this.closeDir = -1;
            }
        }
        super.handleNavKeys();
    }

    /**
     * Tracks a horizontal drag on the strip or the state-2 panel. The offset follows the finger, a
     * tap or long press selects the column under it, and a release starts a fling or snaps back
     * from overscroll. The column is (scrollTarget + x - panelX) / cellWidth.
     */
    private void handleDrag() {
        if (GameMain.pointerDown[0]) {
            // A press starting inside the panel fills the history with the current x, so the first
            // steps are zero. A running fling is stopped and remembered.
            if (!this.dragging && GameMain.isTouchInRect(this.panelX, this.panelY, this.panelWidth, this.panelHeight, 0)) {
                for (int i = 0; i < this.dragHistory.length; ++i) {
                    this.dragHistory[i] = GameMain.pointerX[0];
                }
                this.dragStartValue = GameMain.pointerX[0];
                this.dragging = true;
                this.wasFlinging = (this.flingVelocity != 0);
                this.flingVelocity = 0;
            }
            else if (this.dragging) {
                ++this.dragFrames;
                // Long press: more than 5 frames without leaving the start point, and not a press
                // that stopped a fling. Setting dragStartValue to -1000 keeps it from firing
                // again.
                if (this.dragFrames > 5 && this.dragStartValue == GameMain.pointerX[0] && !this.wasFlinging) {
                    this.dragStartValue = -1000;
                    this.selectedIndex = (ListPanel.scrollTarget + GameMain.pointerX[0] - this.panelX) / this.cellWidth;
                }
                int n2;
                // Any movement clears the selection, so a drag never selects.
                if ((n2 = GameMain.pointerX[0] - this.dragHistory[0]) != 0 && this.selectedIndex != -1) {
                    this.selectedIndex = -1;
                }
                for (int j = this.dragHistory.length - 1; j > 0; --j) {
                    this.dragHistory[j] = this.dragHistory[j - 1];
                }
                this.dragHistory[0] = GameMain.pointerX[0];
                // The target stays within range while the drawn offset follows the finger, at half
                // speed once it is outside 0..maxScroll.
                if ((ListPanel.scrollTarget -= n2) < 0) {
                    ListPanel.scrollTarget = 0;
                }
                if (ListPanel.scrollTarget > ListPanel.maxScroll) {
                    ListPanel.scrollTarget = ListPanel.maxScroll;
                }
                if (ListPanel.scrollOffset < 0 || ListPanel.scrollOffset > ListPanel.maxScroll) {
                    n2 /= 2;
                }
                ListPanel.scrollOffset -= n2;
            }
        }
        if (GameMain.pointerReleased[0] && this.dragging) {
            final int n3 = GameMain.pointerX[0] - this.dragHistory[0];
            GameMain.pointerReleased[0] = false;
            // Tap: under 20 pixels in the last frame and from the start, and not stopping a fling.
            // The target freezes at the offset and the column under the finger is selected, or -1
            // past the last item; closeTimer fires it on the next animate.
            if (MathUtil.abs(n3) < 20 && MathUtil.abs(GameMain.pointerX[0] - this.dragStartValue) < 20 && !this.wasFlinging) {
                this.flingVelocity = 0;
                ListPanel.scrollTarget = ListPanel.scrollOffset;
                this.dragStartValue = -1000;
                this.selectedIndex = (ListPanel.scrollTarget + GameMain.pointerX[0] - this.panelX) / this.cellWidth;
                if (this.selectedIndex >= this.items.size()) {
                    this.selectedIndex = -1;
                }
                this.dragFrames = 0;
                this.closeTimer = 1;
            }
            else if (this.selectedIndex != -1 && this.dragFrames > 5) {
                this.dragFrames = 0;
                this.closeTimer = 1;
            }
            else if (this.selectedIndex == -1 && !this.wasFlinging) {
                if (ListPanel.scrollOffset < 0) {
                    ListPanel.scrollTarget = 0;
                }
                else if (ListPanel.scrollOffset > ListPanel.maxScroll) {
                    ListPanel.scrollTarget = ListPanel.maxScroll;
                }
                else {
                    // The summed steps equal x - dragHistory[2], the move over the last three
                    // frames. Only more than 10 pixels starts a fling, always of size 1000 with
                    // the sign opposite to the move. E.g. 15 pixels to the left gives n4 = -15 and
                    // flingVelocity 1000.
                    final int n4 = GameMain.pointerX[0] - this.dragHistory[0] + (this.dragHistory[0] - this.dragHistory[1]) + (this.dragHistory[1] - this.dragHistory[2]);
                    this.flingVelocity = -((n4 > 10) ? 10 : ((n4 < -10) ? -10 : 0)) * 100;
                }
            }
            this.dragging = false;
            this.dragFrames = 0;
            GameMain.pointerReleased[0] = false;
        }
        // pointerEvent ends the drag without release handling.
        if (GameMain.pointerEvent[0] && this.dragging) {
            this.dragging = false;
        }
    }

    /**
     * Deactivates input and consumes the touch by clearing touchHeld and pointerReleased and
     * setting pointerLocked. drawPanel does not read active, so what is painted does not change
     * here.
     */
    public final void close() {
        this.active = false;
        this.hideExtras = false;
        GameMain.touchHeld[0] = false;
        GameMain.pointerReleased[0] = false;
        GameMain.pointerLocked[0] = true;
    }

    public final void animate() {
        // Slide. E.g. panelWidth 200, panelHeight 60 opens as 60, 120, 180, then 200, where
        // closeDir returns to 0; closing shrinks the same way and calls close at zero.
        if (this.closeDir > 0) {
            this.closeDir++;
            if (this.slideWidth < this.panelWidth) {
                this.slideWidth += this.panelHeight;
                if (this.slideWidth >= this.panelWidth) {
                    this.slideWidth = this.panelWidth;
                    this.closeDir = (byte)0;
                }
            }
        }
        else if (this.closeDir < 0) {
            this.closeDir--;
            if (this.slideWidth > 0) {
                this.slideWidth -= this.panelHeight;
                if (this.slideWidth <= 0) {
                    this.slideWidth = 0;
                    this.closeDir = (byte)0;
                    this.close();
                }
            }
        }
        if (!ListPanel.ready) {
            return;
        }
        final ListPanel listPanel = this;
        // Fling: the target moves flingVelocity/100 per frame, and the speed drops to 9/10 and
        // stops under 100, so 1000 moves 10, 9, 8, 7, 6 and so on. At a bound the target is
        // clamped and the spring brings the offset there.
        if (listPanel.flingVelocity != 0 && !listPanel.dragging) {
            if ((ListPanel.scrollTarget += listPanel.flingVelocity / 100) < 0) {
                ListPanel.scrollTarget = 0;
            }
            else if (ListPanel.scrollTarget > ListPanel.maxScroll) {
                ListPanel.scrollTarget = ListPanel.maxScroll;
            }
            else {
                ListPanel.scrollOffset = ListPanel.scrollTarget;
            }
            listPanel.flingVelocity = listPanel.flingVelocity * 9 / 10;
            if (listPanel.flingVelocity < 100 && listPanel.flingVelocity > -100) {
                listPanel.flingVelocity = 0;
            }
        }
        // Spring: the offset covers a quarter of the remaining distance per frame, in sixteenths.
        // E.g. target 96 from 0: velocity 384, step 24, remainder 0, then 72*4 = 288 gives step 18
        // and offset 42. The mask keeps the low 4 bits as the carried fraction; for negative
        // velocities they still read as 0 to 15.
        if (ListPanel.scrollOffset != ListPanel.scrollTarget && !listPanel.dragging) {
            listPanel.springForce = ListPanel.scrollTarget - ListPanel.scrollOffset << 2;
            listPanel.springVelocity += listPanel.springForce;
            ListPanel.scrollOffset += listPanel.springVelocity >> 4;
            listPanel.springVelocity &= 0xF;
        }
        // The C key closes the panel in any state.
        if (GameMain.cKeyPressed) {
            GameMain.cKeyPressed = false;
            this.close();
        }
        // Message box: action B fires the first button, the text types on, and each button updates
        // its hover look.
        if (state == 1) {
            if (GameMain.isActionB) {
                GameMain.isActionB = false;
                HudLabel b;
                if (this.items.size() > 0 && (b = (HudLabel)this.items.get(0)) != null) {
                    b.activate();
                }
            }
            if (this.textBlock != null) {
                this.textBlock.advance();
            }
            for (int size = this.items.size(), i = 0; i < size; ++i) {
                HudLabel fb;
                if ((fb = (HudLabel)this.items.get(i)) != null) {
                    fb.updateHover();
                }
            }
        }
        else if (state == 2 && !GameMain.pointerDragged[0] && this.closeDir == 0) {
            for (int size2 = this.items.size(), j = 0; j < size2; ++j) {
                HudLabel fb2;
                if ((fb2 = (HudLabel)this.items.get(j)) != null) {
                    fb2.updateHoverOffset(ListPanel.scrollOffset, 0);
                }
            }
        }
        // Eases the frame up to panelY by half the gap, at least 1 pixel. E.g. a gap of 40 shrinks
        // as 20, 10, 5, 3, 2, 1, 0.
        if (this.baseY > this.panelY) {
            int baseY;
            if ((baseY = this.baseY - this.panelY >> 1) < 1) {
                baseY = 1;
            }
            this.baseY -= baseY;
        }
        if (ListPanel.scrollMomentum != 0) {
            ListPanel.scrollMomentum >>= 1;
            if (ListPanel.scrollMomentum < 0) {
                ListPanel.scrollMomentum = 0;
            }
        }
        // Delayed selection: when the timer reaches 0, input stops and the highlighted item fires.
        // All keys, flags and the touch are then cleared so the same press acts no further.
        if (this.closeTimer > 0 && --this.closeTimer == 0) {
            this.active = false;
            if (this.selectedIndex >= 0) {
                final HudLabel b2;
                selectItem(b2 = (HudLabel)this.items.get(this.selectedIndex));
                GameMain.clearAllKeys();
                GameMain.clearFlags();
                GameMain.pointerLocked[0] = true;
                GameMain.touchHeld[0] = false;
            }
        }
        super.handleTouchInput();
    }

    /**
     * Fires a label. One with no owner goes to its graphic's onPointerUp with its type and
     * subType, or to hudLayer.onPointerDown when it has no graphic. One with an owner only has the
     * touch cleared, and null does nothing.
     */
    private static void selectItem(final HudLabel b) {
        if (b != null) {
            if (b.owner == null) {
                if (b.getGraphic() != null) {
                    b.getGraphic().onPointerUp(b.getType(), b.subType);
                }
                else {
                    GameMain.hudLayer.onPointerDown(b.getType(), b.subType);
                }
            }
            GameMain.touchHeld[0] = false;
        }
    }

    /**
     * Clears drag, fling and closeTimer, which every opener calls last, so a gesture or pending
     * selection from the previous panel cannot act on the new one.
     */
    private void resetState() {
        for (int i = 0; i < this.dragHistory.length; ++i) {
            this.dragHistory[i] = 0;
        }
        this.dragFrames = 0;
        this.dragStartValue = 0;
        this.dragging = false;
        this.wasFlinging = false;
        this.closeTimer = 0;
        this.flingVelocity = 0;
    }

    /**
     * Places a vertical list by layoutMode. 2 and 4 are centred and lowered by half a cell plus 6;
     * 1 sits bottom right and 0 bottom left above a rowHeight band, moved onto it on touch
     * screens; 3 sits top left. Other modes, such as -1, leave panelX and panelY as they are. E.g.
     * height 320, panelHeight 232, cellWidth 32: 160 - 116 - 2 + 16 + 6 = 64.
     */
    private void layoutPanel() {
        switch (layoutMode) {
            case 2:
            case 4:
                this.panelX = GameMain.centerX - this.panelWidth / 2;
                this.panelY = GameMain.screenHeight / 2 - this.panelHeight / 2 - 2 + this.cellWidth / 2 + 6;
                return;
            case 1:
                this.panelX = GameMain.screenWidth - this.panelWidth - 2;
                this.panelY = GameMain.screenHeight - GameMain.rowHeight - this.panelHeight - 2;
                if (GameMain.isTouchScreen) {
                    this.panelY += GameMain.rowHeight;
                    return;
                }
                break;
            case 3:
                this.panelX = 2;
                this.panelY = 2;
                return;
            case 0:
                this.panelX = 2;
                this.panelY = GameMain.screenHeight - GameMain.rowHeight - this.panelHeight - 2;
                if (GameMain.isTouchScreen) {
                    this.panelY += GameMain.rowHeight;
                    return;
                }
                break;
        }
    }

    /** Closes the text that waited to be read. */
    public void advance() {
        // Only the two flags change; items, state and ready stay, so drawPanel keeps painting the
        // panel.
        this.pending = false;
        this.active = false;
    }
}
