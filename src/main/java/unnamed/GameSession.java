/*
 * A two-phase item wheel drawn inside a menu page. In phase 0 the player browses a six-column grid
 * of inventory items, and a detail popup appears after a short delay. In phase 1 five slots sit
 * around a centre point; a spin links random pairs of slots until a counter runs out, and then one
 * slot is picked and its index is sent by packet. onClick advances all state, renderIfActive draws
 * the current phase, and handleNavKeys and handleTouchInput turn keys and touches into itemIndex,
 * cursorIndex and pickIndex. onPointerUp runs the button commands; phase, highlight, selectionMade
 * and rolling are static and so shared by every instance.
 */
package unnamed;

public final class GameSession extends InfoPanel {
    /**
     * Switches to the wheel phase and rebuilds the touch buttons, so an idle wheel shows the spin
     * button.
     */
    public final void enterPhaseOne(byte code) {
        phase = 1;
        rebuildButtons();
    }

    /**
     * Sets the shared highlight slot, which the phase-1 render uses to choose the slot that gets
     * the item drawn over it; -1 means none.
     */
    public static void selectTab(byte value) {
        GameSession.highlight = value;
    }

    /**
     * Only touch screens rebuild the list, from state: phase 0 gives the OK (browse) button, a
     * phase-1 pick gives take and use, an idle wheel gives spin, and a running spin leaves the
     * list empty. layoutItems runs on every device, on whatever the list holds.
     */
    private void rebuildButtons() {
        if (GameMain.isTouchScreen) {
            buttons.clear();
            if (phase == 0) {
                buttons.add(browseButton);
            } else if (selectionMade) {
                buttons.add(takeButton);
                buttons.add(useButton);
            } else if (!rolling) {
                buttons.add(spinButton);
            }
        }
        layoutItems(buttons);
    }

    /**
     * The static flags are reset here because they outlive any one session; otherwise
     * selectionMade or rolling from an earlier wheel would carry into this one.
     */
    public GameSession(String name, ObjectList items, byte variant) {
        current = this;
        effects.clear();
        title = name;
        selectionMade = false;
        rolling = false;
        spinDone = false;
        sessionReady = false;
        toggle = true;
        reverse = false;
        spinCount = 0;
        pickIndex = -1;
        cursorIndex = -1;
        lastPicked = -1;
        highlight = -1;
        this.items = items;
        phase = 0;
        // The wheel, its title and its reward grid are laid out from leftX and topY: the menu's
        // page panel, where the other pages of an ItemMenu3 draw (Layout).
        leftX = Layout.panelLeft;
        topY = Layout.panelTop;
        // Must follow the leftX/topY assignment, because resetState derives centerX and centerY
        // from them.
        resetState();
        // Centres a 188-pixel-tall area and adds 8; for example a 320-pixel screen gives
        // (320-188)/2+8 = 74, and padY below is then 74+25 = 99.
        baseY = (GameMain.screenHeight - 188) / 2 + 8;
        padX = leftX + cellSize + rowGap * 3;
        padY = baseY + cellSize;
        // Both arrays start at the same slot positions: centre plus radius times the cosine and
        // sine of each angle, divided by 1000.
        spinPoints = new Point[5];
        targetPoints = new Point[5];
        // shift is never reset inside the loop, so slots 0 and 1 keep offset 0 and slots 2 to 4
        // are all moved 2 pixels left.
        int shift = 0;
        for (int p = 0; p < 5; p++) {
            if (p == 2) {
                shift = -2;
            }
            spinPoints[p] = new Point(shift + centerX + MathUtil.cos(MathUtil.wrapAngle(angles[p])) * radius / 1000, centerY + MathUtil.sin(MathUtil.wrapAngle(angles[p])) * radius / 1000);
            // These are separate Point objects with equal coordinates, so onClick can move
            // targetPoints while spinPoints stay where they are for drawing and hit-testing.
            targetPoints[p] = new Point(shift + centerX + MathUtil.cos(MathUtil.wrapAngle(angles[p])) * radius / 1000, centerY + MathUtil.sin(MathUtil.wrapAngle(angles[p])) * radius / 1000);
        }
        // Covers the grid area at (padX, padY) with size maxX by maxY and a maximum position of 0;
        // on touch screens its position is copied into scrollView.posY.
        mainScroller = new Scroller();
        mainScroller.setup(padX, baseY + cellSize, maxX, maxY, 0, 0, 0);
        // Five fixed offsets around the centre of the maxX by maxY area; the touch handler uses
        // the array's length as its slot count.
        anchors = new Point[5];
        anchors[0] = new Point(padX + maxX / 2 - 52, padY + maxY / 2 - 16);
        anchors[1] = new Point(padX + maxX / 2 - 32, padY + maxY / 2 + 45);
        anchors[2] = new Point(padX + maxX / 2 + 32, padY + maxY / 2 + 45);
        anchors[3] = new Point(padX + maxX / 2 + 52, padY + maxY / 2 - 16);
        anchors[4] = new Point(padX + maxX / 2, padY + maxY / 2 - 52);
        // The chosen item is drawn 7 pixels left of and 12 pixels below this point in phase 1.
        pivot = new Point(padX + maxX / 2 + 1, padY + maxY / 2 + 12);
        // The number passed to each label matches a case of onPointerUp: 0 spin, 1 OK (browse), 2
        // take, 4 use, 3 done, and -1 back or close.
        spinButton = new HudLabel(Strings.spinText, 0, this);
        browseButton = new HudLabel(Strings.okText, 1, this);
        takeButton = new HudLabel(Strings.takeText, 2, this);
        useButton = new HudLabel(Strings.useText, 4, this);
        doneButton = new HudLabel(Strings.okText, 3, this);
        menuPanel = new HudLabel(Strings.backText, -1, this);
        if (GameMain.isTouchScreen) {
            menuPanel.setText(Strings.closeText);
        }
        // resetState above ran before the buttons existed (it put a null in the touch list and
        // null soft keys).
        rebuildButtons();
        // Without a touch screen, the soft keys start as OK in the middle and back on the right.
        if (!GameMain.isTouchScreen) {
            middleWidget = browseButton;
            rightWidget = menuPanel;
        }
    }

