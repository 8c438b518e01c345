/*
 * Runs the locally controlled character: each frame handleKeys turns held keys into walking,
 * target cycling and slot use, and update drives automatic targeting, auto potions, pending-skill
 * retries, the death HUD, path following, pickup requests and the auto-play loop that casts bar
 * skills. Skills flow through useSlot, canUseSkill, handleTargetClick or sendAction, and then
 * channel.cast, while shouldAttack and canTarget decide which units count as opponents. Most of
 * the state is static and shared: moveFlag, the anchor point, autoRouteEnabled, the cooldown
 * arrays and GameScene.target all link the methods. The constructor fills coolState and
 * itemCooldowns, so an instance must be built before update or canUseSkill reads them.
 */
package unnamed;

public final class PlayerCharacter extends Entity {
    public static int stateValue;
    public static int stateCode;
    public static int[][] cooldowns = Clock.createGrid(2, 4);
    /**
     * Three skillBars banks of five tiles each, filled in by the static block. currentBar picks the
     * bank in use.
     */
    public static Tile[][] skillBars = new Tile[3][];
    /**
     * Pickup limit: update sets inventoryFull once InventoryItem.allItems holds this many entries
     * (42 or more), and clears it only when the count falls below it again.
     */
    public static short inventorySize = 42;
    public static short secondarySize = 42;
    public static short tertiarySize = 42;
    public static byte modeByte;
    /**
     * Set to 4 by setFlag, then counted down by update. While it is above zero, busy is true.
     * After one setFlag, busy stays true for four update calls and turns false on the fifth.
     */
    private byte frameDelay;
    public boolean busy;
    public int selectedIndex;
    public static byte[] extraBytes;
    /**
     * All per-skill arrays (levels, skillBonusLevels, skillFlags, coolState) get this length in
     * the static block, so every skill id used as an index must lie in 0..30.
     */
    public static int skillCount;
    public static int[] skillIds;
    /**
     * Learned level per skill id. A value of 0 means the skill is unusable (canUseSkill) and
     * collectTargets returns only the primary target.
     */
    public static byte[] levels;
    /**
     * Added to levels[id] to choose the level entry: the entry index is levels + bonus - 1. For
     * example, level 2 with bonus 1 reads entry 2.
     */
    public static byte[] skillBonusLevels;
    /**
     * Any nonzero entry makes isSlotFilled report the slot as filled.
     */
    public static byte[] skillFlags;
    public static byte carryCount;
    public static byte points;
    public String[] labels = new String[5];
    public Item2[] menuEntries;
    /**
     * While non-null, handleKeys skips movement, target and slot keys and counts dialogTicks
     * instead, and update skips both the manual target scan and the HUD soft-key refresh.
     */
    public SlotList activeDialog;
    /**
     * Cleared by both the constructor and reset(). update only walks its entries while it is
     * non-null.
     */
    public static ItemBox itemBox;
    /**
     * -1 on both axes marks that no route tile is set. They are reset to -1 whenever update plans
     * a path back to the anchor.
     */
    public static int routeTileX;
    public static int routeTileY;
    public static int routeValue;
    /**
     * Point that auto play returns to. It is set to the current position by enableAutoMove,
     * resumeAutoMove and sendAction, and reset to -1 by resetAutoState when moveFlag drops to 0.
     * update walks back here when the player drifts more than 1.5 times sightRange away.
     */
    public static int anchorX;
    public static int anchorY;
    /**
     * Entity ids that shouldAttack treats as attackable while the player is on team 10. The list
     * starts empty.
     */
    public static short[] blockedIds;
    private ItemMenu2 itemMenu;
    public static HudLabel mainButton;
    public static HudLabel leftButton;
    public static HudLabel rightButton;
    /**
     * Index of the skillBars bank in use. useSlot, canUseSkill and the auto-cast loop index
     * skillBars[currentBar] with it, so it must stay within 0..2.
     */
    public static int currentBar;
    public static int extraCount;
    /**
     * Reset to 60 whenever auto play (re)starts, and decreased by one per update until it reaches
     * zero.
     */
    public static int autoDelay;
    public static int frameCount;
    public static long lastTime;
    public static boolean initialized;
    /**
     * When true, update checks HP and MP percentages against AutoSettings.potionThresholds on
     * every fifth frame.
     */
    public static boolean autoPotionEnabled;
    /**
     * Makes handleKeys ignore input. update clears it as soon as no path is being followed.
     */
    public static boolean inputBlocked;
    public static boolean pathIdle;
    /**
     * Counts updates spent in mode 0 and wraps back to zero after passing 250. Any other mode
     * resets it.
     */
    private short idleCounter;
    /**
     * Counts auto-play updates in mode 0 without a path, outside map loading. Once it passes 500,
     * update shows the stuck notice and resets the pending action and target.
     */
    private int stuckCounter;
    /**
     * false means a position change has not been reported yet. handleKeys and moveTowardsTarget
     * clear it when the player moves, and update or handleKeys send the position once
     * nextPosSendTime has passed.
     */
    private boolean posSent = false;
    /**
     * Auto-play state with three values. At 1, update runs the automation. syncMoveState sets it
     * to 0 when autoRouteEnabled is true and to -1 when it is false. enableAutoMove raises 0 or -1
     * back to 1, and resetAutoState drops 1 to 0 or -1.
     */
    public static byte moveFlag;
    /**
     * At 1, the auto-play loop also fires the rules in AutoSettings.skillRules. resetAuto sets it
     * to 1.
     */
    public static byte autoSkillMode;
    /**
     * While non-null, update sends pickup requests for nearby drops that match its minTier and
     * typeFilter, and manual target cycling skips pickup units (isPickup).
     */
    public static Objective objective;
    public boolean inventoryFull;
    /**
     * One cooldown per skill id. remaining holds milliseconds and is reduced by the Clock.now
     * delta in every update; the entries are created in the constructor.
     */
    public static cool_state[] coolState;
    /**
     * Potion cooldowns indexed by InventoryItem.typeId. useSlot only reaches indexes 0 and 1
     * because it requires typeId < 2.
     */
    public static cool_state[] itemCooldowns;
    /**
     * Slot index used when tapping a kind 0 target (handleTargetAction) and as the rotation point
     * of the auto-cast search. resetAuto sets it back to 0.
     */
    private static byte selectedSlot;
    private long lastAutoSkillTime;
    /**
     * Counts failed selectNearestTarget calls in a row. Above 100, the auto-play loop plans a path
     * back to the anchor; any success resets it to 0.
     */
    private static short searchMisses;
    private static int idleMoveTicks;
    /**
     * Ticks spent with activeDialog open and the help screen inactive. Past 100, handleKeys closes
     * the dialog.
     */
    private static int dialogTicks;
    /**
     * Earliest wall-clock time for the next position packet. Each send pushes it posSendInterval
     * (250 ms) ahead, so positions go out at most about four times a second.
     */
    private static long nextPosSendTime;
    private static short posSendInterval;
    /**
     * Kind of the last selected target, together with the count of updates without one (capped at
     * 20). The manual scan in update considers kind 0 and kind 2 units only after 20 target-less
     * updates, unless the last target was itself kind 0 or 2.
     */
    private static byte lastTargetKind;
    private static byte ticksWithoutTarget;
    /**
     * Start offset of the rotating unit scan in update. It is also overwritten with the list index
     * of the unit picked by key or tap cycling.
     */
    private int scanIndex;
    /**
     * When true, the next target key or tryAutoAttack picks the first available unit in sight
     * instead of rotating, then clears the flag. update sets it again after moveHoldCounter runs
     * past 60.
     */
    public static boolean cycleTargets;
    /**
     * Any movement raises it to 10 if it is below 5. Each later update adds one while cycleTargets
     * is false, and at 61 it sets cycleTargets and drops to 0. Starting from 10, that takes 51
     * updates after movement begins.
     */
    public static int moveHoldCounter;
    public static int markerX;
    public static int markerY;
    /**
     * noTargetTicks, idleAutoTicks and idleManualTicks are update counters. They trigger a new
     * target search after 30, 700 and 1000 ticks respectively.
     */
    private int noTargetTicks;
    private int idleAutoTicks;
    private int idleManualTicks;
    /**
     * Chooses what syncMoveState and resetAutoState fall back to: 0 (auto paused, can resume) when
     * true, -1 (off) when false.
     */
    public static boolean autoRouteEnabled;

    static {
        // Fills each of the three banks with a five-entry array. The tiles themselves are not
        // created here.
        int length = skillBars.length;
        for (int i = 0; i < length; i++) {
            skillBars[i] = new Tile[5];
        }
        skillCount = 31;
        skillIds = new int[31];
        levels = new byte[skillCount];
        skillBonusLevels = new byte[skillCount];
        skillFlags = new byte[skillCount];
        routeTileX = -1;
        routeTileY = -1;
        anchorX = -1;
        anchorY = -1;
        // Starts empty, so on team 10 no id-based attack permission applies until the list is
        // replaced.
        blockedIds = new short[0];
        pathIdle = true;
        moveFlag = 1;
        // Only the array slots are allocated here. The cool_state objects are created by the
        // constructor.
        coolState = new cool_state[skillCount];
        itemCooldowns = new cool_state[3];
        // Setting the send time to now lets the first position packet go out without waiting a
        // full interval.
        nextPosSendTime = System.currentTimeMillis();
        posSendInterval = 250;
        lastTargetKind = -1;
    }

    /**
     * Marks the player as solid. The target scans in handleKeys, tryAutoAttack and collectTargets
     * skip solid units.
     */
    public final boolean isSolid() {
        return true;
    }

    /**
     * Returns false for any slot outside 0..length-1, including -1, so callers need no bounds
     * check of their own.
     */
    public static boolean isSlotFilled(int slot) {
        if (slot >= 0 && slot <= skillFlags.length - 1) {
            if (skillFlags[slot] != 0) {
                return true;
            }
            return false;
        }
        return false;
    }

    /**
     * Builds the player and points the shared static HUD buttons at this instance, so a newly
     * created player takes over the soft keys from any earlier one. The entity type passed to the
     * superclass is always 0.
     */
    public PlayerCharacter(int entityId, byte type, String name, int posX, int posY) {
        super(entityId, (byte) 0, name, posX, posY);
        itemBox = null;
        kind = 0;
        labelOffset = 40;
        spriteHeight = 30;
        stepSize = 6;
        this.name = name;
        sightRange = 140;
        // Out of team fights the player is on no side (-1): monsters may be targeted (canTarget), and
        // other characters (side 0) may be attacked (shouldAttack; the server asks for PK mode).
        team = -1;
        // Button ids 0, 1 and 2 come back as the command of onPointerUp: 0 auto-targets, 1 revives
        // and 2 asks for a respawn.
        mainButton = new HudLabel(Strings.selectTarget, 0, this);
        leftButton = new HudLabel(Strings.revive, 1, this);
        // Places the revive button at the horizontal centre of the left soft key and 2 px above
        // the vertical centre of the soft-key strip.
        leftButton.setLabel(Constants.softKeyWidth / 2, GameMain.screenHeight - Constants.softKeyHeight / 2 - 2, null, leftButton.getText());
        rightButton = new HudLabel(Strings.respawn, 2, this);
        rightButton.setLabel(GameMain.screenWidth - Constants.softKeyWidth / 2, GameMain.screenHeight - Constants.softKeyHeight / 2 - 2, null, rightButton.getText());
        sidePanel = new SidePanel();
        channel = new ChannelHelper();
        initialized = false;
        layerFront = 1;
        layerBack = 2;
        // Each skill and item cooldown starts at 0 remaining, with its start time at now, so
        // nothing is on cooldown after the player is created.
        for (int i = 0; i < coolState.length; i++) {
            coolState[i] = new cool_state();
            coolState[i].remaining = 0;
            coolState[i].startTime = Clock.now();
        }
        for (int i = 0; i < itemCooldowns.length; i++) {
            itemCooldowns[i] = new cool_state();
            itemCooldowns[i].remaining = 0;
            itemCooldowns[i].startTime = Clock.now();
        }
        Clock.now();
        selectedIndex = -1;
        // Session state and the HUD selection start fresh together with the player.
        SessionState.reset();
        GameHud.selectedIndex = -1;
    }

