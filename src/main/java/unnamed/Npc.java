/*
 * Draws a non-player character and runs its talk menu, both on top of Entity. render and drawAt
 * draw its sprite from ItemRegistry, render also adds an overlay mark, and drawName and drawHover
 * place its name and a quest mark whose frame is count. openMenu either sends the NPC's type byte
 * (variant 0) or opens a menu with the greeting and, if any quest in the four SlotList lists
 * belongs to this NPC, a quest-list entry. The menu labels carry the codes 0–5 that onPointerUp
 * switches on. tick runs each frame: it shows queued speech, drops an expired bubble and plays a
 * 70-tick death effect before setting removed.
 */
package unnamed;

/** A non-player character on the map: its picture, its menu and the quest marks over it. */
public final class Npc extends Entity
{
    /**
     * Frame number in the quest-mark sheet; only values above 0 draw a mark, and any non-zero
     * value shifts the overlay 10 pixels left.
     */
    public int count;
    /**
     * ItemRegistry key of the body sprite; -1 draws nothing, and 29 draws the next-level text
     * instead of the name.
     */
    private short imageId;
    /**
     * Overlay key, looked up at overlayId + 500; -1 means none, and it also moves the quest mark
     * and speech bubble.
     */
    public short overlayId = -1;
    /**
     * Number of frames stacked vertically in the body sprite; 0 stops render from drawing the
     * body.
     */
    private int frameCount;
    /**
     * drawWidth and drawHeight are the crop used by drawAt, found on its first call and capped at
     * 26.
     */
    private int drawWidth;
    private int drawHeight;
    /**
     * Name width in the small font plus 4 pixels of padding, sized for the dark box behind the
     * name.
     */
    private int nameWidth;
    /**
     * Set per typeId in the constructor and read by tick; -1 leaves both unused.
     */
    private int actionCode = -1;
    private int actionPeriod = -1;
    /**
     * Position within Entity.blinkFrames for an animated overlay.
     */
    private byte frameIndex = 0;
    /** Header of the NPC's menu, sent with the NPC. */
    public String menuHeader = "";
    /** Speech queued for the next tick. */
    public String pendingSpeech;
    /** Ridden NPCs show their name higher in the alternative layout. */
    public boolean mounted;

    /**
     * Handles a press on one of this NPC's menu labels: index is the label's code and value is its
     * position in the matching quest list. Entity's own handler runs afterwards in every case.
     */
    public final void onPointerUp(int index, int value) {
        switch (index) {
            case 0:
                SlotList list;
                // A stale position, out of range for the list's current size, is ignored rather
                // than throwing.
                if (value >= 0 && value < SlotList.available.size()) {
                    list = (SlotList)SlotList.available.get(value);
                    list.open();
                }
                break;
            case 1:
                if (value >= 0 && value < SlotList.inProgress.size()) {
                    list = (SlotList)SlotList.inProgress.get(value);
                    list.open();
                }
                break;
            case 2:
                if (value >= 0 && value < SlotList.completed.size()) {
                    list = (SlotList)SlotList.completed.get(value);
                    // Completed and rewarded quests open their details, while available and
                    // in-progress ones call open.
                    list.openDetails();
                }
                break;
            case 3:
                if (value >= 0 && value < SlotList.rewarded.size()) {
                    list = (SlotList)SlotList.rewarded.get(value);
                    list.openDetails();
                }
                break;
            case 4:
                // Same request openMenu sends for variant 0: just the NPC's type byte.
                PacketSender.getInstance().sendByteOnly((byte)this.typeId);
                break;
            case 5: {
                final Entity me = this;
                final ObjectList menu = new ObjectList((byte)0);
                HudLabel item;
                // The four lists are scanned in order. Available quests match on giverId, the
                // other three on ownerId, and each label records its list code and position for
                // onPointerUp.
                for (int i = 0, r = SlotList.available.size(); i < r; ++i) {
                    final SlotList quest;
                    if ((quest = (SlotList)SlotList.available.get(i)) != null && quest.giverId == me.typeId) {
                        (item = new HudLabel(quest.title, 0, i, me)).configure(quest.getState(), 1, 1);
                        menu.add(item);
                        item.offset = -5;
                    }
                }
                for (int i = 0, r = SlotList.inProgress.size(); i < r; ++i) {
                    final SlotList quest;
                    if ((quest = (SlotList)SlotList.inProgress.get(i)) != null && quest.ownerId == me.typeId) {
                        (item = new HudLabel(quest.title, 1, i, me)).configure(quest.getState(), 1, 3);
                        menu.add(item);
                        item.offset = -5;
                    }
                }
                for (int i = 0, r = SlotList.completed.size(); i < r; ++i) {
                    final SlotList quest;
                    if ((quest = (SlotList)SlotList.completed.get(i)) != null && quest.ownerId == me.typeId) {
                        (item = new HudLabel(quest.title, 2, i, me)).configure(quest.getState(), 1, 2);
                        menu.add(item);
                        item.offset = -5;
                    }
                }
                for (int i = 0, r = SlotList.rewarded.size(); i < r; ++i) {
                    final SlotList quest;
                    if ((quest = (SlotList)SlotList.rewarded.get(i)) != null && quest.ownerId == me.typeId) {
                        (item = new HudLabel(quest.title, 3, i, me)).configure(quest.getState(), 1, 2);
                        menu.add(item);
                        item.offset = -5;
                    }
                }
                // With no matching quest the screen is closed and input cleared, and no list is
                // shown.
                if (menu.size() == 0) {
                    GameMain.clearAllKeys();
                    GameMain.clearFlags();
                    GameMain.splashScreen.close();
                    break;
                }
                GameMain.splashScreen.close();
                GameMain.clearAllKeys();
                GameMain.clearFlags();
                GameMain.splashScreen.showList(menu, 2, Strings.questList, false, null);
                break;
            }
            default:
                break;
        }
        super.onPointerUp(index, value);
    }
    
