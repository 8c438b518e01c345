/*
 * Runs the in-game world screen: a single instance, created by getInstance, routes HUD commands,
 * while static lists hold the units, map effects, floating texts, projectiles, ghosts, sparks,
 * notices and triggers that the rest of the game reaches through the class. Each frame update()
 * advances every list, collects finished objects into a scratch list and removes them only after
 * the pass, then places the camera and minimap. renderIfActive() draws the world in fixed layers,
 * merges units with map objects by depth, and lays the HUD, tutorial hints, notices and boss bar
 * on top. HUD labels carry command numbers that come back through onPointerDown and onPointerUp,
 * whose switch cases act on them.
 */
package unnamed;

public final class GameScene extends BaseScreen
{
    public static ObjectList pickupList;
    /**
     * MapEffect objects from addFloatingText whose kind is neither 0 nor 1; update() advances them
     * and drops finished ones, renderIfActive draws them after enemyList, and clearAllLists leaves
     * this list alone.
     */
    private static ObjectList monsterList;
    /**
     * MapEffect objects of kind 0 from addFloatingText, each with a random life and a fade start;
     * update() drops finished ones, and both clearWeather and clearAllLists empty it.
     */
    private static ObjectList enemyList;
    public static StringMap spawnTable;
    public static StringMap itemTable;
    /**
     * Holds Trigger objects added by spawnAmbient; update() removes them by per-type rules and
     * calls Trigger.refreshAll after any frame that began with a non-empty list.
     */
    public static ObjectList projectileList;
    /**
     * Tutorial state: a step of 0 or more means the tutorial is running, so update() advances it
     * and both drawing passes consider its arrow; a negative step turns all of that off.
     */
    public static TutorialScreen arrowSprite;
    public static GameHud hudPanel;
    public HudLabel buttonDefend;
    public HudLabel buttonAttack;
    public HudLabel buttonInventory;
    public HudLabel buttonMap;
    public HudLabel buttonMenu;
    /** The friends list (HUD button 1, a long press). */
    public TradeWindow2 friendWindow = TradeWindow2.getInstance();
    public HudLabel buttonChat;
    public HudLabel buttonExit;
    public HudLabel buttonQuit;
    public HudLabel labelTitleA;
    public HudLabel buttonShop;
    private HudLabel labelMode;
    public HudLabel buttonTitleA;
    public HudLabel buttonTitleB;
    public HudLabel buttonLevel;
    private HudLabel labelStateA;
    private HudLabel labelStateB;
    public HudLabel buttonQuest;
    private HudLabel labelProfile;
    private HudLabel labelStatus;
    public HudLabel buttonHome;
    /**
     * Camera drag inputs: while followCamera is set and the player is not riding, update() places
     * the camera at shakeTarget minus shake on each axis, clamped to the camera's bounds.
     */
    public static int shakeX;
    public static int shakeY;
    public static int shakeTargetX;
    public static int shakeTargetY;
    public static int frameTick;
    /**
     * Shake requests: addShake raises it up to a cap of 4 (it increments only while the value is 3
     * or less), and update() lowers it by one on every frame number divisible by 30.
     */
    private static int shakeCount;
    public static String message;
    public static long startTime;
    public static long lastTime;
    public static ObjectList effectList;
    /**
     * Lines drawn right-aligned at the screen's right edge below the minimap, one per
     * GameMain.textMargin; null draws nothing, and clearUi resets it to null.
     */
    public static String[] messageLines;
    /**
     * Clip rectangle for world drawing after the map layer; renderIfActive applies it only when
     * viewW is positive and fullView is off.
     */
    public int viewX;
    public int viewY;
    public int viewW;
    public int viewH;
    public int viewCount;
    /**
     * When set, world drawing after the map is clipped to the whole map, mapWidth by mapHeight
     * tiles at 24 pixels each, instead of to the view rectangle.
     */
    public boolean fullView;
    public ImageUtil cursorSprite;
    /**
     * Timed bar: update() recomputes its percent each frame and clears the field on the same frame
     * the end time passes; renderIfActive draws it above the bottom edge while it is set.
     */
    public static Countdown bossBar;
    public static short[] pathBuffer;
    public static PlayerCharacter player;
    /**
     * clearAllLists never flags the unit that is this same object as removed.
     */
    public static Structure mapData;
    public static Entity target;
    /**
     * Eased target health: setTarget and selectTarget load all three with the new target's hp, and
     * update() lowers targetHpC toward targetHpB by a quarter of the gap, at least 4 per frame,
     * then clamps it; e.g. C 100, B 40 gives 85, then 74, and so on down to 40.
     */
    public static int targetHpA;
    public static int targetHpB;
    public static int targetHpC;
    /**
     * Another eased pair: update() moves hpValue down toward hpGoal by a quarter of the gap with a
     * minimum step of 4, and snaps it to hpGoal once it reaches or passes it; it never rises by
     * easing.
     */
    public static int hpGoal;
    public static int hpValue;
    public static ObjectList damageList;
    /**
     * Pool of floating texts: the add*Text helpers reuse the first idle, non-removed entry found
     * by freeSlotIndex and append only when there is none, while update() disposes and drops
     * removed entries.
     */
    private static ObjectList actorList;
    /**
     * Every live Entity on the map; update() advances it and sorts it, the draw pass merges it
     * with GameMap.spriteList by depth, and the find* helpers return the first entry that matches.
     */
    public static ObjectList unitList;
    public static ObjectList ownerList;
    public HudLabel buttonItem;
    public HudLabel buttonSkills;
    public HudLabel buttonSave;
    public HudLabel buttonLoad;
    /**
     * Frame time of the last autoSave; on keypad devices update() saves again once (frameTime -
     * lastSaveTime) / 1000 goes above 300.
     */
    private static long lastSaveTime;
    /**
     * DeathGhost objects made by startMove; update() advances each one until it reports removed,
     * and renderIfActive draws their trails after the bullets.
     */
    private static ObjectList ghostList;
    /**
     * Frame countdown for the floating attack button: while above zero, update() moves the button
     * above the entity it names and renderIfActive draws it; losing that entity sets the countdown
     * to zero.
     */
    public static byte targetTimer;
    /**
     * Switches the camera from following the player to the drag position in the shake fields;
     * show() and clearUi set it back to false.
     */
    public static boolean followCamera;
    private static ObjectList sparkList;
    /**
     * Merge cursors of the depth-ordered draw: unitIndex walks unitList and spriteIndex walks
     * GameMap.spriteList, and both are reset at the start of each pass.
     */
    private int unitIndex;
    private int spriteIndex;
    private Entity currentUnit;
    private Entity dummyUnit;
    /**
     * Per-frame screen shake that drawMap recomputes from GameMap.frameCounter, then applies as a
     * translation before the camera offset.
     */
    private static int shakeOffsetX, shakeOffsetY;
    public static boolean isPaused;
    /**
     * Projectile objects from addBeam; update() walks it backwards and drops finished ones, and
     * renderIfActive skips drawing them when memory is low.
     */
    private static ObjectList bulletList;
    public static ObjectList noticeList;
    public static boolean flagPrimary, flagSecondary, flagSet, showStructures;
    /**
     * AnimatedSprite effects added by addEffectAt; each is drawn in two layers, a back layer
     * before the units and a front layer after them, and releases its rects when it finishes.
     */
    private static ObjectList animatedSprites;
    /**
     * Orbit camera state for updateOrbit: the angle advances by one per call around a circle of
     * orbitRadius centred at the two offsets, all three set to 288 by the constructor.
     */
    private int orbitAngle;
    private int orbitRadius;
    private int orbitOffsetX;
    private int orbitOffsetY;
    private int orbitX;
    private int orbitY;
    /**
     * Item list from setEnemies; command 26 reads the entry at its argument and ignores any index
     * outside the list.
     */
    private ObjectList menuItems;
    /**
     * findPath sets both to 0 before each search, so grid cells line up one to one with map tiles.
     */
    private int pathOffsetX;
    private int pathOffsetY;
    /**
     * Set to 9 by spawnAmbient when it adds a trigger of kind 0; it starts at -1 from the static
     * initializer.
     */
    public static byte hintDelay;
    public static byte hintCount;
    /** The map is a battle map (GameMap.mode 3): HUD and chat rules of a fight. */
    public static boolean battleMode;
    /** Server texts waiting for the top HUD line, oldest first. */
    public static ObjectList topNotices = new ObjectList((byte)0);
    /** Label entries of the event table (LabelTable), sent with the timers. */
    public static ObjectList labelEntries = new ObjectList((byte)0);
    /** 10 on maps whose ground effects replace the sheet tiles. */
    public static int specialMapState;
    /** A value box the server places on the scene (message -108): its value, bounds and picture. */
    public int panelValue;
    public boolean panelValueOnly;
    public int panelX;
    public int panelY;
    public int panelWidth;
    public int panelHeight;
    public ImageUtil image;
    /** Scroll offset and press state of the scene's touch drag, cleared when a map loads. */
    public int offset;
    public boolean pressed;
    /**
     * Two rows of three offsets used by sendAttack: row 0 is added to the source's x and row 1 to
     * its y to give the end point of each of the three tracks.
     */
    private static short[][] waveOffsets;
    
    /**
     * The constructor does not build the buttons; getInstance calls createButtons right after it.
     * menuItems starts empty so command 26 finds nothing before setEnemies runs.
     */
    public GameScene() {
        this.dummyUnit = new Entity();
        this.orbitRadius = 288;
        this.orbitOffsetX = 288;
        this.orbitOffsetY = 288;
        this.menuItems = new ObjectList((byte)0);
	}

    /**
     * Lazily builds the one scene and keeps it in GameMain.uiController, so createButtons runs
     * only for that first instance and every later call returns the same object.
     */
    public static GameScene getInstance() {
        if (GameMain.uiController == null) {
            (GameMain.uiController = new GameScene()).createButtons();
        }
        return GameMain.uiController;
    }

    /**
     * At most one DeathGhost per entity id. The speed is randomised between 15 and 20, and the
     * velocity is a fixed-point product shifted by 10 bits.
     */
    public static void startMove(final Entity entity, final int angle, final int facing) {
        if (entity != null) {
            // Scans the existing ghosts first and returns early on a matching id, so repeated
            // death events for one entity add no second ghost.
            final int size = GameScene.ghostList.size();
            for (int i = 0; i < size; ++i) {
                final Entity existing;
                if ((existing = (DeathGhost)GameScene.ghostList.elementAt(i)) != null && existing.id == entity.id) {
                    return;
                }
            }
            final DeathGhost ghost;
            (ghost = new DeathGhost()).look = entity.look;
            ghost.baseFrame = entity.baseFrame;
            ghost.setParts(entity.headPart, entity.bodyPart);
            ghost.frameIndex = ghost.baseFrame;
            // directions is cleared here and then set from the facing argument after the velocity
            // is computed.
            ghost.directions = 0;
            ghost.action = -1;
            ghost.palette = entity.palette;
            ghost.x = entity.x;
            ghost.y = entity.y;
            ghost.stepSize = (byte)MathUtil.randomRange(15, 20);
            ghost.velX = ghost.stepSize * MathUtil.cos(angle) >> 10;
            ghost.velY = ghost.stepSize * MathUtil.sin(angle) >> 10;
            ghost.directions = facing;
            GameScene.ghostList.addElement(ghost);
        }
    }

    /**
     * Clears all three soft-key widgets; only keypad devices get the defend button on the left.
     * Clearing followCamera sends the camera back to the player before the panels refresh.
     */
    public final void show() {
        this.leftWidget = null;
        this.rightWidget = null;
        this.middleWidget = null;
        if (!GameMain.isTouchScreen) {
            this.leftWidget = this.buttonDefend;
        }
        super.show();
        GameScene.followCamera = false;
        PanelUpdater.refresh();
    }

    /**
     * Leaving the scene on a keypad device writes the settings tables through autoSave; touch
     * devices save nothing here.
     */
    public final void hide() {
        if (!GameMain.isTouchScreen) {
            autoSave();
        }
    }

    /**
     * The hp trackers reload only when the new entity differs from the current target by kind or
     * id, so setting the same target again keeps the easing already in progress; null zeroes all
     * three.
     */
    public static void setTarget(final Entity entity) {
		if(entity == null)
		{
			targetHpA = 0;
            targetHpB = 0;
            targetHpC = 0;
		}
		else if(GameScene.target == null || GameScene.target.kind != entity.kind || GameScene.target.id != entity.id)
		{
			targetHpA = entity.hp;
			targetHpB = entity.hp;
			targetHpC = entity.hp;
		}
        GameScene.target = entity;
    }

    /**
     * Same as setTarget, but first applies the HUD filter toggles to a non-null entity: a filtered
     * entity returns early and leaves the current target unchanged, while a busy player loses the
     * target entirely.
     */
    public static void selectTarget(final Entity entity) {
        if(entity != null)
		{
			if(GameScene.player.busy)
	        {
	            GameScene.target = null;
	            return;
	        }
			// toggleStates[2] set to 1 blocks type-0 entities of kind 0; toggleStates[1] set to 1
			// blocks type-0 entities of kind 1 and all type-1 entities.
			if (entity.type == 0) {
                if (entity.kind == 0) {
                    if (GameHud.toggleStates[2] == 1) {
                        return;
                    }
                }
                else if (entity.kind == 1 && GameHud.toggleStates[1] == 1) {
                    return;
                }
            }
            else if (entity.type == 1 && GameHud.toggleStates[1] == 1) {
                return;
            }	
			if(entity != null)
			{
				// With toggleStates[3] set to 1, only kind-1 entities of type 100 and entities of
				// other kinds besides 0 pass; with it off, a type-100 entity still needs
				// toggleStates[0] to be non-zero.
				if(GameHud.toggleStates[3] == 1)
				{
					if (entity.kind == 0) {
						return;
					}
					if (entity.type != 100 && entity.kind == 1) {
                        return;
					}
				}
				else if(entity.type == 100)
				{
					if(GameHud.toggleStates[0] == 0)
					{
						return;
					}
				}
			}
		}
		// Null reaches here without filtering, so deselecting always works and zeroes the hp
		// trackers.
		if(entity == null)
		{
			targetHpA = 0;
            targetHpB = 0;
            targetHpC = 0;
		}
		else if(GameScene.target == null || GameScene.target.kind != entity.kind || GameScene.target.id != entity.id)
		{
			targetHpA = entity.hp;
			targetHpB = entity.hp;
			targetHpC = entity.hp;
		}
        GameScene.target = entity;
    }

