/*
 * Shows a player's profile panel: name, level, HP, an animated character card and a twelve-slot
 * item grid split into two pages. Items come from eyeCache, keyed by the slot index plus
 * pageOffset. Choosing a slot with keys or touch resets the reveal timer. After
 * InfoPanel.revealDelay frames, update fills gameState with the item's details, requests missing
 * description lines from the server and dismisses the popup after a period of inactivity. layout
 * must run before the other methods because it creates gameState, the buttons and the slot
 * coordinate arrays that they dereference.
 */
package unnamed;

public final class BattleScreen extends BaseScreen
{

	/**
	 * Items for the grid are keyed by the decimal string of slot index plus pageOffset. For
	 * example, slot 3 on the second page (offset 12) is looked up as "15".
	 */
	public static CacheMap eyeCache = new CacheMap();

	/** The storage grid the server sent (-111): its title, the carried item and its sprite id, the pages and the grid's cells. */
	public static String title;
	public static InventoryItem carried;
	public static int carriedSprite = -1;
	public static int pageCount = 1;
	public static byte[] grid;
	public static int gridWidth, gridHeight;

	/**
	 * After setMode this is either Constants.MODE_SELF or 0, because any other value is stored as
	 * 0.
	 */
	private byte mode;

	/**
	 * selectedIndex is the visible slot (0 to 11), or -1 when nothing is selected. pageOffset is 0
	 * for the first page and 12 for the second page.
	 */
	private int cellSize, pageSize, pageOffset, selectedIndex;
	private int slotSize, originX, originY, panelHeight, lowerButtonY, scrollStep;

	/**
	 * These hold the top-left corner of each of the 12 visible slots. They are computed once in
	 * layout and reused for drawing, hit tests and popup placement.
	 */
	private short[] slotX, slotY;

	private HudLabel backButton, centerButton, infoButton, actionTabButton, hintButton, eatButton;
	private HudLabel actionButton, topButton, bottomButton, scrollUpButton;
	private InventoryItem selectedEye;
	private InfoPanel gameState;

	public static ClientCharacter cardView = new ClientCharacter();

	public static Entity player = new Entity();

	/**
	 * This counts the frames the popup has been open without a new selection. update dismisses the
	 * popup once the count passes 200.
	 */
	private short idleTicks;


	public final boolean canClose()
	{
		return true;
	}

	/**
	 * Keyboard devices start with slot 0 selected. Touch devices start with no selection (-1),
	 * since a tap chooses the slot. Any scroller left over from the last visit is dropped.
	 */
	public final void onEnter(BaseScreen prev)
	{
		super.onEnter(prev);
		if (!GameMain.isTouchScreen)
		{
			selectedIndex = 0;

			Object o = eyeCache.get(selectedIndex + pageOffset + "");
			if (o != null)
			{
				selectedEye = (InventoryItem) o;
			}
			else
			{
				selectedEye = null;
			}
		}
		else
		{
			selectedIndex = -1;
		}
		gameState.scrollBar = null;
		selectedEye = null;
		idleTicks = 0;
	}

	/**
	 * Action ids 0 to 4 each act on the profile's player name: 0 adds a help entry and opens help,
	 * and 1 to 4 send different server packets. After that the base class handles the event.
	 */
	public final void onPointerDown(int actionId, int subActionId)
	{
		switch (actionId)
		{
			case 0:
				GameMain.helpScreen.addEntry(player.name, "", "", (byte) 0, true);
				GameMain.showHelp();
				break;
			case 1:
				PacketSender.getInstance().sendFriendCommand((byte) 0, player.name);
				break;
			case 2:
				PacketSender.getInstance().sendByteStringConditional((byte) 1, player.name);
				break;
			case 3:
				PacketSender.getInstance().sendTypedPayload((byte) 0, player.name, (byte) 0, (short) 0, 0);
				break;
			case 4:
				PacketSender.getInstance().sendByteStringCode68((byte) 0, player.name);
				break;
		}
		super.onPointerDown(actionId, subActionId);
	}