    /**
     * x is stored 12 pixels right of the given value, but markArea gets the unshifted x and y -
     * 24. Types -36, -20 and -3 get action 44, and -21 and -5 get action 43, both every 150
     * frames.
     */
    public Npc(final String name, final String greeting, final byte type, final byte imageId, final short x, final short y, final byte sizeX, final byte sizeY, final byte frameCount, final int overlayId) {
        super();
        this.name = name;
        this.title = greeting;
        this.typeId = type;
        // The NPC's byte id: the server's NPC messages (60, 64, -44, 70) find it by Entity.find(id, 2).
        this.id = type;
        this.imageId = imageId;
        this.x = x + 12;
        this.y = y;
        this.frameCount = frameCount;
        this.hp = 100;
        this.maxHp = 100;
        this.elevation = 0;
        GameMain.playerManager.markArea(x, y - 24, sizeX, sizeY);
        switch (this.typeId) {
            case -36:
            case -20:
            case -3: {
                this.actionCode = 44;
                this.actionPeriod = 150;
                break;
            }
            case -21:
            case -5: {
                this.actionCode = 43;
                this.actionPeriod = 150;
                break;
            }
        }
        this.overlayId = (short)overlayId;
        this.nameWidth = Fonts.small.stringWidth(this.name) + 4;
        // Kind 2 marks an NPC; tick counts kind 0 entities as units.
        this.kind = 2;
    }
    