    /**
     * Restores the buttons and soft keys, clears the phase-1 actor list and puts the wheel back to
     * radius 50 and spinSpeed 10. It reads leftX, topY, contentWidth and maxY, so those must be
     * set first.
     */
    public final void resetState() {
        rebuildButtons();
        if (!GameMain.isTouchScreen) {
            middleWidget = browseButton;
            rightWidget = menuPanel;
        }
        enemies.clear();
        cursorIcon = ImageUtil.load("/guigame/interface/rebuild.png");
        radius = 50;
        // The wheel centre is 5 pixels left of the middle of the content width and 35 pixels below
        // the middle of maxY.
        centerX = leftX + contentWidth / 2 - 5;
        centerY = topY + maxY / 2 + 35;
        spinSpeed = 10;
    }

    /**
     * Draws the panel and the title header, then the body of the current phase, and last the
     * effects list, so effects sit above both phases.
     */
    public final void renderIfActive(Canvas canvas) {
        drawPanel(canvas, 0);
        canvas.drawImage(ActionBar.keyImage, leftX, topY + 8, 0);
        canvas.drawImage(ActionBar.pickLabelTile(title), leftX + contentWidth / 2, topY + 8, 3);
        ActionBar.drawTextPlain(canvas, title, leftX + contentWidth / 2, topY, 2);
        GameMain.resetCanvas(canvas);
        // The clip is the grid area widened by rowGap on each side, and the translate by the
        // scroll view's offset makes the grid scroll. Any exception ends this phase's drawing for
        // the frame.
        if (phase == 0) {
            Canvas view = canvas;
            GameSession self = this;
            {
                try {
                    ActionBar.prepareFrame(view);
                    view.setClip(self.padX - rowGap, self.padY, maxX + (rowGap << 1), maxY - rowGap / 2 + 1);
                    view.translate(-BaseScreen.scrollView.posX, -BaseScreen.scrollView.posY);
                    // Item i sits in column i % columns and row i / columns, with a pitch of
                    // cellSize+1. For example i = 8 gives column 2, row 1 and x = padX+4+25+2*26 =
                    // padX+81.
                    int count = self.items.size();
                    Object unused = null;
                    for (int i = 0; i < count; i++) {
                        InventoryItem item;
                        if ((item = (InventoryItem) self.items.elementAt(i)) != null) {
                            // Items of actionType 7 copy their definition from findItemById every
                            // frame. When no definition is found, the id goes to storeCachedDef
                            // and the item is skipped for this frame.
                            if (item.actionType == 7) {
                                InventoryItem cached;
                                if ((cached = InventoryItem.findItemById(item.itemId)) != null) {
                                    item.initBasic(cached.name, cached.spriteId, 7, cached.price, cached.unitType, cached.description, (short) cached.maxCharges, cached.sizeClass, cached.groupId, cached.spawnFlag);
                                    item.drawDetailed(view, self.cellSize / 2 + 4 + self.padX + self.cellSize / 2 + i % self.columns * (self.cellSize + 1) + 1, self.cellSize / 2 + self.padY + self.cellSize / 2 + i / self.columns * (self.cellSize + 1), 28, 0, 0, 0, true, true, 0, 0, (byte) 1);
                                } else {
                                    InventoryItem.storeCachedDef(item.itemId);
                                }
                            } else {
                                item.drawDetailed(view, 4 + self.padX + self.cellSize + i % self.columns * (self.cellSize + 1), self.cellSize / 2 + self.padY + self.cellSize / 2 + i / self.columns * (self.cellSize + 1), 28, 0, 0, 0, false, false, 0, 0, (byte) 1);
                                // Items that still have charges get the frameImageC overlay on
                                // their cell.
                                if (item.charges > 0) {
                                    view.drawRegion(ActionBar.frameImageC, 0, 0, self.cellSize - 1, self.cellSize - 1, 0, self.padX + self.cellSize / 2 + i % self.columns * self.cellSize, self.padY + self.cellSize / 2 + i / self.columns * self.cellSize, 3);
                                }
                            }
                        }
                    }
                    // Outlines the selected cell, but only while margin is 1, which is set when a
                    // cell is touched and cleared by a left key at column 0 or by refreshButtons.
                    if (self.itemIndex > -1 && margin == 1) {
                        view.setColor(-65536);
                        view.drawRect(7 + self.padX + self.cellSize / 2 + self.itemIndex % self.columns * (self.cellSize + 1), 2 + self.padY + self.cellSize / 2 + self.itemIndex / self.columns * (self.cellSize + 1), self.cellSize - 2, self.cellSize - 2);
                    }
                    // The detail box waits for onClick's spareCount counter, which stops at
                    // columnCount+2, to pass columnCount. The box therefore appears two updates
                    // after the detail setup runs, and only when no splash screen, dialog or
                    // overlay is up.
                    if (!GameMain.splashScreen.active && GameMain.currentDialog == null && GameMain.overlay == null && margin == 1 && spareCount > columnCount) {
                        self.drawBox(view, false);
                        if (self.buttons != null) {
                            int buttonCount = self.buttons.size();
                            Object unusedButtons = null;
                            for (int i = 0; i < buttonCount; i++) {
                                HudLabel button;
                                if ((button = (HudLabel) self.buttons.elementAt(i)) != null) {
                                    button.draw(view, button.getX(), button.getY(), false);
                                }
                            }
                        }
                    }
                } catch (Exception ex) {
                }
            }
        } else if (phase == 1) {
            // Phase 1 draws the rebuild icon at the wheel centre (3 pixels right), and the item
            // chosen in phase 0 goes at pivot.
            canvas.drawImage(cursorIcon, centerX + 3, centerY, 3);
            Canvas view = canvas;
            GameSession self = this;
            {
                try {
                    InventoryItem item;
                    if ((item = (InventoryItem) self.items.elementAt(self.itemIndex)) != null) {
                        item.drawDetailed(view, (int) self.pivot.x - 7, (int) self.pivot.y - 2 + 14, 26, 0, 0, 0, false, true, 0, 0, (byte) 1);
                    }
                    int length = self.targetPoints.length;
                    // Until a slot has been picked (lastPicked -1) no item is drawn on the slots.
                    // Afterwards the highlighted slot shows the item, framed when reverse is set,
                    // and the picked slot skips the cursor arrow.
                    for (int i = 0; i < length; i++) {
                        if (self.lastPicked != -1) {
                            if (reverse) {
                                if (highlight == i) {
                                    view.drawImage(ActionBar.frameImages[7], (int) self.spinPoints[i].x, (int) self.spinPoints[i].y, 3);
                                    item.drawDetailed(view, (int) self.spinPoints[i].x - 3, (int) self.spinPoints[i].y, 28, 0, 0, 0, false, true, 0, 0, (byte) 1);
                                }
                            } else if (highlight == i) {
                                item.drawDetailed(view, (int) self.spinPoints[i].x, (int) self.spinPoints[i].y, 26, 0, 0, 0, false, true, 0, 0, (byte) 1);
                            } else if (self.lastPicked == i) {
                                continue;
                            }
                        }
                        // The keyboard cursor arrow appears only after the spin ends; frameCounter
                        // % 5 bobs it 0 to 4 pixels above a base 10 pixels over the slot.
                        if (!GameMain.isTouchScreen && self.spinDone && self.cursorIndex > -1) {
                            view.drawRegion(Entity.arrowImage, 0, 0, 10, 6, 0, (int) self.spinPoints[self.cursorIndex].x, (int) self.spinPoints[self.cursorIndex].y - GameMain.frameCounter % 5 - 10, 3);
                        }
                    }
                    // The actors spawned when a pick is consumed in onClick.
                    int enemyCount = self.enemies.size();
                    Object unused = null;
                    for (int i = 0; i < enemyCount; i++) {
                        Actor actor;
                        if ((actor = (Actor) self.enemies.elementAt(i)) != null) {
                            actor.draw(view);
                        }
                    }
                    // Buttons are shown when margin is 1 or when a fixed side panel exists
                    // (itemWidth > 0), under the same splash, dialog and overlay checks as phase
                    // 0.
                    if (!GameMain.splashScreen.active && GameMain.currentDialog == null && GameMain.overlay == null && (margin == 1 || itemWidth > 0) && self.buttons != null) {
                        int buttonCount = self.buttons.size();
                        Object unusedButtons = null;
                        for (int i = 0; i < buttonCount; i++) {
                            HudLabel button;
                            if ((button = (HudLabel) self.buttons.elementAt(i)) != null) {
                                button.draw(view, button.getX(), button.getY(), false);
                            }
                        }
                    }
                } catch (Exception ex) {
                }
            }
        }
        // Effects are drawn outside the try, over whichever phase was drawn.
        int count = effects.size();
        Object unused = null;
        for (int i = 0; i < count; i++) {
            Actor actor;
            if ((actor = (Actor) effects.elementAt(i)) != null) {
                actor.draw(canvas);
            }
        }
    }

