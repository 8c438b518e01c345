/*
 * Runs the character creation screen: it builds one preview Entity per class in itemList and lets
 * the player pick a class, a variant and a name, then sends the choice with PacketSender.
 * selectedSlot is the state most of the code shares: it indexes itemList, picks the label strings,
 * fonts, icons and button style, and sets the camera target at selectedSlot * panelWidth / 4.
 * selectedIndex picks the panel row that left/right keys act on. update drives the preview's
 * animation through the animState counter and eases the camera toward its target, and
 * renderIfActive draws from that state. Touch screens use HudLabels placed in the constructor,
 * while keypads move a focus row drawn with arrows.
 */
package unnamed;

public final class CharacterSelectScreen extends BaseScreen {
    /**
     * Incremented once per update; renderIfActive uses animFrame / 2 % 4 to push the arrows out by
     * 0 to 3 pixels.
     */
    private int animFrame;
    /**
     * Keypad focus row, clamped against the last index of Strings.slotLabels; row 0 changes the
     * class, and cycleVariant only acts on row 1; it also sets the arrows' y.
     */
    private int selectedIndex;
    /**
     * Index of the shown class in itemList, set at random in the constructor and passed through
     * ActionBar.clampIndex after each change.
     */
    private int selectedSlot;
    private int variantCount = 2; // 每职业变体数
    /**
     * Only the touch layout adds a label here (portraitButton); the loops over it skip null
     * entries.
     */
    private ObjectList slotButtons = new ObjectList((byte)0);
    private HudLabel portraitButton;
    private HudLabel confirmButton;
    /**
     * Back (right soft key): runs onPointerUp case 1, which leaves the creation.
     */
    private HudLabel backButton = new HudLabel(Strings.back, 1, this);
    /**
     * The constructor sets 200 x 182 on touch screens before any layout reads these.
     */
    private int panelWidth = 180;
    private int panelHeight = 160;
    private Settings2 nameInput;
    /**
     * Holds the four class previews in class order, so selectedSlot indexes it directly.
     */
    private ObjectList itemList = new ObjectList((byte)0);
    /**
     * Tick counter for the preview: 0 resets the palette, 10 and 30 put the preview in animMode 2,
     * 50 starts the mode 1 frame loop, and above 80 it restarts at 1 with the next palette.
     */
    private int animState;
    private int colorPhase; // cycles through 0-3
 
    /**
     * Resets scene lists and player manager state, sets the stage to GameMap.loadStage, makes
     * uiController the previous screen and centres the network input's x.
     */
    public final void onShow() { super.show();
        GameScene.clearUi();
        GameScene.clearAllLists();
        GameMain.playerManager.stage = GameMap.loadStage;
        GameMain.playerManager.pendingText = "";
        GameMain.playerManager.setPlayerState(null, (byte)-1);
        setController(GameMain.uiController);
        if (Network.enabled && Network.getInstance().input != null) {
            Network.getInstance().input.x = Network.getInstance().input.width / 2;
        }
    }

    /** Attaches the world controller: back from this screen returns to it. */
    private void setController(GameScene controller) {
        this.previousScreen = controller;
    }

    public final boolean isPersistent() {
        return true;
    }

    /**
     * Runs the same reset steps as onShow.
     */
    public final void onEnter() { super.show();
        GameScene.clearUi();
        GameScene.clearAllLists();
        GameMain.playerManager.stage = GameMap.loadStage;
        GameMain.playerManager.pendingText = "";
        GameMain.playerManager.setPlayerState(null, (byte)-1);
        setController(GameMain.uiController);
        if (Network.enabled && Network.getInstance().input != null) {
            Network.getInstance().input.x = Network.getInstance().input.width / 2;
        }
    }