	/**
	 * Positions are centred on screen using the panel width and panelHeight (180, or 160 on small
	 * screens). On keyboard devices the panel is raised by half a soft-key height to leave room
	 * for the soft-key bar.
	 */
	public final void layout()
	{
		gameState = new InfoPanel();
		panelHeight = 180;
		cellSize = InfoPanel.cellSize;
		if (GameMain.isSmallScreen)
		{
			panelHeight = 160;
		}
		pageSize = 12;
		scrollStep = 6;

		originX = GameMain.centerX - Layout.panelWidth / 2;
		originY = GameMain.centerY - panelHeight / 2;
		if (!GameMain.isTouchScreen)
		{
			originY -= Constants.softKeyHeight / 2;
		}
		// Division binds tighter than the shift, so for a 180 px panel this is originY + (60 << 1)
		// = originY + 120.
		lowerButtonY = originY + (panelHeight / 3 << 1);

		backButton = new HudLabel(Strings.backText, -1);
		centerButton = new HudLabel(Strings.centerText, 0);
		infoButton = new HudLabel(Strings.infoText, 0);
		actionTabButton = new HudLabel(Strings.actionTabText, 1);
		hintButton = new HudLabel(Strings.hintText, 2);
		new HudLabel(Strings.optionText, 3);
		eatButton = new HudLabel(Strings.eatText, 4);
		actionButton = new HudLabel(Strings.actionText, 1);

		if (GameMain.isTouchScreen)
		{
			actionButton.setLabel(originX + panelHeight / 2, originY + panelHeight + Constants.softKeyHeight / 2, null,
					actionButton.getText());
			backButton.setLabel(originX + panelHeight - 4, originY + 12, GameHud.closeMenuButton, "");
		}

		topButton = new HudLabel(Strings.topText, 0, this);
		topButton.setIconSprite(GameHud.secondaryButton);

		scrollUpButton = new HudLabel(Strings.scrollUpText, 1, this);
		bottomButton = new HudLabel(Strings.bottomText, 2, this);
		if (GameMain.isTouchScreen)
		{
			scrollUpButton.setLabel(originX + Layout.panelWidth / 2, originY + Layout.panelHeight - Constants.softKeyHeight / 2,
					GameHud.secondaryButton, scrollUpButton.getText());
			bottomButton.setLabel(originX + Layout.panelWidth / 2, originY + Layout.panelHeight - Constants.softKeyHeight / 2,
					GameHud.secondaryButton, bottomButton.getText());
		}

		if (!GameMain.isTouchScreen)
		{
			rightWidget = scrollUpButton;
		}

		slotSize = 20;

		slotX = new short[12];
		slotY = new short[12];

		int slotCount = slotX.length;
		// The slots are laid out column by column, six to a column. Slots 0 to 5 sit at originX +
		// 11, and slots 6 to 11 sit 140 px to the right. The row is i mod 6 times 26 px, plus 24.
		// For example, slot 7 lands at y = originY + 1 + 182 - 156 + 23 = originY + 50.
		for (int i = 0; i < slotCount; i++)
		{
			slotX[i] = (short) (originX + 11 + (i > 5 ? slotSize * 7 : 0));
			slotY[i] = (short) (originY + 1 + i * (slotSize + 6) - (i > 5 ? (slotSize + 6) * 6 : 0) + slotSize + 3);
		}

	}

	/**
	 * Command 0 opens the tab menu, 1 sends a packet for the player, and -1 returns to the
	 * previous screen. Every command is also passed on to the base class.
	 */
	public final void handleCommand(int eventId, int data)
	{
		ObjectList tabList = null;
		switch (eventId)
		{
			case 1:
			{
				PacketSender.getInstance().sendByteStringCode68((byte) 1, player.name);
				break;
			}

			case 0:
			{

				tabList = new ObjectList((byte) 0);
				tabList.add(infoButton);
				tabList.add(actionTabButton);
				// The hint entry appears only when there is no active bag or the bag has fewer
				// than 5 entries. The eat entry appears only in mode 0 while GameMap.mode is not
				// 1.
				if (Inventory.activeBag == null || Inventory.activeBag.entries.size() < 5)
				{
					tabList.add(hintButton);
				}
				if (mode == 0)
				{
					if (GameMap.mode != 1)
					{
						tabList.add(eatButton);
					}
				}

				GameMain.splashScreen.showList(tabList, 2, Strings.menuTitle, false, null);

				break;
			}

			// If the previous screen has its own previous screen, it is re-entered with that
			// screen so its back chain is kept. Otherwise it is only shown.
			case -1:
			{
				if (previousScreen != null)
				{
					if (previousScreen.previousScreen != null)
					{
						previousScreen.onEnter(previousScreen.previousScreen);
					}
					else
					{
						previousScreen.show();
					}
				}
				break;
			}

			default:
				break;
		}

		super.onEvent(eventId, data);
	}