    /**
     * Each call adds 5 to spinSpeed, capped at 50, so from resetState's 10 it reaches 50 after 8
     * calls; the angles turn by that amount every call, in both phases.
     */
    public final void onClick() {
        spinSpeed += 5;
        if (spinSpeed > 50) {
            spinSpeed = 50;
        }
        for (int i = 0; i < 5; i++) {
            angles[i] = MathUtil.wrapAngle(angles[i] + spinSpeed);
        }
        try {
            if (phase == 0) {
                if (margin == 1) {
                    if (scrollBar != null) {
                        scrollBar.update();
                    }
                    if (GameMain.isTouchScreen) {
                        mainScroller.update();
                    } else {
                        BaseScreen.scrollView.update();
                    }
                    ObjectList list;
                    // An empty list drops the selection and returns at once, which also skips this
                    // call's effects update at the end.
                    if ((list = this.items).size() == 0) {
                        margin = 0;
                        return;
                    }
                    int prevIndex = this.itemIndex;
                    ObjectList snapshot = list;
                    GameSession self = this;
                    {
                        // spareCount is a delay: it counts up while below columnCount+2, and the
                        // detail setup runs once, on the call where it reaches columnCount.
                        // Navigation resets it to 0 so a new selection waits again. When
                        // loadDefinition returns true the counter is reset, so setup is retried
                        // after another columnCount calls.
                        if (spareCount < columnCount + 2 && ++spareCount == columnCount) {
                            GameSession target = self;
                            ObjectList list1 = self.items;
                            // Stale text from the previously selected item is cleared first, so an
                            // early exit leaves nothing old on screen.
                            target.labels = null;
                            target.values = null;
                            target.subtitles = null;
                            if (target.itemIndex < list1.size() && target.itemIndex >= 0) {
                                InventoryItem item;
                                if ((item = (InventoryItem) list1.elementAt(target.itemIndex)).loadDefinition()) {
                                    spareCount = 0;
                                } else {
                                    // Items of actionType 9 are cast to ClientCharacter and become
                                    // the selected character, which turns on showDetails.
                                    if (item.actionType == 9) {
                                        Constants.selectedCharacter = (ClientCharacter) item;
                                        target.showDetails = true;
                                    } else {
                                        target.showDetails = false;
                                    }
                                    target.header = item.name;
                                    target.titleColor = item.level;
                                    if (item.actionType == 3 || target.kind == 8) {
                                        target.subtitles = item.texts;
                                        target.subtitleFonts = item.lineStyles;
                                    }
                                    target.scrollBar = null;
                                    // With a fixed side panel, the text height is counted in
                                    // lines: 1, plus the labels, plus any texts. For example 4
                                    // labels and 3 texts give 8; with textMargin 14 that is 112
                                    // pixels, and a 80-pixel panel gives a scroll range of 32.
                                    // Touch screens always get a scroller, with range 0 when the
                                    // text fits.
                                    if (itemWidth > 0) {
                                        int count = 1;
                                        target.labels = item.lines;
                                        target.labelFonts = item.lineColors;
                                        if (item.lines != null) {
                                            count = 1 + target.labels.length;
                                        }
                                        if (item.texts != null) {
                                            count += item.texts.length;
                                        }
                                        if (count * GameMain.textMargin > panelHeight) {
                                            target.scrollBar = new Scroller();
                                            target.scrollBar.setup(contentX, contentY, itemWidth, panelHeight, 0, 0, count * GameMain.textMargin - panelHeight);
                                        } else if (GameMain.isTouchScreen) {
                                            target.scrollBar = new Scroller();
                                            target.scrollBar.setup(contentX, contentY, itemWidth, panelHeight, 0, 0, 0);
                                        }
                                    } else {
                                        // For a popup, the box is placed by column: columns 0 and
                                        // 1 align its left edge with the cell, columns 2 to 4
                                        // centre it, and column 5 right-aligns it. For example
                                        // itemIndex 9 is column 3, so boxX =
                                        // padX+12+75-boxWidth/2.
                                        target.boxWidth = item.textWidth;
                                        target.placeScroller(item);
                                        if (target.itemIndex % target.columns < 2) {
                                            target.boxX = target.padX + target.cellSize / 2 + target.itemIndex % target.columns * target.cellSize;
                                        } else if (target.itemIndex % target.columns < 5) {
                                            target.boxX = target.padX + target.cellSize / 2 + target.itemIndex % target.columns * target.cellSize - target.boxWidth / 2;
                                        } else {
                                            target.boxX = target.padX + target.cellSize / 2 + target.itemIndex % target.columns * target.cellSize - target.boxWidth;
                                        }
                                    }
                                }
                            } else {
                                // An index past the end is pulled back to the last item, and the
                                // delay restarts.
                                if (target.itemIndex > list1.size() - 1) {
                                    target.itemIndex = list1.size() - 1;
                                }
                                spareCount = 0;
                            }
                        }
                        InventoryItem item;
                        // This uses the index from before this call. For items other than
                        // actionType 5 that have no lines, stackLimit works as a counter that
                        // grows every call. When it reads 3 modulo 100 (the 4th call from 0, then
                        // every 100 calls), a kind-0 screen first sends the item id. Items with
                        // lines get their labels and popup placement here.
                        if (self.labels == null && prevIndex >= 0 && prevIndex < snapshot.size() && (item = (InventoryItem) snapshot.elementAt(prevIndex)).actionType != 5) {
                            if (item.lines == null) {
                                if (item.stackLimit % 100 == 3) {
                                    if (self.kind == 0) {
                                        PacketSender.getInstance().sendByteByteAlt((byte) 0, (byte) item.itemId);
                                    }
                                    ++item.stackLimit;
                                } else {
                                    ++item.stackLimit;
                                }
                            } else {
                                self.labels = item.lines;
                                self.labelFonts = item.lineColors;
                                self.placeScroller(item);
                            }
                        }
                    }
                } else {
                    spareCount = 0;
                }
            } else if (phase == 1) {
                // Runs the phase-1 actors and drops those flagged removed.
                int count = enemies.size();
                for (int i = 0; i < count; i++) {
                    Actor actor;
                    if ((actor = (Actor) enemies.elementAt(i)) != null) {
                        actor.update();
                        if (actor.removed) {
                            enemies.remove(actor);
                        }
                    }
                }
                // A pending pick from touch or the done command is taken exactly once. It spawns
                // an actor on that slot, sends the slot index, records it as lastPicked, clears
                // pickIndex and sets selectionMade, which switches the touch buttons to take and
                // use.
                if (pickIndex > -1) {
                    Enemy enemy = new Enemy(34, (int) this.spinPoints[pickIndex].x, (int) this.spinPoints[pickIndex].y);
                    enemies.add(enemy);
                    PacketSender.getInstance().sendByteByteCode91((byte) 2, (byte) pickIndex);
                    highlight = -1;
                    lastPicked = pickIndex;
                    pickIndex = -1;
                    spinDone = false;
                    selectionMade = true;
                    rebuildButtons();
                }
                if (!sessionReady) {
                    sessionReady = true;
                }
                // Once the counter reaches spinLimit, the spin stops and every later call puts
                // targetPoints back at the fixed targetAngles. Slots 0 and 1 are moved 3 pixels
                // right and slots 2 to 4 are moved 2 pixels left.
                if (this.spinCount >= spinLimit) {
                    rolling = false;
                    int shift = 0;
                    for (int p = 0; p < 5; p++) {
                        if (p == 0) {
                            shift = 3;
                        }
                        if (p == 2) {
                            shift = -2;
                        }
                        targetPoints[p].x = shift + centerX + MathUtil.cos(MathUtil.wrapAngle(targetAngles[p])) * radius / 1000;
                        targetPoints[p].y = centerY + MathUtil.sin(MathUtil.wrapAngle(targetAngles[p])) * radius / 1000;
                    }
                }
                // While rolling, targetPoints follow the turning angles with no offset and the
                // first pointer's hold is cleared. Calls alternate on toggle: one builds lines and
                // the next adds 2 to spinCount, so 0 to 30 takes 15 steps, or 30 calls.
                if (rolling) {
                    for (int i = 0; i < 5; i++) {
                        targetPoints[i].x = centerX + MathUtil.cos(MathUtil.wrapAngle(angles[i])) * radius / 1000;
                        targetPoints[i].y = centerY + MathUtil.sin(MathUtil.wrapAngle(angles[i])) * radius / 1000;
                    }
                    GameMain.touchHeld[0] = false;
                    if (toggle) {
                        int shift = 0;
                        int extra = 0;
                        // Up to spinCount 16 one pair of slots is linked each time; after that a
                        // random shift can make it two pairs.
                        if (this.spinCount > 16) {
                            shift = MathUtil.randomRange(0, 2);
                        }
                        int pairCount;
                        if (shift == 0) {
                            pairCount = 2;
                        } else {
                            pairCount = 4;
                        }
                        int filled = 0;
                        int[] picks = {-1, -1, -1, -1};
                        // pick distinct slots to connect with lines
                        while (filled < pairCount) {
                            int dup = 0;
                            int roll = MathUtil.randomRange(0, 5);
                            for (int k = 0; k < picks.length; k++) {
                                if (roll == picks[k]) {
                                    dup = 1;
                                }
                            }
                            if (dup == 0) {
                                picks[filled] = roll;
                                ++filled;
                            }
                        }
                        // Each pair gets a line in both directions, each advanced once. With only
                        // one pair, picks[2] and picks[3] stay -1 and lineC and lineD keep their
                        // previous values.
                        lineA = Point.between(targetPoints[picks[0]], targetPoints[picks[1]]);
                        lineB = Point.between(targetPoints[picks[1]], targetPoints[picks[0]]);
                        lineA.advance();
                        lineB.advance();
                        if (picks[2] > -1 && picks[3] > -1) {
                            lineC = Point.between(targetPoints[picks[2]], targetPoints[picks[3]]);
                            lineD = Point.between(targetPoints[picks[3]], targetPoints[picks[2]]);
                            lineC.advance();
                            lineD.advance();
                        }
                        toggle = false;
                    } else {
                        // On the last step before spinLimit (28 then 30), five effects are spawned
                        // at the rest positions, shifted 4 pixels right.
                        if (this.spinCount == 28) {
                            for (int i = 0; i < 5; i++) {
                                Enemy enemy = new Enemy(34, centerX + MathUtil.cos(MathUtil.wrapAngle(targetAngles[i])) * radius / 1000 + 4, centerY + MathUtil.sin(MathUtil.wrapAngle(targetAngles[i])) * radius / 1000);
                                effects.add(enemy);
                            }
                        }
                        toggle = true;
                        this.spinCount += 2;
                        // spinCount moves in steps of 2 from 0, so with spinLimit 30 this equality
                        // is reached. The cursor starts on slot 0, and the middle soft key becomes
                        // done (command 3).
                        if (this.spinCount == spinLimit) {
                            spinDone = true;
                            this.cursorIndex = 0;
                            if (!GameMain.isTouchScreen) {
                                middleWidget = doneButton;
                            }
                        }
                    }
                }
            }
            // Effects advance in both phases, after the phase-specific update.
            int count = effects.size();
            for (int i = 0; i < count; i++) {
                Actor actor;
                if ((actor = (Actor) effects.elementAt(i)) != null) {
                    actor.update();
                    if (actor.removed) {
                        effects.remove(actor);
                    }
                }
            }
        } catch (Exception ex) {
        }
    }