    /**
     * Lays out the soft keys, builds the four previews from per-class tables, picks a random class
     * and places the camera and name field; for example panelWidth 180 gives a 45 pixel step per
     * class, so slot 2 starts the camera at 90.
     */
    public CharacterSelectScreen() {
        if (GameMain.isTouchScreen) {
            panelHeight = 182;
            panelWidth = 200;
        }
        CharacterSelectScreen screen = this;
        // Clear and rebuild
        if (screen.itemList != null) {
            screen.itemList.clear();
        }
        screen.rightWidget = new HudLabel(Strings.prevIcon, 0);
        screen.confirmButton = new HudLabel(Strings.nextIcon, 1);
        if (GameMain.isTouchScreen) {
            int offsetX;
            // offsetX is half the icon width but at least a quarter panel: iconWidth 30 with
            // panelWidth 200 gives 15 < 50, so the buttons sit at centerX - 50 and centerX + 50, 4
            // pixels below the panel.
            if ((offsetX = Constants.iconWidth / 2) < screen.panelWidth / 4) {
                offsetX = screen.panelWidth / 4;
            }
            screen.rightWidget.setLabel(GameMain.centerX - offsetX, GameMain.centerY + screen.panelHeight / 2 + 4, null, screen.rightWidget.getText());
            screen.confirmButton.setLabel(GameMain.centerX + offsetX, GameMain.centerY + screen.panelHeight / 2 + 4, null, screen.confirmButton.getText());
        }
        int startX = GameMain.centerX - screen.panelWidth / 4 - 10;
        // The next-icon label also serves as the left soft key.
        screen.leftWidget = screen.confirmButton;
        // Preview characters for the 4 classes
        short[] classHealth = {248, 249, 250, 251};
        short[] classStamina = {163, 164, 165, 166};
        short[] classMana = {321, 345, 369, 393};
        short[] classStrength = {9, 6, 8, 10};
        short[] classIntel = {0, 1, 2, 3};
        short[] classAgility = {233, 234, 235, 233};
        short[] classVit = {9, 11, 10, 8};
        short[] classLuk = {87, 88, 89, 90};
        short[] classFrame = {515, 515, 516, 517};
        short[] classDmg = {12, 12, 13, 11};
        for (short i = 0; i < 4; i++) {
            Entity npc;
            (npc = new Entity(i, (byte)0, "", 0, 0)).characterId = (byte)i;
            npc.spriteId = classVit[i];
            // Slot 0 keeps the 0 from allocation; slots 3 and 7 take class values, 1, 2, 4 and 8
            // fixed ones, and the rest -1.
            short[] statRanks = new short[12];
            statRanks[1] = 1;
            statRanks[2] = 2;
            statRanks[3] = classStrength[i];
            statRanks[4] = 3;
            statRanks[5] = -1;
            statRanks[6] = -1;
            statRanks[7] = classDmg[i];
            statRanks[8] = 7;
            statRanks[9] = -1;
            statRanks[10] = -1;
            statRanks[11] = -1;
            // The second array takes class values at positions 0 to 4, 7 and 8, with -1 elsewhere.
            npc.setStats(statRanks, new short[]{classAgility[i], classIntel[i], classHealth[i], classMana[i], classLuk[i], -1, -1, classFrame[i], classStamina[i], -1, -1, -1});
            npc.baseSpriteId = npc.spriteId;
            npc.paletteIndex = 0;
            npc.cachedFrame = -1;
            // All previews share startX; only the selected one is drawn, and renderIfActive
            // overwrites y every frame.
            npc.x = startX;
            npc.y = screen.panelHeight / 5 * 3;
            npc.flags = 0;
            screen.itemList.add(npc);
        }
        // Pick a random starting class
        screen.selectedSlot = MathUtil.randomBelow(4);
        screen.selectedIndex = 0;
        // Uses the same panelWidth / 4 step per class as the targetX updates in handleCommand and
        // handleNavKeys, so the start matches the random class.
        camera.setBounds(screen.itemList.size() * screen.panelWidth / 4, 0, screen.selectedSlot * screen.panelWidth / 4, 0);
        // The -panelHeight / 2 and +panelHeight / 2 cancel, so y is centerY + 10; with panelWidth
        // 180, x is centerX - 90 + 36 - 25 = centerX - 79.
        screen.nameInput = new Settings2(GameMain.centerX - screen.panelWidth / 2 + screen.panelWidth / 5 - 25, GameMain.centerY - screen.panelHeight / 2 + screen.panelHeight / 2 + 10, 60);
        if (GameMain.isTouchScreen) {
            screen.portraitButton = new HudLabel(Strings.classLabels[screen.selectedSlot][0], 0, screen);
            screen.slotButtons.add(screen.portraitButton);
            screen.itemList.get(screen.selectedSlot);
            int baseX = GameMain.centerX - screen.panelWidth / 2;
            int baseY = GameMain.centerY - screen.panelHeight / 2 - GameMain.rowHeight / 2;
            int count = screen.slotButtons.size();
            Object placeholder = null;
            for (int idx = 0; idx < count; idx++) {
                HudLabel button;
                if ((button = (HudLabel)screen.slotButtons.get(idx)) != null) {
                    // The buttons stack at x = 2 * (panelWidth / 3) + 10 from the panel's left
                    // edge, one panelHeight / 5 step per index, so the single portrait button sits
                    // on row 1.
                    button.setLabel(baseX + (screen.panelWidth / 3 << 1) + 10, baseY + screen.panelHeight / 5 * (idx + 1), GameHud.secondaryButton, button.getText());
                }
            }
        } else {
            // On keypads the field starts focused, so onKey passes keys to it at once.
            screen.nameInput.setFocused(true);
        }
        screen.nameInput.setText(Strings.defaultName);
    }