    /**
     * Replaces the main menu with, in order: inventory, help, upgrade screen, item menu and exit.
     * Touch screens then get only the settings entry, while other devices get shortcuts followed
     * by settings.
     */
    public final void buildMenu() {
        ItemListScreen inventoryRow = new ItemListScreen(InventoryItem.allItems, (byte) 0, Strings.inventoryTitle, -1, (byte) 0);
        ObjectList entries = new ObjectList((byte) 0);
        entries.add(inventoryRow);
        entries.add(new ItemMenu(Strings.helpText));
        UpgradeScreen upgrade = new UpgradeScreen();
        upgrade.kind = 2;
        upgrade.title = Strings.upgradeTitle;
        // The short-screen check runs after the touch check, so a touch device 200 px tall or less
        // ends up with 18, not 22.
        if (GameMain.isTouchScreen) {
            upgrade.rowHeight = 22;
        }
        if (GameMain.screenHeight <= 200) {
            upgrade.rowHeight = 18;
        }
        // The icon gap follows the row height. For example, 22 gives 2 and 18 gives -2.
        upgrade.iconGap = upgrade.rowHeight - 20;
        upgrade.contentX = upgrade.leftX + InfoPanel.margin + GameMain.textMargin * 3;
        // The content starts one fifth of the screen height down, plus the panel margin.
        upgrade.contentY = 0 + GameMain.screenHeight / 5 + InfoPanel.margin;
        upgrade.width = InfoPanel.maxX / 4;
        upgrade.layout();
        // On touch screens the back button is labelled close; its command stays -1.
        upgrade.backButton = new HudLabel(Strings.back, -1, upgrade);
        if (GameMain.isTouchScreen) {
            upgrade.backButton.setText(Strings.close);
        }
        upgrade.soundButton = new HudLabel(Strings.ok, 0, upgrade);
        upgrade.panel = new HudLabel(Strings.select, 3, upgrade);
        upgrade.hintButton = new HudLabel(Strings.select, 1, upgrade);
        upgrade.confirmButton = new HudLabel(Strings.select, 2, upgrade);
        upgrade.tooltip.setBounds(InfoPanel.contentX + 168 - 6, InfoPanel.contentY + InfoPanel.margin, upgrade.panelWidth - InfoPanel.margin - 5, -7967666);
        entries.add(upgrade);
        itemMenu = new ItemMenu2(Strings.itemMenuTitle);
        entries.add(itemMenu);
        entries.add(new ExitEntry());
        // A single action list backs both the shortcuts entry (type 7) and the settings entry
        // (type 11).
        ObjectList actionList = new ObjectList((byte) 0);
        if (GameMain.isTouchScreen) {
            ActionEntry settingsEntry;
            (settingsEntry = new ActionEntry()).init(Strings.settingsLabel, actionList, (byte) 11);
            entries.add(settingsEntry);
        } else {
            ActionEntry shortcutsEntry;
            (shortcutsEntry = new ActionEntry()).init(Strings.shortcutsLabel, actionList, (byte) 7);
            entries.add(shortcutsEntry);
            ActionEntry settingsEntry;
            (settingsEntry = new ActionEntry()).init(Strings.settingsLabel, actionList, (byte) 11);
            entries.add(settingsEntry);
        }
        GameMain.menuPanel.setItems(entries);
    }

    /**
     * Handles the command ids of this instance's labels: 0 to 2 come from the HUD buttons, 3 from
     * the respawn confirmation, and 4 and 5 from the closeShop and cancel options of the shop
     * prompt.
     */
    public final void onPointerUp(int command, int arg) {
        switch (command) {
            case 0:
                tryAutoAttack();
                return;
            case 1:
                PacketSender.getInstance().sendRevive((byte) 1);
                GameMain.showAlert(Strings.reviving);
                return;
            case 2:
                // Respawn goes through a confirmation dialog whose button carries command 3.
                GameMain.showNonModalDialog(Strings.respawnConfirm, new HudLabel(rightButton.getText(), 3, this));
                return;
            case 3:
                // A respawn sends 0 to sendRevive, whereas the revive button sends 1.
                PacketSender.getInstance().sendRevive((byte) 0);
                // falls through to close the screen
            case 5:
                GameMain.clearDialogs();
                break;
            case 4:
                // Command 4 (the closeShop option) sends a listing request of type 4 with an empty
                // name and zero values.
                PacketSender.getInstance().sendListing(4, null, "", (short) 0, 0, (byte) 0);
                return;
            default:
                break;
        }
    }

    /**
     * The first argument is ignored. The call stores the flag and makes busy true for the next
     * four updates through frameDelay.
     */
    public final void setFlag(byte unused, boolean flagged) {
        frameDelay = 4;
        this.flagged = flagged;
    }

    /**
     * The body is drawn at 100 before the overlay. The tooltip is drawn only when it exists and
     * its text is not empty.
     */
    public final void render(Canvas canvas) {
        drawBody(canvas, 100);
        drawOverlay(canvas);
        if (tooltip != null && !tooltip.text.equals("")) {
            tooltip.renderIfActive(canvas);
        }
    }

    /**
     * The player has no HUD of its own to draw here.
     */
    public final void renderHud(Canvas canvas, int offsetX, int offsetY) {}

    public static void showRandomHint() {
        CursorFollower.instance.showLabel(Strings.hints[MathUtil.randomBelow(Strings.hints.length)]);
    }

    /**
     * Kinds 3, 4, 5 and 7 are the drop kinds that the pickup branches of useSlot,
     * handleTargetAction and update send pickups for.
     */
    private static boolean isPickup(Entity entity) {
        if (entity.kind != 4 && entity.kind != 3 && entity.kind != 5 && entity.kind != 7) {
            return false;
        }
        return true;
    }

    /**
     * Uses the bar slot 0..4, or -1 for a plain action chosen by auto play, on the current target.
     * Chat-mode targets, allied players and restricted targets divert to HUD buttons first; item
     * tiles drink potions, pickups are claimed, and skill tiles cast through handleTargetClick or
     * sendAction. fromKey is not read.
     */
    public final void useSlot(int slot, boolean fromKey) {
        // Any slot use while auto play is not running (moveFlag not 1) counts as manual input.
        if (moveFlag != 1) {
            GameMain.onManualInput();
        }
        // A kind 1 target with interactType 2 takes slots 0..5 as chat commands while the player
        // is alive. Every other slot, including -1, is dropped.
        if (mode != 4 && GameScene.target != null && GameScene.target.kind == 1 && GameScene.target.interactType == 2) {
            if (slot >= 0 && slot <= 5) {
                PacketSender.getInstance().updateChatCommand((byte) slot);
            }
            return;
        }
        // For another player-controlled kind 1 target, skill use goes on only on team 0 or outside
        // player-killing mode. Teams 11 and 13 also need matchesTeamA, and team 12 needs
        // matchesTeamB.
        if (GameScene.target != null && GameScene.target.kind == 1) {
            if (GameScene.target.isPlayerControlled()) {
                if (GameScene.target.getName().equals(name)) {
                    GameScene.getInstance().buttonItem.activate();
                    return;
                }
                if (!GameScene.target.getName().equals(name)) {
                    if (team != 0 && !isFriendly()) {
                        return;
                    }
                    if (team == 11) {
                        if (!GameScene.target.matchesTeamA()) {
                            return;
                        }
                    } else if (team == 12) {
                        if (!GameScene.target.matchesTeamB()) {
                            return;
                        }
                    } else if (team == 13 && !GameScene.target.matchesTeamA()) {
                        return;
                    }
                }
            }
            if (GameScene.target.isRestricted()) {
                GameScene.getInstance().buttonQuest.activate();
                return;
            }
        }
        // Slot -1 gets a new zeroed Tile, so the auto attack does not depend on what the bar
        // holds.
        Tile tile;
        if (slot == -1) {
            (tile = new Tile()).set(0, 0, (byte) 0);
        } else {
            tile = skillBars[currentBar][slot];
        }
        if (tile.type == Tile.TYPE_ITEM) {
            InventoryItem item;
            // The tile id is looked up in inventory group 4. Only items with typeId 0 or 1 are
            // drunk here, with a 2000 ms cooldown shared by all items of the same typeId.
            if ((item = InventoryItem.findInItems(4, tile.id)) != null && item.typeId < 2) {
                // potions are only used while the matching bar is not full
                if (itemCooldowns[item.typeId].remaining <= 0 && (item.typeId != 0 || hp != maxHp)
                        && (item.typeId != 1 || mp != maxMp)) {
                    PacketSender.getInstance().useItem((short) item.itemId);
                    itemCooldowns[item.typeId].remaining = 2000;
                    itemCooldowns[item.typeId].total = 2000;
                    itemCooldowns[item.typeId].startTime = Clock.now();
                    return;
                }
            } else if (GameScene.target != null && GameScene.target.kind == 2 && slot == 2) {
                GameScene.getInstance().buttonDefend.activate();
                return;
            }
            return;
        }
        // Without a target, only type 1 skills with targetMode 1 or 2 work, and they are cast on
        // the player itself by its own id and kind.
        if (GameScene.target == null) {
            ItemEntry2 skill;
            if (tile.type == 0 && canUseSkill(tile.id, slot) && (skill = GameTables.findEntry(tile.id)).type == 1
                    && (skill.targetMode == 1 || skill.targetMode == 2)) {
                path = null;
                actionTargetId = id;
                ObjectList targets = new ObjectList((byte) 0);
                targets.add(new PacketItem((short) id, kind));
                channel.cast(this, targets, tile.id, (byte) -1);
                return;
            }
        } else {
            // Drops are claimed once. The sent flag keeps repeated key presses from sending the
            // pickup again.
            if (GameScene.target.kind == 3 || GameScene.target.kind == 4 || GameScene.target.kind == 5 || GameScene.target.kind == 7) {
                if (!GameScene.target.sent) {
                    PacketSender.getInstance().sendPickup((short) GameScene.target.id, GameScene.target.kind);
                    GameScene.target.sent = true;
                }
                return;
            }
            if (GameScene.target.kind == 2 && slot == 2) {
                GameScene.getInstance().buttonDefend.activate();
                return;
            }
            // While the player is dead (mode 4), in mode 2, in a dialog or casting, skills are
            // ignored. The one exception is dead-state slot 2 on a kind 0 target in a neutral
            // context, which opens the defend button.
            if (mode == 2 || mode == 4 || activeDialog != null || casting) {
                if (mode == 4 && GameScene.target.kind == 0 && slot == 2 && (team == -1 || team == 10 || GameMap.isFlagSet())) {
                    GameScene.getInstance().buttonDefend.activate();
                    return;
                }
                return;
            }
            if (tile.type == 0) {
                // Skills wait until ChannelHelper reports ready. canUseSkill then checks level,
                // cooldown, MP, weapon and pending skill in that order.
                if (!ChannelHelper.isReady()) {
                    return;
                }
                if (canUseSkill(tile.id, slot)) {
                    ItemEntry2 skill;
                    if ((skill = GameTables.findEntry(tile.id)).type == 1) {
                        if (handleTargetClick(skill.targetMode, tile.id, GameScene.target)) {
                            return;
                        }
                    } else if (skill.type == 0 && GameScene.target.mode != 4 && GameScene.target.kind != 2) {
                        if (shouldAttack(GameScene.target)) {
                            sendAction(tile.id);
                            return;
                        }
                        if (GameScene.target.kind == 1 && GameScene.target.subType == 7 && carriedItem != null
                                && GameScene.target.carriedItem != null && carriedItem.groupId == GameScene.target.carriedItem.groupId) {
                            ObjectList targets = new ObjectList((byte) 0);
                            targets.add(new PacketItem((short) GameScene.target.id, GameScene.target.kind));
                            PacketSender.getInstance().sendTargetList(targets, (byte) 0);
                            if (moveFlag == 1) {
                                syncMoveState();
                            }
                            return;
                        }
                    }
                }
            }
            // Slot 2 on a kind 0 target that may not be attacked opens chat when the target has
            // one. Otherwise it opens the defend button when the player is on team -1 or 10, or
            // the map flag is set.
            if (GameScene.target != null && GameScene.target.kind == 0 && slot == 2 && !shouldAttack(GameScene.target)) {
                if (GameScene.target.hasChat()) {
                    GameScene.getInstance().buttonChat.activate();
                    return;
                }
                if (team == -1 || team == 10 || GameMap.isFlagSet()) {
                    GameScene.getInstance().buttonDefend.activate();
                    return;
                }
            }
        }
    }

    /**
     * With autoRouteEnabled off, this only switches auto play off (moveFlag -1). Otherwise it
     * selects the nearest living, unclaimed kind 1 unit within 1.5 times sightRange (210 for the
     * default 140). A unit with interactType 2 wins at any distance and ends the scan.
     */
    public final void selectNearestTarget() {
        if (!autoRouteEnabled) {
            moveFlag = -1;
            return;
        }
        int bestDistance = sightRange * 3 / 2;
        Entity nearest = null;
        int count = GameScene.unitList.size();
        for (int i = 0; i < count; i++) {
            Entity unit;
            int distance;
            if ((unit = (Entity) GameScene.unitList.get(i)) != null && unit.mode != 4 && !unit.sent && unit.kind == 1 && !unit.isGone()
                    && ((distance = Entity.distance(x, y, unit.x, unit.y)) < bestDistance || unit.interactType == 2)) {
                bestDistance = distance;
                nearest = unit;
                if (unit.interactType == 2) {
                    break;
                }
            }
        }
        // A hit marks HUD auto-targeting and clears the miss count. A miss increases searchMisses,
        // which sends auto play back to the anchor after 100 misses.
        if (nearest != null) {
            GameHud.autoTargeting = true;
            GameScene.selectTarget(nearest);
            searchMisses = 0;
            return;
        }
        GameHud.autoTargeting = false;
        searchMisses++;
    }