    /**
     * rowsVisible is the number of whole rows scrolled past, for example posY 50 with cellSize 25
     * gives 2. A selected row above that gets the box below the row, clamped to the screen bottom;
     * otherwise the box goes above the row, lineCount lines tall, and is kept at least 6 pixels
     * under the scroll top. A scrollBar is created only when the text is taller than panelHeight.
     */
    private void placeScroller(InventoryItem item) {
        int rowsVisible = 0;
        if (BaseScreen.scrollView.posY > 0) {
            rowsVisible = BaseScreen.scrollView.posY / cellSize;
        }
        int lineCount = 1;
        labels = item.lines;
        labelFonts = item.lineColors;
        if (item.lines != null) {
            lineCount = 1 + labels.length;
        }
        if (item.texts != null) {
            lineCount += item.texts.length;
        }
        if (itemIndex / columns < rowsVisible + 0) {
            boxY = padY + (itemIndex / columns + 1) * cellSize + 2;
            if (boxY - BaseScreen.scrollView.posY + (lineCount + 1) * GameMain.textMargin > GameMain.screenHeight - (GameMain.rowHeight - 5)) {
                boxY = GameMain.screenHeight - (GameMain.rowHeight - 5) - ((lineCount + 1) * GameMain.textMargin - BaseScreen.scrollView.posY);
            }
        } else {
            boxY = padY + itemIndex / columns * cellSize - 7 - lineCount * GameMain.textMargin - BaseScreen.scrollView.posY;
            if (boxY - BaseScreen.scrollView.posY < 6) {
                boxY = 6 + BaseScreen.scrollView.posY;
            }
        }
        if ((lineCount + 1) * GameMain.textMargin > panelHeight) {
            scrollBar = new Scroller();
            scrollBar.setup(boxX, boxY, boxWidth, panelHeight, 0, 0, (lineCount + 1) * GameMain.textMargin - panelHeight);
        }
    }