    /**
     * Case 0 confirms: a name under 6 characters only shows an alert, otherwise the selected
     * preview's characterId (its class index 0 to 3) is sent with the name. Case 1 either shuts
     * down (debug mode 0) or opens the options screen. Every id then reaches the base handler.
     */
    public final void onPointerUp(int buttonId, int arg) { switch(buttonId) {
            case 0: {
            String name;
            if ((name = this.nameInput.getText()).length() < 6) {
                GameMain.showAlert(Strings.nameTooShort);
            } else {
                Entity npc = (Entity)this.itemList.get(this.selectedSlot);
                PacketSender.getInstance().sendByteString(npc.characterId, name);
                GameMain.showDialogWithButton(Strings.confirmText, (HudLabel)null);
            }
            break;
        }

            case 1:
            if (DebugFlags.mode.getValue() == 0) {
                GameMain.soundBank.stop();
                GameMain.closeApp();
                GameScene.player = new PlayerCharacter(0, (byte)0, "unname", 0, 0);
            } else {
                GameMain.optionsScreen.onEnter();
            }
        }

        super.onPointerUp(buttonId, arg);
    }

    /**
     * Network output is painted and the canvas reset first, so the panel lands on top.
     */
    public final void renderIfActive(Canvas canvas) {
        if (Network.enabled) {
            Network.getInstance().paint(canvas);
            GameMain.resetCanvas(canvas);
        }
        ActionBar.paintColorFrame(canvas, GameMain.centerX - panelWidth / 2 - 10, GameMain.centerY - this.panelHeight / 2 - GameMain.rowHeight / 2, panelWidth + 20, this.panelHeight, (byte)12);
        // From here on, coordinates are relative to the panel's corner, which sits rowHeight / 2
        // above centre like the touch buttons' baseY.
        canvas.translate(GameMain.centerX - panelWidth / 2, GameMain.centerY - this.panelHeight / 2 - GameMain.rowHeight / 2);
        Entity npc = (Entity)itemList.get(selectedSlot);
        // Two thirds of the panel width (120 for a width of 180), the column for labels, icons and
        // arrows.
        int centerX = panelWidth / 3 << 1;
        int topY = this.panelHeight / 10;
        int slotCount = Strings.slotLabels.length;
        for (int s = 0; s < slotCount; s++) {
            Fonts.labelFont.drawString(canvas, Strings.slotLabels[s], centerX + 10, topY - 5, 2);
        }
        int rowY = topY + this.panelHeight / 5;
        String[] rowNames = Strings.classLabels[selectedSlot];
        ActionBar.paintTabFrame(canvas, centerX - 44, rowY - 2, panelWidth / 2 + 4, 118, (byte)2, 0);
        centerX -= 5;
        int nameCount = rowNames.length;
        for (int n = 0; n < nameCount; n++) {
            // Rows 0, 1 and 5 use labelFont; the others use a font per class: 0 classFont, 1
            // numberFont, 2 statFont, any other altFont.
            if (n >= 2 && n != 5) {
                if (selectedSlot == 2) {
                    Fonts.statFont.drawString(canvas, rowNames[n], centerX - 35, rowY, 0);
                } else if (selectedSlot == 0) {
                    Fonts.classFont.drawString(canvas, rowNames[n], centerX - 35, rowY, 0);
                } else if (selectedSlot == 1) {
                    Fonts.numberFont.drawString(canvas, rowNames[n], centerX - 35, rowY, 0);
                } else {
                    Fonts.altFont.drawString(canvas, rowNames[n], centerX - 35, rowY, 0);
                }
            } else {
                Fonts.labelFont.drawString(canvas, rowNames[n], centerX - 35, rowY, 0);
            }
            rowY += 15;
        }
        if (!GameMain.isTouchScreen) {
            // Keypad only: the class icon on row 1 and the portrait on row 2; slot 3 with
            // variantIndex 3 reads classPortraits[1][1].
            ActionBar.paintPanel(canvas, Strings.classIconIds[selectedSlot], panelWidth / 3 << 1, this.panelHeight / 5, 2, 2);
            ActionBar.paintPanel(canvas, Strings.classPortraits[selectedSlot / 2][npc.variantIndex % variantCount], panelWidth / 3 << 1, this.panelHeight / 5 << 1, 2, 2);
        }
        if (!GameMain.isTouchScreen) {
            // Arrows sit 35 pixels either side of the column and follow the selected row, 4 pixels
            // lower.
            canvas.drawRegion(Entity.arrowImage, 0, 0, 11, 9, 5, (panelWidth / 3 << 1) - 35 - this.animFrame / 2 % 4, this.panelHeight / 5 * (selectedIndex + 1) + 4, 3);
            canvas.drawRegion(Entity.arrowImage, 0, 0, 11, 9, 6, (panelWidth / 3 << 1) + 35 + this.animFrame / 2 % 4, this.panelHeight / 5 * (selectedIndex + 1) + 4, 3);
        }
        int titleY = this.panelHeight / 2 + 5;
        Fonts.titleFont.drawString(canvas, Strings.title, panelWidth / 5 + 4, titleY, 2);
        ActionBar.prepareFrame(canvas);
        if (npc != null) {
            npc.y = GameMain.centerY - GameMain.rowHeight / 2 - 10;
            npc.drawBody(canvas, -1);
            // Mode 1 steps through frames here, once per draw, wrapping to 0 after the last; other
            // modes use updateAnimations.
            if (npc.animMode != 2 && npc.animMode == 1) {
                npc.frameIndex++;
                if (npc.frameIndex > npc.frames.length - 1) {
                    npc.frameIndex = 0;
                }
                npc.currentFrame = npc.frames[npc.frameIndex];
            } else {
                npc.updateAnimations();
            }
            npc.refresh();
        }
        // Button style per class, indexed by selectedSlot, so it needs an entry for each of the
        // four classes.
        byte[] styles = {6, 3, 1, 2};
        int count = slotButtons.size();
        Object placeholder = null;
        for (int j = 0; j < count; j++) {
            HudLabel button;
            if ((button = (HudLabel)slotButtons.get(j)) != null) {
                button.draw(canvas, button.getX(), button.getY(), false, styles[selectedSlot]);
            }
        }
        nameInput.paint(canvas);
        GameHud.drawMinimap(canvas, 0);
        super.renderIfActive(canvas);
    }