    /**
     * The number in each HudLabel is a command: labels built without this carry numbers that match
     * the cases in onPointerDown, and labels built with this carry numbers that match the cases in
     * onPointerUp.
     */
    public final void createButtons() {
        this.buttonInventory = new HudLabel(StringsRes.inventoryText, 0);
        this.buttonMap = new HudLabel(StringsRes.mapText, 1);
        this.buttonMenu = new HudLabel(StringsRes.menuText, 2);
        this.buttonChat = new HudLabel(StringsRes.chatText, 3);
        new HudLabel(StringsRes.searchText, 5);
        new HudLabel(StringsRes.giftText, 7);
        new HudLabel("mua", 25, this);
        new HudLabel(StringsRes.optionsText, 14);
        this.buttonHome = new HudLabel(StringsRes.homeText, 15);
        this.buttonAttack = new HudLabel(StringsRes.attackText, 0, this);
        this.buttonDefend = new HudLabel(StringsRes.defendText, 1, this);
        new HudLabel(StringsRes.messagesText, 4, this);
        this.buttonQuit = new HudLabel(StringsRes.quitText, 6, this);
        this.buttonTitleA = new HudLabel(StringsRes.titleText, 8, this);
        this.buttonTitleB = new HudLabel(StringsRes.pkText, 10, this);
        this.labelTitleA = new HudLabel(StringsRes.rankText, 12, this);
        this.buttonShop = new HudLabel(StringsRes.shopText, 15, this);
        this.labelMode = new HudLabel(StringsRes.modeText, 16, this);
        this.buttonLevel = new HudLabel(StringsRes.tutorialText, 17, this);
        this.labelStateA = new HudLabel(StringsRes.stateAText, 18, this);
        this.labelStateB = new HudLabel(StringsRes.stateBText, 19, this);
        this.buttonQuest = new HudLabel(StringsRes.questText, 20, this);
        this.labelProfile = new HudLabel(StringsRes.profileText, 21, this);
        this.labelStatus = new HudLabel(StringsRes.mapText, 22, this);
        this.buttonSkills = new HudLabel(StringsRes.mapText, 27, this);
        this.buttonItem = new HudLabel(StringsRes.itemText, 28, this);
        this.buttonSave = new HudLabel(StringsRes.backText, 30, this);
        this.buttonLoad = new HudLabel(StringsRes.mapText, 31, this);
        this.buttonExit = new HudLabel(StringsRes.exitText, 35, this);
    }

    /**
     * Command 2 opens the main menu panel with this scene as its parent, and every command is then
     * passed on to the base class.
     */
    public final void handleCommand(final int n, final int n2) {
        switch (n) {
            case 2:
                GameMain.menuPanel.onEnter(this);
                break;
        }
        super.handleCommand(n, n2);
    }

    /**
     * Most cases here act on ListPanel.selectedCard and do nothing without a selected card; case 2
     * still opens help, and case 5 sends its friend command with an empty name.
     */
    public final void onPointerDown(final int n, final int n2) {
        switch (n) {
            case 0: {
                if (ListPanel.selectedCard != null) {
                    PacketSender.getInstance().sendByteStringConditional((byte)0, ListPanel.selectedCard.name);
                    break;
                }
                break;
            }
            case 1: {
                if (ListPanel.selectedCard != null) {
                    PacketSender.getInstance().sendInvite(ListPanel.selectedCard.name, (byte)0);
                    break;
                }
                break;
            }
            case 2: {
                // Adds the selected card's name as a help entry before the help screen opens, so
                // the screen can show it.
                if (ListPanel.selectedCard != null) {
                    GameMain.helpScreen.addEntry(ListPanel.selectedCard.name, "", "", (byte)0, true);
                }
                GameMain.showHelp();
                break;
            }
            case 3: {
                if (ListPanel.selectedCard != null) {
                    PacketSender.getInstance().sendFriendCommand((byte)1, ListPanel.selectedCard.name);
                    break;
                }
                break;
            }
            case 5: {
                PacketSender.getInstance().sendFriendCommand((byte)0, "");
                break;
            }
            case 7: {
                if (ListPanel.selectedCard != null) {
                    PacketSender.getInstance().sendTypedPayload((byte)0, ListPanel.selectedCard.name, (byte)0, (short)0, 0);
                    break;
                }
                break;
            }
			// Builds the options list each time so the labels show the current state: shop always
			// comes first, the title button only when pkMode is not 0, and the tutorial button
			// only while the tutorial is running.
			case 14:
			{
				ObjectList objectList;
				(objectList = new ObjectList((byte)0)).addElement(buttonShop);
				// The PK label offers the opposite of the current state: "on" while pkMode is 0,
				// "off" otherwise.
				String string = StringsRes.onText + " " + StringsRes.pkText;
				if(player.pkMode != 0)
				{
					objectList.addElement(buttonTitleA);
					string = StringsRes.offText + " " + StringsRes.pkText;
				}
				buttonTitleB.setText(string);
				objectList.addElement(buttonTitleB);
				// moveFlag above -1 means auto mode is on, the same test toggleMode uses.
				if(PlayerCharacter.moveFlag > -1)
				{
					labelMode.setText(StringsRes.onText + StringsRes.modeText);
				}
				else
				{
					labelMode.setText(StringsRes.offText + StringsRes.modeText);
				}
				objectList.addElement(labelMode);
				// The state labels keep fixed text and show on or off only by colour: colorOn
				// while a task is active or auto pickup is set, colorOff otherwise.
				if (PlayerCharacter.activeTask != null) {
					labelStateA.setText(StringsRes.stateAText);
					labelStateA.setColor(ActionBar.colorOn);
				} else {
					labelStateA.setText(StringsRes.stateAText);
					labelStateA.setColor(ActionBar.colorOff);
				}
				objectList.addElement(labelStateA);
				if(PlayerCharacter.autoPickup)
				{
					labelStateB.setText(StringsRes.stateBText);
					labelStateB.setColor(ActionBar.colorOn);
				}
				else
				{
					labelStateB.setText(StringsRes.stateBText);
					labelStateB.setColor(ActionBar.colorOff);
				}
				objectList.addElement(labelStateB);
				if(arrowSprite.step >= 0)
				{
					objectList.addElement(buttonLevel);
				}
				GameMain.splashScreen.showList(objectList, 2, StringsRes.optionsText, false, null);
				break;
			}	
            case 15: {
                if (ListPanel.selectedCard != null) {
                    PacketSender.getInstance().sendRequest((byte)10, ListPanel.selectedCard.name);
                    break;
                }
                break;
            }
        }
        super.handleCommand(n, n2);
    }

    /**
     * Handles the commands of labels built with this scene; each case does its work and every
     * command then reaches the base class.
     */
    public final void onPointerUp(final int n, final int n2) {
        int size = 0;
        switch (n) {
            case 0: {
                // With the HUD hidden the attack command returns at once, also skipping the base
                // class call at the end.
                if(GameHud.isHudHidden())
				{
					return;
				}
				if(GameScene.target != null)
				{
					// A dead target on a keypad device runs the buttonSave command (30), which
					// sends a listing request for the corpse's id.
					if(GameScene.target.isDead() && !GameMain.isTouchScreen)
					{
						buttonSave.activate();
					}
					else if(player.isAlly(GameScene.target) && GameScene.target.kind == 0)
					{
						if(middleWidget == buttonAttack)
						{
							middleWidget = null;
						}
					}
					else
					{
						// A valid target is focused and attacked; with moveFlag at 1 auto movement
						// resumes first, and targetTimer is cleared so the floating attack button
						// goes away.
						GameScene.target.focus();
						if(PlayerCharacter.moveFlag == 1)
						{
							GameScene.player.resumeAutoMove();
						}
						player.handleTargetAction();
						targetTimer = 0;
					}
				}
				PanelUpdater.refresh();
                break;
            }
            case 1: {
                // The interact button on an NPC talks to it (its menu, or C->S 23 in menu mode 0).
                if (GameMain.currentDialog == null && GameScene.target != null && GameScene.target.kind == 2 && !player.isDead()) {
                    GameScene.target.openMenu();
                    break;
                }
                // Any pending walk target is cancelled before dialogs close and the next menu
                // opens.
                if (player.moveTarget != null) {
                    player.moveTarget = null;
                }
                GameMain.clearDialogs();
                // A dead player gets the revive menu, built the same way as in resetScene: a
                // revive entry and a back entry over an empty list, with the first entry selected.
                if (player.isDead()) {
                    GameMain.clearDialogs();
                    final ObjectList list;
                    (list = new ObjectList((byte)0)).addElement(new ItemListScreen(Eye.reviveOptions, (byte)16, StringsRes.reviveText, -1, (byte)0));
                    final ObjectList list2 = new ObjectList((byte)0);
                    list.addElement(new ItemListScreen(list2, (byte)15, StringsRes.backText, -1, (byte)0));
                    (GameMain.tabMenu = new ItemMenu3()).icon = Badge.reviveIcon;
                    GameMain.tabMenu.selectedIndex = 0;
                    GameMain.tabMenu.setItems(list);
                    GameMain.tabMenu.onEnter(getInstance());
                    break;
                }
				else
				{
					// A living player opens the main menu, and opcode 59 is sent to the server
					// alongside it.
					GameMain.menuPanel.onEnter(GameMain.uiController);
                    PacketSender.getInstance().sendRawOpcode((byte)59);
				}
                break;
            }
            case 4: {
                GameMain.showHelp();
                break;
            }
            case 6: {
                if (PlayerCharacter.currentQuest != null) {
                    GameMain.openQuest();
                    break;
                }
                break;
            }
            case 8: {
                // Lists the title modes: entry 0 is left out when pkMode is -1, entry 0 carries
                // argument -1 and every other entry its own index, which command 9 then sends
                // through setMode.
                final ObjectList list3 = new ObjectList((byte)0);
                for (int length = StringsRes.modeNames.length, i = 0; i < length; ++i) {
                    if (i > 0 || player.pkMode != -1) {
                        final HudLabel hudLabel = new HudLabel(StringsRes.modeNames[i], 9, (i == 0) ? -1 : i, this);
                        if (i > 0) {
                            hudLabel.setColor(ActionBar.modeColors[i]);
                        }
                        list3.addElement(hudLabel);
                    }
                }
                GameMain.splashScreen.showList(list3, 4, StringsRes.titleText, false, null);
                break;
            }
            case 9: {
                PacketSender.getInstance().setMode((byte)n2);
                break;
            }
            case 10: {
                // With PK on, a confirmation dialog comes first and its "off" label issues command
                // 24, which sends mode 0; with PK at 0, mode -1 is sent at once.
                if (player.pkMode != 0) {
                    GameMain.showNonModalDialog(StringsRes.confirmModeText, new HudLabel(StringsRes.offText, 24, this));
                    break;
                }
                PacketSender.getInstance().setMode((byte)(-1));
                break;
            }
            case 13: {
                PacketSender.getInstance().sendChoice((byte)n2);
                break;
            }
            case 15: {
                PacketSender.getInstance().sendByteStringConditional((byte)4, "");
                GameMain.showMessage(StringsRes.homeNotice, new HudLabel(StringsRes.okText, -1));
                break;
            }
			case 16:
			{
				toggleMode();
				break;
			}
            case 17: {
                // Restarts the tutorial from its first stage (the step -1 question first).
                arrowSprite.stage = 0;
                arrowSprite.bubble = null;
                arrowSprite.step = -1;
                arrowSprite.substep = 0;
                arrowSprite.refreshStep();
                arrowSprite.saveProgress();
                break;
            }
            case 18: {
                GameMain.toggleStateA();
                break;
            }
            case 19: {
                GameMain.toggleStateB();
                break;
            }
            case 20: {
                if (ListPanel.selectedCard != null) {
                    PacketSender.getInstance().sendQuestRequest((byte)0, ListPanel.selectedCard.name);
                    break;
                }
                break;
            }
			case 21:
			{
				GameMain.openProfile();
				break;
			}
            case 22: {
                // Flips the option flag that showSettings shows as the on/off status label, then
                // refreshes the option panels.
                GameHud.optionEnabled = !GameHud.optionEnabled;
                PanelUpdater.refreshOptions();
                break;
            }
            case 24: {
                PacketSender.getInstance().setMode((byte)0);
                GameMain.clearDialogs();
                break;
            }
            case 25: {
                spawnAmbient((byte)0, false, -4, 300);
                break;
            }
            case 26: {
                // n2 is the index HudLabel received in setEnemies; indexes outside menuItems and
                // null entries send nothing.
                if (n2 >= 0 && n2 <= this.menuItems.size() - 1) {
                    final InventoryItem inventoryItem = (InventoryItem)this.menuItems.elementAt(n2);
                    if (inventoryItem != null) {
                        PacketSender.getInstance().useItem((short)inventoryItem.itemId);
                        break;
                    }
                }
                break;
            }
            case 27: {
                PacketSender.getInstance().sendSkill((short)(-56), (byte)0, (byte)0);
                break;
            }
            case 28: {
                // Each status text becomes a command-29 label carrying its index, and command 29
                // stores and sends the text at that index.
                final ObjectList list4 = new ObjectList((byte)0);
                for (int length2 = StringsRes.statusTexts.length, j = 0; j < length2; ++j) {
                    list4.addElement(new HudLabel(StringsRes.statusTexts[j], 29, j, this));
                }
                GameMain.splashScreen.showList(list4, 4, Strings.statusAction, false, null);
                break;
            }
            case 29: {
                player.statusText = StringsRes.statusTexts[n2];
				PacketSender.getInstance().sendText(StringsRes.statusTexts[n2]);
                break;
            }
            case 30: {
                if (GameScene.target != null && GameScene.target.isDead()) {
                    PacketSender.getInstance().sendListing(1, null, "", (short)GameScene.target.id, 0, (byte)0);
                    break;
                }
                break;
            }
            case 31: {
                // Only targets whose canInvite() is true are invited, with 1000 added to the id: a
                // target with id 5 is sent as 1005.
                if (GameScene.target != null && GameScene.target.canInvite()) {
                    PacketSender.getInstance().sendInvite((byte)0, (short)(GameScene.target.id + 1000));
                    break;
                }
                break;
            }
            case 32: {
                GameHud.setToggle(n2);
                break;
            }
            case 36: {
                // Flips the tap-to-walk layout that showSettings lists as command 36.
                GameHud.altLayout = !GameHud.altLayout;
                break;
            }
            case 35: {
                if (GameScene.target != null) {
                    PacketSender.getInstance().sendExamine((byte)0, GameScene.target.id);
                    break;
                }
                break;
            }
        }
        super.onPointerUp(n, n2);
    }