    /**
     * Clears the grid selection before the base refresh runs.
     */
    public final void refreshButtons() {
        margin = 0;
        super.refreshButtons();
    }

    public final void handleNavKeys() {
        ObjectList list = this.items;
        // Key handling applies only while margin is 1. Every handled key is cleared at once, so
        // one press moves one step.
        if (margin == 1) {
            int prevIndex = this.itemIndex;
            boolean moved = false;
            if (phase == 1) {
                // After the spin, keys 4 and 6 move cursorIndex around the five slots and wrap
                // between 0 and 4.
                if (spinDone) {
                    if (GameMain.keyHeld[4]) {
                        --cursorIndex;
                        if (cursorIndex < 0) {
                            cursorIndex = 4;
                        }
                        GameMain.clearHeldKey(4);
                    } else if (GameMain.keyHeld[6]) {
                        ++cursorIndex;
                        if (cursorIndex > 4) {
                            cursorIndex = 0;
                        }
                        GameMain.clearHeldKey(6);
                    }
                }
            } else {
                // When a text scrollBar exists, keys 2 and 8 scroll it by one text line within 0
                // and maxPosition instead of moving through the grid.
                if (scrollBar != null) {
                    if (GameMain.keyHeld[2]) {
                        if (scrollBar.position > 0) {
                            scrollBar.position -= GameMain.textMargin;
                        } else {
                            scrollBar.position = 0;
                        }
                        GameMain.clearHeldKey(2);
                    } else if (GameMain.keyHeld[8]) {
                        if (scrollBar.position < scrollBar.maxPosition) {
                            scrollBar.position += GameMain.textMargin;
                        } else {
                            scrollBar.position = scrollBar.maxPosition;
                        }
                        GameMain.clearHeldKey(8);
                    }
                } else if (GameMain.keyHeld[2]) {
                    this.itemIndex -= columns;
                    GameMain.clearHeldKey(2);
                    moved = true;
                } else if (GameMain.keyHeld[8]) {
                    this.itemIndex += columns;
                    GameMain.clearHeldKey(8);
                    moved = true;
                }
                // Key 4 in the first column leaves the grid (margin 0) instead of stepping back.
                if (GameMain.keyHeld[4]) {
                    if (this.itemIndex % columns == 0) {
                        margin = 0;
                    } else {
                        --this.itemIndex;
                    }
                    GameMain.clearHeldKey(4);
                    moved = true;
                } else if (GameMain.keyHeld[6]) {
                    ++this.itemIndex;
                    GameMain.clearHeldKey(6);
                    moved = true;
                }
                // Any move drops the popup scroller, clamps the index to the list, and sets the
                // menu cooldown to 10.
                if (moved) {
                    scrollBar = null;
                    this.itemIndex = ActionBar.clampIndex(this.itemIndex, list.size() - 1, false);
                    ItemMenu3.cooldown = 10;
                }
                // A changed selection scrolls so its row sits one row below the top, for example
                // row 3 gives scrollTo(0, 50), and restarts the popup delay.
                if (prevIndex != this.itemIndex) {
                    BaseScreen.scrollView.scrollTo(0, (this.itemIndex / columns - 1) * cellSize);
                    spareCount = 0;
                }
            }
        }
        super.handleNavKeys();
    }