    /** Taps: the name field starts its edit; the labels placed on the panel fire where they stand. */
    public final void handleTouchInput() {
        // A tap on the name field is handled first and ends the method, so no label also reacts to
        // it.
        if (GameMain.isHeldInRect(nameInput.x, nameInput.y, nameInput.width, Settings2.lineHeight(), 0)) {
            nameInput.handleTouch();
            return;
        }
        int count = slotButtons.size();
        for (int i = 0; i < count; i++) {
            ((HudLabel) slotButtons.elementAt(i)).updateHover();
        }
        // If rightWidget reports no position, the base handler takes the tap instead and nothing
        // after this runs.
        if (rightWidget.isPositioned()) {
            rightWidget.updateHover();
            confirmButton.updateHover();
        } else {
            super.handleTouchInput();
            return;
        }
        // The right soft key keeps its place at the bottom right.
        if (middleWidget != null && GameMain.isHeldInRect(GameMain.screenWidth - (GameMain.itemHeight << 1), GameMain.screenHeight - GameMain.rowHeight - 5, GameMain.itemHeight << 1, GameMain.rowHeight + 10, 0)) {
            middleWidget.activate();
        }
    }

    public final void onKey(int key) {
        // Keys reach the field only while it is focused, and go to the base handler either way.
        if (nameInput.isFocused()) {
            nameInput.keyPressed(key);
        }
        super.onKey(key);
    }