    /**
     * moveFlag above -1 means auto mode is on. Turning it off also turns off auto routing; turning
     * it on sets moveFlag to 0, turns routing on, and resets the auto state when autoSkillCount is
     * above zero. Both paths post a chat message and refresh the panels.
     */
    public static void toggleMode() {
        if (PlayerCharacter.moveFlag > -1) {
            PlayerCharacter.moveFlag = -1;
            PlayerCharacter.autoRouteEnabled = false;
            GameMain.showChatMessage(StringsRes.autoOffMessage);
        }
        else {
            PlayerCharacter.moveFlag = 0;
            PlayerCharacter.autoRouteEnabled = true;
            if (PlayerCharacter.autoSkillCount > 0) {
                GameScene.player.resetAuto();
            }
            GameMain.showChatMessage(StringsRes.autoOnMessage);
        }
        PanelUpdater.refresh();
    }

    /**
     * Clears dialogs and both Eye lists, then opens the revive tab menu with this scene as its
     * parent; the back entry wraps an empty list.
     */
    public static void resetScene() {
		GameMain.clearDialogs();
        if(Eye.openList != null)
		{
			Eye.openList.removeAllElements();
		}
		if(Eye.history != null)
		{
			Eye.history.removeAllElements();
		}
        ObjectList objectList;
        (objectList = new ObjectList((byte)0)).addElement(new ItemListScreen(Eye.reviveOptions, (byte)16, StringsRes.reviveText, -1, (byte)0));
        ObjectList objectList2 = new ObjectList((byte)0);
		objectList.addElement(new ItemListScreen(objectList2, (byte)15, StringsRes.backText, -1, (byte)0));
        (GameMain.tabMenu = new ItemMenu3()).icon = Badge.reviveIcon;
        GameMain.tabMenu.selectedIndex = 0;
        GameMain.tabMenu.setItems(objectList);
        GameMain.tabMenu.onEnter(getInstance());
    }

    public static void addEffectAt(final int n, final int n2, final int n3, final int n4) {
        GameScene.animatedSprites.addElement(new AnimatedSprite(n, n2, n3, n4));
    }

    /**
     * The first argument is unused. The beam flies at a fixed speed of 15360 along the source's
     * facing, 0 to 90 degrees, 1 to 270, 2 to 180 and 3 to 0; any other facing keeps the Motion's
     * own angle.
     */
    public static void addBeam(final int n, final Entity source, final Entity victim, final int startX, final int startY, final int damage, final short spriteId, final int effectX, final int effectY) {
        final Projectile projectile = new Projectile();
        final Motion motion = projectile.motion;
        motion.startX = startX;
        motion.startY = startY;
        motion.target = victim;
        motion.done = false;
        switch (source.directions) {
            case 0:
                motion.angle = 90;
                break;
            case 1:
                motion.angle = 270;
                break;
            case 2:
                motion.angle = 180;
                break;
            case 3:
                motion.angle = 0;
                break;
            default:
                break;
        }
        motion.speed = 15360;
        motion.distance = 0;
        // Velocity follows the same fixed-point rule as the ghosts: speed times the cosine or
        // sine, shifted right by 10 bits.
        motion.velocityX = motion.speed * MathUtil.cos(motion.angle) >> 10;
        motion.velocityY = motion.speed * MathUtil.sin(motion.angle) >> 10;
        // effectX and effectY are set to -1 here and then replaced by the caller's values below.
        projectile.effectX = -1;
        projectile.effectY = -1;
        projectile.damage = damage;
        projectile.hit = false;
        projectile.sprite = new Sprite(spriteId);
        projectile.target = victim;
        projectile.effectX = effectX;
        projectile.effectY = effectY;
        GameScene.bulletList.addElement(projectile);
    }

    public final boolean isWorldView() {
        return true;
    }

    public static void addSpark(final int n, final int n2, final int n3) {
        GameScene.sparkList.addElement(new Spark((byte)10, (byte)3, 50));
    }

    /**
     * Adds a random count of Spray particles, from MathUtil.randomRange(5, 10), all at the same
     * point, to the front effect layer; the last two arguments are unused.
     */
    public static void addBurst(final int n, final int n2, final int n3, final int n4) {
        final int count = MathUtil.randomRange(5, 10);
        for (int i = 0; i < count; ++i) {
            Effects.addFront(new Spray(n, n2, 175, 1));
        }
    }

    /**
     * Shake runs only while GameMap.frameCounter is positive and Entity.shakeLock is 0. Above 100
     * it shakes only on y; at exactly 101 the counter is set to 0 before the decrement below, so
     * that burst ends after one frame. From 1 to 100 it shakes on both axes.
     */
    public final void drawMap(final Canvas graphics) {
        GameScene.shakeOffsetX = 0;
        GameScene.shakeOffsetY = 0;
        if (Entity.shakeLock == 0 && GameMap.frameCounter > 0) {
            if (GameMap.frameCounter > 100) {
                GameScene.shakeOffsetY = MathUtil.randomBelow(3);
                if (GameMap.frameCounter == 101) {
                    GameMap.frameCounter = 0;
                }
            }
            else {
                GameScene.shakeOffsetY = MathUtil.randomBelow(3);
                GameScene.shakeOffsetX = MathUtil.randomRange(0, 2);
            }
            --GameMap.frameCounter;
        }
        // The shake translation comes first and the negative camera position second, so everything
        // drawn after this uses world coordinates.
        graphics.translate(GameScene.shakeOffsetX, GameScene.shakeOffsetY);
        graphics.translate(-BaseScreen.camera.posX, -BaseScreen.camera.posY);
        if (GameMain.itemManager != null) {
            GameMain.itemManager.draw(graphics);
        }
        GameMain.playerManager.drawMap(graphics);
        GameMain.playerManager.drawSprites(graphics);
    }

    public final void drawMapObjects(final Canvas graphics) {
        try {
            this.spriteIndex = 0;
            this.dummyUnit.y = 10000;
            while (this.spriteIndex < GameMap.spriteList.size()) {
                MapObject mapObject = null;
                this.currentUnit = this.dummyUnit;
                if (this.spriteIndex < GameMap.spriteList.size()) {
                    mapObject = (MapObject)GameMap.spriteList.elementAt(this.spriteIndex);
                }
                if (mapObject != null && mapObject.isVisible()) {
                    mapObject.draw(graphics);
                }
                ++this.spriteIndex;
            }
        }
        catch (Exception ex) {}
    }