	/**
	 * The selected item is resolved before the switch, so case 0 acts on the item under the cursor
	 * on the current page. Tabs 2 and 1 switch to page offset 0 and 12. On keyboard devices they
	 * also swap the right soft key to the button that leads to the other page.
	 */
	public final void onPointerUp(int tabIndex, int subAction)
	{
		Object o = selectedIndex < 0 ? null : eyeCache.get(selectedIndex + pageOffset + "");
		InventoryItem eye = null;
		if (o != null)
		{
			eye = (InventoryItem) o;
		}

		switch (tabIndex)
		{
			case 2:
				pageOffset = 0;
				if (!GameMain.isTouchScreen)
				{
					rightWidget = scrollUpButton;
				}
				break;

			case 1:
				pageOffset = 12;
				if (!GameMain.isTouchScreen)
				{
					rightWidget = bottomButton;
				}
				break;

			case 0:

				if (eye != null)
				{
					PacketSender.getInstance().sendListing(5, null, "", (short) player.id, eye.itemId,
							(byte) 0);
				}

				break;

			default:
				break;
		}
	}

	/**
	 * MODE_SELF adds the action button as the right widget. Every other mode leaves the action
	 * button out and stores 0. On touch screens the back button always takes the middle widget.
	 */
	public final void setMode(byte m)
	{
		if (GameMain.isTouchScreen)
		{
			rightWidget = null;
		}
		mode = m;

		if (m == Constants.MODE_SELF)
		{
			if (!GameMain.isTouchScreen)
			{
				middleWidget = backButton;
				rightWidget = actionButton;
				leftWidget = centerButton;
			}
			else
			{
				rightWidget = actionButton;

			}
		}
		else
		{
			mode = 0;
			if (!GameMain.isTouchScreen)
			{
				middleWidget = backButton;
				leftWidget = centerButton;
			}
		}

		if (GameMain.isTouchScreen)
		{
			middleWidget = backButton;
		}

	}