    @Override
    public final void render(final Canvas canvas) {
        if (this.imageId != -1) {
            // In the simulator images 24 and 11 become 32 and 16. The swap writes the field, so it
            // lasts.
            if (GameMain.isSimulator()) {
                if (this.imageId == 24) {
                    this.imageId = 32;
                }
                if (this.imageId == 11) {
                    this.imageId = 16;
                }
            }
            final Item3 item;
            if ((item = ItemRegistry.get(this.imageId)).sprite != null) {
                // The frame size is measured once, on the first draw; a 96-pixel sheet with
                // frameCount 3 gives frames 32 high.
                if (this.frameWidth == 0 && this.frameCount > 0) {
                    this.frameHeight = ImageUtil.getHeight(item.sprite.image) / this.frameCount;
                    this.frameWidth = ImageUtil.getWidth(item.sprite.image);
                }
                if (this.frameCount > 0) {
                    // The frame changes every 7 game frames. With frameCounter 50 and 3 frames,
                    // 50/7 = 7 and 7 % 3 = 1, so the second frame is drawn at source y =
                    // frameHeight.
                    canvas.drawRegion(item.sprite, 0, GameMain.frameCounter / 7 % this.frameCount * this.frameHeight, this.frameWidth, this.frameHeight, 0, this.x, this.y, 33);
                }
                if (this.overlayId != -1) {
                    final Item3 overlay;
                    if ((overlay = ItemRegistry.get((short)(this.overlayId + 500))) != null && overlay.sprite != null) {
                        final int shift = (this.count == 0) ? 0 : -10;
                        // a sheet of three 18x18 frames is animated, anything else is drawn whole
                        if (ImageUtil.getHeight(overlay.sprite.image) / 18 == 3) {
                            // Every 6th frame the overlay steps to the next blink frame, wrapping
                            // at the table length. A length of 0 is treated as 1 to avoid a modulo
                            // by zero.
                            if (GameMain.frameCounter % 6 == 0) {
                                int length;
                                if ((length = Entity.blinkFrames.length) == 0) {
                                    length = 1;
                                }
                                this.frameIndex = (byte)((this.frameIndex + 1) % length);
                            }
                            // The overlay sits 27 pixels above the top of the body frame.
                            canvas.drawRegion(overlay.sprite, 0, Entity.blinkFrames[this.frameIndex] * 18, 18, 18, 0, this.x + shift, this.y - this.frameHeight - 27, 3);
                        }
                        else {
                            canvas.drawImage(overlay.sprite, this.x + shift, this.y - this.frameHeight - 27, 3);
                        }
                    }
                }
            }
            if (this.imageId == 29) {
                Fonts.regular.drawString(canvas, new StringBuffer().append(GameMap.nextLevel()).toString(), this.x, this.y - this.frameHeight / 2 - 3, 2);
            }
        }
        // In the normal layout the current target's name is skipped here; drawHover draws it at
        // the target's position. Image 29 never shows a name.
        if (this.imageId != 29 && (GameScene.target == null || (GameScene.target != null && this != GameScene.target) || GameHud.altLayout)) {
            this.drawName(canvas, 0);
        }
        if (this.tooltip != null) {
            this.tooltip.renderIfActive(canvas);
        }
    }
    
    /**
     * Variant 1 and 2 pick their own quest-mark sheets; any other variant uses the default one.
     */
    private Sprite pickSheet() {
        if (this.variant == 1) return ActionBar.getQuestDlIcon();
        if (this.variant == 2) return ActionBar.getQuestBangIcon();
        return ActionBar.getQuestIcon();
    }
    
    /**
     * Skipped entirely while the HUD is hidden.
     */
    public final void drawName(final Canvas canvas, final int fontIndex) {
        if (GameHud.isHudHidden()) {
            return;
        }
        final Fonts font = Constants.getFont(fontIndex);
        int nameOffset = 18;
        if (GameHud.altLayout) {
            nameOffset = 12;
        }
        if (this.mounted && GameHud.altLayout) {
            nameOffset += 6;
        }
        // With y 200, no elevation or lift, frameHeight 32 and the normal offset 18, nameY is 150,
        // or 162 when a status icon is set. In the alt layout a mounted NPC uses offset 18 instead
        // of 12.
        final int nameY = this.y - this.elevation - this.lift - this.frameHeight - nameOffset + ((Entity.statusIcons[Entity.statusIndex] != null) ? 12 : 0);
        // The dark 12-pixel box behind the name is drawn only when the canvas scale is above 1.
        if (Canvas.scale > 1) {
            canvas.setColor(0);
            canvas.fillRect(this.x - this.nameWidth / 2, nameY, this.nameWidth, 12);
        }
        font.drawString(canvas, this.name, this.x, nameY, 2);
        // The mark is hidden while a speech bubble exists. Its y adds frameCounter / 2 % 4, a 0–3
        // pixel bob that repeats every 8 frames.
        if (this.tooltip == null && this.count > 0) {
            pickSheet().drawFrame(this.count, this.x + ((this.overlayId == -1) ? -6 : 4), this.y - this.elevation - this.lift + this.bob - this.frameHeight - nameOffset - 22 + GameMain.frameCounter / 2 % 4, 0, 33, canvas);
        }
    }
    