    /**
     * Per-frame input: it walks one axis per call from the arrow keys, cycles targets on key 13,
     * uses slots 0..4 from keys 21, 23, 5/25, 27 and 29, and reports moves to the server. It does
     * nothing while the player cannot act, the map's previous layer equals its default layer, or
     * input is blocked.
     */
    public final void handleKeys() {
        if (!canAct()) {
            return;
        }
        if (GameMap.prevLayer == GameMap.defaultLayer) {
            return;
        }
        if (inputBlocked) {
            return;
        }
        // Set to 1 only when a direction key moved the player this call. The position send at the
        // end requires it.
        int moved = 0;
        if (activeDialog != null) {
            if (!GameMain.helpScreen.active) {
                // An open dialog closes itself after 101 calls while the help screen is inactive.
                // The counter resets while the help screen shows.
                if (++dialogTicks > 100) {
                    activeDialog = null;
                    GameScene.getInstance().rightWidget = null;
                    GameMain.clearDialogs();
                    GameMain.touchHeld[0] = false;
                }
            } else {
                dialogTicks = 0;
            }
        } else {
            if (mode != 4 && !casting) {
                if (!frozen && !stunned && !rooted && !dying && !locked && mode != 2 && mode != 3) {
                    // Velocity is cleared on every call, so the player stops as soon as the key is
                    // released.
                    velX = 0;
                    velY = 0;
                    // During a cast or the first four attack frames, the method returns here, so
                    // the target and slot keys below are ignored as well.
                    if (isMidAction()) {
                        return;
                    }
                    // Keys 2, 3, 1 and 0 walk left, right, up and down, in that priority, one per
                    // call. Speed is stepSize + getSpeed(), for example 6 + 0 = 6 px. When
                    // hasChat() is true, a dialog with closeShop and cancel appears instead,
                    // handled as commands 4 and 5 in onPointerUp.
                    if (GameMain.isKeyHeld(2)) {
                        if (!hasChat()) {
                            posSent = false;
                            moved = 1;
                            mode = 1;
                            directions = 2;
                            velX = -(stepSize + getSpeed());
                            velY = 0;
                            // Manual movement drops any pending skill path and pauses auto play
                            // through resetAutoState.
                            cancelPath();
                            resetAutoState(0);
                        } else {
                            ObjectList options;
                            (options = new ObjectList((byte) 0)).add(new HudLabel(Strings.closeShop, 4, this));
                            options.add(new HudLabel(Strings.cancel, 5, this));
                            GameMain.showDialogWithListener(Strings.shopOpenPrompt, options);
                        }
                    } else if (GameMain.isKeyHeld(3)) {
                        if (!hasChat()) {
                            posSent = false;
                            moved = 1;
                            mode = 1;
                            directions = 3;
                            velX = stepSize + getSpeed();
                            velY = 0;
                            cancelPath();
                            resetAutoState(0);
                        } else {
                            ObjectList options;
                            (options = new ObjectList((byte) 0)).add(new HudLabel(Strings.closeShop, 4, this));
                            options.add(new HudLabel(Strings.cancel, 5, this));
                            GameMain.showDialogWithListener(Strings.shopOpenPrompt, options);
                        }
                    } else if (GameMain.isKeyHeld(1)) {
                        if (!hasChat()) {
                            posSent = false;
                            moved = 1;
                            mode = 1;
                            // Maps with fixed facing keep the current direction for vertical
                            // moves; horizontal moves always turn.
                            if (!GameMap.isFixedFacing()) {
                                directions = 1;
                            }
                            velY = -(stepSize + getSpeed());
                            velX = 0;
                            cancelPath();
                            resetAutoState(0);
                        } else {
                            ObjectList options;
                            (options = new ObjectList((byte) 0)).add(new HudLabel(Strings.closeShop, 4, this));
                            options.add(new HudLabel(Strings.cancel, 5, this));
                            GameMain.showDialogWithListener(Strings.shopOpenPrompt, options);
                        }
                    } else if (GameMain.isKeyHeld(0)) {
                        if (!hasChat()) {
                            posSent = false;
                            moved = 1;
                            mode = 1;
                            if (!GameMap.isFixedFacing()) {
                                directions = 0;
                            }
                            velY = stepSize + getSpeed();
                            velX = 0;
                            cancelPath();
                            resetAutoState(0);
                        } else {
                            ObjectList options;
                            (options = new ObjectList((byte) 0)).add(new HudLabel(Strings.closeShop, 4, this));
                            options.add(new HudLabel(Strings.cancel, 5, this));
                            GameMain.showDialogWithListener(Strings.shopOpenPrompt, options);
                        }
                    }
                    if (velX == 0 && velY == 0) {
                        idleMoveTicks++;
                    } else {
                        idleMoveTicks = 0;
                    }
                }
                // On non-touch devices, key 10 toggles the debug view and key 11 reloads the quest
                // panel. releaseKey consumes the press, so each press acts once.
                if (GameMain.keyPressed[10] && !GameMain.isTouchScreen) {
                    GameMain.releaseKey(10);
                    ViewOptions.debugView = !ViewOptions.debugView;
                }
                if (GameMain.keyPressed[11] && !GameMain.isTouchScreen) {
                    GameMain.releaseKey(11);
                    GameMain.questPanel.reset();
                    GameMain.questPanel.load(GameMain.questData);
                }
            }
            scan: {
                // Target cycling: the key is consumed at once and ignored while the target is in
                // chat mode (interactType 2). Manual cycling also pauses auto play.
                if (GameMain.keyHeld[13]) {
                    GameMain.keyHeld[13] = false;
                    if (GameScene.target == null || GameScene.target.interactType != 2) {
                        resetAutoState(0);
                        // After a movement pause (cycleTargets), the first available unit in sight
                        // that is not the current target is taken. On team maps, same-team kind 0
                        // units are skipped.
                        if (cycleTargets) {
                            int count = GameScene.unitList.size();
                            for (int i = 0; i < count; i++) {
                                Entity unit;
                                if ((unit = (Entity) GameScene.unitList.get(i)) != null
                                        && (!GameScene.hudPanel.isTeamMap(GameMain.playerManager.mapId) || unit.team != team || unit.kind != 0) && unit.isAvailable()
                                        && (GameScene.target == null || unit != GameScene.target)
                                        && Entity.distance(unit.x, unit.y, x, y) < sightRange) {
                                    scanIndex = i;
                                    GameScene.selectTarget(unit);
                                    // On keyboards the right soft key shows the defend button for
                                    // kind 2 targets, and for kind 0 targets that may not be
                                    // attacked in a neutral context; otherwise the defend button
                                    // is removed from it.
                                    if (!GameMain.isTouchScreen) {
                                        if (unit.kind != 2 && (GameScene.target == null || GameScene.target.kind != 0 || shouldAttack(GameScene.target)
                                                || team != -1 && team != 10 && !GameMap.isFlagSet())) {
                                            if (GameScene.getInstance().rightWidget == GameScene.getInstance().buttonDefend) {
                                                GameScene.getInstance().rightWidget = null;
                                            }
                                        } else {
                                            GameScene.getInstance().rightWidget = GameScene.getInstance().buttonDefend;
                                        }
                                    }
                                    cycleTargets = false;
                                    break scan;
                                }
                            }
                        }
                        Entity candidate = null;
                        int candidateIndex = -1;
                        int currentIndex = -1;
                        int count = GameScene.unitList.size();
                        for (int i = 0; i < count; i++) {
                            Entity unit;
                            // Eligible units pass the HUD toggle filters (toggleStates 0..3 hide
                            // unit categories), are not kind 2, 9 or 10 and not solid, are alive
                            // unless kind 0, pass canTarget, are not gone or locked, are
                            // reachable, are not a plain kind 0 without chat on safe maps, and are
                            // not drops while an objective runs.
                            if ((unit = (Entity) GameScene.unitList.get(i)) != null && (unit.category == 0
                                    ? unit.kind == 0 ? GameHud.toggleStates[2] != 1 : unit.kind != 1 || GameHud.toggleStates[1] != 1
                                    : unit.category != 1 || GameHud.toggleStates[1] != 1) && (GameHud.toggleStates[3] == 1
                                    ? unit.kind != 0 && (unit.category == 100 || GameScene.target == null || GameScene.target.kind != 1) : unit.category != 100 || GameHud.toggleStates[0] != 0)
                                    && unit.kind != 2 && !unit.isSolid() && (unit.mode != 4 || unit.kind == 0) && canTarget(unit)
                                    && unit.kind != 9 && unit.kind != 10 && !unit.isGone() && !unit.locked && unit.isReachable()
                                    && (!GameHud.isSafeMap(GameMain.playerManager.mapId) || unit.kind != 0 || unit.hasChat()) && (!isPickup(unit) || objective == null)) {
                                // Rotation: candidate holds the first in-range unit before the
                                // current target until the target's index is seen, then the next
                                // one after it. With eligible units at 1, 4 (current) and 6, unit
                                // 6 is picked; with none after 4, unit 1 is chosen below.
                                if (GameScene.target != null && unit == GameScene.target) {
                                    currentIndex = i;
                                } else if ((candidate == null || currentIndex >= 0) && Entity.distance(unit.x, unit.y, x, y) < sightRange) {
                                    candidate = unit;
                                    candidateIndex = i;
                                }
                                // take the first candidate after the current target
                                if (currentIndex >= 0 && candidateIndex > currentIndex) {
                                    scanIndex = i;
                                    GameScene.setTarget(candidate);
                                    if (!GameMain.isTouchScreen) {
                                        if (candidate.kind != 2 && (GameScene.target.kind != 0 || shouldAttack(GameScene.target)
                                                || team != -1 && team != 10 && !GameMap.isFlagSet())) {
                                            if (GameScene.getInstance().rightWidget == GameScene.getInstance().buttonDefend) {
                                                GameScene.getInstance().rightWidget = null;
                                            }
                                            break scan;
                                        }
                                        GameScene.getInstance().rightWidget = GameScene.getInstance().buttonDefend;
                                    }
                                    break scan;
                                }
                            }
                        }
                        if (candidate != null) {
                            GameScene.setTarget(candidate);
                            if (!GameMain.isTouchScreen) {
                                if (candidate.kind != 2 && (GameScene.target.kind != 0 || shouldAttack(GameScene.target)
                                        || team != -1 && team != 10 && !GameMap.isFlagSet())) {
                                    if (GameScene.getInstance().rightWidget == GameScene.getInstance().buttonDefend) {
                                        GameScene.getInstance().rightWidget = null;
                                    }
                                    break scan;
                                }
                                GameScene.getInstance().rightWidget = GameScene.getInstance().buttonDefend;
                            }
                        }
                    }
                }
            }
            // Only one slot key acts per call, in the order 21, 23, 5 or 25, 27, 29, for slots 0,
            // 1, 2, 3, 4. enableAutoMove sets keys 25 and 5 so that the next call uses slot 2.
            if (GameMain.keyHeld[21]) {
                useSlot(0, true);
            } else if (GameMain.keyHeld[23]) {
                useSlot(1, true);
            } else if (!GameMain.keyPressed[5] && !GameMain.keyHeld[25]) {
                if (GameMain.keyHeld[27]) {
                    useSlot(3, true);
                } else if (GameMain.keyHeld[29]) {
                    useSlot(4, true);
                }
            } else {
                useSlot(2, true);
            }
        }
        // Key 20 opens the help screen in chat mode 1 only when chat mode is 0 and the target is
        // not in chat mode; the press is consumed in any case.
        if (GameMain.keyPressed[20]) {
            if ((GameScene.target == null || GameScene.target.interactType != 2) && GameHud.chatMode == 0) {
                GameHud.chatMode = 1;
                GameMain.showHelp();
            }
            GameMain.releaseKey(20);
        }
        // A position packet goes out only when this call moved the player, no send is outstanding
        // and the interval has passed. The next send is then allowed 250 ms later.
        if (System.currentTimeMillis() - nextPosSendTime >= 0L && !posSent && moved != 0) {
            PacketSender sender = PacketSender.getInstance();
            int posX = this.x;
            int posY = y;
            new StringBuffer("mainchar gameupdatekey ").append(System.currentTimeMillis() - nextPosSendTime).toString();
            sender.sendPosition(posX, posY);
            nextPosSendTime = System.currentTimeMillis() + posSendInterval;
        }
    }