    public final void handleTouchInput() {
        // A touch on a slot after the spin only records pickIndex; the pick is carried out by the
        // next onClick, and the first pointer's hold is cleared so the same touch is not read
        // again.
        if (phase == 1) {
            boolean hit = false;
            boolean unusedCount = false;
            if (spinDone) {
                int length = anchors.length;
                for (int p = 0; p < length; p++) {
                    // Slots are hit-tested with a 28×28 box (the slot's frame) centered on each spinning slot; only
                    // after the spin ends.
                    if (GameMain.isHeldInRect((int) this.spinPoints[p].x - 14, (int) this.spinPoints[p].y - 14, 28, 28, 0)) {
                        pickIndex = p;
                        GameMain.touchHeld[0] = false;
                        break;
                    }
                }
            }
        } else if (phase == 0) {
            boolean hit = false;
            // A touch inside the popup scroller goes to it, and a drag ends when every pointer is
            // released; otherwise on touch screens the grid scroller takes the touch and drives
            // scrollView.posY.
            if (scrollBar != null) {
                if (GameMain.isTouched(scrollBar.x, scrollBar.y, scrollBar.width, scrollBar.height, 0)) {
                    scrollBar.handleTouch();
                    hit = true;
                } else if (scrollBar.dragging && GameMain.isAllReleased()) {
                    scrollBar.release();
                }
            }
            if (GameMain.isTouchScreen && !hit) {
                mainScroller.handleTouch();
                BaseScreen.scrollView.posY = mainScroller.position;
            }
            // The cell comes from the pointer: column = (x-(padX+4+cellSize/2))/(cellSize+1) and
            // row = (y-(padY+12)+posY)/cellSize. For example with padX 20, padY 99 and posY 0, a
            // touch at (100,140) gives column 64/26 = 2, row 29/25 = 1 and index 8. A position
            // outside the list clears the selection.
            if (GameMain.isHeldInRect(padX + 4 + cellSize / 2, padY, columns * cellSize, maxY - rowGap / 2, 0) && !hit) {
                int index;
                if ((index = (GameMain.pointerX[0] - (4 + padX + cellSize / 2)) / (cellSize + 1) + (GameMain.touchY[0] - (padY + cellSize / 2) + BaseScreen.scrollView.posY) / cellSize * columns) >= 0 && index < items.size()) {
                    GameMain.touchHeld[0] = false;
                    spareCount = 0;
                    itemIndex = index;
                    if (margin != 1) {
                        margin = 1;
                    }
                } else {
                    spareCount = 0;
                    itemIndex = -1;
                }
            }
        }
        // Hover updates use the same visibility rules as the drawing.
        if (buttons != null && !GameMain.splashScreen.active && GameMain.currentDialog == null && GameMain.overlay == null && (margin == 1 || itemWidth > 0)) {
            int count = buttons.size();
            Object unused = null;
            for (int i = 0; i < count; i++) {
                HudLabel button;
                if ((button = (HudLabel) buttons.elementAt(i)) != null) {
                    button.updateHover();
                }
            }
        }
        super.handleTouchInput();
    }