	/**
	 * Runs once per frame. It handles closing, keeps the underlying screen and scroller running,
	 * reveals and fills the item popup, and dismisses the popup on a touch or after about 200 idle
	 * frames.
	 */
	public final void update()
	{
		if (GameMain.isTouchScreen)
		{
			if (pageOffset < 12)
			{
				scrollUpButton.updateHover();
			}
			else
			{
				bottomButton.updateHover();
			}
		}

		if (GameMain.cKeyPressed)
		{
			GameMain.cKeyPressed = false;

			backButton.activate();
		}

		// Without a player there is nothing to show, so the screen closes itself through the back
		// button.
		if (player == null)
		{
			backButton.activate();
		}

		// The screen below keeps updating while this panel is open on top of it.
		if (previousScreen != null)
		{
			previousScreen.update();
		}

		if (gameState.scrollBar != null)
		{
			gameState.scrollBar.update();
		}

		if (selectedEye != null)
		{
			// The reveal counter stops rising at revealDelay + 2, and details are loaded only on
			// the frame it equals revealDelay. For example, with a delay of 10 the counter goes 9,
			// 10 (load), 11, 12 and then stays at 12. renderIfActive draws the box only when the
			// counter is above the delay, so the box appears one frame after loading.
			InventoryItem eye = selectedEye;
			BattleScreen gameScreen = this;
			// Details are filled in once the selection has rested for the reveal delay
			if (InfoPanel.revealTicks < InfoPanel.revealDelay + 2 && ++InfoPanel.revealTicks == InfoPanel.revealDelay)
			{
				BattleScreen gs = gameScreen;
				InventoryItem gdata = eye;
				if (gs.selectedIndex < 0)
				{
					InfoPanel.revealTicks = 0;
				}
				else
				{
					gs.gameState.descriptionLines = null;
					gs.gameState.extraLines = null;
					gs.gameState.statLines = null;

					// A missing item, or a true result from loadDefinition, resets the counter to
					// 0. The reveal then starts over and the load is tried again later.
					if (gdata == null)
					{
						InfoPanel.revealTicks = 0;
					}
					else if (!gdata.loadDefinition())
					{
						gs.gameState.boxWidth = gdata.textWidth;

						// Selections in the left column put the box to the right of that column.
						// Selections in the right column put it so that it ends 3 px left of that
						// column.
						if (gs.selectedIndex < 6)
						{
							gs.gameState.boxX = gs.slotX[0] + 30;
						}
						else
						{
							gs.gameState.boxX = gs.slotX[6] - gs.gameState.boxWidth - 3;
						}

						gs.gameState.boxY = gs.slotY[3];

						gs.showEye(gdata);

						gs.gameState.header = gdata.name;
						gs.gameState.statLines = gdata.texts;
						gs.gameState.subtitleFonts = gdata.lineStyles;
						gs.gameState.rarity = gdata.level;
						gs.gameState.titleColor = gdata.level;
					}
					else
					{
						InfoPanel.revealTicks = 0;

					}

				}
			}

			// Until description lines exist, they are requested from the server. Type 5 items
			// never request them.
			if (gameScreen.gameState.descriptionLines == null && eye != null)
			{
				if (eye.actionType != 5)
				{
					if (eye.lines == null)
					{
						// requestTicks rises every frame, and a request goes out only when it is 3
						// modulo 100 and the panel is not already loading. This sends requests on
						// ticks 3, 103, 203 and so on, about one every 100 frames.
						if (eye.requestTicks % 100 == 3)
						{
							if (gameScreen.gameState.loadingState == 0)
							{
								PacketSender.getInstance().sendByteByteAlt((byte) 0, (byte) eye.itemId);
							}
							eye.requestTicks++;

						}
						else
						{
							eye.requestTicks++;
						}
					}
					else
					{
						// Once the lines arrive they are copied into the panel, and showEye
						// recomputes whether a scroller is needed.
						gameScreen.gameState.titleColor = eye.level;
						gameScreen.gameState.descriptionLines = eye.lines;
						gameScreen.gameState.labelFonts = eye.lineColors;
						gameScreen.showEye(eye);
					}
				}
			}

		}

		if (gameState != null)
		{
			gameState.update();
		}

		// handleTouchInput clears this flag when the touch lands on a slot or the avatar area. A
		// touch that stays set here closes the popup.
		if (GameMain.touchHeld[0])
		{
			if (selectedEye != null)
			{
				gameState.descriptionLines = null;
				selectedEye = null;
				gameState.extraLines = null;
				gameState.statLines = null;

				InfoPanel.revealTicks = 0;

			}
		}

		// idleTicks is capped at 210 so the short cannot keep growing. The popup closes on the
		// frame the count first exceeds 200.
		if (selectedEye != null)
		{
			if (idleTicks < 210)
			{
				idleTicks++;
			}
			if (idleTicks > 200)
			{
				gameState.descriptionLines = null;
				selectedEye = null;
				gameState.extraLines = null;
				gameState.statLines = null;

				InfoPanel.revealTicks = 0;

			}

		}

	}

	/**
	 * When a scroller is open, keys 2 and 8 scroll the popup text by one textMargin instead of
	 * moving the cursor. Keys 4 and 6 always step the selection by one.
	 */
	public final void handleNavKeys()
	{
		int prevSelected = selectedIndex;
		if (gameState.scrollBar != null)
		{
			if (GameMain.keyHeld[2])
			{
				if (gameState.scrollBar.position > 0)
				{
					gameState.scrollBar.position -= GameMain.textMargin;
				}
				else
				{
					gameState.scrollBar.position = 0;
				}

				GameMain.clearHeldKey(2);
			}
			else if (GameMain.keyHeld[8])
			{
				if (gameState.scrollBar.position < gameState.scrollBar.maxPosition)
				{
					gameState.scrollBar.position += GameMain.textMargin;
				}
				else
				{
					gameState.scrollBar.position = gameState.scrollBar.maxPosition;
				}

				GameMain.clearHeldKey(8);
			}
		}
		else
		{
			// Because the slots run column-major with six per column, a step of scrollStep (6)
			// jumps between columns in the same row. For example, index 8 moves to 2. The move is
			// skipped when it would leave the range.
			if (GameMain.keyHeld[2])
			{
				if (selectedIndex >= scrollStep)
				{
					selectedIndex -= scrollStep;
				}
				GameMain.clearHeldKey(2);
			}
			else if (GameMain.keyHeld[8])
			{
				if (selectedIndex < ItemMenu.maxSlots - scrollStep)
				{
					selectedIndex += scrollStep;
				}
				GameMain.clearHeldKey(8);
			}
		}
		if (GameMain.keyHeld[4])
		{
			selectedIndex--;
			GameMain.clearHeldKey(4);
		}
		else if (GameMain.keyHeld[6])
		{
			selectedIndex++;
			GameMain.clearHeldKey(6);
		}

		// A negative index, for example from stepping back past slot 0, becomes -1 (no selection).
		// Any other changed index is clamped, restarts the idle and reveal counters, and looks up
		// the item on the current page.
		if (prevSelected != selectedIndex)
		{
			if (selectedIndex >= 0)
			{
				selectedIndex = (byte) ActionBar.clampIndex(selectedIndex, ItemMenu.maxSlots - 1, false);
				idleTicks = 0;

				InfoPanel.revealTicks = 0;

				Object o = eyeCache.get(selectedIndex + pageOffset + "");
				if (o != null)
				{
					selectedEye = (InventoryItem) o;
				}
				else
				{
					selectedEye = null;
				}
			}
			else
			{
				selectedIndex = -1;
			}
			gameState.scrollBar = null;
		}

		super.handleNavKeys();
	}