    /**
     * Targeting permission used by the cycling scans. When the map flag is set, for kind 2 units,
     * or when the player is on team -1 or 10, every unit passes. Otherwise kind 1 subType 7,
     * player-controlled units and kind 0 units outside teams 0 and 10 are handled below.
     */
    private boolean canTarget(Entity entity) {
        if (GameMap.isFlagSet()) {
            return true;
        }
        if (entity.kind == 2) {
            return true;
        }
        if (team != -1 && team != 10) {
            if (entity.kind == 1 && entity.subType == 7) {
                return true;
            }
            if (entity.isPlayerControlled()) {
                return true;
            }
            if (entity.kind != 0) {
                return false;
            }
            // A kind 0 unit on a real team passes when its team differs from the player's and is
            // not -1, or when the player is on team 0. For example, team 11 against 12 passes,
            // while 11 against 11 or against -1 does not.
            if (entity.team != 0 && entity.team != 10) {
                if (entity.team != team && entity.team != -1) {
                    return true;
                }
                if (team == 0) {
                    return true;
                }
                return false;
            }
            return true;
        }
        return true;
    }

    public final void sendMoveTo(int direction, int distance) {
        // The direction is narrowed to a byte before the packet is built.
        Network.send(new MovePacket((byte) direction, distance));
    }

    public static void syncMoveState() {
        // Keeps auto play paused but resumable (0) when routing is enabled, and switches it off
        // (-1) otherwise.
        moveFlag = (byte) (autoRouteEnabled ? 0 : -1);
    }

    /**
     * Tap on the main button: picks the next target with the same rotation as key cycling, but
     * with a looser filter that ignores the HUD toggles. It does nothing when the current target
     * is in chat mode or excluded by the toggles. update clears the target before calling, so that
     * check passes there.
     */
    private void tryAutoAttack() {
        if (GameScene.target != null) {
            if (GameScene.target.interactType == 2) {
                return;
            }
            if (GameScene.target.category == 0) {
                if (GameScene.target.kind == 0) {
                    if (GameHud.toggleStates[2] == 1) {
                        return;
                    }
                } else if (GameScene.target.kind == 1 && GameHud.toggleStates[1] == 1) {
                    return;
                }
            } else if (GameScene.target.category == 1 && GameHud.toggleStates[1] == 1) {
                return;
            }
            if (GameScene.target != null) {
                if (GameHud.toggleStates[3] == 1) {
                    if (GameScene.target.kind == 0) {
                        return;
                    }
                    if (GameScene.target.category != 100 && GameScene.target.kind == 1) {
                        return;
                    }
                } else if (GameScene.target.category == 100 && GameHud.toggleStates[0] == 0) {
                    return;
                }
            }
        }
        // Picking a target by hand pauses auto play, like manual movement.
        resetAutoState(0);
        if (cycleTargets) {
            int count = GameScene.unitList.size();
            for (int i = 0; i < count; i++) {
                Entity unit;
                if ((unit = (Entity) GameScene.unitList.get(i)) != null && (!GameScene.hudPanel.isTeamMap(GameMain.playerManager.mapId) || unit.team != team || unit.kind != 0) && unit.isAvailable()
                        && (GameScene.target == null || unit != GameScene.target) && Entity.distance(unit.x, unit.y, x, y) < sightRange) {
                    scanIndex = i;
                    GameScene.selectTarget(unit);
                    if (!GameMain.isTouchScreen) {
                        if (unit.kind != 2 && (GameScene.target == null || GameScene.target.kind != 0 || shouldAttack(GameScene.target) || team != -1 && team != 10 && !GameMap.isFlagSet())) {
                            if (GameScene.getInstance().rightWidget == GameScene.getInstance().buttonDefend) {
                                GameScene.getInstance().rightWidget = null;
                            }
                        } else {
                            GameScene.getInstance().rightWidget = GameScene.getInstance().buttonDefend;
                        }
                    }
                    cycleTargets = false;
                    return;
                }
            }
        }
        Entity candidate = null;
        int candidateIndex = -1;
        int currentIndex = -1;
        int count = GameScene.unitList.size();
        for (int i = 0; i < count; i++) {
            Entity unit;
            // Unlike key cycling, kind 2 units are allowed here and the HUD toggle filter is not
            // applied.
            if ((unit = (Entity) GameScene.unitList.get(i)) != null && !unit.isSolid() && (unit.mode != 4 || unit.kind == 0) && canTarget(unit) && unit.kind != 9
                    && unit.kind != 10 && !unit.isGone() && !unit.locked && unit.isReachable() && (!GameHud.isSafeMap(GameMain.playerManager.mapId) || unit.kind != 0 || unit.hasChat())
                    && (!isPickup(unit) || objective == null)) {
                if (GameScene.target != null && unit == GameScene.target) {
                    currentIndex = i;
                } else if ((candidate == null || currentIndex >= 0) && Entity.distance(unit.x, unit.y, x, y) < sightRange) {
                    candidate = unit;
                    candidateIndex = i;
                }
                if (currentIndex >= 0 && candidateIndex > currentIndex) {
                    scanIndex = i;
                    GameScene.selectTarget(candidate);
                    if (!GameMain.isTouchScreen) {
                        if (candidate.kind == 2 || GameScene.target.kind == 0 && !shouldAttack(GameScene.target) && (team == -1 || team == 10 || GameMap.isFlagSet())) {
                            GameScene.getInstance().rightWidget = GameScene.getInstance().buttonDefend;
                            return;
                        }
                        if (GameScene.getInstance().rightWidget == GameScene.getInstance().buttonDefend) {
                            GameScene.getInstance().rightWidget = null;
                        }
                    }
                    return;
                }
            }
        }
        if (candidate != null) {
            GameScene.selectTarget(candidate);
            if (!GameMain.isTouchScreen) {
                if (candidate.kind == 2 || GameScene.target.kind == 0 && !shouldAttack(GameScene.target) && (team == -1 || team == 10 || GameMap.isFlagSet())) {
                    GameScene.getInstance().rightWidget = GameScene.getInstance().buttonDefend;
                    return;
                }
                if (GameScene.getInstance().rightWidget == GameScene.getInstance().buttonDefend) {
                    GameScene.getInstance().rightWidget = null;
                }
            }
        }
    }

    /**
     * Casts a skill on the current target and clears the walking path. When the target is kind 1
     * and auto play is paused (moveFlag 0), auto play resumes with the anchor at the current
     * position.
     */
    private void sendAction(int skillId) {
        path = null;
        if (GameScene.target == null) {
            return;
        }
        actionTargetId = GameScene.target.id;
        ObjectList targets = new ObjectList((byte) 0);
        targets.add(new PacketItem((short) GameScene.target.id, GameScene.target.kind));
        channel.cast(this, targets, skillId, (byte) -1);
        System.currentTimeMillis();
        if (GameScene.target.kind == 1 && moveFlag == 0) {
            moveFlag = 1;
            autoRouteEnabled = true;
            anchorX = x;
            anchorY = y;
        }
    }

    /**
     * Checks, in order, that the skill is learned, off cooldown, affordable, that a weapon is held
     * (weaponId 0 fails, the default -1 passes) and that it is not already pending. Order matters:
     * the level check keeps the level-entry index from going negative.
     */
    private boolean canUseSkill(int skillId, int slot) {
        if (levels[skillId] - 1 < 0) {
            // An unlearned skill on a real slot is cleared from slot 2 or greyed out
            // (TYPE_DISABLED) on the other slots. Auto play passes -1, so the bars are left
            // untouched.
            if (slot >= 0) {
                if (slot == 2) {
                    skillBars[currentBar][slot].set(0, 0, (byte) 0);
                } else {
                    skillBars[currentBar][slot].type = Tile.TYPE_DISABLED;
                }
            }
            return false;
        }
        if (coolState[skillId].remaining > 0) {
            return false;
        }
        // MP cost comes from level entry levels + bonus - 1. For example, learned level 1 with no
        // bonus reads entry 0.
        short mpCost = GameTables.findEntry(skillId).levels[levels[skillId] + skillBonusLevels[skillId] - 1].mpCost;
        if (mp < mpCost) {
            GameMain.showNotice(Strings.notEnoughMp);
            return false;
        }
        if (weaponId == 0) {
            GameMain.showNotice(Strings.noWeapon);
            return false;
        }
        if (pendingSkill == skillId) {
            return false;
        }
        return true;
    }

    /**
     * Applies the cooldown and MP cost after a cast. Skill id 35 puts all 31 skills on a 2000 ms
     * cooldown. For other ids, slot is used as the skill index and the update happens only when
     * skillIds[slot] equals skillId.
     */
    public final void onSkillUsed(int skillId, int slot) {
        if (skillId == 35) {
            int length = skillIds.length;
            for (int i = 0; i < length; i++) {
                coolState[i].remaining = 2000;
                coolState[i].total = 2000;
                coolState[i].startTime = Clock.now();
            }
            return;
        }
        if (skillIds[slot] == skillId) {
            SkillLevel skillLevel = GameTables.findEntry(slot).levels[levels[slot] + skillBonusLevels[slot] - 1];
            coolState[slot].remaining = skillLevel.cooldown();
            coolState[slot].total = skillLevel.cooldown();
            coolState[slot].startTime = Clock.now();
            // MP is deducted locally. GameScene.hpValue and hpGoal receive the MP before and after
            // the deduction.
            if (skillLevel.mpCost > 0) {
                int previousMp = this.mp;
                this.mp -= skillLevel.mpCost;
                GameScene.hpValue = previousMp;
                GameScene.hpGoal = this.mp;
            }
            ItemEntry2 skill;
            // Type 0 skills are marked resettable, so resetCooldowns may clear their cooldown
            // early.
            if ((skill = GameTables.findEntry(slot)) != null && skill.type == 0) {
                coolState[slot].resettable = true;
            }
        }
    }

    /**
     * Zeroes the cooldown of every skill marked resettable (type 0 skills that have been used);
     * the others keep running.
     */
    public static void resetCooldowns() {
        int length = coolState.length;
        for (int i = 0; i < length; i++) {
            if (coolState[i].resettable) {
                coolState[i].remaining = 0;
            }
        }
    }

    /**
     * Acts only while a skill is pending. It resets the waypoint to the player's position and
     * clears finalX and finalY, so moveTowardsTarget stands still.
     */
    public final void cancelPath() {
        if (pendingSkill != -1) {
            pendingSkill = -1;
            path = null;
            pathTargetX = x;
            pathTargetY = y;
            finalX = 0;
            finalY = 0;
        }
    }

    /**
     * Decides whether a unit counts as an attackable opponent. isProtected wins first. Then the
     * HUD toggles, gone units, the map flag and the player's own root or lock can refuse, stunned
     * or dying units are accepted, and team rules follow. The no-energy branch shows a notice as a
     * side effect, and collectTargets calls this method for many units.
     */
    public final boolean shouldAttack(Entity other) {
        if (other.isProtected()) {
            return true;
        }
        if (other.category == 0) {
            if (other.kind == 0) {
                if (GameHud.toggleStates[2] == 1) {
                    return false;
                }
            } else if (other.kind == 1 && GameHud.toggleStates[1] == 1) {
                return false;
            }
        } else if (other.category == 1 && GameHud.toggleStates[1] == 1) {
            return false;
        }
        if (other != null) {
            if (GameHud.toggleStates[3] == 1) {
                if (other.kind == 0) {
                    return false;
                }
                if (other.category != 100 && other.kind == 1) {
                    return false;
                }
            } else if (other.category == 100 && GameHud.toggleStates[0] == 0) {
                return false;
            }
        }
        if (other.isGone()) {
            return false;
        }
        if (GameMap.isFlagSet()) {
            return false;
        }
        if (other == null) {
            return false;
        }
        if (!rooted && !locked) {
            if (other.stunned) {
                return true;
            }
            if (other.dying) {
                return true;
            }
            // Kind 0 units with ownerFlag 1 may be attacked unless they share the player's team in
            // 1..9 or carry an item of the same group.
            if (other.kind == 0 && other.ownerFlag == 1) {
                if (other.team >= 1 && other.team <= 9 && team >= 1 && team <= 9 && other.team == team) {
                    return false;
                }
                if (other.carriedItem != null && GameScene.player.carriedItem != null && other.carriedItem.groupId == GameScene.player.carriedItem.groupId) {
                    return false;
                }
                return true;
            }
            if (mode != 4 && other.mode != 4) {
                if (other.kind == 0) {
                    if (other.team >= 1 && other.team <= 9 && team >= 1 && team <= 9 && other.team == team) {
                        return false;
                    }
                    // While moveCooldown is at 2000 or more (it drops by 50 per refreshState),
                    // kind 0 units may not be attacked.
                    if (moveCooldown >= 2000) {
                        return false;
                    }
                    // Teams 11, 12 and 13 form two sides: 12 fights 11 and 13, and no team fights
                    // its own side.
                    if (team == 12 && (other.team == 13 || other.team == 11)) {
                        return true;
                    }
                    if (team == 12 && other.team == 12) {
                        return false;
                    }
                    if (team == 13 && other.team == 12) {
                        return true;
                    }
                    if (team == 13 && (other.team == 13 || other.team == 11)) {
                        return false;
                    }
                    if (team == 11 && other.team == 12) {
                        return true;
                    }
                    if (team == 11 && (other.team == 11 || other.team == 13)) {
                        return false;
                    }
                    // On team 10, only ids listed in blockedIds are accepted here; others fall
                    // through to the general team rules.
                    if (team == 10) {
                        short targetId = (short) other.id;
                        int length = blockedIds.length;
                        for (int i = 0; i < length; i++) {
                            if (targetId == blockedIds[i]) {
                                return true;
                            }
                        }
                    }
                    // For a unit on a real team, attack is allowed when both teams are set, differ
                    // and the player is not on team 10. On team 0, a unit above level 10 is also
                    // allowed: team 0 against team -1 at level 11 gives true, at level 10 false.
                    // Units on team 0 or 10 are always attackable.
                    if (other.team != 0 && other.team != 10) {
                        if (other.team != -1 && team != -1 && team != other.team && team != 10) {
                            return true;
                        }
                        if (other.level > 10 && team == 0) {
                            return true;
                        }
                        return false;
                    }
                    return true;
                }
                // Non-player units need energy. At zero or below, a notice is shown and the attack
                // is refused.
                if (energy <= 0) {
                    GameMain.showNotice(Strings.noEnergy);
                    return false;
                }
                if (other.kind == 1 && other.subType == 7 && carriedItem != null && other.carriedItem != null && carriedItem.groupId == other.carriedItem.groupId) {
                    return false;
                }
                return true;
            }
            return false;
        }
        return false;
    }