    /**
     * Drops field focus and refreshes each slot button's hover state before the base leave.
     */
    public final void onLeave() {
        nameInput.setFocused(false);
        int count = slotButtons.size();
        Object placeholder = null;
        for (int i = 0; i < count; i++) {
            HudLabel button;
            if ((button = (HudLabel)slotButtons.get(i)) != null) {
                button.updateHover();
            }
        }
        super.onLeave();
    }

    /**
     * Action 0 steps to the next class and resets the row and animation; actions 1 to 3 select
     * that row and step the variant forward.
     */
    public final void handleCommand(int action, int arg) { switch(action) {
            case 0:
            selectedIndex = 0;
            selectedSlot++;
            animState = 0;
            // Past the last class, posX jumps one step left of the first position before the
            // clamp, and update eases from there.
            if (selectedSlot == 4) {
                camera.posX = -panelWidth / 4;
            }
            selectedSlot = ActionBar.clampIndex(selectedSlot, Strings.classIconIds.length - 1, true);
            camera.targetX = selectedSlot * panelWidth / 4;
            portraitButton.setType(Strings.classIconIds[selectedSlot]);
            break;

        case 1:
        case 2:
        case 3:
            selectedIndex = action;
            cycleVariant(1);
            break;

        case -2:
            // The name field's Edit/Done label; the tap on it is used up.
            GameMain.resetTouchHeld(0);
            nameInput.keyPressed(-5);
        }
    }

    public final void update() { 
        Entity npc;
        // Energy below 20 gains 4 per tick, capped: 18 becomes 22, then 20.
        if (Config.energy < 20 && (Config.energy += 4) > 20) {
            Config.energy = 20;
        }
        if (animState == 0) {
            (npc = (Entity)itemList.get(selectedSlot)).paletteIndex = 0;
        } else if (animState != 30 && animState != 10) {
            if (animState == 50) {
                npc = (Entity)itemList.get(selectedSlot);
                npc.animMode = 1;
                npc.frameIndex = 0;
            } else if (animState > 80) {
                Entity playerNpc = (Entity)itemList.get(selectedSlot);
                animState = 1;
                playerNpc.animMode = 0;
                playerNpc.frameIndex = 0;
                playerNpc.paletteIndex = ++playerNpc.paletteIndex % 4;
            }
        } else {
            Entity npcEntry = (Entity)itemList.get(selectedSlot);
            animState++;
            npcEntry.animMode = 2;
            npcEntry.frameIndex = 0;
            npcEntry.reset();
        }
        // While the preview is in animMode 2 the counter holds, so the 10 and 30 steps pause until
        // the preview leaves that mode.
        if (((Entity)itemList.get(selectedSlot)).animMode != 2) {
            animState++;
        }
        nameInput.update();
        animFrame++;
        // Ease the scroll position toward its target
        ScrollView scroll;
        // Moves one eighth of the remaining distance per tick, keeping the fraction in the low 4
        // bits: from 0 toward 90, velX 180 gives posX 11 with fracX 4, then 158 + 4 gives posX 21
        // with fracX 2.
        if ((scroll = camera).posX != scroll.targetX) {
            scroll.velX = scroll.targetX - scroll.posX << 1;
            scroll.fracX += scroll.velX;
            scroll.posX += scroll.fracX >> 4;
            scroll.fracX &= 15;
        }
        if (scroll.posY != scroll.targetY) {
            scroll.velY = scroll.targetY - scroll.posY << 1;
            scroll.fracY += scroll.velY;
            scroll.posY += scroll.fracY >> 4;
            scroll.fracY &= 15;
            // Only y is clamped to 0..maxY; x relies on the jumps in handleCommand and
            // handleNavKeys.
            if (scroll.posY < 0) {
                scroll.posY = 0;
            }
            if (scroll.posY > scroll.maxY) {
                scroll.posY = scroll.maxY;
            }
        }
        if (Network.enabled) {
            Network.getInstance().update();
        }
    }