	/**
	 * The content height is 2 fixed lines plus description and stat lines, with one more line of
	 * margin. For example, 5 description lines and 4 stat lines give 12 lines. At a textMargin of
	 * 14 that is 168 px, so against a maxHeight of 120 the scroller gets a range of 48.
	 */
	private void showEye(InventoryItem eye)
	{
		idleTicks = 0;
		int descLines = 2;
		gameState.descriptionLines = eye.lines;
		gameState.titleColor = eye.level;
		gameState.labelFonts = eye.lineColors;

		if (eye.lines != null)
		{
			descLines += eye.lines.length;
		}
		if (eye.texts != null)
		{
			descLines += eye.texts.length;
		}

		gameState.boxY = slotY[6] + 3;
		gameState.scrollBar = null;
		if ((descLines + 1) * GameMain.textMargin > InfoPanel.maxHeight)
		{
			gameState.scrollBar = new Scroller();

			gameState.scrollBar.setup(gameState.boxX, gameState.boxY, gameState.boxWidth, InfoPanel.maxHeight, 0, 0,
					(descLines + 1) * GameMain.textMargin - InfoPanel.maxHeight);
		}

		// Only items with action type 1 get topButton as their popup button. Otherwise the button
		// and its position are cleared.
		if (eye.actionType == 1)
		{
			gameState.actionLabel = topButton;
		}
		else
		{
			gameState.actionLabel = null;
			gameState.buttonX = 0;
			gameState.buttonY = 0;
		}

	}