    /**
     * The command is the number given to each HudLabel. Case 0 returns early when rolling or
     * spinDone and then skips super.onPointerUp; every other path reaches it.
     */
    public final void onPointerUp(int command, int arg) {
        switch (command) {
            case -1:
                // Back: after a pick it shows the UI controller; otherwise it only drops the grid
                // selection.
                if (selectionMade) {
                    GameMain.uiController.show();
                } else {
                    refreshButtons();
                }
                break;
            case 0:
                effects.clear();
                // A new spin is refused while one is running or after it has finished, until use
                // resets the wheel.
                if (rolling || spinDone) {
                    return;
                }
                {
                    Object unused = null;
                    for (int i = 0; i < 5; i++) {
                        Enemy enemy = new Enemy(33, (int) targetPoints[i].x, (int) targetPoints[i].y);
                        effects.add(enemy);
                    }
                    // Touch buttons become empty while rolling, and soft keys are hidden.
                    rolling = true;
                    spinCount = 0;
                    if (!GameMain.isTouchScreen) {
                        middleWidget = null;
                        rightWidget = null;
                        leftWidget = null;
                    }
                    rebuildButtons();
                    highlight = -1;
                }
                break;
            case 1:
                effects.clear();
                // OK sends the chosen grid index once, unless a slot is already picked; the phase
                // is left unchanged here.
                if (!selectionMade) {
                    PacketSender.getInstance().sendByteByteCode91((byte) 1, (byte) itemIndex);
                    if (!GameMain.isTouchScreen) {
                        middleWidget = spinButton;
                        rightWidget = null;
                        leftWidget = null;
                    }
                }
                highlight = -1;
                break;
            case 2: {
                PacketSender.getInstance().sendByteByteCode91((byte) 0, (byte) 0);
                break;
            }
            case 3:
                // Done hands the keyboard cursor's slot to onClick as a pending pick.
                pickIndex = cursorIndex;
                if (!GameMain.isTouchScreen) {
                    middleWidget = useButton;
                    leftWidget = takeButton;
                    menuPanel.setText(Strings.closeText);
                    rightWidget = menuPanel;
                }
                break;
            // Use sends the grid index and resets the wheel to the constructor's values, so a new
            // spin can start.
            case 4: {
                PacketSender.getInstance().sendByteByteCode91((byte) 1, (byte) itemIndex);
                if (!GameMain.isTouchScreen) {
                    middleWidget = spinButton;
                    rightWidget = null;
                    leftWidget = null;
                }
                effects.clear();
                selectionMade = false;
                rolling = false;
                spinDone = false;
                toggle = true;
                reverse = false;
                spinCount = 0;
                pickIndex = -1;
                cursorIndex = -1;
                lastPicked = -1;
                highlight = -1;
                pivot = new Point(padX + maxX / 2 + 1, padY + maxY / 2 + 12);
                break;
            }
            default:
                break;
        }
        super.onPointerUp(command, arg);
    }