    /**
     * Draws at GameScene.target's position, not this NPC's own, and only in the normal layout.
     */
    public final void drawHover(final Canvas canvas) {
        if (GameHud.isHudHidden()) {
            return;
        }
        if (GameScene.target != null) {
            if (!GameHud.altLayout) {
                final Entity target;
                final int targetX = (target = GameScene.target).x;
                final int targetY = target.y - target.elevation - target.lift + target.bob - target.frameHeight;
                if (this.count > 0 && this.tooltip == null) {
                    pickSheet().drawFrame(this.count, targetX + ((this.overlayId == -1) ? -6 : 4), targetY - 40 + GameMain.frameCounter / 2 % 4, 0, 33, canvas);
                }
                // The name is drawn only when no status icon is set, with a shadowed font on map
                // 6.
                if (Entity.statusIcons[Entity.statusIndex] == null) {
                    final int nameOffset = 18;
                    if (GameMap.currentMapId != 6) {
                        Fonts.bold.drawString(canvas, new StringBuffer().append(this.name).toString(), targetX, targetY - nameOffset, 2);
                    }
                    else {
                        Fonts.drawShadowed(canvas, new StringBuffer().append(this.name).toString(), targetX, targetY - nameOffset, 2);
                    }
                }
            }
        }
    }
    
    /**
     * Reuses any existing tooltip. With an overlay, the bubble goes 48 pixels above the frame top
     * instead of 30, with yOffset 18.
     */
    public final void showBubble(final String text, final boolean b) {
        if (this.tooltip == null) {
            this.tooltip = new Tooltip();
        }
        this.tooltip.setText(text, true);
        if (this.overlayId != -1) {
            this.tooltip.yOffset = 18;
            this.tooltip.setPosition(this.x, this.y - this.frameHeight - 48);
        }
        else {
            this.tooltip.setPosition(this.x, this.y - this.frameHeight - 30);
        }
    }
    
    public final void tick() {
        // Queued speech is shown once and then cleared.
        if (this.pendingSpeech != null) {
            this.showBubble(this.pendingSpeech, true);
            this.pendingSpeech = null;
        }
        // The bubble follows the NPC each tick and is dropped once it reports expired, which also
        // lets the quest mark show again.
        if (this.tooltip != null) {
            this.tooltip.setPosition(this.x, this.y - this.frameHeight - 30);
            if (this.tooltip.isExpired()) {
                this.tooltip = null;
            }
        }
        // Each tick before 70 has a 1-in-3 chance to spawn 1 to 3 bursts at random offsets around
        // the body's middle.
        if (this.dying && this.deathTicks < 70) {
            ++this.deathTicks;
            if (MathUtil.randomBelow(3) == 1) {
                if (MathUtil.randomBelow(2) == 1) {
                    GameMap.frameCounter = 103;
                }
                for (int c = MathUtil.randomRange(1, 3), i = 0; i < c; ++i) {
                    final int dx = MathUtil.randomSpan(25);
                    final int dy = MathUtil.randomSpan(30);
                    GameScene.addRing(36, this.x + dx, this.y + dy - this.frameHeight / 2);
                    if (MathUtil.randomBelow(3) == 1) {
                        GameScene.addRing(9, this.x + dx, this.y + dy - this.frameHeight / 2);
                    }
                }
            }
            // On the 70th tick six final bursts and effect 81 are added. The entity is then marked
            // removed and dying is cleared, so this branch never runs again.
            if (this.deathTicks >= 70) {
                for (int k = 0; k < 6; ++k) {
                    final int dx = MathUtil.randomSpan(25);
                    final int dy = MathUtil.randomSpan(30);
                    GameScene.addRing(36, this.x + dx, this.y + dy - this.frameHeight / 2);
                    if (MathUtil.randomBelow(3) == 1) {
                        GameScene.addRing(9, this.x + dx, this.y + dy - this.frameHeight / 2);
                    }
                }
                GameScene.addTargetEffect(81, this.x, this.y - 20, 200, (short)0, (byte)0);
                this.removed = true;
                this.dying = false;
            }
        }
        // Runs only for action 44, on frames divisible by actionPeriod, and only while the NPC is
        // visible.
        if (this.actionCode >= 0 && GameMain.frameCounter % this.actionPeriod == 0 && Entity.isVisible(this) && this.actionCode == 44) {
            final Entity me = this;
            // counts nearby units; the result is not used
            int nearby = 0;
            for (int j = 0, r = GameScene.unitList.size(); j < r; ++j) {
                final Entity other;
                if ((other = (Entity)GameScene.unitList.get(j)) != null && other.kind == 0 && Entity.distance(me.x, me.y, other.x, other.y) <= 120) {
                    ++nearby;
                }
            }
        }
    }
    