    /**
     * Starts auto play anchored at the current spot. From 0 it continues with routing; from -1 it
     * runs without routing and presses keys 25 and 5 so that handleKeys uses slot 2 once. At 1,
     * nothing changes.
     */
    public final void enableAutoMove() {
        if (moveFlag == 0) {
            moveFlag = 1;
            anchorX = x;
            anchorY = y;
            autoDelay = 60;
            autoRouteEnabled = true;
            return;
        }
        if (moveFlag == -1) {
            GameMain.keyHeld[25] = true;
            GameMain.keyHeld[5] = true;
            moveFlag = 1;
            anchorX = x;
            anchorY = y;
            autoDelay = 60;
            autoRouteEnabled = false;
        }
    }

    /**
     * Unlike enableAutoMove, this always restarts auto play with routing, whatever moveFlag was.
     */
    public final void resumeAutoMove() {
        moveFlag = 1;
        anchorX = x;
        anchorY = y;
        autoDelay = 60;
        autoRouteEnabled = true;
    }

    public final void update() {
        // The whole tick sits in one try block. Any exception ends the tick silently, skipping
        // every later step, including super.update.
        try {
            if (hp < 0) {
                hp = 0;
            }
            if (mp < 0) {
                mp = 0;
            }
            // After 1001 idle updates with auto play paused, a new target is searched and auto
            // play resumes.
            if (moveFlag == 0 && mode == 0) {
                idleManualTicks++;
                if (idleManualTicks > 1000) {
                    idleManualTicks = 0;
                    GameScene.selectTarget(null);
                    selectNearestTarget();
                    resumeAutoMove();
                }
            }
            if (moveFlag == 1) {
                if (GameScene.target == null) {
                    // With auto play on and no target, a search runs on every 31st update. A
                    // target farther than 288 px is dropped at once.
                    noTargetTicks++;
                    if (noTargetTicks > 30) {
                        noTargetTicks = 0;
                        selectNearestTarget();
                    }
                }
                if (GameScene.target != null && Entity.distance(x, y, GameScene.target.x, GameScene.target.y) > 288) {
                    GameScene.selectTarget(null);
                    selectNearestTarget();
                }
                if (mode == 0) {
                    idleAutoTicks++;
                    if (idleAutoTicks > 700) {
                        idleAutoTicks = 0;
                        GameScene.selectTarget(null);
                        selectNearestTarget();
                        moveFlag = 1;
                        autoDelay = 60;
                        autoRouteEnabled = true;
                    }
                } else {
                    idleAutoTicks = 0;
                }
            }
            // Drops a target that the HUD toggles now hide and picks a replacement through
            // tryAutoAttack.
            if (GameScene.target != null) {
                if (GameScene.target.category == 0) {
                    byte targetKind;
                    if ((targetKind = GameScene.target.kind) == 0) {
                        if (GameHud.toggleStates[2] == 1) {
                            GameScene.target = null;
                            tryAutoAttack();
                        }
                    } else if (targetKind == 1 && GameHud.toggleStates[1] == 1) {
                        GameScene.target = null;
                        tryAutoAttack();
                    }
                } else if (GameScene.target.category == 1 && GameHud.toggleStates[1] == 1) {
                    GameScene.target = null;
                    tryAutoAttack();
                }
                if (GameScene.target != null) {
                    if (GameHud.toggleStates[3] == 1) {
                        if (GameScene.target.kind == 0) {
                            GameScene.target = null;
                            tryAutoAttack();
                        }
                        if (GameScene.target != null && GameScene.target.category != 100 && GameScene.target.kind == 1) {
                            GameScene.target = null;
                            tryAutoAttack();
                        }
                    } else if (GameScene.target != null && GameScene.target.category == 100 && GameHud.toggleStates[0] == 0) {
                        GameScene.target = null;
                        tryAutoAttack();
                    }
                }
            }
            refreshState();
            if (activeDialog == null) {
                // Manual mode: without auto play and outside chat mode, a target is dropped when
                // it died (not kind 0), went beyond sightRange + 20 (160 by default) or is a kind
                // 1 unit with a special effect. Spectators keep theirs.
                if (moveFlag != 1 && (GameScene.target == null || GameScene.target.interactType != 2 && !GameScene.target.isGone())) {
                    if (GameScene.target != null) {
                        if (GameScene.target.mode == 4 && GameScene.target.kind != 0 || Entity.distance(GameScene.target.x, GameScene.target.y, x, y) > sightRange + 20
                                || GameScene.target.hasSpecialEffect && GameScene.target.kind == 1) {
                            if (!GameHud.isSpectating()) {
                                GameScene.selectTarget(null);
                                GameHud.autoTargeting = false;
                            }
                        } else if (!GameMain.isTouchScreen && (GameScene.target.kind == 2 || GameScene.target.kind == 0 && !shouldAttack(GameScene.target)
                                && GameScene.getInstance().rightWidget != GameScene.getInstance().buttonDefend
                                && (team == -1 || team == 10 || GameMap.isFlagSet()))) {
                            GameScene.getInstance().rightWidget = GameScene.getInstance().buttonDefend;
                        }
                    }
                    if (GameScene.target == null) {
                        if (GameScene.getInstance().rightWidget != null) {
                            GameScene.getInstance().rightWidget = null;
                        }
                        int count = GameScene.unitList.size();
                        // The scan offset is clamped into the list; with an empty list it becomes
                        // -1 and the loop does not run.
                        if (scanIndex > count - 1) {
                            scanIndex = count - 1;
                        }
                        int bestDistance = 1000;
                        int bestPriority = -1;
                        Entity best = null;
                        for (int i = 0; i < count; i++) {
                            Entity unit;
                            int distance;
                            if ((unit = (Entity) GameScene.unitList.get((i + scanIndex) % count)) != null
                                    && (distance = Entity.distance(unit.x, unit.y, x, y)) <= sightRange) {
                                // players and monsters rank lowest, npcs next, pickups highest
                                int priority = -1;
                                switch (unit.kind) {
                                    case 0:
                                    case 2:
                                        priority = 0;
                                        break;
                                    case 1:
                                        priority = 1;
                                        break;
                                    case 3:
                                    case 4:
                                    case 5:
                                    case 7:
                                        priority = 2;
                                        break;
                                    default:
                                        break;
                                }
                                // A unit replaces the best one when its priority is not lower and
                                // it is closer or of higher priority. A unit at exactly sightRange
                                // qualifies only as a drop or kind 1 unit replacing a kind 0 or
                                // kind 2 best.
                                if (unit.id != GameScene.player.id && (unit.mode != 4 || unit.kind == 0) && !unit.hiddenFlag && priority >= bestPriority
                                        && (!unit.hasSpecialEffect || unit.kind != 1) && unit.kind != 9 && !unit.isGone() && !unit.locked && (distance < sightRange
                                        || best != null && (best.kind == 0 || best.kind == 2)
                                        && (unit.kind == 3 || unit.kind == 1 || unit.kind == 4 || unit.kind == 5 || unit.kind == 7))
                                        && (distance < bestDistance || priority > bestPriority)
                                        && (unit.kind != 0 && unit.kind != 2 || ticksWithoutTarget >= 20 || lastTargetKind == 0 || lastTargetKind == 2)) {
                                    best = unit;
                                    bestDistance = distance;
                                    scanIndex = i;
                                    bestPriority = priority;
                                }
                            }
                        }
                        if (best != null) {
                            // The best unit is selected only if reachable. On keyboards the middle
                            // soft key then shows the main button.
                            if (best.isReachable()) {
                                GameScene.selectTarget(best);
                                if (!GameMain.isTouchScreen) {
                                    if (GameScene.target != null && GameScene.target.kind == 2
                                            || GameScene.target.kind == 0 && !shouldAttack(GameScene.target) && (team == -1 || team == 10 || GameMap.isFlagSet())) {
                                        GameScene.getInstance().rightWidget = GameScene.getInstance().buttonDefend;
                                    } else if (GameScene.getInstance().rightWidget == GameScene.getInstance().buttonDefend) {
                                        GameScene.getInstance().rightWidget = null;
                                    }
                                    GameScene.getInstance().middleWidget = mainButton;
                                }
                            }
                        } else if (GameScene.getInstance().middleWidget == mainButton) {
                            GameScene.getInstance().middleWidget = null;
                        }
                    }
                }
            }
            updateEffects(true);
            // Auto potions use integer percentages on every fifth frame. For example, hp 45 of 200
            // gives 22, which is compared with the HP threshold.
            if (autoPotionEnabled && mode != 4 && GameMain.frameCounter % 5 == 0) {
                if (maxHp > 0 && hp * 100 / maxHp < AutoSettings.potionThresholds[0] && GameHud.canUseHpPotion()) {
                    GameHud.useHpPotion();
                }
                if (maxMp > 0 && mp * 100 / maxMp < AutoSettings.potionThresholds[1] && GameHud.canUseMpPotion()) {
                    GameHud.useMpPotion();
                }
            }
            if (pendingSkill != -1) {
                // Within 4 px of the cast spot, the pending skill is cast again on each update.
                // The sixth attempt is followed by a cancel.
                if (MathUtil.abs(x - skillX) <= 4 && MathUtil.abs(y - skillY) <= 4) {
                    skillRetries++;
                    path = null;
                    channel.cast(this, skillTargets, pendingSkill, (byte) -1);
                    if (skillRetries > 5) {
                        channel.cancel();
                        skillRetries = 0;
                        pendingSkill = -1;
                    }
                }
                // Away from the cast spot and without a path, a new path is planned. recomputePath
                // counts a failed search as a retry.
                if (path == null && (MathUtil.abs(x - skillX) > 4 || MathUtil.abs(y - skillY) > 4)) {
                    recomputePath();
                }
            } else {
                skillRetries = 0;
            }
            // Runs once per death, because mode 4 is set right after. The death buttons depend on
            // GameMap.mode: respawn centred for 1, revive centred for 2, otherwise revive on the
            // left and respawn in the middle unless spectating.
            if (hp < 1 && mode != 4) {
                onDeath();
                mode = 4;
                if (GameMap.mode == 1) {
                    GameScene.getInstance().rightWidget = rightButton;
                    rightButton.setLabel(GameMain.centerX, GameMain.screenHeight - Constants.softKeyHeight / 2 - 2, null, rightButton.getText());
                } else if (GameMap.mode == 2) {
                    GameScene.getInstance().rightWidget = leftButton;
                    leftButton.setLabel(GameMain.centerX, GameMain.screenHeight - Constants.softKeyHeight / 2 - 2, null, leftButton.getText());
                } else if (!GameHud.isSpectating()) {
                    GameScene.getInstance().leftWidget = leftButton;
                    GameScene.getInstance().middleWidget = rightButton;
                    leftButton.setLabel(Constants.softKeyWidth / 2, GameMain.screenHeight - Constants.softKeyHeight / 2 - 2, null, leftButton.getText());
                    rightButton.setLabel(GameMain.screenWidth - Constants.softKeyWidth / 2, GameMain.screenHeight - Constants.softKeyHeight / 2 - 2, null, rightButton.getText());
                }
                GameScene.addRing(11, x, y);
            }
            // Keeps the soft keys in line with life and death on each update. Each button is
            // repositioned only when it is not already in place, so setLabel does not run on every
            // tick.
            if (activeDialog == null) {
                if (mode == 4 && !GameHud.isSpectating()) {
                    if (GameMap.mode == 1) {
                        if (GameScene.getInstance().rightWidget != rightButton) {
                            GameScene.getInstance().rightWidget = rightButton;
                            rightButton.setLabel(GameMain.centerX, GameMain.screenHeight - Constants.softKeyHeight / 2 - 2, null, rightButton.getText());
                        }
                    } else if (GameMap.mode == 2) {
                        if (GameScene.getInstance().rightWidget != leftButton) {
                            GameScene.getInstance().rightWidget = leftButton;
                            leftButton.setLabel(GameMain.centerX, GameMain.screenHeight - Constants.softKeyHeight / 2 - 2, null, leftButton.getText());
                        }
                    } else {
                        if (GameScene.getInstance().leftWidget != leftButton) {
                            GameScene.getInstance().leftWidget = leftButton;
                            leftButton.setLabel(Constants.softKeyWidth / 2, GameMain.screenHeight - Constants.softKeyHeight / 2 - 2, null, leftButton.getText());
                        }
                        if (GameScene.getInstance().middleWidget != rightButton) {
                            GameScene.getInstance().middleWidget = rightButton;
                            rightButton.setLabel(GameMain.screenWidth - Constants.softKeyWidth / 2, GameMain.screenHeight - Constants.softKeyHeight / 2 - 2, null, rightButton.getText());
                        }
                    }
                } else if (GameMain.isTouchScreen) {
                    if (GameMap.mode == 1) {
                        if (GameScene.getInstance().rightWidget == rightButton) {
                            GameScene.getInstance().rightWidget = null;
                        }
                    } else if (GameMap.mode == 2) {
                        if (GameScene.getInstance().rightWidget == leftButton) {
                            GameScene.getInstance().rightWidget = null;
                        }
                    } else {
                        if (GameScene.getInstance().leftWidget == leftButton) {
                            GameScene.getInstance().leftWidget = null;
                        }
                        if (GameScene.getInstance().middleWidget == rightButton) {
                            GameScene.getInstance().middleWidget = null;
                        }
                    }
                } else {
                    if (ownButton == leftButton) {
                        ownButton = null;
                    }
                    if (GameScene.getInstance().middleWidget == null || GameScene.getInstance().middleWidget != mainButton) {
                        GameScene.getInstance().middleWidget = mainButton;
                    }
                    if (GameScene.getInstance().leftWidget != GameScene.getInstance().buttonMenu) {
                        GameScene.getInstance().leftWidget = GameScene.getInstance().buttonMenu;
                    }
                }
            }
            followPath: {
                if (path != null) {
                    if (frozen) {
                        break followPath;
                    }
                    // A waypoint counts as reached within 6 px on both axes. When pathIndex runs
                    // past the last entry, the path ends and its state is cleared.
                    if (MathUtil.abs(x - pathTargetX) < 7 && MathUtil.abs(y - pathTargetY) < 7) {
                        if (pathIndex > path.length - 1) {
                            pathIndex = 0;
                            path = null;
                            idleMoveTicks = 0;
                            posSent = false;
                            finalX = 0;
                            finalY = 0;
                        } else {
                            // At the last entry, a positive finalX and finalY replace the tile
                            // centre, so the walk ends on the exact spot.
                            if (pathIndex == path.length - 1 && finalX > 0 && finalY > 0) {
                                pathTargetX = finalX;
                                pathTargetY = finalY;
                            } else {
                                // each path step packs the tile column in the high byte and the row in the low byte
                                byte tileColumn = (byte) (path[pathIndex] >> 8);
                                byte tileRow = (byte) path[pathIndex];
                                // Waypoints aim at tile centres. If tileSize were 16, column 3
                                // would give 3 * 16 + 8 = 56.
                                pathTargetX = tileColumn * GameMap.tileSize + GameMap.tileSize / 2;
                                pathTargetY = tileRow * GameMap.tileSize + GameMap.tileSize / 2;
                            }
                            pathIndex++;
                        }
                    }
                    moveTowardsTarget();
                } else {
                    // Blocked input lasts only while a path is being followed.
                    if (!pathIdle) {
                        pathIdle = true;
                    }
                    if (inputBlocked) {
                        inputBlocked = false;
                    }
                }
                // Pickup scanning runs every fifth tick. The inventory-full check runs every 200th
                // tick, which is also a multiple of 5. inventoryFull switches on at inventorySize
                // items and off again once the count drops below the limit.
                if (objective != null && GameMain.frameCounter % 5 == 0) {
                    if (GameMain.frameCounter % 200 == 0) {
                        int itemCount = InventoryItem.allItems.size();
                        if (inventoryFull) {
                            if (itemCount < inventorySize) {
                                inventoryFull = false;
                            } else if (GameScene.target != null
                                    && (GameScene.target.kind == 4 || GameScene.target.kind == 3 || GameScene.target.kind == 5 || GameScene.target.kind == 7 || GameScene.target.kind == 3)) {
                                tryAutoAttack();
                            }
                        } else if (itemCount >= inventorySize) {
                            inventoryFull = true;
                        }
                    }
                    int count = GameScene.unitList.size();
                    for (int i = 0; i < count; i++) {
                        Entity unit;
                        if ((unit = (Entity) GameScene.unitList.get(i)) != null && !unit.sent
                                && (unit.kind == 4 || unit.kind == 3 || unit.kind == 5 || unit.kind == 7)) {
                            // Kind 3 drops are wanted only when the inventory is not full, minTier
                            // is not -1 and the drop's subKind is at least minTier. Kind 4 drops
                            // with subKind 0 or 1 must match typeFilter (0 accepts both). Kinds 5
                            // and 7 are always wanted.
                            boolean wanted;
                            switch (unit.kind) {
                                case 3:
                                    if (!inventoryFull && objective.minTier != -1) {
                                        if (objective.minTier == 4 && unit.subKind == 4) {
                                            wanted = true;
                                            break;
                                        }
                                        if (unit.subKind >= objective.minTier) {
                                            wanted = true;
                                            break;
                                        }
                                    }
                                    wanted = false;
                                    break;
                                case 4:
                                    if (unit.subKind == 0) {
                                        wanted = objective.typeFilter == Constants.primaryDropType || objective.typeFilter == 0;
                                        break;
                                    }
                                    if (unit.subKind == 1) {
                                        wanted = objective.typeFilter == Constants.secondaryDropType || objective.typeFilter == 0;
                                        break;
                                    }
                                    wanted = true;
                                    break;
                                case 5:
                                case 7:
                                    wanted = true;
                                    break;
                                default:
                                    wanted = false;
                                    break;
                            }
                            if (wanted && Entity.distance(x, y, unit.x, unit.y) < sightRange) {
                                PacketSender.getInstance().sendPickup((short) unit.id, unit.kind);
                            }
                            // Every drop is marked sent after one look, even when unwanted or out
                            // of range, so it is not looked at again later.
                            unit.sent = true;
                        }
                    }
                }
                if (moveFlag == 1 && path == null) {
                    // With no energy left, auto play pauses (moveFlag 0) and the steps below are
                    // skipped.
                    if (energy <= 0) {
                        moveFlag = 0;
                    }
                    if (moveFlag == 1) {
                        if (mode == 0 && !GameMap.isLoading()) {
                            stuckCounter++;
                        } else {
                            stuckCounter = 0;
                        }
                        if (stuckCounter > 500) {
                            GameMain.showNotice(Strings.stuck);
                            pendingSkill = -1;
                            actionTargetId = -1;
                            skillTargets = null;
                            stuckCounter = 0;
                            GameScene.selectTarget(null);
                            selectNearestTarget();
                            enableAutoMove();
                        }
                    }
                    // walk back to the anchor when drifting too far or failing to find targets
                    if (mode != 2 && mode != 4 && (Entity.distance(x, y, anchorX, anchorY) > sightRange * 3 / 2 || searchMisses > 100)) {
                        pathTargetX = x;
                        pathTargetY = y;
                        finalX = anchorX;
                        finalY = anchorY;
                        // The destination tile is passed before the start tile, as in
                        // recomputePath. Paths longer than 20 steps are dropped, so only a nearby
                        // anchor is walked back to.
                        path = GameMain.uiController.findPath(finalX / GameMap.tileSize, finalY / GameMap.tileSize, x / GameMap.tileSize, y / GameMap.tileSize, 20);
                        routeTileX = -1;
                        routeTileY = -1;
                        if (path != null && path.length > 20) {
                            path = null;
                        }
                    }
                    if (path == null && mode != 2 && mode != 4) {
                        if (ChannelHelper.isReady()) {
                            long currentTimeMillis = System.currentTimeMillis();
                            Entity current;
                            // A target that is dead, not kind 1, already claimed or under a
                            // special effect is replaced. So is one that is escaping or more than
                            // 288 px away.
                            if ((current = GameScene.target) == null || current.mode == 4 || current.kind != 1 || current.sent || current.hasSpecialEffect) {
                                if (current != null && current.hasSpecialEffect) {
                                    GameScene.selectTarget(null);
                                }
                                selectNearestTarget();
                            }
                            if (current != null && current.isEscaping()) {
                                selectNearestTarget();
                            }
                            if (current != null && Entity.distance(x, y, current.x, current.y) > 288) {
                                selectNearestTarget();
                            }
                            if (GameScene.target != null && GameScene.target.kind == 1 && GameScene.target.interactType != 2) {
                                // Rule casts run at most once per more than two ChannelHelper
                                // ticks. With a 100 ms tick, that means at least 300 ms apart.
                                // Each rule holds a skill id in column 0 and an on/off flag in
                                // column 1.
                                if (autoSkillMode == 1 && (currentTimeMillis - lastAutoSkillTime) / ChannelHelper.tickMillis > 2L) {
                                    lastAutoSkillTime = currentTimeMillis;
                                    for (int i = 0; i < Constants.autoSkillCount; i++) {
                                        ItemEntry2 skill;
                                        if (AutoSettings.skillRules[i][1] != 0 && canUseSkill(AutoSettings.skillRules[i][0], -1)
                                                && (skill = GameTables.findEntry(AutoSettings.skillRules[i][0])).type == 1) {
                                            handleTargetClick(skill.targetMode, AutoSettings.skillRules[i][0], GameScene.target);
                                        }
                                    }
                                }
                                autoCast: {
                                    // The lowest usable skill on the current bar is cast. Without
                                    // one, the plain action (slot -1) runs and usable slots are
                                    // searched after, then up to, selectedSlot.
                                    for (int i = 0; i < skillBars[0].length; i++) {
                                        Tile tile;
                                        if ((tile = skillBars[currentBar][i]).type == 0 && canUseSkill(tile.id, -1)) {
                                            useSlot(i, false);
                                            break autoCast;
                                        }
                                    }
                                    useSlot(-1, false);
                                    if (selectedSlot < skillBars[0].length - 1) {
                                        for (int i = selectedSlot + 1; i < skillBars[0].length; i++) {
                                            Tile tile;
                                            if ((tile = skillBars[currentBar][i]).type == 0 && canUseSkill(tile.id, -1)) {
                                                useSlot(i, false);
                                                selectedSlot = (byte) i;
                                                break autoCast;
                                            }
                                        }
                                    }
                                    if (selectedSlot > 0) {
                                        for (int i = 0; i <= selectedSlot; i++) {
                                            Tile tile;
                                            if ((tile = skillBars[currentBar][i]).type == 0 && canUseSkill(tile.id, -1)) {
                                                useSlot(i, false);
                                                selectedSlot = (byte) i;
                                                break;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // A dead player's auto play falls back to paused or off.
                    if (mode == 4) {
                        syncMoveState();
                    }
                }
                if (GameScene.target != null) {
                    lastTargetKind = GameScene.target.kind;
                    ticksWithoutTarget = 0;
                } else if (ticksWithoutTarget < 20) {
                    ticksWithoutTarget++;
                }
                if ((velX != 0 || velY != 0) && moveHoldCounter < 5) {
                    moveHoldCounter = 10;
                }
                if (!cycleTargets && moveHoldCounter > 5 && ++moveHoldCounter > 60) {
                    cycleTargets = true;
                    moveHoldCounter = 0;
                }
                // Auto play gives up a target more than 240 px from the anchor.
                if (moveFlag == 1 && GameScene.target != null && Entity.distance(anchorX, anchorY, GameScene.target.x, GameScene.target.y) > 240) {
                    selectNearestTarget();
                }
                // Pending position reports go out here at the interval, including moves made by
                // path following.
                if (!posSent && System.currentTimeMillis() - nextPosSendTime >= 0L) {
                    nextPosSendTime = System.currentTimeMillis() + posSendInterval;
                    posSent = true;
                    PacketSender.getInstance().sendPosition(x, y);
                }
            }
            // The helper updates run after movement and targeting each tick, in a fixed order:
            // buffs, animations, every entity's refresh, then the cast state.
            updateBuffs();
            updateAnimations();
            Entity.refreshAll();
            updateCasting();
            if (itemBox != null) {
                ItemBox box = itemBox;
                int count = box.entries.size();
                ObjectList removed = new ObjectList((byte) 0);
                for (int i = 0; i < count; i++) {
                    box.entries.get(i);
                }
                int removedCount = removed.size();
                for (int i = 0; i < removedCount; i++) {
                    BoxItem item = (BoxItem) removed.get(i);
                    box.entries.remove(item);
                }
                removed.clear();
            }
            // Cooldowns count down by the wall time since the last update and stop once at -150 or
            // below. For example, 2000 remaining with 120 ms elapsed leaves 1880.
            int length = coolState.length;
            for (int i = 0; i < length; i++) {
                if (coolState[i] != null && coolState[i].remaining > -150) {
                    coolState[i].remaining -= (int) (Clock.now() - coolState[i].startTime);
                    coolState[i].startTime = Clock.now();
                }
            }
            int itemLength = itemCooldowns.length;
            for (int i = 0; i < itemLength; i++) {
                if (itemCooldowns[i].remaining > -150) {
                    itemCooldowns[i].remaining -= (int) (Clock.now() - itemCooldowns[i].startTime);
                    itemCooldowns[i].startTime = Clock.now();
                }
            }
            updateTimers();
            if (autoDelay > 0) {
                autoDelay--;
            }
            if (mode == 0) {
                idleCounter++;
                if (idleCounter > 250) {
                    idleCounter = 0;
                    MathUtil.randomBelow(10);
                }
            } else {
                idleCounter = 0;
            }
            updateFlags();
            updateVisuals();
            if (tooltip != null) {
                tooltip.setPosition(x, y - labelOffset - 30);
            }
            super.update();
            // While frameDelay is above zero, busy stays true and one step is used up per tick.
            if (frameDelay > 0) {
                busy = true;
                frameDelay--;
                return;
            }
            busy = false;
            return;
        } catch (Exception e) {
            return;
        }
    }

    public final void updateAnimations() {
        super.updateAnimations();
        // With a weapon and auto-animate on, standing still holds animation frame 0.
        if (weaponId != -1 && GameMain.isAutoAnimate() && (mode == 0 || mode == 1) && velX == 0 && velY == 0) {
            animFrame = 0;
        }
    }

    /**
     * Builds the target list for an area skill: the primary target first, then other living,
     * non-solid units of the same kind within the level's radius of the primary, until maxTargets
     * entries are reached. For example, maxTargets 3 gives the primary plus two more. Unlearned
     * skills return only the primary.
     */
    public final ObjectList collectTargets(int skillId, Entity primary) {
        ObjectList targets = new ObjectList((byte) 0);
        targets.add(new PacketItem((short) primary.id, primary.kind));
        byte primaryKind = primary.kind;
        ItemEntry2 skill = GameTables.findEntry(skillId);
        if (levels[skill.index] == 0) {
            return targets;
        }
        // For type 1 skills, the player's attackPower is copied to the channel first. Extra
        // targets are added only around a kind 0 primary or for targetMode 3.
        if (skill.type == 1) {
            channel.power = attackPower;
            if (skill.levels[levels[skill.index] + skillBonusLevels[skill.index] - 1].maxTargets > 0 && (primaryKind == 0 || skill.targetMode == 3)) {
                int added = 1;
                int count = GameScene.unitList.size();
                for (int i = 0; i < count; i++) {
                    Entity unit;
                    if ((unit = (Entity) GameScene.unitList.get(i)) != null && unit.id != primary.id && !unit.isSolid() && primaryKind == unit.kind && unit.mode != 4
                            && (primaryKind != 0 || (skill.targetMode != 3 || shouldAttack(unit)) && (skill.targetMode != 2 || !shouldAttack(unit)))) {
                        if (Entity.distance(primary.x, primary.y, unit.x, unit.y) <= skill.levels[levels[skill.index] + skillBonusLevels[skill.index] - 1].radius) {
                            targets.add(new PacketItem((short) unit.id, unit.kind));
                            added++;
                        }
                        if (added >= skill.levels[levels[skill.index] + skillBonusLevels[skill.index] - 1].maxTargets) {
                            return targets;
                        }
                    }
                }
                return targets;
            }
        } else if (skill.levels[levels[skill.index] + skillBonusLevels[skill.index] - 1].maxTargets > 1) {
            int added = 1;
            int count = GameScene.unitList.size();
            for (int i = 0; i < count; i++) {
                Entity unit;
                if ((unit = (Entity) GameScene.unitList.get(i)) != null && unit.id != primary.id && !unit.isSolid() && primaryKind == unit.kind && unit.mode != 4
                        && (primaryKind != 0 || shouldAttack(unit))) {
                    if (Entity.distance(primary.x, primary.y, unit.x, unit.y) <= skill.levels[levels[skill.index] + skillBonusLevels[skill.index] - 1].radius) {
                        targets.add(new PacketItem((short) unit.id, unit.kind));
                        added++;
                    }
                    if (added >= skill.levels[levels[skill.index] + skillBonusLevels[skill.index] - 1].maxTargets) {
                        return targets;
                    }
                }
            }
            return targets;
        }
        return targets;
    }

    /**
     * Tap on the current target. Available targets open the defend button. Kind 0 targets are
     * attacked, chatted with or offered the contact button, drops are claimed once, and kind 1
     * units start auto play or open the quest or item buttons. Targets in chat mode are ignored.
     */
    public final void handleTargetAction() {
        if (GameScene.target == null) {
            return;
        }
        if (GameScene.target.interactType == 2) {
            return;
        }
        if (GameScene.target.isAvailable()) {
            GameScene.getInstance().buttonDefend.activate();
            if (moveFlag == 1) {
                syncMoveState();
            }
            GameMain.touchHeld[0] = false;
            return;
        }
        if (GameScene.target.kind == 0) {
            if (shouldAttack(GameScene.target)) {
                // When the selected slot holds no skill, it moves to the first skill tile on the
                // bar before the attack.
                if (skillBars[currentBar][selectedSlot].type != 0) {
                    for (int i = 0; i < skillBars[currentBar].length; i++) {
                        if (skillBars[currentBar][i].type == 0) {
                            selectedSlot = (byte) i;
                            if (moveFlag == 1) {
                                syncMoveState();
                            }
                            break;
                        }
                    }
                }
                useSlot((int) selectedSlot, false);
                return;
            }
            if (GameScene.target.hasChat()) {
                GameScene.getInstance().buttonChat.activate();
                return;
            }
            if (team == -1 || team == 10 || GameMap.isFlagSet()) {
                // The contact button is placed above the target in screen coordinates and stays
                // visible for 60 ticks of targetTimer.
                GameScene.getInstance().buttonDefend.setLabel(GameScene.target.x - BaseScreen.camera.posX,
                        GameScene.target.y - BaseScreen.camera.posY - GameScene.target.labelOffset - 30, GameHud.contactButton, "");
                GameScene.getInstance().buttonDefend.setTargetId(GameScene.target.id);
                GameScene.targetTimer = 60;
            }
            return;
        }
        if (GameScene.target.kind != 4 && GameScene.target.kind != 3 && GameScene.target.kind != 5 && GameScene.target.kind != 7) {
            if (GameScene.target.kind == 1) {
                if (GameScene.target.mode == 4) {
                    return;
                }
                if (GameScene.target.isRestricted()) {
                    GameScene.getInstance().buttonQuest.activate();
                    return;
                }
                // Non-player kind 1 units start auto play. Other players do so only when the team
                // checks pass, following the same team rules as useSlot.
                if (!GameScene.target.isPlayerControlled()) {
                    enableAutoMove();
                    return;
                }
                if (GameScene.target.isPlayerControlled()) {
                    if (GameScene.target.getName().equals(name)) {
                        GameScene.getInstance().buttonItem.activate();
                        return;
                    }
                    if (!GameScene.target.getName().equals(name)) {
                        if (team == 0) {
                            enableAutoMove();
                            return;
                        }
                        if (team != 11 && team != 13) {
                            if (team == 12 && GameScene.target.matchesTeamB()) {
                                enableAutoMove();
                            }
                        } else if (GameScene.target.matchesTeamA()) {
                            enableAutoMove();
                            return;
                        }
                    }
                }
            }
            return;
        }
        if (!GameScene.target.sent) {
            PacketSender.getInstance().sendPickup((short) GameScene.target.id, GameScene.target.kind);
            GameScene.target.sent = true;
        }
    }

    public final void reset() {
        itemBox = null;
        activeDialog = null;
        dialogTarget = null;
    }

    /**
     * The argument is not read. When auto play is not off, it becomes paused (0) with the anchor
     * cleared, or off (-1) when routing is disabled.
     */
    private static void resetAutoState(int reason) {
        if (moveFlag != -1) {
            if (autoRouteEnabled) {
                moveFlag = 0;
            } else {
                moveFlag = -1;
            }
            if (moveFlag == 0) {
                anchorX = -1;
                anchorY = -1;
            }
        }
    }

    /**
     * Casts a type 1 skill according to its target mode and returns true if a cast started. When
     * it returns false, useSlot goes on to its slot 2 fallbacks.
     */
    private boolean handleTargetClick(int targetMode, int skillId, Entity target) {
        // Without a target, the skill is always cast on the player.
        if (target == null) {
            path = null;
            actionTargetId = id;
            ObjectList targets = new ObjectList((byte) 0);
            targets.add(new PacketItem((short) id, kind));
            channel.cast(this, targets, skillId, (byte) -1);
            return true;
        }
        // Mode 2 goes on the target when it is alive, not kind 2, both sides are on nonzero teams,
        // the target is not on team 10, and it is on team -1, the player is on team -1, or they
        // share a team. For example, player team -1 with target team 5 casts on the target. Every
        // other case falls back to the player.
        if (targetMode == 2) {
            path = null;
            actionTargetId = id;
            ObjectList targets = new ObjectList((byte) 0);
            PacketItem item;
            if (target.mode != 4 && target.kind != 2 && team != 0 && target.team != 0 && target.team != 10
                    && (target.team == -1 || team == -1 || team == target.team)) {
                item = new PacketItem((short) target.id, target.kind);
            } else {
                item = new PacketItem((short) id, kind);
            }
            targets.add(item);
            channel.cast(this, targets, skillId, (byte) -1);
            return true;
        }
        if (targetMode == 1) {
            path = null;
            actionTargetId = id;
            ObjectList targets = new ObjectList((byte) 0);
            targets.add(new PacketItem((short) id, kind));
            channel.cast(this, targets, skillId, (byte) -1);
            return true;
        }
        // Mode 3 needs a living, non-kind-2 target that shouldAttack accepts; any other mode or
        // target returns false without casting.
        if (targetMode == 3 && target.mode != 4 && target.kind != 2 && shouldAttack(target)) {
            path = null;
            actionTargetId = target.id;
            ObjectList targets = new ObjectList((byte) 0);
            targets.add(new PacketItem((short) target.id, target.kind));
            channel.cast(this, targets, skillId, (byte) -1);
            return true;
        }
        return false;
    }

    /**
     * Returns true for kind 2 targets and for kind 0 or other units that shouldAttack refuses. A
     * kind 1 target counts only when it carries an item of the player's carried group.
     */
    public final boolean isTargetHostile() {
        if (GameScene.target == null) {
            return false;
        }
        if (GameScene.target.kind == 2) {
            return true;
        }
        if (GameScene.target.kind == 1 && (GameScene.target.carriedItem == null || GameScene.player.carriedItem == null
                || GameScene.target.carriedItem.groupId != GameScene.player.carriedItem.groupId)) {
            return false;
        }
        if (!shouldAttack(GameScene.target)) {
            return true;
        }
        return false;
    }

    /**
     * Steps toward the current waypoint, one axis per tick, x first. Close to the waypoint the
     * step shrinks to the remaining gap so it lands exactly: x 100 toward 103 with step 6 gives
     * velX 3. At the waypoint the player idles in mode 0. When the player cannot act or is frozen,
     * the waypoint resets to the current position.
     */
    public final void moveTowardsTarget() {
        if (isMidAction()) {
            return;
        }
        // When hasChat() is true, the path is dropped and the closeShop/cancel prompt appears, the
        // same prompt that handleKeys shows.
        if (hasChat()) {
            pathTargetX = x;
            pathTargetY = y;
            path = null;
            ObjectList options;
            (options = new ObjectList((byte) 0)).add(new HudLabel(Strings.closeShop, 4, this));
            options.add(new HudLabel(Strings.cancel, 5, this));
            GameMain.showDialogWithListener(Strings.shopOpenPrompt, options);
            return;
        }
        if (canAct() && !frozen) {
            if (dying) {
                return;
            }
            if (x != pathTargetX) {
                velY = 0;
                posSent = false;
                mode = 1;
                if (MathUtil.abs(x - pathTargetX) > stepSize + getSpeed()) {
                    if (x > pathTargetX) {
                        velX = -(stepSize + getSpeed());
                        prevFacing = directions;
                        directions = 2;
                        return;
                    }
                    velX = stepSize + getSpeed();
                    prevFacing = directions;
                    directions = 3;
                    return;
                }
                // A gap exactly equal to the step falls through to the full step, which also lands
                // exactly on the waypoint.
                if (MathUtil.abs(x - pathTargetX) < stepSize + getSpeed()) {
                    if (x > pathTargetX) {
                        velX = -MathUtil.abs(x - pathTargetX);
                        prevFacing = directions;
                        directions = 2;
                        return;
                    }
                    velX = MathUtil.abs(x - pathTargetX);
                    prevFacing = directions;
                    directions = 3;
                    return;
                }
                if (x > pathTargetX) {
                    velX = -(stepSize + getSpeed());
                    prevFacing = directions;
                    directions = 2;
                    return;
                }
                velX = stepSize + getSpeed();
                prevFacing = directions;
                directions = 3;
                return;
            }
            if (y != pathTargetY) {
                velX = 0;
                posSent = false;
                mode = 1;
                if (MathUtil.abs(y - pathTargetY) > stepSize + getSpeed()) {
                    if (y > pathTargetY) {
                        velY = -(stepSize + getSpeed());
                        prevFacing = directions;
                        if (!GameMap.isFixedFacing()) {
                            directions = 1;
                            return;
                        }
                    } else {
                        velY = stepSize + getSpeed();
                        prevFacing = directions;
                        if (!GameMap.isFixedFacing()) {
                            directions = 0;
                            return;
                        }
                    }
                } else if (MathUtil.abs(y - pathTargetY) < stepSize + getSpeed()) {
                    if (y > pathTargetY) {
                        velY = -MathUtil.abs(y - pathTargetY);
                        prevFacing = directions;
                        directions = 1;
                        return;
                    }
                    velY = MathUtil.abs(y - pathTargetY);
                    prevFacing = directions;
                    if (!GameMap.isFixedFacing()) {
                        directions = 0;
                        return;
                    }
                } else if (y > pathTargetY) {
                    velY = -(stepSize + getSpeed());
                    prevFacing = directions;
                    if (!GameMap.isFixedFacing()) {
                        directions = 1;
                        return;
                    }
                } else {
                    velY = stepSize + getSpeed();
                    prevFacing = directions;
                    if (!GameMap.isFixedFacing()) {
                        directions = 0;
                        return;
                    }
                }
            } else {
                velX = 0;
                velY = 0;
                mode = 0;
            }
            return;
        }
        pathTargetX = x;
        pathTargetY = y;
    }

    // ---- auto play, events and the session ----
    public static ActiveTask activeTask;
    public static boolean autoMoving;
    public static boolean autoPickup;
    public static int autoSkillCount;
    public static int chargesA;
    public static int chargesB;
    public static boolean controlEnabled = true;
    public static boolean cutscene;
    /** The menu of the target (HUD button 3, GameHud: PlayerCharacter.targetMenu.open()): PlayerMenu. */
    public static Popup targetMenu = new PlayerMenu();
    public static SlotList currentQuest;
    public static int defaultSlot;
    public static byte flagA;
    public static byte flagB;
    public static byte eventState;
    public static int eventMinutes;
    public static long eventTick;
    public static boolean interrupted;
    public static boolean pathing;
    public static int mapLoadCount;
    public static int markerTimer;
    public static byte moveState = -1;
    public static int pendingMessages;
    public static int pendingRequests;
    public static boolean pickupPending;
    public static int pickupTimer;
    public static short spawnX;
    public static short spawnY;
    public static byte storageType;
    public static TradeOffer tradeSession;
    public static int viewX;
    public static int viewY;
    /** When stateCode arrived (frame time). */
    public static long stateTime;

    // ---- the player's own data ----
    public int actionTargetId = -1;
    /**
     * -1 means no skill waits for the player to reach skillX and skillY; cancelPath, onDeath and
     * resetActions all return it to -1.
     */
    public int pendingSkill = -1;
    public int skillRetries;
    public ObjectList skillTargets;
    public int skillX;
    public int skillY;
    public boolean casting;
    public ItemEntry2 currentAction;
    public int attackPower;
    public int attackRange = 48;
    /**
     * Starts at -1. canUseSkill refuses only weaponId 0, and updateAnimations treats -1 as no
     * weapon.
     */
    public int weaponId = -1;
    /**
     * Pixel waypoint that moveTowardsTarget steers toward. finalX and finalY hold the exact end
     * spot, where 0 means none.
     */
    public int pathTargetX;
    public int pathTargetY;
    public int finalX;
    public int finalY;
    public int pathIndex;
    public int pathMode;
    public short[] pendingPath;
    public Entity moveTarget;
    /**
     * Reduced by 50 per refreshState. While it is at 2000 or more, kind 0 units may not be
     * attacked: 2100 reaches 1950 after three ticks.
     */
    public int moveCooldown;
    public int prevFacing;
    public int screenX;
    public int screenY;
    public byte layerFront;
    public byte layerBack;
    public SidePanel sidePanel;
    public HudLabel ownButton;
    public Entity dialogTarget;
    public Entity lockedTarget;
    public Entity ride;
    public boolean showBuffs = true;
    public boolean showWarning;
    public byte classId;
    public short bodyId;
    public short titleId;
    public String sprite;
    public int itemId;
    public int upgradeTier;
    public int potentialProgress;
    public int prevHp;
    public int lastHp;
    public int hpShown;
    public int lastEnergy;
    public int lastSlot = -1;
    public short linkedStructureId = -1;
    public int gems;
    public long cash;
    public long bankGold;
    public Item2[] inventory = new Item2[0];
    public ObjectList equippedItems = new ObjectList((byte) 0);
    /** Sprite id of the free items the player may not open (set with the special offers). */
    public int rareLevel = -1;
    /** Equipment slot the inventory compares two-slot items against. */
    public int currentSlot = -1;
    public ObjectList statusBox = new ObjectList((byte) 0);
    /** Keys bound to the three quick actions of the status tab (InventoryItem.describe names them). */
    public int actionButtonF = 6;
    public int actionButtonG = 5;
    public int actionButtonH = 7;

    /** The player can take input: not in a cutscene and not stunned. */
    public final boolean canAct() {
        // controlEnabled also has to be true; it starts true.
        return !cutscene && controlEnabled && !stunned;
    }

    /** Extra step of a running transformation (setStatValues). */
    public final int getSpeed() {
        // statSpeed adds to the step only while statIds is set. updateBuffs clears both when the
        // buff time ends.
        return statIds != null ? statSpeed : 0;
    }

    /** Not in player-killing mode. */
    public final boolean isFriendly() {
        // A pkMode of 0 or below counts as friendly.
        return pkMode <= 0;
    }

    public final boolean isAlly(Entity other) {
        // Never the player itself or null. Party members always count. Otherwise the teams must
        // match and the player's team must not be 0, so two team -1 units are allies.
        return other != null && other != this && (other.inParty || team != 0 && other.team == team);
    }

    /** The attack pose plays to its end before the player may walk again. */
    public final boolean isMidAction() {
        // In mode 3, frames 0..3 block walking and slot use.
        return casting || mode == 3 && animFrame < 4;
    }

    public final boolean isBuffActive() {
        return stateFlag > 0 && statIds != null;
    }

    public final boolean isTransformed() {
        // Requires at least one stat id with the first one positive.
        return statIds != null && statIds.length > 0 && statIds[0] > 0;
    }

    /** Everything in progress stops when the player dies. */
    public final void onDeath() {
        path = null;
        pendingSkill = -1;
        skillTargets = null;
        actionTargetId = -1;
        casting = false;
        velX = 0;
        velY = 0;
        channel.cancel();
        // channel.cancel drops the cast in progress; auto play then falls back to paused or off.
        syncMoveState();
    }

    /** A path toward the spot from where the pending skill can be cast. */
    public final void recomputePath() {
        pathTargetX = x;
        pathTargetY = y;
        finalX = skillX;
        finalY = skillY;
        // The path restarts at its first entry. A failed search counts as one skill retry, so
        // update gives up the skill after repeated failures near the spot.
        pathIndex = 0;
        path = GameMain.uiController.findPath(skillX / GameMap.tileSize, skillY / GameMap.tileSize, x / GameMap.tileSize, y / GameMap.tileSize, 20);
        if (path == null) {
            skillRetries++;
        }
    }

    /** Per-tick timers of the player: the protection after moving and the screen position. */
    public final void refreshState() {
        if (moveCooldown > 0) {
            // Counts down by 50 per tick.
            moveCooldown -= 50;
        }
        if (pickupTimer > 0) {
            pickupTimer--;
        }
    }

    /** Keeps the target selection fresh while a target is kept. */
    public final void updateEffects(boolean keepTarget) {
        if (keepTarget && GameScene.target != null && !GameScene.target.isGone()) {
            // Refreshing the timer to 5 on each tick keeps a living target selected.
            GameScene.target.selectTimer = 5;
        }
    }

    /** A transformation ends when its buff time is over. */
    public final void updateBuffs() {
        // Clears the transformation once the HUD buff end time has passed. A zero end time never
        // expires it.
        if (stateFlag > 0 && GameHud.buffEnd > 0L && Clock.now() > GameHud.buffEnd) {
            stateFlag = 0;
            statSpeed = 0;
            statIds = null;
        }
    }

    /** A cast is over once the attack pose ended. */
    public final void updateCasting() {
        // The cast ends as soon as the attack pose (mode 3) does, which also releases isMidAction.
        if (casting && mode != 3) {
            casting = false;
        }
    }

    /** Status flags follow the timed effects still running (type 4 stuns). */
    public final void updateFlags() {
        // stunned is recomputed each tick from the effect list, so it drops as soon as no type 4
        // effect remains.
        boolean stun = false;
        for (int i = 0; i < effects.size(); i++) {
            Building effect;
            if ((effect = (Building) effects.elementAt(i)) != null && effect.type == 4) {
                stun = true;
            }
        }
        stunned = stun;
    }

    /** Position on screen, for the cursor and the HUD. */
    public final void updateVisuals() {
        // Camera offset turns world coordinates into screen coordinates.
        screenX = x - BaseScreen.camera.posX;
        screenY = y - BaseScreen.camera.posY;
    }

    /** Sends the current position at once (after a teleport). */
    public final void updatePosition() {
        // Marking the position as sent stops the periodic send in update until the player moves
        // again.
        posSent = true;
        PacketSender.getInstance().sendPosition(x, y);
        nextPosSendTime = System.currentTimeMillis() + posSendInterval;
    }

    public final void resetAnimation() {
        mode = 0;
        animFrame = 0;
        frameIndex = 0;
        velX = 0;
        velY = 0;
    }

    /**
     * Clears every piece of pending skill state and the path at once, without touching auto play.
     */
    public final void resetActions() {
        pendingSkill = -1;
        actionTargetId = -1;
        skillTargets = null;
        skillRetries = 0;
        casting = false;
        path = null;
    }

    /** Auto play starts again with its skills. */
    public final void resetAuto() {
        // A zero last time lets the skill rules fire on the next eligible auto-play tick. The slot
        // rotation starts from 0.
        autoSkillMode = 1;
        lastAutoSkillTime = 0L;
        selectedSlot = 0;
    }

    /** Rebuilds the list of worn items from the special-item cache. */
    public final void refreshInventory() {
        // The list is emptied first, so it mirrors the cache exactly.
        equippedItems.removeAllElements();
        java.util.Enumeration items = InventoryItem.cacheSpecial.table.elements();
        while (items.hasMoreElements()) {
            equippedItems.addElement(items.nextElement());
        }
    }

    /** A new trade starts with no inventory item picked. */
    public final void refreshShopCounts() {
        // Clears the selected flag on every non-null inventory item.
        for (int i = 0; i < InventoryItem.allItems.size(); i++) {
            InventoryItem item;
            if ((item = (InventoryItem) InventoryItem.allItems.elementAt(i)) != null) {
                item.selected = false;
            }
        }
    }

    /** Every skill cooldown starts again, as after a respawn. */
    public static void updateCooldowns() {
        // Skill cooldowns are cleared only where marked resettable, while all item cooldowns are
        // cleared.
        resetCooldowns();
        for (int i = 0; i < itemCooldowns.length; i++) {
            itemCooldowns[i].remaining = 0;
        }
    }

    /** A trade window is open (GameMain.cursor holds it while it is on screen). */
    public final boolean isTradeOpen() {
        // Reports only whether GameMain.cursor is set.
        return GameMain.cursor != null;
    }

    /** Small picture of the player in the status tab, facing the given way. */
    public final void drawPreview(Canvas canvas, int px, int py, int facing) {
        // The facing is taken modulo 4 before drawing, so values of 4 and above wrap around.
        drawAvatar(canvas, px, py, facing % 4, false);
    }
}