    /**
     * Draw order, back to front: background, darkness fill, map, damage sprites, map effects,
     * tutorial arrow, tap marker, front effects, back layer of the animated sprites, actors below,
     * units merged with map objects, bullets, ghosts, actors above, weather, target ring, front
     * layer of the animated sprites, back effects, effect sprites, floating texts, triggers,
     * sparks, chat, names and overlay; the HUD comes last.
     */
    public final void renderIfActive(final Canvas graphics) {
        if (GameMain.itemManager != null) {
            ActionBar.prepareFrame(graphics);
            BackgroundPainter.draw(graphics);
        }
        // On a dark map the screen is filled black before the map layer, after the frame is
        // prepared.
        if (GameMap.isDark()) {
            ActionBar.prepareFrame(graphics);
            graphics.setColor(0);
            graphics.fillRect(0, 0, GameMain.screenWidth, GameMain.screenHeight);
        }
        this.drawMap(graphics);
        // Clipping is applied after drawMap, so the map layer itself is never clipped by these
        // rectangles.
        if (this.fullView) {
            graphics.setClip(0, 0, GameMain.playerManager.mapWidth * 24, GameMain.playerManager.mapHeight * 24);
        }
        else if (this.viewW > 0) {
            graphics.clipRect(this.viewX, this.viewY, this.viewW, this.viewH);
        }
        final int size = GameScene.damageList.size();
        for (int i = 0; i < size; ++i) {
            final AnimatedSprite sprite;
            // On low memory, damage sprites are skipped for this frame but stay in their list and
            // keep updating.
            if ((sprite = (AnimatedSprite)GameScene.damageList.elementAt(i)) != null && !Resources.isLowMemory()) {
                sprite.drawAt(graphics, sprite.posX, sprite.posY);
            }
        }
        final int size2 = GameScene.enemyList.size();
        for (int j = 0; j < size2; ++j) {
            final MapEffect mapEffect;
            if ((mapEffect = (MapEffect)GameScene.enemyList.elementAt(j)) != null) {
                mapEffect.draw(graphics);
            }
        }
        final int size3 = GameScene.monsterList.size();
        for (int k = 0; k < size3; ++k) {
            final MapEffect mapEffect;
            if ((mapEffect = (MapEffect)GameScene.monsterList.elementAt(k)) != null) {
                mapEffect.draw(graphics);
            }
        }
        // World-space tutorial arrow: drawn only when nothing overlays the scene and the bubble's
        // showBox is 0. Steps 2, 3, 4, 7 and 8, and step 9 after substep 0, draw no arrow; showBox
        // 1 is handled in screen space later.
        if (GameScene.arrowSprite.step >= 0 && !GameMain.splashScreen.active && GameMain.currentDialog == null && GameMain.helpScreen.isClosed() && !NetworkHandler.waiting && GameMain.overlay == null && GameMain.helpScreen.isClosed()) {
            final TutorialScreen tutorialScreen = GameScene.arrowSprite;
            if (tutorialScreen.step != 2 && tutorialScreen.step != 3 && tutorialScreen.step != 4 && tutorialScreen.step != 7 && tutorialScreen.step != 8 && (tutorialScreen.step != 9 || tutorialScreen.substep == 0) && tutorialScreen.bubble != null && tutorialScreen.bubble.showBox == 0 && tutorialScreen.anchor != null && tutorialScreen.anchor.frameCount > 0) {
                // The anchor animates at half the frame rate: GameMain.frameCounter / 2, wrapped
                // by the anchor's frame count.
                tutorialScreen.anchor.drawFrame(GameMain.frameCounter / 2 % tutorialScreen.anchor.frameCount, tutorialScreen.bubble.x, tutorialScreen.bubble.y, 0, 3, graphics);
            }
        }
        // The tap marker shows only on touch screens while its timer runs and a walk target
        // exists. The frame is (4 - timer / 2) % frameCount, so with 5 frames a timer of 8 shows
        // frame 0, 7 shows 1 and 1 shows 4.
        if (GameMain.isTouchScreen && PlayerCharacter.markerTimer > 0 && player.moveTarget != null && PlayerCharacter.markerX >= 0 && GameHud.clickMarker.frameCount > 0) {
            GameHud.clickMarker.drawFrame((4 - PlayerCharacter.markerTimer / 2) % GameHud.clickMarker.frameCount, PlayerCharacter.markerX, PlayerCharacter.markerY, 0, 3, graphics);
        }
        Effects.front.draw(graphics);
        final int count = GameScene.animatedSprites.size();
        for (int l = 0; l < count; ++l) {
            final AnimatedSprite sprite;
            if ((sprite = (AnimatedSprite)GameScene.animatedSprites.elementAt(l)) != null && !Resources.isLowMemory()) {
                sprite.drawBackLayer(graphics);
            }
        }
        for (int actorCount = Actor.all.size(), n = 0; n < actorCount; ++n) {
            final Actor actor;
            if ((actor = (Actor)Actor.all.elementAt(n)) != null) {
                actor.drawBelow(graphics);
            }
        }
        // Units and map objects are drawn interleaved, ordered by depth
        try {
            this.unitIndex = 0;
            this.spriteIndex = 0;
            this.dummyUnit.y = 10000;
            // The loop runs until both lists are used up. A unit whose feet depth (y + baseOffset
            // + heightOffset) is at or below the map object's depth lets the object draw first.
            // For example, objects at depths 30 and 70 around a unit at 50 draw as object 30, the
            // unit, then object 70.
            while (this.unitIndex < GameScene.unitList.size() || this.spriteIndex < GameMap.spriteList.size()) {
                MapObject mapObject = null;
                this.currentUnit = this.dummyUnit;
                if (this.unitIndex < GameScene.unitList.size()) {
                    this.currentUnit = (Entity)GameScene.unitList.elementAt(this.unitIndex);
                }
                if (this.spriteIndex < GameMap.spriteList.size()) {
                    mapObject = (MapObject)GameMap.spriteList.elementAt(this.spriteIndex);
                }
                // Reaching this branch with a null mapObject means the sprites are used up, so
                // only units remain.
                if (mapObject != null && this.currentUnit.y + this.currentUnit.baseOffset + this.currentUnit.heightOffset >= mapObject.depth) {
                    if (mapObject != null && mapObject.isVisible() && !mapObject.removed) {
                        mapObject.draw(graphics);
                    }
                }
                else {
                    // Dying, removed or invisible units are skipped but still move the unit
                    // cursor, so the merge never stalls.
                    if (Entity.isVisible(this.currentUnit) && !this.currentUnit.dying && !this.currentUnit.removed) {
                        this.currentUnit.render(graphics);
                        if (this.currentUnit.aura != null && this.currentUnit.aura.sprite != null) {
                            this.currentUnit.aura.draw(graphics);
                        }
                    }
                    ++this.unitIndex;
                    // After a unit is drawn while a map object is still waiting, continue keeps
                    // spriteIndex unchanged so the same object is compared with the next unit.
                    if (mapObject != null) {
                        continue;
                    }
                }
                ++this.spriteIndex;
            }
        }
        catch (Exception ex) {}
        final int bulletCount = GameScene.bulletList.size();
        for (int n3 = 0; n3 < bulletCount; ++n3) {
            final Projectile bullet;
            if ((bullet = (Projectile)GameScene.bulletList.elementAt(n3)) != null && !Resources.isLowMemory()) {
                bullet.draw(graphics);
            }
        }
        final int ghostCount = GameScene.ghostList.size();
        for (int n5 = 0; n5 < ghostCount; ++n5) {
            final DeathGhost ghost;
            if ((ghost = (DeathGhost)GameScene.ghostList.elementAt(n5)) != null) {
                ghost.drawTrail(graphics, -1);
            }
        }
        for (int actorCount2 = Actor.all.size(), n6 = 0; n6 < actorCount2; ++n6) {
            final Actor actor;
            if ((actor = (Actor)Actor.all.elementAt(n6)) != null) {
                actor.drawAbove(graphics);
            }
        }
        final int dropCount = GameMap.weatherDrops.size();
        for (int n7 = 0; n7 < dropCount; ++n7) {
            final MapEffect drop;
            if ((drop = (MapEffect)GameMap.weatherDrops.elementAt(n7)) != null) {
                // Each drop is drawn ahead of its stored position by (frameCounter % 6) times its
                // velocity, so its motion repeats every six frames. weatherType 6 draws snow
                // tails, and every other type draws drop tails.
                graphics.drawRegion(ActionBar.dropImage(), 0, 0, 12, 16, GameMap.dropTransforms[drop.transformIndex], drop.x + GameMain.frameCounter % 6 * drop.velX, drop.y + GameMain.frameCounter % 6 * drop.velY, 3);
                if (GameMap.weatherType != 6) {
                    ActionBar.drawDrop(graphics, drop.radius, drop.tailX, drop.tailY, drop.tailLength);
                }
                else {
                    ActionBar.drawSnow(graphics, drop.radius, drop.tailX, drop.tailY, drop.tailLength);
                }
            }
        }
        // The selection ring is drawn for any target except kind 1.
        if (GameScene.target != null && GameScene.target.kind != 1) {
            GameScene.target.drawSelection(graphics);
        }
        final int count2 = GameScene.animatedSprites.size();
        for (int n8 = 0; n8 < count2; ++n8) {
            final AnimatedSprite sprite;
            if ((sprite = (AnimatedSprite)GameScene.animatedSprites.elementAt(n8)) != null && !Resources.isLowMemory()) {
                sprite.drawFrontLayer(graphics);
            }
        }
        Effects.back.draw(graphics);
        final int ownerCount = GameScene.effectList.size();
        for (int n9 = 0; n9 < ownerCount; ++n9) {
            final EffectSprite owner;
            if ((owner = (EffectSprite)GameScene.effectList.elementAt(n9)) != null && !Resources.isLowMemory()) {
                owner.draw(graphics);
            }
        }
        final int actorListCount = GameScene.actorList.size();
        for (int n10 = 0; n10 < actorListCount; ++n10) {
            final Actor worldEffect;
            if ((worldEffect = (Actor)GameScene.actorList.elementAt(n10)) != null && Actor.isOnScreen(worldEffect.x, worldEffect.y, 10, 10) && !worldEffect.removed && !worldEffect.idle) {
                worldEffect.draw(graphics);
            }
        }
        final int triggerCount = GameScene.projectileList.size();
        for (int n11 = 0; n11 < triggerCount; ++n11) {
            final Trigger trigger;
            if ((trigger = (Trigger)GameScene.projectileList.elementAt(n11)) != null && !Resources.isLowMemory()) {
                trigger.draw(graphics);
            }
        }
        final int sparkCount = GameScene.sparkList.size();
        for (int n12 = 0; n12 < sparkCount; ++n12) {
            final Spark spark;
            if ((spark = (Spark)GameScene.sparkList.elementAt(n12)) != null && !Resources.isLowMemory()) {
                spark.draw(graphics);
            }
        }
        if (ChatField.current != null) {
            ChatField.current.draw(graphics);
        }
        Entity.drawNames(graphics);
        GameMain.drawOverlay(graphics);
        // The floating attack button is drawn here, inside the world pass, at the screen position
        // update() gave it.
        if (GameScene.targetTimer > 0 && this.buttonAttack != null) {
            this.buttonAttack.draw(graphics, this.buttonAttack.getX(), this.buttonAttack.getY(), false);
        }
        boolean showStatus = false;
        int hudVisible;
        // The HUD hides while a list popup is open (unless ListPanel.state is 2), while a dialog
        // is open (except at certain tutorial steps, and on touch during steps 0 and 1), or while
        // help, a network wait or an overlay is showing; GameHud.hidden mirrors the result.
        if (GameMain.splashScreen.active && ListPanel.state != 2 || (GameMain.currentDialog != null && (GameScene.arrowSprite.step != 5 || GameScene.arrowSprite.substep >= 8) && (!GameMain.isTouchScreen || GameScene.arrowSprite.step != 0 && GameScene.arrowSprite.step != 1)) || !GameMain.helpScreen.isClosed() || NetworkHandler.waiting || GameMain.overlay != null) {
            hudVisible = 0;
        }
        else {
            hudVisible = 1;
        }
        GameHud.hidden = (hudVisible == 0);
        if (hudVisible != 0) {
            // The minimap block and main HUD are drawn only when the player is not riding; the
            // event panel, action bar and cursor below still follow hudVisible alone.
            if (GameScene.player.ride == null) {
                if (GameMain.isTouchScreen) {
                    // Moves the origin to the minimap's left edge at the right side of the screen;
                    // keypad devices also move it to the bottom. For example, a 240 wide screen
                    // with 10 columns at scale 4 gives x 200 on touch and 197 on keypad.
                    graphics.translate(GameMain.screenWidth - GameMain.miniMap.columns * MiniMap.scale, 0);
                }
                else {
                    graphics.translate(GameMain.screenWidth - GameMain.miniMap.columns * MiniMap.scale - 3, GameMain.screenHeight - 23 - GameMain.miniMap.rows * MiniMap.scale);
                }
                if (GameMain.isTouchScreen) {
                    if (!GameHud.isHudHidden() && !GameHud.showOwnOnly()) {
                        showStatus = true;
                    }
                    String s = null;
                    // Event maps show a countdown from GameScene.lastTime; other maps show
                    // GameMap.eventText(). Empty strings draw nothing.
                    if (GameScene.hudPanel.isEventMap(GameMain.playerManager.mapId)) {
                        if (!(s = GameMap.formatTime(GameScene.lastTime)).equals("")) {
                            graphics.drawPanel(GameMain.miniMap.columns * MiniMap.scale - GameMain.screenWidth / 2 - 18, GameMain.miniMap.rows * MiniMap.scale - 38, 36, 17);
                            ActionBar.drawText(graphics, s, GameMain.miniMap.columns * MiniMap.scale - GameMain.screenWidth / 2, GameMain.miniMap.rows * MiniMap.scale - 35, 2);
                        }
                    }
                    else if (!(s = GameMap.eventText()).equals("")) {
                        Fonts.outline.drawString(graphics, s, GameMain.miniMap.columns * MiniMap.scale - 42, GameMain.miniMap.rows * MiniMap.scale + 3, 1);
                    }
                }
                else {
                    String s2 = null;
                    if (GameMain.isSmallScreen) {
                        showStatus = true;
                        if (GameScene.hudPanel.isEventMap(GameMain.playerManager.mapId)) {
                            if (!(s2 = GameMap.formatTime(GameScene.lastTime)).equals("")) {
                                ActionBar.drawText(graphics, s2, 14, -30, 1);
                            }
                        }
                        else if (!(s2 = GameMap.eventText()).equals("")) {
                            Fonts.outline.drawString(graphics, s2, 14, -30, 1);
                        }
                    }
                    else {
                        showStatus = true;
                        if (GameScene.hudPanel.isEventMap(GameMain.playerManager.mapId)) {
                            if (!(s2 = GameMap.formatTime(GameScene.lastTime)).equals("")) {
                                ActionBar.drawText(graphics, s2, GameMain.miniMap.columns * MiniMap.scale - 39, -14, 1);
                            }
                        }
                        else if (!(s2 = GameMap.eventText()).equals("")) {
                            Fonts.outline.drawString(graphics, s2, GameMain.miniMap.columns * MiniMap.scale - 39, -14, 1);
                        }
                    }
                }
                GameMain.miniMap.draw(graphics);
                ActionBar.prepareFrame(graphics);
                // showStatus is true on every keypad layout, but on touch only when the HUD is
                // neither hidden nor in own-only mode.
                GameScene.hudPanel.drawStatus(graphics, GameMain.screenWidth - MiniMap.scale * GameMain.miniMap.columns + 48, 2, showStatus);
                if (player != null && !GameMain.isSmallScreen && player.mode != 4 && player.showBuffs) {
                    GameHud.drawBuffs(graphics, player.effects);
                }
                GameScene.hudPanel.drawBars(graphics, 0, 0, !GameMain.isSmallScreen);
				GameScene.hudPanel.drawPortrait(graphics, 0, 0);
                GameScene.hudPanel.drawTargetInfo(graphics, GameMain.screenWidth / 2 + 20, 0);
                GameScene.hudPanel.drawSlots(graphics);
                if (!GameMain.isTouchScreen && player.mode != 4) {
                    GameScene.hudPanel.drawExp(graphics);
                }
                GameScene.hudPanel.drawButtons(graphics);
				if(!GameMain.splashScreen.active)
				{
					GameScene.hudPanel.drawChat(graphics);
				}	
				// Unread mail shows an icon with its count; counts above 20 read "20+", so exactly
				// 20 still reads "20".
				if(GameHud.unreadCount > 0)
				{
					graphics.drawImage(ActionBar.mailIcon, GameHud.menuX, GameHud.menuY, 0);
					String s4 = String.valueOf(GameHud.unreadCount);
					if(GameHud.unreadCount > 20)
					{
						s4 = "20+";
					}
					ActionBar.drawText(graphics, s4, GameHud.menuX + 17, GameHud.menuY - 1, 0);
				}	
            }
            ActionBar.prepareFrame(graphics);
            if (GameScene.hudPanel.isEventMap(GameMain.playerManager.mapId)) {
                GameHud.drawEventInfo(graphics);
            }
            // Touch screens get the action bar and keypad devices get the text labels; both need
            // the HUD shown and no list popup open.
            if (!GameHud.isHudHidden() && GameHud.showHud && !GameMain.splashScreen.active) {
                if (GameMain.isTouchScreen) {
                    this.paintBar(graphics);
                }
                else {
                    this.paintLabels(graphics);
                }
            }
            if (this.cursorSprite != null) {
                graphics.drawImage(this.cursorSprite, 5, 46, 0);
            }
        }
        ActionBar.prepareFrame(graphics);
        if (hudVisible != 0) {
            final int[] position = GameHud.getMenuPosition();
            GameHud.drawCursor(graphics, position[0] + 12, position[1] + 12);
        }
        // Screen-space tutorial hint for a bubble with showBox 1: showBorder 0 draws the animated
        // anchor, and showBorder 1 draws a text panel using the bubble's wrap width, text height
        // and anchor.
        if (GameScene.arrowSprite.step >= 0 && !GameMain.splashScreen.active && GameMain.currentDialog == null && !NetworkHandler.waiting && GameMain.overlay == null && GameMain.helpScreen.isClosed()) {
            final TutorialScreen tutorialScreen3 = GameScene.arrowSprite;
            if (tutorialScreen3.step != 2 && tutorialScreen3.step != 3 && tutorialScreen3.step != 4 && tutorialScreen3.step != 7 && tutorialScreen3.step != 8 && (tutorialScreen3.step != 9 || tutorialScreen3.substep == 0) && tutorialScreen3.bubble != null && tutorialScreen3.bubble.showBox == 1) {
                if (tutorialScreen3.bubble.showBorder == 0) {
                    if (tutorialScreen3.anchor != null && tutorialScreen3.anchor.frameCount > 0) {
                        tutorialScreen3.anchor.drawFrame(GameMain.frameCounter / 2 % tutorialScreen3.anchor.frameCount, tutorialScreen3.bubble.x, tutorialScreen3.bubble.y, 0, 3, graphics);
                    }
                }
                else if (tutorialScreen3.bubble.showBorder == 1) {
                    TutorialScreen.drawTextPanel(graphics, tutorialScreen3.bubble.x, tutorialScreen3.bubble.y, tutorialScreen3.bubble.wrapWidth, tutorialScreen3.bubble.textHeight, tutorialScreen3.bubble.anchor, tutorialScreen3.lines);
                }
            }
        }
        GameHud.drawPopups(graphics);
        GameScene.hudPanel.drawTooltip(graphics);
        GameHud.drawMinimap(graphics, 0);
        final int noticeCount = GameScene.noticeList.size();
        for (int n14 = 0; n14 < noticeCount; ++n14) {
            final Notice notice;
            if ((notice = (Notice)GameScene.noticeList.elementAt(n14)) != null) {
                graphics.setTranslucentColor(0);
                // Each notice gets a translucent 140 px strip centred on the screen, with its
                // title and abbreviated amount drawn on top at the notice's own position.
                graphics.fillRect(GameMain.centerX - 70, notice.y + GameMain.textMargin / 2, 140, GameHud.rowHeight);
                Fonts.small.drawString(graphics, notice.title + " : " + InventoryItem.abbrevNum(notice.amount), notice.x, notice.y + 13, 2);
            }
        }
        if (GameScene.bossBar != null) {
            final Countdown countdown = GameScene.bossBar;
            final int barX = GameMain.screenWidth / 2 - 31;
            final int barY = GameMain.screenHeight - 30;
            // Fill width is 60 minus remaining time times barWidth over duration; with barWidth
            // 60, a duration of 10000 and 2500 left, it is 60 - 15 = 45 px, so the bar grows as
            // time runs out.
            final int fill = (int)(60L - (countdown.endTime - Clock.now()) * countdown.barWidth / countdown.duration);
            graphics.drawRegion(ActionBar.barFrame, 0, 0, 62, 9, 0, barX, barY, 0);
            graphics.drawRegion(ActionBar.barFill, 0, 7, fill, 7, 0, barX + 1, barY + 1, 0);
            Fonts.shadow.drawString(graphics, countdown.label, barX + countdown.barWidth / 2 + 1, barY - 12, 2);
            Fonts.outline.drawString(graphics, countdown.label, barX + countdown.barWidth / 2, barY - 13, 2);
            Fonts.small.drawString(graphics, countdown.percent + "%", barX + countdown.barWidth / 2, barY - 1, 2);
        }
        ActionBar.prepareFrame(graphics);
        if (GameScene.messageLines != null) {
            for (int length = GameScene.messageLines.length, n15 = 0; n15 < length; ++n15) {
                ActionBar.drawText(graphics, GameScene.messageLines[n15], GameMain.screenWidth - 10, GameMain.miniMap.rows * MiniMap.scale + 15 + n15 * GameMain.textMargin, 1);
            }
        }
        TimedItem.drawAll(graphics);
        // The toggle name moves from x 5 to x 80 when the warning text takes the left corner.
        int textX = 5;
        if (player != null && player.showWarning) {
            Fonts.normal.drawString(graphics, StringsRes.warningText, 5, GameMain.screenHeight - 12, 0);
            textX = 80;
        }
        // Only the first active filter toggle is named; the return ends the pass as soon as one is
        // drawn.
        for (int n17 = 0; n17 < GameHud.tabNames.length; ++n17) {
            final byte flag;
            if ((flag = GameHud.toggleStates[n17]) == 1) {
                Fonts.normal.drawString(graphics, GameHud.tabNames[n17], textX, GameMain.screenHeight - 12, 0);
                return;
            }
        }
    }