    /**
     * Static, so shared by every session; set when a pick is carried out and cleared by use or by
     * the constructor.
     */
    private static boolean selectionMade;
    private static boolean rolling;
    /**
     * When set, the highlighted slot is drawn with a frame behind the item.
     */
    public static boolean reverse;
    /**
     * Actors drawn above both phases; cleared by the spin, OK and use commands.
     */
    private ObjectList effects = new ObjectList((byte) 0);
    /**
     * Grid cell size; cells are placed with a 1-pixel gap, giving a pitch of 26.
     */
    private int cellSize = 25;
    private int radius;
    private int centerX;
    private int centerY;
    private int spinCount;
    /**
     * Current slot angles, turned by every onClick; targetAngles hold the fixed rest angles with
     * the same starting values.
     */
    private int[] angles = { 345, 195, 275, 50, 130 };
    private int[] targetAngles = { 345, 195, 275, 50, 130 };
    private int spinSpeed;
    /**
     * The spin ends when spinCount reaches this, after 15 steps of 2.
     */
    private byte spinLimit = 30;
    private byte spinDelay = 16;
    private HudLabel doneButton;
    private int columns = 6;
    /**
     * 0 is the item grid and 1 is the wheel; static, so shared by every session.
     */
    private static byte phase;
    private static byte highlight;
    private ObjectList buttons = new ObjectList((byte) 0);
    private ObjectList enemies = new ObjectList((byte) 0);
    private ObjectList items = new ObjectList((byte) 0);
    /**
     * Pending slot pick, -1 when none; set by touch or done and cleared by onClick.
     */
    private int pickIndex;
    /**
     * Keyboard slot cursor, 0 to 4 once the spin is done, -1 before.
     */
    private int cursorIndex;
    /**
     * Slot taken by the last carried-out pick, -1 when none; the render skips the cursor arrow on
     * it.
     */
    private int lastPicked;
    private Scroller mainScroller;
    private Point lineB;
    private Point lineC;
    private Point lineD;
    /**
     * The most recently constructed session.
     */
    private static GameSession current;
    private int baseY;
    /**
     * Selected grid cell, -1 when none.
     */
    private int itemIndex;
    private boolean spinDone;
    /**
     * Alternates each rolling update between building lines and advancing spinCount.
     */
    private boolean toggle;
    /**
     * Cleared by the constructor and set on the first phase-1 update.
     */
    public static boolean sessionReady;
    private Point pivot;
    private Point[] spinPoints;
    /**
     * Moved by onClick to follow the spin and then the rest angles; spinPoints keep their
     * constructed positions.
     */
    private Point[] targetPoints;
    private Point[] anchors;
    private Point lineA;
    private HudLabel spinButton;
    private HudLabel browseButton;
    private HudLabel takeButton;
    private HudLabel useButton;
    /** The rebuild icon drawn at the centre of the wheel. */
    private ImageUtil cursorIcon;
    public static GameSession getCurrent() {
        return current;
    }

}