    @Override
    public final void drawIcon(final Canvas canvas, final int drawX, final int drawY) {
        final Item3 item;
        // The icon comes from iconId, not imageId.
        if ((item = ItemRegistry.get((short)this.iconId)).sprite != null) {
            canvas.drawImage(item.sprite, drawX, drawY, 40);
        }
    }
    
    @Override
    public final boolean isInteractive() {
        return true;
    }
    
    @Override
    public final void openMenu() {
        // The player is turned to face this NPC before any menu opens.
        Entity.turnTowards(GameScene.player, this);
        if (this.variant == 0) {
            PacketSender.getInstance().sendByteOnly((byte)this.typeId);
        }
        else {
            final Entity me = this;
            final ObjectList menu = new ObjectList((byte)0);
            // The greeting becomes label code 4 only when it is non-empty.
            if (this.title.length() > 0) {
                menu.add(new HudLabel(this.title, 4, this));
            }
            boolean hasQuest = false;
            // The search stops at the first quest tied to this NPC, trying the available,
            // in-progress, completed and rewarded lists in turn.
            for (int i = 0, r = SlotList.available.size(); i < r; ++i) {
                final SlotList quest;
                if ((quest = (SlotList)SlotList.available.get(i)) != null && quest.giverId == me.typeId) {
                    hasQuest = true;
                    break;
                }
            }
            if (!hasQuest) {
                for (int i = 0, r = SlotList.inProgress.size(); i < r; ++i) {
                    final SlotList quest;
                    if ((quest = (SlotList)SlotList.inProgress.get(i)) != null && quest.ownerId == me.typeId) {
                        hasQuest = true;
                        break;
                    }
                }
            }
            if (!hasQuest) {
                for (int i = 0, r = SlotList.completed.size(); i < r; ++i) {
                    final SlotList quest;
                    if ((quest = (SlotList)SlotList.completed.get(i)) != null && quest.ownerId == me.typeId) {
                        hasQuest = true;
                        break;
                    }
                }
            }
            if (!hasQuest) {
                for (int i = 0, r = SlotList.rewarded.size(); i < r; ++i) {
                    final SlotList quest;
                    if ((quest = (SlotList)SlotList.rewarded.get(i)) != null && quest.ownerId == me.typeId) {
                        hasQuest = true;
                        break;
                    }
                }
            }
            if (hasQuest) {
                menu.add(new HudLabel(Strings.questList, 5, this));
            }
            // The menu opens even when it holds no labels.
            GameMain.splashScreen.openMessage(menu, this.menuHeader, this.typeId, (byte)2, false, 0);
        }
    }
    
    @Override
    public final void drawAt(final Canvas canvas, final int drawX, final int drawY) {
        final Item3 item;
        if ((item = ItemRegistry.get(this.imageId)).sprite != null) {
            // The crop is worked out once; the full frame is used unless either side is over 26.
            if (this.drawWidth <= 0) {
                if (this.frameWidth < 0) {
                    this.frameHeight = ImageUtil.getHeight(item.sprite.image) / this.frameCount;
                    this.frameWidth = ImageUtil.getWidth(item.sprite.image);
                }
                this.drawWidth = this.frameWidth;
                this.drawHeight = this.frameHeight;
                if (this.drawWidth > 26) {
                    this.drawWidth = 26;
                }
                if (this.drawHeight > 26) {
                    this.drawHeight = 26;
                }
            }
            // The crop is centred horizontally on the first frame: with frameWidth 40 and
            // drawWidth 26, source x is 20 - 13 = 7.
            canvas.drawRegion(item.sprite, this.frameWidth / 2 - this.drawWidth / 2, 0, this.drawWidth, this.drawHeight, 0, drawX, drawY, 3);
        }
    }
}