    /**
     * Every 50th frame, clears the crowded flag and then marks each pair of kind-0 units within 20
     * px of each other on both axes; between those frames the flags keep their values.
     */
    private static void updateUnitSorting() {
        if (GameMain.frameCounter % 50 == 0) {
            final int n = GameScene.unitList.size() - 1;
            for (int k = 0; k < n; ++k) {
                final Entity entity;
                if ((entity = (Entity)GameScene.unitList.elementAt(k)) != null) {
                    entity.crowded = false;
                }
            }
            for (int k = 0; k < n; ++k) {
                final Entity first;
                if ((first = (Entity)GameScene.unitList.elementAt(k)) != null && first.kind == 0) {
                    final int a = GameScene.unitList.size();
                    for (int i = k + 1; i < a; ++i) {
                        final Entity second;
                        if ((second = (Entity)GameScene.unitList.elementAt(i)) != null && second.kind == 0 && MathUtil.abs(first.x - second.x) <= 20 && MathUtil.abs(first.y - second.y) <= 20) {
                            first.crowded = true;
                            second.crowded = true;
                        }
                    }
                }
            }
        }
    }

    /**
     * The angle wraps back to 0 once it passes 360, and the camera target is the orbit point plus
     * the fixed offsets. Calling update() on the camera here moves it the same frame.
     */
    public final void updateOrbit() {
        ++this.orbitAngle;
        if (this.orbitAngle > 360) {
            this.orbitAngle = 0;
        }
        this.orbitX = MathUtil.cos(this.orbitAngle) * this.orbitRadius >> 10;
        this.orbitY = MathUtil.sin(this.orbitAngle) * this.orbitRadius >> 10;
        BaseScreen.camera.targetX = this.orbitX + this.orbitOffsetX;
        BaseScreen.camera.targetY = this.orbitY + this.orbitOffsetY;
        BaseScreen.camera.update();
    }

    public final void update() {
        if (GameScene.target != null) {
            // Eases the target's shown health down: with C 100 and B 40, the step is 60 / 4 = 15,
            // giving 85, and near the end a gap of 10 still moves by the minimum of 4.
            if (GameScene.targetHpC > GameScene.targetHpB) {
                int n = (GameScene.targetHpC - GameScene.targetHpB) / 4;
                if (n < 4) {
                    n = 4;
                }
                GameScene.targetHpC -= n;
            }
            if (GameScene.targetHpC <= GameScene.targetHpB) {
                GameScene.targetHpC = GameScene.targetHpB;
            }
        }
        if (GameScene.player != null) {
            // The player's shown hp eases down toward lastHp by the same rule; an increase in
            // lastHp snaps hpShown up straight away through the clamp.
            if (GameScene.player.hpShown > GameScene.player.lastHp) {
                int n2 = (GameScene.player.hpShown - GameScene.player.lastHp) / 4;
                if (n2 < 4) {
                    n2 = 4;
                }
                final PlayerCharacter player = GameScene.player;
                player.hpShown -= n2;
            }
            if (GameScene.player.hpShown <= GameScene.player.lastHp) {
                GameScene.player.hpShown = GameScene.player.lastHp;
            }
            if (GameMain.playerManager.mapId == 0) {
                boolean b = false;
                // On map 0, a pending notice is shown once through the splash screen and then
                // cleared.
                if (GameHud.pendingNotice) {
                    GameHud.pendingNotice = false;
                    if (b) {
                        GameMain.splashScreen.show(StringsRes.noticePrefix + StringsRes.noticeOn);
                    }
                    else {
                        GameMain.splashScreen.show(StringsRes.noticePrefix + StringsRes.noticeOff);
                    }
                    GameHud.clearNotice();
                }
            }
        }
        if (GameScene.hpValue > GameScene.hpGoal) {
            int n3 = (GameScene.hpValue - GameScene.hpGoal) / 4;
            if (n3 < 4) {
                n3 = 4;
            }
            GameScene.hpValue -= n3;
        }
        if (GameScene.hpValue <= GameScene.hpGoal) {
            GameScene.hpValue = GameScene.hpGoal;
        }
        // Finished damage sprites are removed in place, and the index steps back so the next entry
        // is not skipped.
        for (int i = 0; i < GameScene.damageList.size(); ++i) {
            final AnimatedSprite sprite;
            if ((sprite = (AnimatedSprite)GameScene.damageList.elementAt(i)) != null) {
                sprite.update();
                if (sprite.finished) {
                    GameScene.damageList.removeElement(sprite);
                    --i;
                }
            }
        }
        // One scratch list gathers finished objects for each collection in turn and is emptied
        // after each removal pass, so no list changes size while it is being iterated.
        final ObjectList list = new ObjectList((byte)0);
        final int a = GameMap.spriteList.size();
        for (int n4 = 0; n4 < a; ++n4) {
            final MapObject mapObject;
            if ((mapObject = (MapObject)GameMap.spriteList.elementAt(n4)) != null) {
                mapObject.update();
                if (mapObject.removed) {
                    list.addElement(mapObject);
                }
            }
        }
        for (int a2 = list.size(), n5 = 0; n5 < a2; ++n5) {
            GameMap.spriteList.removeElement(list.elementAt(n5));
        }
        list.removeAllElements();
        final int a3 = GameScene.monsterList.size();
        for (int n6 = 0; n6 < a3; ++n6) {
            final MapEffect mapEffect;
            if ((mapEffect = (MapEffect)GameScene.monsterList.elementAt(n6)) != null) {
                mapEffect.update();
                if (mapEffect.finished) {
                    list.addElement(mapEffect);
                }
            }
        }
        for (int a4 = list.size(), n7 = 0; n7 < a4; ++n7) {
            GameScene.monsterList.removeElement(list.elementAt(n7));
        }
        list.removeAllElements();
        final int a5 = GameScene.enemyList.size();
        for (int n8 = 0; n8 < a5; ++n8) {
            final MapEffect mapEffect;
            if ((mapEffect = (MapEffect)GameScene.enemyList.elementAt(n8)) != null) {
                mapEffect.update();
                if (mapEffect.finished) {
                    list.addElement(mapEffect);
                }
            }
        }
        for (int a6 = list.size(), n9 = 0; n9 < a6; ++n9) {
            GameScene.enemyList.removeElement(list.elementAt(n9));
        }
        list.removeAllElements();
        final int a7 = GameScene.noticeList.size();
        for (int n10 = 0; n10 < a7; ++n10) {
            final Notice notice;
            if ((notice = (Notice)GameScene.noticeList.elementAt(n10)) != null) {
                notice.update();
                if (notice.done) {
                    list.addElement(notice);
                }
            }
        }
        for (int a8 = list.size(), n11 = 0; n11 < a8; ++n11) {
            GameScene.noticeList.removeElement(list.elementAt(n11));
        }
        list.removeAllElements();
        // Percent done is 100 - remaining * 100 / duration; with a duration of 8000 and 2000 left,
        // it is 75. The bar is cleared on the same frame its time runs out.
        if (GameScene.bossBar != null) {
            final Countdown bossBar = GameScene.bossBar;
            final int n12 = (int)(100L - (bossBar.endTime - Clock.now()) * 100L / bossBar.duration);
            bossBar.percent = n12;
            if (bossBar.endTime - Clock.now() <= 0L) {
                bossBar.done = true;
            }
            if (GameScene.bossBar.done) {
                GameScene.bossBar = null;
            }
        }
        // The tutorial advances only while running; its step drives both arrow drawing passes.
        if (GameScene.arrowSprite.step >= 0) {
            GameScene.arrowSprite.update();
        }
        if (PlayerCharacter.markerTimer > 0) {
            --PlayerCharacter.markerTimer;
        }
        // Unit lifecycle: a dying unit counts up deathTicks and becomes removed at 5, a removed
        // unit is dropped on a later frame together with its companion, and a live unit is updated
        // and gets its depth cached.
        final int a9 = GameScene.unitList.size();
        for (int n13 = 0; n13 < a9; ++n13) {
            Entity entity;
            if ((entity = (Entity)GameScene.unitList.elementAt(n13)) == null) {
                list.addElement(entity);
            }
            else if (entity.dying && !entity.removed) {
                entity.deathTicks++;
                if (entity.deathTicks >= 5) {
                    entity.removed = true;
                }
            }
            else if (entity == null || entity.removed) {
                list.addElement(entity);
                if (entity != null && entity.companion != null) {
                    entity.companion.removed = true;
                    list.addElement(entity.companion);
                    entity.companion = null;
                }
            }
            else {
                entity.update();
                entity.depth = entity.y + entity.baseOffset + entity.heightOffset;
            }
        }
        for (int a10 = list.size(), n14 = 0; n14 < a10; ++n14) {
            GameScene.unitList.removeElement(list.elementAt(n14));
        }
        list.removeAllElements();
        final int a11 = GameScene.ghostList.size();
        for (int n15 = 0; n15 < a11; ++n15) {
            final DeathGhost ghost;
            if ((ghost = (DeathGhost)GameScene.ghostList.elementAt(n15)) != null) {
                if (ghost.removed) {
                    list.addElement(ghost);
                }
                else {
                    ghost.update();
                }
            }
        }
        for (int a12 = list.size(), n16 = 0; n16 < a12; ++n16) {
            GameScene.ghostList.removeElement(list.elementAt(n16));
        }
        list.removeAllElements();
        // Bullets are walked from the end backwards; finished ones are still removed through the
        // scratch list afterwards.
        for (int n17 = GameScene.bulletList.size() - 1; n17 >= 0; --n17) {
            final Projectile bullet;
            (bullet = (Projectile)GameScene.bulletList.elementAt(n17)).update();
            if (bullet.finished) {
                list.addElement(bullet);
            }
        }
        for (int a14 = list.size(), n18 = 0; n18 < a14; ++n18) {
            GameScene.bulletList.removeElement(list.elementAt(n18));
        }
        list.removeAllElements();
        // Units are sorted before the crowding check, and unitList keeps this order until the next
        // frame's draw.
        MathUtil.sortList(GameScene.unitList);
        updateUnitSorting();
        final int a15 = GameScene.sparkList.size();
        for (int n19 = 0; n19 < a15; ++n19) {
            final Spark spark;
            if ((spark = (Spark)GameScene.sparkList.elementAt(n19)) != null) {
                spark.update();
            }
            // Null or removed sparks are collected, and removed ones are disposed before removal.
            if (spark == null || spark.removed) {
                list.addElement(spark);
                if (spark != null) {
                    spark.dispose();
                }
            }
        }
        for (int a16 = list.size(), n20 = 0; n20 < a16; ++n20) {
            GameScene.sparkList.removeElement(list.elementAt(n20));
        }
        list.removeAllElements();
        final int a17 = GameScene.actorList.size();
        for (int n21 = 0; n21 < a17; ++n21) {
            final Actor worldEffect;
            // Removed floating texts are disposed and dropped. Idle ones stay in place without
            // updating, which is what lets freeSlotIndex hand their slots to new texts.
            if ((worldEffect = (Actor)GameScene.actorList.elementAt(n21)) == null || worldEffect.removed) {
                list.addElement(worldEffect);
                if (worldEffect != null) {
                    worldEffect.dispose();
                }
            }
            else if (!worldEffect.idle) {
                worldEffect.update();
            }
        }
        for (int a18 = list.size(), n22 = 0; n22 < a18; ++n22) {
            GameScene.actorList.removeElement(list.elementAt(n22));
        }
        list.removeAllElements();
        // Centered maps aim at the middle of the camera range; otherwise the camera follows the
        // drag, the rider or the player.
        if (GameMap.state == GameMap.centeredState) {
            BaseScreen.camera.scrollTo(BaseScreen.camera.maxX / 2, BaseScreen.camera.maxY / 2);
        }
        else if (GameScene.player.ride == null) {
            if (GameScene.followCamera) {
                final ScrollView camera = BaseScreen.camera;
                // The drag position is clamped to the camera range and written to both pos and
                // target, so the camera jumps straight there without easing.
                int dragX = GameScene.shakeTargetX - GameScene.shakeX;
                int dragY = GameScene.shakeTargetY - GameScene.shakeY;
                if (dragX < 0) {
                    dragX = 0;
                }
                if (dragX > camera.maxX) {
                    dragX = camera.maxX;
                }
                if (dragY < 0) {
                    dragY = 0;
                }
                if (dragY > camera.maxY) {
                    dragY = camera.maxY;
                }
                camera.posX = dragX;
                camera.posY = dragY;
                camera.targetX = dragX;
                camera.targetY = dragY;
            }
            else {
                BaseScreen.camera.scrollTo(GameScene.player.x - GameMain.centerX, GameScene.player.y - GameMain.centerY);
            }
        }
        else {
            final Entity rider;
            if ((rider = Entity.find(GameScene.player.ride.ownerId, (byte)2)) != null) {
                // While riding, and once the ride's owner is found, the camera aims at the rider's
                // y raised by a further quarter of centerY; with centerY 160 that is 40 px higher.
                BaseScreen.camera.scrollTo(GameScene.player.x - GameMain.centerX, rider.y - GameMain.centerY - GameMain.centerY / 4);
            }
            else {
                BaseScreen.camera.scrollTo(GameScene.player.x - GameMain.centerX, GameScene.player.y - GameMain.centerY);
            }
        }
        BaseScreen.camera.update();
        // The minimap is scrolled so the player's tile sits at its centre: with x 480, tileSize 24
        // and 10 columns, the x scroll is (20 - 5) * scale.
        GameMain.miniMap.view.scrollTo((GameScene.player.x / GameMap.tileSize - GameMain.miniMap.columns / 2) * MiniMap.scale, (GameScene.player.y / GameMap.tileSize - GameMain.miniMap.rows / 2) * MiniMap.scale);
        GameMain.miniMap.view.update();
        boolean hadTriggers = false;
        // Triggers of types 0 and 4 are removed once done, type 5 once done with nothing pending,
        // and any other type as soon as nothing is pending, done or not.
        for (int triggerCount = GameScene.projectileList.size(), n33 = 0; n33 < triggerCount; ++n33) {
            hadTriggers = true;
            final Trigger trigger;
            if ((trigger = (Trigger)GameScene.projectileList.elementAt(n33)) != null) {
                trigger.update();
                if (trigger.type == 0) {
                    if (trigger.done) {
                        list.addElement(trigger);
                    }
                }
                else if (trigger.type == 4) {
                    if (trigger.done) {
                        list.addElement(trigger);
                    }
                }
                else if (trigger.type == 5) {
                    if (trigger.done && trigger.pending.size() == 0) {
                        list.addElement(trigger);
                    }
                }
                else if (trigger.pending.size() == 0) {
                    list.addElement(trigger);
                }
            }
        }
        for (int a20 = list.size(), n34 = 0; n34 < a20; ++n34) {
            final Trigger trigger;
            if ((trigger = (Trigger)list.elementAt(n34)) != null) {
                if (trigger.data != null) {
                    trigger.data = null;
                }
                GameScene.projectileList.removeElement(list.elementAt(n34));
            }
        }
        list.removeAllElements();
        // refreshAll runs whenever the list was non-empty at the start of this pass, even if
        // nothing was removed.
        if (hadTriggers) {
            Trigger.refreshAll();
        }
        // Every 200th frame, the tile, icon, sprite, item and entity caches are released; touch
        // devices also compact and prune the stored settings.
        if (GameMain.frameCounter % 200 == 0) {
            TileCache.clear();
            IconCache.clear();
            AnimatedSprite.purgeExpired();
            MathUtil.cleanup();
            SpriteBank.releaseEffects();
            SpriteBank.releaseMonsters();
            SpriteBank.releaseItems();
            InventoryItem.clearCache();
            Entity.clearCache();
            EffectSprite.purgeStaleCache();
            if (GameMain.isTouchScreen) {
                Settings.compact();
                Settings.purge();
                Settings.prune();
            }
        }
        // A target that has been removed is dropped through selectTarget(null), which zeroes the
        // hp trackers.
        if (GameScene.target != null && GameScene.target.removed) {
            selectTarget(null);
        }
        final ActiveTask task;
        if (PlayerCharacter.activeTask != null && (task = PlayerCharacter.activeTask).finished) {
            PlayerCharacter.activeTask = null;
            PanelUpdater.refreshTasks();
        }
        if (GameScene.targetTimer > 0) {
            if (this.buttonAttack != null) {
                Entity entity2;
                if ((entity2 = Entity.find(this.buttonAttack.getTargetId(), (byte)0)) == null) {
                    GameScene.targetTimer = 0;
                }
                else {
                    // Places the attack button 30 px above the entity's top edge, converted to
                    // screen coordinates through the camera position.
                    this.buttonAttack.setPosition(entity2.x - BaseScreen.camera.posX, entity2.y - BaseScreen.camera.posY - entity2.height - 30);
                }
            }
            --GameScene.targetTimer;
        }
        // Keypad devices save when the frame time gap divided by 1000 goes above 300; a gap of
        // 301000 triggers a save.
        if (!GameMain.isTouchScreen && (GameMain.frameTime - GameScene.lastSaveTime) / 1000L > 300L) {
            autoSave();
        }
        if (shakeCount > 0 && GameMain.frameCounter % 30 == 0) {
            --shakeCount;
        }
        Effects.back.update();
        final int a21 = animatedSprites.size();
        for (int n35 = 0; n35 < a21; ++n35) {
            final AnimatedSprite sprite;
            if ((sprite = (AnimatedSprite)animatedSprites.elementAt(n35)) != null) {
                sprite.advanceFrame();
                if (sprite.finished) {
                    list.addElement(sprite);
                }
            }
        }
        // Finished animated sprites release their rects before they leave the list.
        for (int a22 = list.size(), n36 = 0; n36 < a22; ++n36) {
            final AnimatedSprite sprite;
            if ((sprite = (AnimatedSprite)list.elementAt(n36)) != null) {
                sprite.releaseRects();
            }
            animatedSprites.removeElement(sprite);
        }
        list.removeAllElements();
        Effects.front.update();
        final int a23 = GameScene.effectList.size();
        for (int n37 = 0; n37 < a23; ++n37) {
            final EffectSprite owner;
            // A finished effect sprite is collected for removal but still updated once more this
            // frame.
            if ((owner = (EffectSprite)GameScene.effectList.elementAt(n37)) == null || owner.finished) {
                list.addElement(owner);
            }
            if (owner != null) {
                owner.update();
            }
        }
        for (int a24 = list.size(), n38 = 0; n38 < a24; ++n38) {
            GameScene.effectList.removeElement(list.elementAt(n38));
        }
        list.removeAllElements();
        GameScene.hudPanel.updateMessages();
        final int a26 = Actor.all.size();
        for (int n39 = 0; n39 < a26; ++n39) {
            final Actor actor;
            if ((actor = (Actor)Actor.all.elementAt(n39)) == null) {
                list.addElement(actor);
            }
            else {
                actor.update();
                if (actor.removed) {
                    list.addElement(actor);
                }
            }
        }
        for (int a27 = list.size(), n40 = 0; n40 < a27; ++n40) {
            final Actor actor;
            if ((actor = (Actor)list.elementAt(n40)) != null) {
                actor.dispose();
            }
            Actor.all.removeElement(actor);
        }
        list.removeAllElements();
        // Indoor maps also update their map effects, and the item manager when it exists.
        if (GameMain.playerManager != null && GameMap.isIndoor()) {
            GameMain.playerManager.updateEffects();
        }
        if (GameMain.playerManager != null && GameMain.itemManager != null && GameMap.isIndoor()) {
            GameMain.itemManager.update();
        }
        TimedItem.updateAll();
    }