    /**
     * Draws the base screen, then stops early while the HUD layer is hidden. Otherwise it draws
     * the dimmed panel, the player stats, the card, the avatar, the slots and cursor, the page
     * button, and the popup when it is due.
     */
    @Override
    public final void renderIfActive(Canvas g)
    {
		renderBase(g);

		if (!GameMain.hudLayer.isVisible())
		{
			return;
		}

		ActionBar.dimScreen(g);
		g.drawImage(ActionBar.panelBackground, originX, originY, 0);
		g.drawImage(ActionBar.pickLabelTile(player.name), originX + Layout.panelWidth / 2, Layout.panelTop, 3);
		ActionBar.drawTextPlain(g, player.name, originX + Layout.panelWidth / 2, Layout.panelTop - 8, 2);

        // levelPercent is in tenths of a percent. For example, 537 is shown as "53,7%".
        Fonts.regular.drawString(g, Strings.levelPrefix + player.level + " + " + player.levelPercent / 10 + "," + player.levelPercent % 10 + "%", originX+panelHeight/2, originY + 100+ 20, 2);
        Fonts.regular.drawString(g, "HP: "+player.hp + "/"+player.maxHp, originX+panelHeight/2, originY+90 + 20, 2);
        
		if (cardView != null)
		{
			ClientCharacter card = cardView;
			int cardX = originX + panelHeight / 2 + 30;
			int cardY = originY + 90 - InfoPanel.cellSize / 2 + 5;
			CharacterTemplate template = TemplateRegistry.getCharacterTemplate((short) card.modelId);
			if (template.frames != null)
			{
				// A raised card is drawn 15 px higher, with a shadow at its base.
				int lift = 0;
				if (card.isRaised())
				{
					lift = 15;
					g.drawImage(Entity.shadowImage, cardX, cardY + 10, 3);
				}
				card.paint(g, template, cardX, cardY - lift);
				// The card advances one frame per render call, so its animation speed follows the
				// render rate.
				card.advanceFrame();
			}
		}
		
		player.drawAvatar(g, originX + panelHeight / 2, originY + 90, 0, true);
		
		int slotCount = slotX.length;
		for (int i = 0; i < slotCount; i++)
		{
			g.drawImage(ActionBar.frameImages[7], slotX[i], slotY[i], 0);
			Object o = eyeCache.get(i + pageOffset + "");
			InventoryItem eye = null;
			if (o != null)
			{
				eye = (InventoryItem) o;
			}

			// Slots with an item of id -1 or higher are drawn with the item. On the first page,
			// other slots show the placeholder icon for their row, cut from iconSprites[6] at y =
			// i * 20.
			if (eye != null)
			{
				if (eye.itemId > -1)
				{
					eye.draw(g, slotX[i] + slotSize / 2+ 2, slotY[i] + slotSize / 2 + 2, 28, 0, 0, false, (byte) -1);
				}
				else
				{
					if (pageOffset < 12)
					{
						g.drawRegion(InfoPanel.iconSprites[6], 0, i * 20, 20, 20, 0, slotX[i] + slotSize / 2,
								slotY[i] + slotSize / 2, 3);
					}
				}
			}
			else
			{
				if (pageOffset < 12)
				{
					g.drawRegion(InfoPanel.iconSprites[6], 0, i * 20, 20, 20, 0, slotX[i] + slotSize / 2+ 3,
							slotY[i] + slotSize / 2 + 4, 3);
				}
			}
		}

		// The cursor always uses the visible slot's coordinates, so the same index marks the
		// matching slot on either page.
		if (selectedIndex >= 0)
		{
			Layout.drawCursor(g, slotX[selectedIndex], slotY[selectedIndex]);
		}

		if (GameMain.isTouchScreen)
		{
			if (pageOffset < 12)
			{
				scrollUpButton.draw(g, originX + Constants.softKeyWidth / 2, lowerButtonY - Constants.softKeyHeight / 2, false);
			}
			else
			{
				bottomButton.draw(g, originX + Constants.softKeyWidth / 2, lowerButtonY - Constants.softKeyHeight / 2, false);
			}

		}

		// The popup box is drawn only when no splash list or dialog is covering the screen.
		if (!GameMain.splashScreen.active)
		{
			if (GameMain.currentDialog == null)
			{

				if (gameState != null)
				{
					if (InfoPanel.revealTicks > InfoPanel.revealDelay)
					{
						gameState.drawBox(g, false);
					}
				}
			}
		}

		super.renderIfActive(g);
	}

	/**
	 * Touches inside the scroller go to the scroller. Touches on a slot select it, and a touch on
	 * the avatar area activates the centre button.
	 */
	public final void handleTouchInput()
	{

		if (gameState.scrollBar != null)
		{

			if (GameMain.isTouched(gameState.scrollBar.x, gameState.scrollBar.y, gameState.scrollBar.width,
					gameState.scrollBar.height, 0))
			{
				gameState.scrollBar.handleTouch();
			}
			else
			{
				// When a drag leaves the scroller area, it ends only once every touch is released.
				if (gameState.scrollBar.dragging)
				{
					if (GameMain.isAllReleased())
					{
						gameState.scrollBar.release();
					}
				}
			}

		}

		int slotCount = slotX.length;

		for (int i = 0; i < slotCount; i++)
		{

			// Hitting a slot consumes touchHeld[0], so update does not treat the same touch as a
			// request to dismiss the popup. Tapping the slot that is already selected changes
			// nothing.
			if (GameMain.isHeldInRect(slotX[i], slotY[i], cellSize, cellSize, 0))
			{
				GameMain.touchHeld[0] = false;
				byte index = (byte) i;
				if (index >= 0 && index < ItemMenu.maxSlots)
				{
					if (index != selectedIndex)
					{
						selectedIndex = index;
						idleTicks = 0;

						InfoPanel.revealTicks = 0;

						Object o = eyeCache.get(selectedIndex + pageOffset + "");
						if (o != null)
						{
							selectedEye = (InventoryItem) o;
						}
						else
						{
							selectedEye = null;
						}
						gameState.scrollBar = null;
					}
				}
			}

		}

		// The avatar area is a 50 by 70 box centred horizontally on the avatar, starting 30 px
		// below originY.
		if (GameMain.touchHeld[0])
		{
			if (GameMain.isTouched(originX + panelHeight / 2 - 25, originY + 30, 50, 70, 0))
			{
				centerButton.activate();
				GameMain.touchHeld[0] = false;
			}
		}

		super.handleTouchInput();
	}

}