    /**
     * Keys 4 and 6 step left and right (class on row 0, variant otherwise), and 2 and 8 move the
     * row; each key is cleared after use so it acts once.
     */
    public final void handleNavKeys() { if (GameMain.keyHeld[4]) {
            if (selectedIndex == 0) {
                selectedSlot--;
                animState = 0;
            } else {
                cycleVariant(-1);
            }
            GameMain.clearHeldKey(4);
            // The cursor moves one past the end of the text after any left or right step.
            nameInput.cursorPos = nameInput.getText().length() + 1;
        } else if (GameMain.keyHeld[6]) {
            if (selectedIndex == 0) {
                selectedSlot++;
                animState = 0;
            } else {
                cycleVariant(1);
            }
            GameMain.clearHeldKey(6);
            nameInput.cursorPos = nameInput.getText().length() + 1;
        } else if (GameMain.keyHeld[2]) {
            selectedIndex--;
            GameMain.clearHeldKey(2);
        } else if (GameMain.keyHeld[8]) {
            selectedIndex++;
            GameMain.clearHeldKey(8);
        }
        selectedIndex = ActionBar.clampIndex(selectedIndex, Strings.slotLabels.length - 1, true);
        // Jumps like handleCommand's at both ends: past the last class to one step left of the
        // first, before the first to four steps, one past the last class.
        if (selectedSlot == 4) {
            camera.posX = -panelWidth / 4;
        } else if (selectedSlot == -1) {
            camera.posX = 4 * panelWidth / 4;
        }
        selectedSlot = ActionBar.clampIndex(selectedSlot, Strings.classIconIds.length - 1, true);
        camera.targetX = selectedSlot * panelWidth / 4;
        // While the field is editing, the middle soft key becomes its edit command; otherwise it
        // is the back label.
        if (nameInput.editing) {
            middleWidget = nameInput.editCommand;
        } else {
            middleWidget = backButton;
        }
        if (GameMain.keyPressed[3]) {
            colorPhase = (colorPhase + 1) % 4;
        }
        super.handleNavKeys();
    }

    /**
     * Only row 1 changes anything: the variant stays in its block of variantCount entries starting
     * at selectedSlot / variantCount * variantCount. The offset within the block goes through
     * clampIndex against variantCount - 1 before the block start is added back, so slot 3 with
     * variantCount 2 keeps its offset on top of 2.
     */
    private void cycleVariant(int delta) { Entity npc = (Entity)itemList.get(selectedSlot);
        switch(selectedIndex) {
            case 1:
            npc.variantIndex += delta;
            npc.variantIndex = selectedSlot / variantCount * variantCount + ActionBar.clampIndex(npc.variantIndex - selectedSlot / variantCount * variantCount, variantCount - 1, true);
        }

    }
}