    /**
     * The time is stamped before writing, so a failing save still waits a full interval before it
     * is tried again; the options, spawn table and Eye data are saved.
     */
    private static void autoSave() {
        GameScene.lastSaveTime = GameMain.frameTime;
        Settings.save(Config.options);
        Settings.save(GameScene.spawnTable);
        Settings.save(Eye.data);
    }

    /**
     * Base key navigation is paused while the player auto-moves, but the player's own key handling
     * always runs.
     */
    public final void handleNavKeys() {
        if (!PlayerCharacter.autoMoving) {
            super.handleNavKeys();
        }
        if (GameScene.player != null) {
            GameScene.player.handleKeys();
        }
    }

    /**
     * Does nothing on keypad devices. On touch, the floating attack button gets hover updates
     * while targetTimer runs, then the base class and the HUD handle input.
     */
    public final void handleTouchInput() {
        if (GameMain.isTouchScreen) {
            if (GameScene.targetTimer > 0 && this.buttonAttack != null) {
                this.buttonAttack.updateHover();
            }
            super.handleTouchInput();
            GameScene.hudPanel.handleInput();
        }
    }

    /**
     * Actors with layer -1 go to the back effect layer and every other layer goes to the front.
     */
    public static void addTrack(final Actor actor) {
		if(actor.layer != -1)
		{
			Effects.addFront(actor);
			return;
		}	
		Effects.addBack(actor);
    }

    public static void addRing(final int n, final int n2, final int n3) {
        addTrack(new Enemy(n, n2, n3));
    }

    public static void addSpriteEffect(final int n, final int n2, final int n3, final int n4) {
        final Enemy enemy;
        (enemy = new Enemy(n, n2, n3)).setTargetId(n4);
        addTrack(enemy);
    }

    public static void addEffectTimed(final int n, final int n2, final int n3, final int n4, final int damage) {
        final Enemy enemy;
        (enemy = new Enemy(84, n2, n3)).setTargetId(n4);
        enemy.setDamage(damage);
        addTrack(enemy);
    }

    /**
     * Each non-null item becomes a command-26 label carrying its index in menuItems, so skipped
     * nulls leave gaps without breaking the lookup.
     */
    public final void setEnemies(final ObjectList menuItems) {
        this.menuItems = new ObjectList((byte)0);
        this.menuItems = menuItems;
        final ObjectList list = new ObjectList((byte)0);
        for (int a = menuItems.size(), i = 0; i < a; ++i) {
            final InventoryItem item = (InventoryItem)menuItems.elementAt(i);
            if (item == null) {
                continue;
            }
            final String name = item.name;
            list.addElement(new HudLabel(name, 26, i, this));
            GameMain.splashScreen.showList(list, 2, StringsRes.choiceTitle, false, null);
        }
    }

    /**
     * Builds the settings list each time from live state: mode, both state labels by colour,
     * profile, quit, the option status, the status action, the options entry and the tap-to-walk
     * switch.
     */
    public final void showSettings() {
        final ObjectList list = new ObjectList((byte)0);
        if (PlayerCharacter.moveFlag > -1) 
		{
            getInstance().labelMode.setText(StringsRes.onText + StringsRes.modeText);
        }
		else 
		{
            getInstance().labelMode.setText(StringsRes.offText + StringsRes.modeText);
        }
        list.addElement(getInstance().labelMode);
        if (PlayerCharacter.activeTask != null) 
		{
            getInstance().labelStateA.setText(StringsRes.stateAText);
            getInstance().labelStateA.setColor(ActionBar.colorOn);
        }
		else 
		{
            getInstance().labelStateA.setText(StringsRes.stateAText);
            getInstance().labelStateA.setColor(ActionBar.colorOff);
        }
        list.addElement(getInstance().labelStateA);
        if(PlayerCharacter.autoPickup)
		{
			getInstance().labelStateB.setText(StringsRes.stateBText);
            getInstance().labelStateB.setColor(ActionBar.colorOn);
		}
		else
		{
			getInstance().labelStateB.setText(StringsRes.stateBText);
            getInstance().labelStateB.setColor(ActionBar.colorOff);
		}	
        list.addElement(getInstance().labelStateB);
        list.addElement(getInstance().labelProfile);
        list.addElement(this.buttonQuit);
        this.labelStatus.setText(StringsRes.offText + StringsRes.statusLabelText);
        if (GameHud.optionEnabled) 
		{
            this.labelStatus.setText(StringsRes.onText + StringsRes.statusLabelText);
        }
        list.addElement(getInstance().labelStatus);
        this.buttonItem.setText(Strings.statusAction);
        list.addElement(this.buttonItem);
        list.addElement(new HudLabel(StringsRes.optionsText, 14));
        // Tap to walk: the touch layout with the skill slots in a corner, where a tap on the map walks
        // there and a drag pans the view (GameHud.altLayout), instead of the arrow pad and skill ring.
        list.addElement(new HudLabel(StringsRes.tapWalkText + (GameHud.altLayout ? StringsRes.onText : StringsRes.offText), 36, this));
        GameMain.splashScreen.showList(list, 2, StringsRes.settingsTitle, false, null);
    }

    /**
     * Wraps the second target and its two values in a one-entry list and adds an EffectTrack from
     * the first id and byte to it.
     */
    public static void addProjectile(final int n, final int n2, final byte b, final int n3, final byte b2, final int n4, final int n5) {
        final ObjectList list = new ObjectList((byte)0);
        final PacketItem value;
        (value = new PacketItem((short)n3, b2)).setValues(n4, n5);
        list.addElement(value);
        addTrack(new EffectTrack(n, new PacketItem((short)n2, b), list, 0));
    }

    public static void addTimedEffect(final int n, final int n2, final byte b, final int n3, final byte b2, final int n4, final int n5, final int n6) {
        final ObjectList list = new ObjectList((byte)0);
        final PacketItem value;
        (value = new PacketItem((short)n3, b2)).setValues(n4, n5);
        list.addElement(value);
        final EffectTrack effect2;
        (effect2 = new EffectTrack(88, new PacketItem((short)n2, b), list, 0)).setDelay(n6);
        addTrack(effect2);
    }

    public static void sendAction(final int n, final int n2, final byte b, final int n3, final byte b2, final int n4, final int n5, final byte b3) {
        final ObjectList list = new ObjectList((byte)0);
        final PacketItem value;
        (value = new PacketItem((short)n3, b2)).setValues(0, n5);
        list.addElement(value);
        addTrack(new EffectTrack(68, new PacketItem((short)n2, (byte)0), list, b3));
    }

    /**
     * Split effects get one track per non-null target, each with a one-entry list; all other
     * effects get one track over the whole list.
     */
    public static void sendSkill(final int n, final int n2, final byte b, final ObjectList list, final byte b2) {
        final PacketItem spark2 = new PacketItem((short)n2, (byte)1);
        if (!EffectTrack.isSplit(n)) {
            addTrack(new EffectTrack(n, spark2, list, b2));
            return;
        }
        final int a = list.size();
        for (int i = 0; i < a; ++i) {
            final PacketItem entry;
            if ((entry = (PacketItem)list.elementAt(i)) != null) {
                final ObjectList list2;
                (list2 = new ObjectList((byte)0)).addElement(entry);
                addTrack(new EffectTrack(n, spark2, list2, b2));
            }
        }
    }

    public static void addPathSegment(final int n, final int n2, final byte b, final int n3, final byte b2, final int n4, final int n5, final byte b3) {
        final ObjectList list = new ObjectList((byte)0);
        final PacketItem value;
        (value = new PacketItem((short)n3, b2)).setValues(n4, n5);
        list.addElement(value);
        final PacketItem spark2 = new PacketItem((short)n2, b);
        addTrack(new EffectTrack(n, spark2, list, b3));
    }

    public static EffectSprite createNamedObject(final String text, final String s) {
        return new EffectSprite(s);
    }

    public static void addEffectNew(final int n, final int n2, final byte b, final ObjectList list, final int duration, final int n3) {
        final PacketItem spark2 = new PacketItem((short)n2, b);
        final EffectTrack effect2;
        (effect2 = new EffectTrack(n, spark2, list, n3)).duration = duration;
        addTrack(effect2);
    }

    public static void spawnEnemyAt(final int n, final int n2, final int n3, final int n4) {
        final Enemy enemy;
        (enemy = new Enemy(86, n2, n3)).setDamage(n4);
        addTrack(enemy);
    }

    public static void addArrow(final int n, final int n2, final int n3, final int n4) {
        final Enemy enemy;
        (enemy = new Enemy(81, n2, n3)).setSkillId((short)n4);
        addTrack(enemy);
    }

    public static void spawnEnemyFlag(final int n, final int n2, final int n3, final int n4) {
        addTrack(new Enemy(57, n2, n3, n4, '\0'));
    }

    /**
     * Added only on outdoor maps; spawnEnemyForced adds the same Enemy wherever the player is.
     */
    public static void spawnEnemyChecked(final int n, final int n2, final int n3, final int n4, final byte b) {
        if (!GameMap.isIndoor()) {
            addTrack(new Enemy(n, n2, n3, n4, (byte)(-1)));
        }
    }

    public static void spawnEnemyForced(final int n, final int n2, final int n3, final int n4, final byte b) {
        addTrack(new Enemy(n, n2, n3, n4, (byte)(-1)));
    }

    public static void spawnEnemyLong(final int n, final int n2, final int n3, final long n4) {
        addTrack(new Enemy(47, n2, n3, n4));
    }

    public static void addTargetEffect(final int n, final int n2, final int n3, final int n4, final short n5, final byte b) {
        addTrack(new EffectTrack(n, n2, n3, n4, n5, b));
    }

    /**
     * In own-only mode, labels belonging to other ids are dropped. The text goes into the first
     * idle slot, or is appended when there is none.
     */
    public static void addDamageLabel(final String s, final int n, final int n2, final int n3, final int n4) {
        if (GameHud.showOwnOnly() && n4 != GameScene.player.id) {
            return;
        }
        final int freeSlotIndex;
        if ((freeSlotIndex = freeSlotIndex(GameScene.actorList)) == GameScene.actorList.size()) {
            GameScene.actorList.addElement(new FloatingText(s, n, n2, n3));
            return;
        }
        GameScene.actorList.setElementAt(new FloatingText(s, n, n2, n3), freeSlotIndex);
    }

    /**
     * Same slot reuse as addDamageLabel, but the text is marked highlighted after it is placed.
     */
    public static void addXpLabel(final String s, final int n, final int n2, final int n3, final int n4) {
        if (GameHud.showOwnOnly() && n4 != GameScene.player.id) {
            return;
        }
        final int freeSlotIndex;
        if ((freeSlotIndex = freeSlotIndex(GameScene.actorList)) == GameScene.actorList.size()) {
            final FloatingText text = new FloatingText(s, n, n2, n3);
            GameScene.actorList.addElement(text);
            text.highlighted = true;
            return;
        }
        final FloatingText text = new FloatingText(s, n, n2, n3);
        GameScene.actorList.setElementAt(text, freeSlotIndex);
        text.highlighted = true;
    }

    public static void addHitText(final int n, final int n2, final int n3, final int n4) {
        if (GameHud.showOwnOnly() && n4 != GameScene.player.id) {
            return;
        }
        final int freeSlotIndex;
        if ((freeSlotIndex = freeSlotIndex(GameScene.actorList)) == GameScene.actorList.size()) {
            GameScene.actorList.addElement(new FloatingText("", n, n2, 13));
            return;
        }
        GameScene.actorList.setElementAt(new FloatingText("", n, n2, 13), freeSlotIndex);
    }

    public static void addTextSimple(final String s, final int n, final int n2, final int n3) {
        final int freeSlotIndex;
        if ((freeSlotIndex = freeSlotIndex(GameScene.actorList)) == GameScene.actorList.size()) {
            GameScene.actorList.addElement(new FloatingText(s, n, n2, n3));
            return;
        }
        GameScene.actorList.setElementAt(new FloatingText(s, n, n2, n3), freeSlotIndex);
    }

    public static void addBlankTextSimple(final int n, final int n2, final int n3) {
        final int freeSlotIndex;
        if ((freeSlotIndex = freeSlotIndex(GameScene.actorList)) == GameScene.actorList.size()) {
            GameScene.actorList.addElement(new FloatingText("", n, n2, n3));
            return;
        }
        GameScene.actorList.setElementAt(new FloatingText("", n, n2, n3), freeSlotIndex);
    }

    public static void addTextPopup(final String s, final int n, final int n2, final int n3, final int n4, final int n5) {
        if (GameHud.showOwnOnly() && n5 != GameScene.player.id) {
            return;
        }
        final int freeSlotIndex;
        if ((freeSlotIndex = freeSlotIndex(GameScene.actorList)) == GameScene.actorList.size()) {
            GameScene.actorList.addElement(new FloatingText(s, n, n2, 8, n4));
            return;
        }
        GameScene.actorList.setElementAt(new FloatingText(s, n, n2, 8, n4), freeSlotIndex);
    }

    public static void addUnit(final Entity e) {
        GameScene.unitList.addElement(e);
    }

    // Grid search over the tile map; cells hold -1 for blocked, 0 for free, >0 for the step count reached
    public final short[] findPath(final int n, final int n2, final int n3, final int n4, final int n5) {
        try {
            // Returns null when start and goal lie within one tile of each other.
            if (Entity.distance(n * GameMap.tileSize, n2 * GameMap.tileSize, n3 * GameMap.tileSize, n4 * GameMap.tileSize) <= GameMap.tileSize) {
                return null;
            }
            final int startTile;
            // The search runs only when the start tile is neither -1 nor 1; otherwise the method
            // returns null.
            if ((startTile = GameMain.playerManager.tileAt(n * GameMap.tileSize, n2 * GameMap.tileSize)) != -1 && startTile != 1) {
                this.pathOffsetX = 0;
                this.pathOffsetY = 0;
                final int fromX = n - this.pathOffsetX;
                final int fromY = n2 - this.pathOffsetY;
                final int toX = n3 - this.pathOffsetX;
                final int toY = n4 - this.pathOffsetY;
                final boolean firstMap = GameMain.playerManager != null && GameMain.playerManager.mapId == 0;
                // On map 0 a goal in column 0 or row 0 cancels auto moving and returns null.
                if (firstMap && (toX < 1 || toY < 1)) {
                    PlayerCharacter.autoMoving = false;
                    return null;
                }
                // Rebuilds the grid from the walkable array, indexed row * mapWidth + column: 1
                // and -1 become blocked (-1) and anything else free (0). Cells at or past the last
                // walkable entry keep their old values.
                final int gridColumns = GameMain.playerManager.pathGrid.length;
                for (int i = 0; i < gridColumns; ++i) {
                    final int gridRows = GameMain.playerManager.pathGrid[i].length;
                    for (int j = 0; j < gridRows; ++j) {
                        final int index;
                        if ((index = (this.pathOffsetY + j) * GameMain.playerManager.mapWidth + (this.pathOffsetX + i)) < GameMain.playerManager.walkable.length - 1) {
                            if (GameMain.playerManager.walkable[index] != 1 && GameMain.playerManager.walkable[index] != -1) {
                                GameMain.playerManager.pathGrid[i][j] = 0;
                            }
                            else {
                                GameMain.playerManager.pathGrid[i][j] = -1;
                            }
                        }
                    }
                }
                int x = fromX;
                int y = fromY;
                final short startX = (short)x;
                final short startY = (short)y;
                // The start cell holds 1 and its neighbours start at 2, so each cell's value is
                // its step count plus one.
                GameMain.playerManager.pathGrid[x][y] = 1;
                short step = 2;
                final int width = GameMain.playerManager.pathGrid.length;
                final int height = GameMain.playerManager.pathGrid[0].length;
                int iterations = 0;
                // The search stops after 1000 iterations and returns the failure array.
                while (++iterations <= 1000) {
                    int nextX = -1;
                    int nextY = -1;
                    // Every free neighbour gets the current step. The next cell is the neighbour
                    // nearest the goal, checked in the order +x, -x, +y, -y, and a tie keeps the
                    // earlier one.
                    if (x + 1 < width && GameMain.playerManager.pathGrid[x + 1][y] == 0) {
                        GameMain.playerManager.pathGrid[x + 1][y] = (byte)step;
                        nextX = x + 1;
                        nextY = y;
                    }
                    if (x - 1 >= 0 && GameMain.playerManager.pathGrid[x - 1][y] == 0) {
                        GameMain.playerManager.pathGrid[x - 1][y] = (byte)step;
                        if (nextX == -1 || MathUtil.distance(nextX, nextY, toX, toY) > MathUtil.distance(x - 1, y, toX, toY)) {
                            nextX = x - 1;
                            nextY = y;
                        }
                    }
                    if (y + 1 < height && GameMain.playerManager.pathGrid[x][y + 1] == 0) {
                        GameMain.playerManager.pathGrid[x][y + 1] = (byte)step;
                        if (nextX == -1 || MathUtil.distance(nextX, nextY, toX, toY) > MathUtil.distance(x, y + 1, toX, toY)) {
                            nextX = x;
                            nextY = y + 1;
                        }
                    }
                    if (y - 1 >= 0 && GameMain.playerManager.pathGrid[x][y - 1] == 0) {
                        GameMain.playerManager.pathGrid[x][y - 1] = (byte)step;
                        if (nextX == -1 || MathUtil.distance(nextX, nextY, toX, toY) > MathUtil.distance(x, y - 1, toX, toY)) {
                            nextX = x;
                            nextY = y - 1;
                        }
                    }
                    int stuck = -1;
                    if (nextX != -1) {
                        stuck = 0;
                        x = nextX;
                        y = nextY;
                    }
                    else {
                        // With no free neighbour, the position moves to 1000,1000, so that any
                        // frontier cell found in the scan below beats it.
                        y = 1000;
                        x = 1000;
                    }
                    // Switch to any frontier cell with a better estimate
                    for (short cellX = 0; cellX < width; ++cellX) {
                        for (short cellY = 0; cellY < height; ++cellY) {
                            if (GameMain.playerManager.pathGrid[cellX][cellY] > 1) {
                                final byte[][] grid = GameMain.playerManager.pathGrid;
                                if ((cellX + 1 < grid.length && grid[cellX + 1][cellY] == 0
                                        || cellX - 1 >= 0 && grid[cellX - 1][cellY] == 0
                                        || cellY + 1 < grid[cellX].length && grid[cellX][cellY + 1] == 0
                                        || cellY - 1 >= 0 && grid[cellX][cellY - 1] == 0)
                                        && GameMain.playerManager.pathGrid[cellX][cellY] + MathUtil.distance(cellX, cellY, toX, toY) < step + MathUtil.distance(x, y, toX, toY)) {
                                    x = cellX;
                                    y = cellY;
                                    step = (short)GameMain.playerManager.pathGrid[cellX][cellY];
                                    stuck = 0;
                                }
                            }
                        }
                    }
                    if (x == toX && y == toY) {
                        // Grid values are bytes, so a step above 126 would overflow on the next
                        // label; such a route returns the failure array instead.
                        if (step > 126) {
                            return new short[n5 + 1];
                        }
                        int l = 0;
                        final short[] path = new short[step];
                        // Walk back from the goal along decreasing step counts
                        while (true) {
                            if (l > path.length - 1) {
                                new StringBuffer("Loi tim \u0111\u01b0\u1eddng ").append(l).append(" >. ").append(path.length).toString();
                                break;
                            }
                            // Each node packs x into the high byte and y into the low byte: x 5, y
                            // 3 gives 1283. The walk back takes the neighbour whose value is one
                            // less, in the order +x, -x, +y, -y.
                            path[l] = (short)((x << 8) + y);
                            if (x + 1 < width && GameMain.playerManager.pathGrid[x + 1][y] == GameMain.playerManager.pathGrid[x][y] - 1) {
                                x = (short)(x + 1);
                            }
                            else if (x - 1 >= 0 && GameMain.playerManager.pathGrid[x - 1][y] == GameMain.playerManager.pathGrid[x][y] - 1) {
                                x = (short)(x - 1);
                            }
                            else if (y + 1 < height && GameMain.playerManager.pathGrid[x][y + 1] == GameMain.playerManager.pathGrid[x][y] - 1) {
                                y = (short)(y + 1);
                            }
                            else if (y - 1 >= 0 && GameMain.playerManager.pathGrid[x][y - 1] == GameMain.playerManager.pathGrid[x][y] - 1) {
                                y = (short)(y - 1);
                            }
                            if (x == startX && y == startY) {
                                break;
                            }
                            ++l;
                        }
                        // Index 0 holds the goal and the last slot holds the start, so the array
                        // runs from goal back to start and has step entries.
                        path[step - 1] = (short)((fromX << 8) + fromY);
                        return path;
                    }
                    // No neighbour and no better frontier cell means the start is boxed in.
                    if (stuck != 0) {
                        return new short[n5 + 1];
                    }
                    // Every failure inside the search returns a zero-filled array of n5 + 1
                    // entries; with n5 40, exceeding the limit returns 41 zeros.
                    if (++step > n5) {
                        return new short[step];
                    }
                }
                return new short[n5 + 1];
            }
            return null;
        }
        catch (Exception ex) {
            // Any exception, such as a start outside the grid, returns null.
            return null;
        }
    }

    /**
     * Returns the first index holding an idle, non-removed Actor, or the list size when
     * there is none.
     */
    private static int freeSlotIndex(final ObjectList list) {
        final int a = list.size();
        for (int i = 0; i < a; ++i) {
            final Actor worldEffect;
            if ((worldEffect = (Actor)list.elementAt(i)) != null && worldEffect.idle && !worldEffect.removed) {
                return i;
            }
        }
        return a;
    }

    /**
     * Empties the weather drops, the kind-0 map effects and the damage sprites.
     */
    public static void clearWeather() {
        if (GameMap.weatherDrops != null) {
            GameMap.weatherDrops.removeAllElements();
        }
        if (GameScene.enemyList != null) {
            GameScene.enemyList.removeAllElements();
        }
        if (GameScene.damageList != null) {
            GameScene.damageList.removeAllElements();
        }
    }

    /**
     * Units stay only if they are the player's own summons, are kept, or are mapData; the others
     * are flagged removed with their status flags cleared, and update() drops them later.
     */
    public static void clearAllLists() {
        final int a = GameScene.unitList.size();
        for (int i = 0; i < a; ++i) {
            final Entity entity;
            if ((entity = (Entity)GameScene.unitList.elementAt(i)) != null && (!entity.isSummon() || !entity.isMine()) && !entity.isKept() && entity != GameScene.mapData) {
                entity.removed = true;
                entity.stunned = false;
                entity.rooted = false;
                entity.frozen = false;
                entity.burning = false;
                entity.silenced = false;
                entity.poisoned = false;
                entity.bleeding = false;
            }
        }
        if (GameScene.actorList != null) {
            GameScene.actorList.removeAllElements();
        }
        if (GameScene.enemyList != null) {
            GameScene.enemyList.removeAllElements();
        }
        Effects.back.clearAll();
        Effects.front.clearAll();
        GameScene.player.lockedTarget = null;
        if (MiniMap.markers != null) {
            MiniMap.markers.removeAllElements();
        }
        if (GameScene.effectList != null) {
            GameScene.effectList.removeAllElements();
        }
        if (GameScene.damageList != null) {
            GameScene.damageList.removeAllElements();
        }
        // The player's status flags are cleared too, along with the locked target and the minimap
        // markers.
        GameScene.player.stunned = false;
        GameScene.player.frozen = false;
        GameScene.player.burning = false;
        GameScene.player.rooted = false;
        GameScene.player.silenced = false;
        GameScene.player.poisoned = false;
        GameScene.player.bleeding = false;
        if (GameScene.animatedSprites != null) {
            GameScene.animatedSprites.removeAllElements();
        }
        if (GameScene.ghostList != null) {
            GameScene.ghostList.removeAllElements();
        }
    }

    public static boolean canSee(final int a, final int b) {
        return GameMain.playerManager.isPassable(a, b);
    }

    /**
     * Adds a Trigger to projectileList; kind 0 also sets hintDelay to 9.
     */
    public static void spawnAmbient(final byte b, final boolean b2, final int n, final int n2) {
        GameScene.projectileList.addElement(new Trigger(b, b2, n, n2));
        if (b == 0) {
            GameScene.hintDelay = 9;
        }
    }

    /**
     * Both edges count as inside: with posX 100 and a width of 240, x from 100 to 340 is in view.
     */
    public static boolean isInView(final int n, final int n2) {
        if (n >= BaseScreen.camera.posX 
			&& n <= BaseScreen.camera.posX + GameMain.screenWidth 
			&& n2 >= BaseScreen.camera.posY 
			&& n2 <= BaseScreen.camera.posY + GameMain.screenHeight) 
			{
            return true;
        }
        return false;
    }

    /**
     * The argument is unused; each call adds one until the count is 4.
     */
    public static void addShake(final int n) {
        if (GameScene.shakeCount <= 3) {
            ++GameScene.shakeCount;
        }
    }

    /**
     * Indoor maps, low-end devices and low-quality mode add nothing. Kind 0 gets a life from
     * randomRange(28, 43) and a fade start near half of it, so a life of 30 gives randomRange(10,
     * 21); kind 1 adds nothing, and other kinds keep a life of 40.
     */
    public static void addFloatingText(final int a, final int b, final int g, final int m) {
        if (GameMap.isIndoor()) {
            return;
        }
        if (GameMain.isLowDevice) {
            return;
        }
        if (GameMap.isLowQuality()) {
            return;
        }
        final MapEffect mapEffect;
        (mapEffect = new MapEffect()).x = a;
        mapEffect.y = b;
        mapEffect.kind = g;
        mapEffect.life = 40;
        if (mapEffect.kind == 0) {
            mapEffect.life = MathUtil.randomRange(28, 43);
            mapEffect.step = 1;
            mapEffect.fading = true;
            mapEffect.fadeStart = MathUtil.randomRange(mapEffect.life / 2 - 5, mapEffect.life / 2 + 6);
        }
        else if (mapEffect.kind == 1) {
            return;
        }
        // m picks the transform: 1 gives 0, 0 gives 3, 2 gives 6 and 3 gives 5; any other m keeps
        // the MapEffect's own value.
        if (m == 1) {
            mapEffect.transformIndex = 0;
        }
        else if (m == 0) {
            mapEffect.transformIndex = 3;
        }
        else if (m == 2) {
            mapEffect.transformIndex = 6;
        }
        else if (m == 3) {
            mapEffect.transformIndex = 5;
        }
        if (mapEffect.kind == 0) {
            GameScene.enemyList.addElement(mapEffect);
            return;
        }
        GameScene.monsterList.addElement(mapEffect);
    }

    /**
     * An existing back-layer effect of the same type on the same owner is refreshed: its duration
     * resets, the owner stops and takes the server position, and a status flag is set by type (101
     * frozen, 102 burning, 107 poisoned, 103 bleeding, anything else stunned).
     */
    public static void addEffectTimed(final int n, final int destX, final int destY, final int n4, final short n5, final byte b, final short n6, final boolean b2) {
        final int a = Effects.back.size();
        for (int i = 0; i < a; ++i) {
            final Actor effect;
            if ((effect = (Actor)Effects.back.elementAt(i)) != null && !effect.removed && effect.type == n && effect.owner != null && effect.owner.id == n5) {
                effect.setDuration((short)n4);
                effect.owner.velX = 0;
                effect.owner.velY = 0;
                effect.owner.serverX = destX;
                effect.owner.serverY = destY;
                if (n == 101) {
                    effect.owner.frozen = true;
                    return;
                }
                if (n == 102) {
                    effect.owner.burning = true;
                    return;
                }
                if (n == 107) {
                    effect.owner.poisoned = true;
                    return;
                }
                if (n == 103) {
                    effect.owner.bleeding = true;
                    return;
                }
                effect.owner.stunned = true;
                return;
            }
        }
        // With inBack fixed at 0, a new track always goes to the front layer.
        final int inBack = 0;
        final EffectTrack track;
        (track = new EffectTrack(n, destX, destY, n4, n5, b)).setSkill(n6, (byte)1);
        if (inBack != 0) {
            Effects.addBack(track);
            return;
        }
        Effects.addFront(track);
    }

    /**
     * Returns the first unit that sameAs matches, or null.
     */
    public static Entity findUnitAt(final Entity entity) {
        final int a = GameScene.unitList.size();
        for (int i = 0; i < a; ++i) {
            final Entity entity2;
            if ((entity2 = (Entity)GameScene.unitList.elementAt(i)) != null && entity2.sameAs(entity)) {
                return entity2;
            }
        }
        return null;
    }

    public static Entity findPlayerById(final short n) {
        final int a = GameScene.unitList.size();
        for (int i = 0; i < a; ++i) {
            final Entity entity;
            if ((entity = (Entity)GameScene.unitList.elementAt(i)) != null && entity.kind == 0 && entity.id == n) {
                return entity;
            }
        }
        return null;
    }

    public static Entity findMonsterById(final short n) {
        final int a = GameScene.unitList.size();
        for (int i = 0; i < a; ++i) {
            final Entity entity;
            if ((entity = (Entity)GameScene.unitList.elementAt(i)) != null && entity.kind == 1 && entity.id == n) {
                return entity;
            }
        }
        return null;
    }

    /**
     * Matches kind against the byte given, where findPlayerById fixes kind 0 and findMonsterById
     * fixes kind 1.
     */
    public static Entity findSideById(final short n, final byte b) {
        final int a = GameScene.unitList.size();
        for (int i = 0; i < a; ++i) {
            final Entity entity;
            if ((entity = (Entity)GameScene.unitList.elementAt(i)) != null && entity.kind == b && entity.id == n) {
                return entity;
            }
        }
        return null;
    }

    public static Entity findAnyById(final short n) {
        final int a = GameScene.unitList.size();
        for (int i = 0; i < a; ++i) {
            final Entity entity;
            if ((entity = (Entity)GameScene.unitList.elementAt(i)) != null && entity.id == n) {
                return entity;
            }
        }
        return null;
    }

    public static void sendAttack(final int n, final byte b) {
        final Entity source;
        // The wave is created only for a source with x at or below 216, or at or above 384. A
        // source between those values gets nothing, and so does a unit that is not found.
        if ((source = Entity.find(n, (byte)1)) == null) {
            return;
        }
        // Each track starts 12 px below the source and ends at the source plus the offset pair: a
        // source at 200,100 sends tracks from 200,112 to 128,244, 200,292 and 320,220, with the
        // last argument 0 on this side and 1 on the other.
        if (source.x <= 216) {
            for (int i = 0; i < 3; ++i) {
                Effects.addFront(new EffectTrack(source.x, source.y + 12, source.x + GameScene.waveOffsets[0][i], source.y + GameScene.waveOffsets[1][i], (byte)0));
            }
            return;
        }
        if (source.x >= 384) {
            for (int j = 0; j < 3; ++j) {
                Effects.addFront(new EffectTrack(source.x, source.y + 12, source.x + GameScene.waveOffsets[0][j], source.y + GameScene.waveOffsets[1][j], (byte)1));
            }
        }
    }

    /**
     * Same as addEffectNew, but with a fixed duration of 1250.
     */
    public static void addEffectBorder(final int n, final int n2, final byte b, final ObjectList list, final byte b2, final int n3) {
        final PacketItem spark2 = new PacketItem((short)n2, b);
        final EffectTrack effect2;
        (effect2 = new EffectTrack(n, spark2, list, b2)).duration = 1250;
        addTrack(effect2);
    }

    static {
        // The lists, tables, HUD and a placeholder player are created when the class loads, so the
        // static helpers work before getInstance has ever run.
        pickupList = new ObjectList((byte)0);
        monsterList = new ObjectList((byte)0);
        enemyList = new ObjectList((byte)0);
        spawnTable = new StringMap();
        itemTable = new StringMap();
        projectileList = new ObjectList((byte)0);
        arrowSprite = new TutorialScreen();
        GameScene.hudPanel = new GameHud();
        GameScene.message = "";
        GameScene.lastTime = -1L;
        GameScene.effectList = new ObjectList((byte)0);
        GameScene.player = new PlayerCharacter(0, (byte)0, "unname", 0, 0);
        GameScene.mapData = null;
        GameScene.target = null;
        GameScene.damageList = new ObjectList((byte)0);
        GameScene.actorList = new ObjectList((byte)0);
        GameScene.unitList = new ObjectList((byte)0);
        GameScene.ownerList = new ObjectList((byte)0);
        GameScene.ghostList = new ObjectList((byte)0);
        GameScene.sparkList = new ObjectList((byte)0);
        GameScene.shakeOffsetX = 0;
        GameScene.shakeOffsetY = 0;
        GameScene.bulletList = new ObjectList((byte)0);
        GameScene.noticeList = new ObjectList((byte)0);
        animatedSprites = new ObjectList((byte)0);
        hintDelay = -1;
        hintCount = -1;
        showStructures = true;
        GameScene.waveOffsets = new short[][] { { -72, 0, 120 }, { 144, 192, 120 } };
    }

    /** Puts a notice banner in the next free row under the top of the screen. */
    public static void addNotice(final Notice notice) {
        // Each notice's target row sits below the ones before it: with textMargin 10, rowHeight 14
        // and two notices showing, the new one aims at 10 + 2 * 16 = 42.
        notice.targetY = GameMain.textMargin + GameScene.noticeList.size() * (GameHud.rowHeight + 2);
        GameScene.noticeList.addElement(notice);
    }

    /** Leaving the game view: the target, banners, HUD texts and camera drag are dropped. */
    public static void clearUi() {
        // setTarget(null) also zeroes the three hp trackers.
        setTarget(null);
        GameScene.targetTimer = 0;
        GameScene.noticeList.removeAllElements();
        GameScene.topNotices.removeAllElements();
        GameScene.ownerList.removeAllElements();
        GameScene.messageLines = null;
        GameScene.bossBar = null;
        GameScene.followCamera = false;
        GameScene.frameTick = 0;
    }

    /** Back to the bare game view: every dialog closes and the scene is shown. */
    public final void reset() {
        // Dialogs close before show(), so the soft-key widgets reset with nothing layered on top.
        GameMain.clearDialogs();
        this.show();
    }
}
