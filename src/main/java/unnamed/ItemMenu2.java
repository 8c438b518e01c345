/*
 * Shows a scrollable upgrade panel over the shared items2 list. Entries are split by their index
 * into three static lists, the category byte picks which one is shown, and slots are stacked
 * vertically at a 32-pixel pitch. Key and touch handlers move selectedIndex, while onClick counts
 * ticks in the shared InfoPanel.spareCount; once the count reaches InfoPanel.columnCount, onClick
 * builds the detail text that renderIfActive then draws. Option labels carry action ids that come
 * back through onPointerUp, which sends upgrade packets, opens amount prompts, switches category
 * or writes a tile into PlayerCharacter.skillBars. saveGrid and loadGrid store those bars as four
 * bytes per tile (short, byte, byte) in row-major order, so the two must keep the same layout.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

public final class ItemMenu2 extends InfoPanel {
	/**
	 * Height of an entry row in pixels; it offsets the name and level text and the selection frame
	 * in renderIfActive, and places the floating detail box in onClick.
	 */
	private int itemHeight = 22;
	private HudLabel useButton;
	private HudLabel tradeButton;
	private HudLabel backButton;
	private HudLabel emptyButton;
	private PromptDialog dialog;
	private Scroller scrollBox;
	private ObjectList buttonList;
	/**
	 * Source list shared by every instance. An entry's index decides its list: index 0 and odd
	 * indices below 21 go to the first list, even ones below 21 to the second, and 21 and up to
	 * the third. Null entries are skipped.
	 */
	public static ObjectList items2 = new ObjectList((byte) 0);
	/** One row per hotbar skill (flag 1): skill id, 0, index in items2. */
	public static int[][] slotTable;
	/**
	 * These four lists are static, so all instances share them; currentList is pointed at one of
	 * the other three by assignment and does not fill a list of its own.
	 */
	private static ObjectList weaponList = new ObjectList((byte) 0);
	private static ObjectList armorList = new ObjectList((byte) 0);
	private static ObjectList otherList = new ObjectList((byte) 0);
	private static ObjectList currentList = new ObjectList((byte) 0);
	/**
	 * Set when a shortcut tile changes without a touch screen; the bars are then saved once, when
	 * refreshButtons runs, and not at each assignment.
	 */
	private boolean pendingUse;
	/**
	 * Index into currentList; -1 means no selection. Several handlers reset it to 0.
	 */
	private int selectedIndex;
	/**
	 * Height reserved for option buttons below the detail text, computed in buildOptions as rows
	 * of two; onClick subtracts it from InfoPanel.panelHeight.
	 */
	private int menuWidth;
	private HudLabel primaryButton;
	private HudLabel actionButtonA;
	private HudLabel actionButtonB;
	private HudLabel actionButtonC;
	private HudLabel dialogButton;
	/**
	 * Number of slots laid out: the size of currentList, or PlayerCharacter.defaultSlot when that
	 * list is empty. As a byte it holds counts only up to 127.
	 */
	private byte columnCount2 = 0;
	/**
	 * 0, 1 or 2; it picks the first, second or third list and indexes Strings.categoryNames in the
	 * title.
	 */
	private byte category;
	/**
	 * One row per slot, with [slot][0] as x and [slot][1] as y in scrolled content coordinates. It
	 * is static, so it holds whatever the layout method that ran last produced.
	 */
	private static int[][] slotPositions;
	/**
	 * Last list scroll position read in handleTouchInput, which copies it into
	 * BaseScreen.scrollView.posY.
	 */
	private int scrollOffset;
	/**
	 * Slot edge in pixels; with slotGap of 10 it gives the 32-pixel pitch between slots.
	 */
	private int slotSize = 22;
	private int slotX;
	private int slotY;
	private int slotGap;

	/**
	 * Sorts the list in place and returns it. The first pass is a selection sort by ascending
	 * minLevel that compares only two non-quest entries, so a quest entry is never picked as a
	 * replacement. The second pass visits each position and, if it holds a quest entry, swaps in
	 * the nearest later non-quest entry: for example, [Q, A, B] becomes [A, Q, B] and then [A, B,
	 * Q]. Lists of zero or one entry come back untouched.
	 */
	public static ObjectList sortItems(ObjectList list) {
		int count = list.size();
		for (int i = 0; i < count - 1; i++) {
			int best = i;
			for (int j = i + 1; j < count; j++) {
				ItemEntry2 entry1 = (ItemEntry2) list.get(j);
				ItemEntry2 entry2 = (ItemEntry2) list.get(best);
				if (!entry1.isQuest() && !entry2.isQuest() && entry1.minLevel < entry2.minLevel)
					best = j;
			}
			if (best != i)
				MathUtil.swap(list, i, best);
		}
		int start = 0;
		int end = 0;
		// move quest entries behind the others
		for (int j = 0; j < count - 1; j++) {
			int best = j;
			for (int k = j + 1; k < count; k++) {
				ItemEntry2 entry1 = (ItemEntry2) list.get(k);
				ItemEntry2 entry2 = (ItemEntry2) list.get(best);
				if (!entry1.isQuest() && entry2.isQuest())
					best = k;
			}
			if (best != j)
				MathUtil.swap(list, j, best);
		}
		return list;
	}

	public ItemMenu2(String title) {
		super();
		kind = 3;
		this.title = title;
		// The number after each label text is the action id that onPointerUp switches on. -1
		// closes, 0 upgrades, 1 and 2 confirm an amount or a single unit, 3 opens the shortcut
		// slots, 5 and 9 open options lists, and 6 to 8 switch category.
		menuPanel = new HudLabel(Strings.closeLabel, -1, this);
		if (GameMain.isTouchScreen)
			menuPanel.setText(Strings.closeTouchLabel);
		primaryButton = new HudLabel(Strings.upgradeLabel, 0, this);
		dialogButton = new HudLabel(Strings.confirmLabel, 1, this);
		useButton = new HudLabel(Strings.confirmLabel, 2, this);
		tradeButton = new HudLabel(Strings.shortcutLabel, 3, this);
		backButton = new HudLabel(Strings.backLabel, 5, this);
		actionButtonA = new HudLabel(Strings.firstCategoryLabel, 6, this);
		actionButtonB = new HudLabel(Strings.secondCategoryLabel, 7, this);
		actionButtonC = new HudLabel(Strings.thirdCategoryLabel, 8, this);
		emptyButton = new HudLabel(Strings.backLabel, 9, this);
		// initLayout runs before the label tweak and sets padX and padY, which every later layout
		// step and hit test depends on.
		initLayout();
		// When (screenHeight - 215) / 2 is no more than screenHeight - Constants.slotWidth, the
		// three category labels get the options label and a space as a prefix.
		if ((GameMain.screenHeight - 215) / 2 <= GameMain.screenHeight - Constants.slotWidth) {
			actionButtonA.setText(new StringBuffer(String.valueOf(Strings.optionsLabel)).append(" ")
					.append(actionButtonA.getText()).toString());
			actionButtonB.setText(new StringBuffer(String.valueOf(Strings.optionsLabel)).append(" ")
					.append(actionButtonB.getText()).toString());
			actionButtonC.setText(new StringBuffer(String.valueOf(Strings.optionsLabel)).append(" ")
					.append(actionButtonC.getText()).toString());
		}
		scrollOffset = 0;
	}

	/**
	 * Runs once per tick. While the panel has focus (margin 1), it advances spareCount up to
	 * columnCount + 2, and on the tick where the count equals columnCount it builds the detail for
	 * the selected entry once. A handler that zeroes the counter therefore delays the detail by
	 * columnCount ticks. Any exception is swallowed.
	 */
	public final void onClick() {
		try {
			if (InfoPanel.margin == 1) {
				if (scrollBar != null)
					scrollBar.update();
				if (InfoPanel.spareCount < InfoPanel.columnCount + 2)
					if (++InfoPanel.spareCount == InfoPanel.columnCount) {
						ItemMenu2 menu = this;
						// An index at or beyond PlayerCharacter.skillIds.length, or -1, resets the
						// counter, so no detail is built.
						if (selectedIndex < PlayerCharacter.skillIds.length
								&& menu.selectedIndex != -1) {
							ItemEntry2 entry;
							if ((entry = (ItemEntry2) currentList.get(menu.selectedIndex)) == null) {
								menu.labels = null;
								menu.subtitles = null;
								menu.scrollBar = null;
							} else {
								// The header is the entry name, plus " Lv" and the sum of base and
								// bonus level when the base level is above 0; for example, base 3
								// and bonus 2 show " Lv5".
								menu.header = entry.name;
								if (PlayerCharacter.levels[entry.typeId] > 0)
									menu.header = new StringBuffer(String.valueOf(menu.header))
											.append(" Lv").append(
													PlayerCharacter.levels[entry.typeId]
															+ PlayerCharacter.skillBonusLevels[entry.typeId])
											.toString();
								menu.labels = entry.getLines();
								menu.subtitles = null;
								menu.scrollBar = null;
								// A positive itemWidth means a fixed side panel; otherwise a
								// floating box is placed beside the slot.
								if (InfoPanel.itemWidth > 0) {
									int length;
									// The scroll range is the text height beyond what fits above
									// the option rows. For example, 10 lines at textMargin 12 take
									// 120; with panelHeight 100 and menuWidth 20 the room is 80,
									// so the range is 40.
									if ((length = menu.labels.length) * GameMain.textMargin > InfoPanel.panelHeight
											- menu.menuWidth) {
										menu.scrollBar = new Scroller();
										menu.scrollBar
												.setup(
														InfoPanel.contentX,
														InfoPanel.contentY,
														InfoPanel.itemWidth,
														InfoPanel.panelHeight + Layout.extraHeight,
														0,
														0,
														length * GameMain.textMargin
																- (InfoPanel.panelHeight - menu.menuWidth));
									} else if (GameMain.isTouchScreen) {
										menu.scrollBar = new Scroller();
										menu.scrollBar.setup(InfoPanel.contentX, InfoPanel.contentY,
												InfoPanel.itemWidth, InfoPanel.panelHeight
														- menu.menuWidth + Layout.extraHeight, 0, 0, 0);
									}
									// Builds and lays out the option buttons for the side panel,
									// which happens only on touch screens.
									menu.refreshSelection();
								} else {
									// The floating box starts 45 pixels left of the slot, is kept
									// at least 2 pixels from the left edge, and its left edge
									// stays at least 92 pixels from the right edge.
									menu.boxX = slotPositions[menu.selectedIndex][0] - 45;
									if (menu.boxX < 2)
										menu.boxX = 2;
									else if (menu.boxX + 92 > GameMain.screenWidth)
										menu.boxX = GameMain.screenWidth - 92;
									menu.boxWidth = 130;
									int i;
									// Slot y minus the scroll offset is its on-screen position.
									// Slots in the upper half of the list area get the box below
									// them and others get it above, sized by the line count plus
									// one header line.
									if ((i = slotPositions[menu.selectedIndex][1]
											- BaseScreen.scrollView.posY) < menu.padY
											+ InfoPanel.maxY / 2) {
										menu.boxY = i + menu.itemHeight + 2
												+ BaseScreen.scrollView.posY;
									} else {
										menu.boxY = i
												+ 1
												- GameMain.textMargin * (menu.labels.length + 1)
												- menu.itemHeight / 2
												+ BaseScreen.scrollView.posY;
									}
									// If the box's bottom (lines plus one, times textMargin, plus
									// 8) would reach into the bottom row of height rowHeight, the
									// box is pushed up to end there. It is then kept no higher
									// than the top of the scrolled view.
									if (menu.boxY - BaseScreen.scrollView.posY
											+ (menu.labels.length + 1) * GameMain.textMargin + 8 > GameMain.screenHeight
											- GameMain.rowHeight) {
										menu.boxY = GameMain.screenHeight
												- GameMain.rowHeight
												- ((menu.labels.length + 1) * GameMain.textMargin
														+ 8 - BaseScreen.scrollView.posY);
									}
									if (menu.boxY < BaseScreen.scrollView.posY)
										menu.boxY = BaseScreen.scrollView.posY;
									int length;
									// Here the whole panelHeight is the room for text, since no
									// option rows share the floating box.
									if ((length = menu.labels.length) * GameMain.textMargin > InfoPanel.panelHeight) {
										menu.scrollBar = new Scroller();
										menu.scrollBar.setup(menu.boxX, menu.boxY, menu.boxWidth,
												InfoPanel.panelHeight + Layout.extraHeight, 0, 0, length
														* GameMain.textMargin
														- InfoPanel.panelHeight);
									}
								}
							}
						} else
							InfoPanel.spareCount = 0;
					}
				// The list scroller is updated on every focused tick, whatever the counter did.
				scrollBox.update();
			} else
				InfoPanel.spareCount = 0;
		} catch (Exception ex) {
		}
	}

	/**
	 * Rebuilds the three lists from items2, picks currentList by category, and recomputes slot
	 * positions, scroll bounds and the list scroller. renderIfActive calls it while the shown list
	 * is empty. Unlike initLayout, index 0 lands only in the first list, and padX and padY are
	 * left as they are.
	 */
	private void layoutSlots() {
		weaponList.clear();
		armorList.clear();
		otherList.clear();
		for (int i = 0; i < items2.size(); i++) {
			ItemEntry2 entry;
			if ((entry = (ItemEntry2) items2.get(i)) != null) {
				if (i < 21) {
					if (i == 0)
						weaponList.add(entry);
					else if (i % 2 != 0)
						weaponList.add(entry);
					else
						armorList.add(entry);
				} else
					otherList.add(entry);
			}
		}
		if (category == 0)
			currentList = weaponList;
		else if (category == 1)
			currentList = armorList;
		else
			currentList = otherList;
		columnCount2 = (byte) currentList.size();
		if (columnCount2 == 0)
			columnCount2 = (byte) PlayerCharacter.defaultSlot;
		slotPositions = null;
		slotPositions = Clock.createGrid(columnCount2, 2);
		// Slot y starts half a cell and one text line below padY, then grows by slotSize + slotGap
		// per slot; for example, slot 3 sits 96 pixels below slot 0.
		int i = padY + InfoPanel.cellSize / 2 + GameMain.textMargin;
		slotX = padX + slotSize + 10;
		slotY = i;
		slotGap = 10;
		byte count = columnCount2;
		for (int j = 0; j < count; j++) {
			slotPositions[j][0] = slotX;
			slotPositions[j][1] = slotY + j * (slotSize + slotGap);
		}
		InfoPanel.spareCount = 0;
		// The scroll extent is how far the last slot's bottom, plus 5, reaches past the visible
		// height maxY. For example, with the first slot 20 below padY and 10 slots, the last sits
		// 308 below padY, giving 308 + 22 + 5 - maxY, or 135 when maxY is 200.
		int j = slotPositions[columnCount2 - 1][1] - padY + slotSize - InfoPanel.maxY + 5;
		BaseScreen.scrollView.setBounds(0, j, 0, 0);
		scrollBox = new Scroller();
		// The list scroller covers the visible area just below the title line, with a range of
		// scrollView.maxY less 20.
		scrollBox.setup(padX, padY + GameMain.textMargin + 2, InfoPanel.maxX, InfoPanel.maxY, 0,
				0, BaseScreen.scrollView.maxY - 20);
		// Without a touch screen, the soft keys become the close label and the label carrying
		// action 5.
		if (!GameMain.isTouchScreen) {
			leftWidget = menuPanel;
			rightWidget = backButton;
		}
		// Selection returns to the first slot and any detail scroller is dropped, since its text
		// belonged to the old selection.
		selectedIndex = 0;
		scrollBar = null;
	}

	/**
	 * Does the same slot layout as layoutSlots but reuses the lists as last split, so only the
	 * category change takes effect; onPointerUp calls it for actions 6 to 8.
	 */
	private void resetLayout() {
		if (category == 0) {
			currentList = weaponList;
		} else if (category == 1) {
			currentList = armorList;
		} else
			currentList = otherList;
		columnCount2 = (byte) currentList.size();
		if (columnCount2 == 0)
			columnCount2 = (byte) PlayerCharacter.defaultSlot;
		slotPositions = null;
		slotPositions = Clock.createGrid(columnCount2, 2);
		int i = padY + InfoPanel.cellSize / 2 + GameMain.textMargin;
		slotX = padX + slotSize + 10;
		slotY = i;
		slotGap = 10;
		byte count = columnCount2;
		for (int j = 0; j < count; j++) {
			slotPositions[j][0] = slotX;
			slotPositions[j][1] = slotY + j * (slotSize + slotGap);
		}
		InfoPanel.spareCount = 0;
		int j = slotPositions[columnCount2 - 1][1] - padY + slotSize - InfoPanel.maxY + 5;
		BaseScreen.scrollView.setBounds(0, j, 0, 0);
		scrollBox = new Scroller();
		scrollBox.setup(padX, padY + GameMain.textMargin + 2, InfoPanel.maxX, InfoPanel.maxY, 0,
				0, BaseScreen.scrollView.maxY - 20);
		if (!GameMain.isTouchScreen) {
			leftWidget = menuPanel;
			rightWidget = backButton;
		}
		selectedIndex = 0;
		scrollBar = null;
	}

	/**
	 * Called from the constructor. It splits items2 like layoutSlots, except that index 0 goes
	 * into both the first and second lists, then sets padX and padY from Layout before laying out
	 * slots.
	 */
	public final void initLayout() {
		weaponList.clear();
		armorList.clear();
		otherList.clear();
		for (int i = 0; i < items2.size(); i++) {
			ItemEntry2 entry;
			if ((entry = (ItemEntry2) items2.get(i)) != null) {
				if (i < 21) {
					if (i == 0) {
						weaponList.add(entry);
						armorList.add(entry);
					} else if (i % 2 != 0)
						weaponList.add(entry);
					else
						armorList.add(entry);
				} else
					otherList.add(entry);
			}
		}
		if (category == 0)
			currentList = weaponList;
		else if (category == 1)
			currentList = armorList;
		else
			currentList = otherList;
		columnCount2 = (byte) currentList.size();
		if (columnCount2 == 0)
			columnCount2 = (byte) PlayerCharacter.defaultSlot;
		// padX and padY are set only here; the other layout methods and all hit tests read them.
		padX = Layout.panelLeft - 10;
		padY = Layout.panelTop + 20;
		slotPositions = Clock.createGrid(columnCount2, 2);
		int i = padY + InfoPanel.cellSize / 2 + GameMain.textMargin;
		slotX = padX + slotSize + 10;
		slotY = i;
		slotGap = 10;
		byte count = columnCount2;
		for (int j = 0; j < count; j++) {
			slotPositions[j][0] = slotX;
			slotPositions[j][1] = slotY + j * (slotSize + slotGap);
		}
		InfoPanel.spareCount = 0;
		int j = slotPositions[columnCount2 - 1][1] - padY + slotSize - InfoPanel.maxY + 5;
		BaseScreen.scrollView.setBounds(0, j, 0, 0);
		scrollBox = new Scroller();
		scrollBox.setup(padX, padY + GameMain.textMargin + 2, InfoPanel.maxX, InfoPanel.maxY, 0,
				0, BaseScreen.scrollView.maxY - 20);
		if (!GameMain.isTouchScreen) {
			leftWidget = menuPanel;
			rightWidget = backButton;
		}
		selectedIndex = 0;
		scrollBar = null;
	}

	/**
	 * On the closing path, saves the shortcut bars if an assignment is pending, then clears the
	 * tick counter, focus and selection before the base class restores its buttons.
	 */
	public final void refreshButtons() {
		if (pendingUse) {
			saveGrid();
			pendingUse = false;
		}
		InfoPanel.spareCount = 0;
		InfoPanel.margin = 0;
		selectedIndex = 0;
		super.refreshButtons();
	}

	/**
	 * Fills PlayerCharacter.skillBars from the bytes saveGrid produces; null data gives defaults
	 * for rows 0 to 2.
	 */
	public static void loadGrid(byte[] data) {
		int i = 0;
		if (data == null) {
			int length = PlayerCharacter.skillBars[0].length;
			for (int col = 0; col < length; col++) {
				PlayerCharacter.skillBars[0][col] = new Tile();
				PlayerCharacter.skillBars[1][col] = new Tile();
				PlayerCharacter.skillBars[2][col] = new Tile();
				// Column 2 gets a zero second value, while every other column gets Tile.TYPE_EMPTY.
				if (col == 2) {
					PlayerCharacter.skillBars[0][col].set(0, 0, (byte) 0);
					PlayerCharacter.skillBars[1][col].set(0, 0, (byte) 0);
					PlayerCharacter.skillBars[2][col].set(0, 0, (byte) 0);
				} else {
					PlayerCharacter.skillBars[0][col].set(0, Tile.TYPE_EMPTY, (byte) 0);
					PlayerCharacter.skillBars[1][col].set(0, Tile.TYPE_EMPTY, (byte) 0);
					PlayerCharacter.skillBars[2][col].set(0, Tile.TYPE_EMPTY, (byte) 0);
				}
			}
		} else {
			// Reads rows × cols records in row-major order, each a short id followed by two bytes;
			// for example, 3 rows of 5 tiles need 60 bytes.
			ByteArrayInputStream inBytes = new ByteArrayInputStream(data);
			DataInputStream dataIn = new DataInputStream(inBytes);
			try {
				int rows = PlayerCharacter.skillBars.length;
				int cols = PlayerCharacter.skillBars[0].length;
				for (int j = 0; j < rows; j++) {
					for (int k = 0; k < cols; k++) {
						PlayerCharacter.skillBars[j][k] = new Tile();
						PlayerCharacter.skillBars[j][k].set(dataIn.readShort(), dataIn.readByte(),
								dataIn.readByte());
					}
				}
			} catch (Exception ex) {
				// Short or unreadable data falls back to the same defaults as null data for rows 0
				// to 2; tiles already replaced in rows past 2 stay as they are.
				int length = PlayerCharacter.skillBars[0].length;
				for (int col = 0; col < length; col++) {
					PlayerCharacter.skillBars[0][col] = new Tile();
					PlayerCharacter.skillBars[1][col] = new Tile();
					PlayerCharacter.skillBars[2][col] = new Tile();
					if (col == 2) {
						PlayerCharacter.skillBars[0][col].set(0, 0, (byte) 0);
						PlayerCharacter.skillBars[1][col].set(0, 0, (byte) 0);
						PlayerCharacter.skillBars[2][col].set(0, 0, (byte) 0);
					} else {
						PlayerCharacter.skillBars[0][col].set(0, Tile.TYPE_EMPTY, (byte) 0);
						PlayerCharacter.skillBars[1][col].set(0, Tile.TYPE_EMPTY, (byte) 0);
						PlayerCharacter.skillBars[2][col].set(0, Tile.TYPE_EMPTY, (byte) 0);
					}
				}
			}
		}
	}

	/**
	 * Dispatches the action id of a pressed label; column is the slot index carried by shortcut
	 * labels. It runs only with a valid selection, except that close (-1) always runs, and each
	 * case that doesn't return early ends in the base class's handler.
	 */
	public final void onPointerUp(int action, int column) {
		if (selectedIndex != -1 && selectedIndex <= currentList.size() - 1 || action == -1) {
			switch (action) {
			case -1:
				refreshButtons();
				break;
			case 0: {
				ItemEntry2 entry;
				if ((entry = (ItemEntry2) currentList.get(selectedIndex)) == null)
					return;
				// Quest entries send a single-unit request at once, with no level or point checks;
				// the packet is 1, the type id, then the amount.
				if (entry.isQuest()) {
					PacketSender.getInstance().sendByteByteShort((byte) 1,
							(byte) ((ItemEntry2) currentList.get(selectedIndex)).typeId, (short) 1);
					return;
				}
				if (entry.minLevel > GameScene.player.level) {
					GameMain.showAlert(Strings.levelTooLowMessage);
					return;
				}
				// With exactly one point, a confirmation dialog is shown whose confirm label
				// carries action 2 and sends one unit. With more points, an amount prompt is
				// confirmed through action 1. With no points, nothing happens.
				if (PlayerCharacter.carryCount == 1) {
					GameMain.showNonModalDialog(
							new StringBuffer(String.valueOf(Strings.confirmUpgradePrefix)).append(entry.name)
									.toString(), useButton);
					break;
				}
				if (PlayerCharacter.carryCount > 0) {
					int i;
					// The stated maximum is the lesser of the points and the levels left below 10;
					// for example, 7 points at level 6 show 4.
					if ((i = PlayerCharacter.carryCount) > 10 - PlayerCharacter.levels[entry.typeId])
						i = 10 - PlayerCharacter.levels[entry.typeId];
					dialog = new PromptDialog();
					dialog.initLayout();
					dialog.setupMessage(
							new StringBuffer(String.valueOf(Strings.upgradePromptPrefix)).append(entry.name)
									.append(" (").append(Strings.maxAmountLabel).append(i).append(")")
									.toString(), dialogButton, true, Strings.amountButtonLabel);
					GameMain.currentDialog = dialog;
				}
				break;
			}
			case 1: {
				int count = 0;
				short s;
				try {
					// Text that isn't a number counts as 0, and amounts below 1 send nothing;
					// otherwise the amount goes out as entered and all dialogs close.
					s = Short.parseShort(dialog.getPanel().getText());
				} catch (Exception ex) {
					s = 0;
				}
				if (s < 1)
					return;
				PacketSender.getInstance().sendByteByteShort((byte) 1,
						(byte) ((ItemEntry2) currentList.get(selectedIndex)).typeId, s);
				GameMain.clearDialogs();
				break;
			}
			case 2:
				GameMain.clearDialogs();
				PacketSender.getInstance().sendByteByteShort((byte) 1,
						(byte) ((ItemEntry2) currentList.get(selectedIndex)).typeId, (short) 1);
				InfoPanel.spareCount = 0;
				break;
			case 3: {
				// Builds five slot labels carrying action 4 and their slot index 0 to 4. Keyboard
				// labels use key names (altKeyLabels when Settings2.qwerty is set), and touch
				// labels are numbered 1 to 5.
				ObjectList list = new ObjectList((byte) 0);
				for (int i = 0; i < 5; i++) {
					Object object = null;
					HudLabel button;
					if (!GameMain.isTouchScreen) {
						if (Settings2.qwerty)
							button = new HudLabel(new StringBuffer(String.valueOf(Strings.keyPrefix))
									.append(GameHud.altKeyLabels[i]).toString(), 4, i, this);
						else
							button = new HudLabel(new StringBuffer(String.valueOf(Strings.keyPrefix))
									.append(GameHud.keyLabels[i]).toString(), 4, i, this);
					} else
						button = new HudLabel(new StringBuffer(String.valueOf(Strings.touchSlotPrefix))
								.append(i + 1).toString(), 4, i, this);
					list.add(button);
				}
				GameMain.splashScreen.showList(list, 2, Strings.shortcutLabel, false, null);
				break;
			}
			case 4: {
				ItemEntry2 entryY = (ItemEntry2) currentList.get(selectedIndex);
				// Puts the entry's id into the chosen column of the current bar with type 0 and
				// level 0. Touch screens save at once; otherwise pendingUse defers the save to
				// refreshButtons.
				PlayerCharacter.skillBars[PlayerCharacter.currentBar][column].set(entryY.typeId,
						0, (byte) 0);
				if (GameMain.isTouchScreen) {
					saveGrid();
					break;
				}
				pendingUse = true;
				break;
			}
			case 5: {
				if (selectedIndex == -1)
					return;
				new ObjectList((byte) 0);
				Object object = null;
				ObjectList list;
				// buildOptions returns null when it has already activated the shortcut label
				// itself, and then nothing is shown.
				if ((list = buildOptions()) != null && list.size() > 0)
					GameMain.splashScreen.showList(list, 2, Strings.optionsLabel, false, null);
				break;
			}
			case 6:
				// Category labels switch the shown list and rebuild the slots, which resets the
				// selection to 0.
				category = 0;
				resetLayout();
				break;
			case 7:
				category = 1;
				resetLayout();
				break;
			case 8:
				category = 2;
				resetLayout();
				break;
			case 9: {
				// same options as buildOptions, without the menu-level gate
				ListPanel panel = GameMain.splashScreen;
				ObjectList list = new ObjectList((byte) 0);
				Object object = null;
				ItemEntry2 entry = (ItemEntry2) currentList.get(selectedIndex);
				ObjectList options;
				build: {
					if (selectedIndex < 0 && selectedIndex >= currentList.size()) {
						options = list;
					} else {
						if (entry.isQuest())
							primaryButton.setText(Strings.questActionLabel);
						else
							primaryButton.setText(Strings.upgradeLabel);
						primaryButton.setType(0);
						if (category == 2) {
							if (PlayerCharacter.carryCount > 0
									&& PlayerCharacter.levels[entry.typeId] < 15
									&& GameScene.player.level >= entry.minLevel)
								list.add(primaryButton);
						} else if (PlayerCharacter.carryCount > 0
								&& selectedIndex > 0
								&& PlayerCharacter.levels[entry.typeId] < 10
								&& GameScene.player.level >= entry.minLevel)
							list.add(primaryButton);
						if (entry.isQuest() && list.size() < 1)
							list.add(primaryButton);
						if (entry.type != 2 && PlayerCharacter.levels[entry.typeId] > 0) {
							if (list.size() == 0 && InfoPanel.itemWidth == 0) {
								tradeButton.activate();
								options = null;
								break build;
							}
							list.add(tradeButton);
						}
						if (list.size() == 1) {
							if (entry.isQuest()) {
								if (!PlayerCharacter.isSlotFilled(entry.typeId)) {
									HudLabel btn;
									(btn = (HudLabel) list.get(0)).setText(Strings.questToggleLabel);
									btn.setType(100);
								}
							} else if (entry.isEquippable()) {
								if (entry.typeId == 19) {
									if (PlayerCharacter.flagA == 0) {
										HudLabel btn;
										(btn = (HudLabel) list.get(0)).setText(Strings.equipToggleLabel);
										btn.setType(100);
									}
								} else if (entry.typeId == 20 && PlayerCharacter.flagB == 0) {
									HudLabel btn;
									(btn = (HudLabel) list.get(0)).setText(Strings.equipToggleLabel);
									btn.setType(100);
								}
							}
						}
						menuWidth = (list.size() + 1) / 2 * Constants.slotWidth;
						list.add(actionButtonA);
						list.add(actionButtonB);
						list.add(actionButtonC);
						options = list;
					}
				}
				// Shown under the item options title; the labels' action ids come back to this
				// method.
				panel.showList(options, 2, Strings.itemOptionsTitle, false, null);
				break;
			}
			case 100:
				// Action 100 comes from the one-option case in buildOptions, where the lone label
				// is relabelled as a toggle; it sends the entry id alone.
				PacketSender.getInstance().sendZeroAndByte(
						(byte) ((ItemEntry2) currentList.get(selectedIndex)).typeId);
				break;
			default:
				break;
			}
			super.onPointerUp(action, column);
		}
	}

	/**
	 * Moves the selection while the panel has focus. Any of keys 2, 8, 4 or 6 first sets
	 * ItemMenu3.cooldown to 10; with no selection, the press only selects slot 0 and clears all
	 * keys.
	 */
	public final void handleNavKeys() {
		super.handleNavKeys();
		if (InfoPanel.margin == 1) {
			int i = selectedIndex;
			if (GameMain.keyHeld[2] || GameMain.keyHeld[8] || GameMain.keyHeld[4]
					|| GameMain.keyHeld[6]) {
				ItemMenu3.cooldown = 10;
				if (selectedIndex == -1) {
					GameMain.clearAllKeys();
					selectedIndex = 0;
					return;
				}
			}
			// While a detail scroller exists, keys 2 and 8 scroll its text by one line, and the
			// selection does not move.
			if (scrollBar != null) {
				if (GameMain.keyHeld[2]) {
					if (scrollBar.position > 0)
						scrollBar.position -= GameMain.textMargin;
					else
						scrollBar.position = 0;
					GameMain.clearHeldKey(2);
				} else if (GameMain.keyHeld[8]) {
					if (scrollBar.position < scrollBar.maxPosition)
						scrollBar.position += GameMain.textMargin;
					else
						scrollBar.position = scrollBar.maxPosition;
					GameMain.clearHeldKey(8);
				}
			} else if (GameMain.keyHeld[2]) {
				// Without a detail scroller, keys 2 and 8 step two entries back or forward,
				// clamped to the list.
				selectedIndex -= 2;
				if (selectedIndex < 0)
					selectedIndex = 0;
				ItemMenu3.cooldown = 10;
				GameMain.clearHeldKey(2);
			} else if (GameMain.keyHeld[8]) {
				ItemMenu3.cooldown = 10;
				selectedIndex += 2;
				if (selectedIndex > currentList.size() - 1)
					selectedIndex = currentList.size() - 1;
				GameMain.clearHeldKey(8);
			}
			if (GameMain.keyHeld[4]) {
				ItemMenu3.cooldown = 10;
				// Key 4 at an odd index or at index 0 hands focus back (margin 0) and resets the
				// selection; elsewhere it steps back one entry, while key 6 steps forward one.
				if (selectedIndex % 2 == 1 || selectedIndex == 0) {
					InfoPanel.margin = 0;
					selectedIndex = 0;
				} else
					selectedIndex--;
				GameMain.clearHeldKey(4);
			} else if (GameMain.keyHeld[6]) {
				ItemMenu3.cooldown = 10;
				if (selectedIndex < currentList.size() - 1)
					selectedIndex++;
				GameMain.clearHeldKey(6);
			}
			if (selectedIndex < 0) {
				selectedIndex = -1;
				return;
			}
			// After clamping, a changed selection drops the detail scroller and resets the counter
			// so onClick rebuilds the detail. It also scrolls so the slot sits mid-view, at its y
			// minus padY minus half of maxY.
			selectedIndex = ActionBar.clampIndex(selectedIndex, currentList.size() - 1, false);
			ItemEntry2 entryF = null;
			if (selectedIndex != i && selectedIndex >= 0
					&& selectedIndex <= currentList.size() - 1) {
				scrollBar = null;
				refreshSelection();
				InfoPanel.spareCount = 0;
				BaseScreen.scrollView.scrollTo(0, slotPositions[selectedIndex][1] - padY
						- InfoPanel.maxY / 2);
				entryF = (ItemEntry2) currentList.get(selectedIndex);
			}
			// On keyboards, the right soft key shows only for entries whose minLevel the player
			// meets and that have a level above 0 or when carryCount is above 0; otherwise it is
			// hidden.
			if (!GameMain.isTouchScreen && entryF != null) {
				if (rightWidget == null) {
					if (entryF.minLevel <= GameScene.player.level
							&& (PlayerCharacter.levels[entryF.typeId] != 0 || PlayerCharacter.carryCount > 0))
						rightWidget = backButton;
				} else if (entryF.minLevel > GameScene.player.level
						|| PlayerCharacter.levels[entryF.typeId] == 0
						&& PlayerCharacter.carryCount == 0)
					rightWidget = null;
			}
		}
	}

	/**
	 * The detail scroller takes a touch first; when it does, the list is neither scrolled nor
	 * hit-tested this frame. A drag on it ends once all touches are released.
	 */
	public final void handleTouchInput() {
		int handled = 0;
		if (scrollBar != null) {
			if (GameMain.isTouched(scrollBar.x, scrollBar.y, scrollBar.width,
					scrollBar.height, 0)) {
				scrollBar.handleTouch();
				handled = 1;
			} else if (scrollBar.dragging && GameMain.isAllReleased())
				scrollBar.release();
		}
		if (GameMain.isTouchScreen && handled == 0) {
			// On touch screens, the list scroller's position drives BaseScreen.scrollView.posY;
			// when its gesture finishes, the selection and detail are cleared.
			scrollBox.handleTouch();
			scrollOffset = scrollBox.position;
			BaseScreen.scrollView.posY = scrollOffset;
			if (scrollBox.finished) {
				selectedIndex = -1;
				InfoPanel.spareCount = 0;
				scrollBar = null;
			}
		}
		if (GameMain
				.isHeldInRect(padX, padY, InfoPanel.maxX, InfoPanel.maxY + slotSize, 0)
				&& handled == 0) {
			int i = 0;
			int length = slotPositions.length;
			while (i < length) {
				// Each slot's hit area starts 13 pixels left of slotX and 26 pixels above the
				// slot's on-screen y, and is 154 wide and 32 tall.
				if (GameMain
						.isTouched(slotX - slotSize / 2 - 2, slotPositions[i][1]
								- slotSize / 2 - 2 - BaseScreen.scrollView.posY - slotSize / 2
								- 2, slotSize * 7, slotSize + slotGap, 0)) {
					// A first tap selects a slot and restarts the counter; a second tap on the
					// selected slot, with no side panel, opens the options list.
					if (i != selectedIndex) {
						scrollBar = null;
						selectedIndex = i;
						InfoPanel.spareCount = 0;
					} else {
						if (InfoPanel.itemWidth == 0) {
							if (selectedIndex == -1)
								return;
							new ObjectList((byte) 0);
							Object obj = null;
							ObjectList list;
							if ((list = buildOptions()) != null && list.size() > 0)
								GameMain.splashScreen.showList(list, 2, Strings.optionsLabel, false, null);
						}
					}
					// Clearing touchHeld[0] keeps the same press from being handled again; after
					// the loop it is cleared whether or not a slot matched.
					GameMain.touchHeld[0] = false;
					refreshSelection();
					break;
				}
				i++;
			}
			if (InfoPanel.itemWidth == 0)
				InfoPanel.spareCount = 0;
			GameMain.touchHeld[0] = false;
		}
		// Option buttons track hover only once the detail is showing, under the same focus and
		// counter condition that renderIfActive uses to draw them.
		if (buttonList != null && InfoPanel.margin == 1 && InfoPanel.spareCount > InfoPanel.columnCount) {
			int count = buttonList.size();
			for (int j = 0; j < count; j++) {
				HudLabel btn;
				if ((btn = (HudLabel) buttonList.get(j)) != null)
					btn.updateHover();
			}
		}
		super.handleTouchInput();
	}

	/**
	 * Draws the panel, the title with the category name and the carryCount line, then the list.
	 * The list is clipped to the area below the title and shifted up by the list scroller
	 * position, so slot y values are content coordinates.
	 */
	public final void renderIfActive(Canvas canvas) {
		canvas.drawImage(ActionBar.keyImage, Layout.panelLeft, Layout.panelTop, 0);
		drawSelection(canvas);
		canvas.drawImage(ActionBar.longLabelImage, Layout.panelLeft + Layout.panelWidth / 2,
				Layout.panelTop, 3);
		ActionBar.drawTextPlain(canvas, new StringBuffer(String.valueOf(title)).append(" ").append(
				Strings.categoryNames[category]).toString(), Layout.panelLeft + Layout.panelWidth / 2,
				Layout.panelTop - 8, 2);
		Fonts.labelFont.drawString(canvas, new StringBuffer(String.valueOf(Strings.pointsPrefix)).append(
				PlayerCharacter.carryCount).toString(),
				Layout.panelLeft + Layout.panelWidth / 2, padY - 3, 2);
		int top = padY + GameMain.textMargin - 3;
		int bottom = InfoPanel.maxY + GameMain.textMargin - 3;
		canvas.setClip(padX, top, InfoPanel.maxX, bottom);
		canvas.translate(0, -scrollBox.position);
		// An empty current list triggers layoutSlots during drawing, which re-splits items2 and
		// resets the selection and scroller on each frame while the list stays empty.
		if (currentList.size() == 0)
			layoutSlots();
		ItemEntry2 entryTmp;
		int count = currentList.size();
		for (int i = 0; i < count; i++) {
			if ((entryTmp = (ItemEntry2) currentList.get(i)) != null) {
				entryTmp.draw(canvas, slotX, slotPositions[i][1], 3);
				// The selected slot uses the small text style plus a frame image, and the others
				// use the normal style. The name and level lines sit 22 and 12 pixels above the
				// row's y plus half of itemHeight.
				if (i == selectedIndex) {
					ActionBar.drawTextSmall(canvas, new StringBuffer(String.valueOf(entryTmp.name))
							.append(" ").toString(),
							slotX + slotSize / 2 + 5,
							slotPositions[i][1] + itemHeight / 2 - 22, 0);
					ActionBar.drawTextSmall(canvas, new StringBuffer("Lv: ").append(
							PlayerCharacter.levels[entryTmp.typeId]).toString(), slotX + slotSize
							/ 2 + 5, slotPositions[i][1] + itemHeight / 2 - 12, 0);
					canvas.drawImage(ActionBar.dialogImage, slotX - itemHeight / 2 - 2,
							slotPositions[i][1] - 2 - itemHeight / 2, 0);
				} else {
					ActionBar.drawText(canvas, new StringBuffer(String.valueOf(entryTmp.name))
							.append(" ").toString(),
							slotX + slotSize / 2 + 5,
							slotPositions[i][1] + itemHeight / 2 - 22, 0);
					ActionBar.drawText(canvas, new StringBuffer("Lv: ").append(
							PlayerCharacter.levels[entryTmp.typeId]).toString(), slotX + slotSize
							/ 2 + 5, slotPositions[i][1] + itemHeight / 2 - 12, 0);
				}
				// Entries above the player's level get a 20×20 overlay from frameImageC, and a
				// bonus level shows as "+n" to the right of the level.
				if (entryTmp.minLevel > GameScene.player.level)
					canvas.drawRegion(ActionBar.frameImageC, 0, 0, 20, 20, 0, slotX,
							slotPositions[i][1], 3);
				if (PlayerCharacter.skillBonusLevels[entryTmp.typeId] > 0) {
					ActionBar.drawTextIcon(canvas, new StringBuffer("+").append(
							PlayerCharacter.skillBonusLevels[entryTmp.typeId]).toString(), slotX + slotSize
							/ 2 + 35, slotPositions[i][1] + itemHeight / 2 - 12, 0, (byte) 1);
				}
			}
		}
		// The detail box and its buttons are drawn only with focus and once onClick's counter has
		// passed columnCount, and not while a list popup or dialog covers a floating box.
		if ((GameMain.splashScreen.active || GameMain.currentDialog != null)
				&& InfoPanel.itemWidth <= 0 || InfoPanel.margin != 1
				|| InfoPanel.spareCount <= InfoPanel.columnCount)
			return;
		drawBox(canvas, false);
		if (buttonList != null) {
			int count2 = buttonList.size();
			for (int i = 0; i < count2; i++) {
				HudLabel btn;
				if ((btn = (HudLabel) buttonList.get(i)) != null)
					btn.draw(canvas, btn.getX(), btn.getY(), false);
			}
		}
	}

	/**
	 * Returns the option labels for the selected entry. With menuLevel 0 the list holds only the
	 * label carrying action 9, and the method returns null after activating the shortcut label
	 * directly.
	 */
	private ObjectList buildOptions() {
		ItemEntry2 entry;
		ObjectList list = new ObjectList((byte) 0);
		if (InfoPanel.menuLevel > 0) {
			Object object = null;
			// An index outside the list, such as a placeholder slot, gets an empty list.
			if (selectedIndex < 0 || selectedIndex >= currentList.size())
				return list;
			entry = (ItemEntry2) currentList.get(selectedIndex);
			if (entry.isQuest())
				primaryButton.setText(Strings.questActionLabel);
			else
				primaryButton.setText(Strings.upgradeLabel);
			primaryButton.setType(0);
			// The upgrade label needs points above 0 and a player level of at least minLevel.
			// Category 2 allows levels below 15; the others allow levels below 10 and never index
			// 0.
			if (category == 2) {
				if (PlayerCharacter.carryCount > 0
						&& PlayerCharacter.levels[entry.typeId] < 15
						&& GameScene.player.level >= entry.minLevel)
					list.add(primaryButton);
			} else {
				if (PlayerCharacter.carryCount > 0
						&& selectedIndex > 0
						&& PlayerCharacter.levels[entry.typeId] < 10
						&& GameScene.player.level >= entry.minLevel)
					list.add(primaryButton);
			}
			// Quest entries always get the primary label, even with no points.
			if (entry.isQuest() && list.size() < 1)
				list.add(primaryButton);
			if (entry.type != 2 && PlayerCharacter.levels[entry.typeId] > 0) {
				// When the shortcut would be the only option and there is no side panel, it is
				// activated at once and no one-item list is shown.
				if (list.size() == 0 && InfoPanel.itemWidth == 0) {
					tradeButton.activate();
					return null;
				}
				list.add(tradeButton);
			}
			// With a single option, that option is relabelled as a toggle with action 100 in three
			// cases: a quest entry for which PlayerCharacter.isSlotFilled is false, equippable id
			// 19 while flagA is 0, or id 20 while flagB is 0.
			if (list.size() == 1) {
				if (entry.isQuest()) {
					if (!PlayerCharacter.isSlotFilled(entry.typeId)) {
						HudLabel btn;
						(btn = (HudLabel) list.get(0)).setText(Strings.questToggleLabel);
						btn.setType(100);
					}
				} else if (entry.isEquippable()) {
					if (entry.typeId == 19) {
						if (PlayerCharacter.flagA == 0) {
							HudLabel btn;
							(btn = (HudLabel) list.get(0)).setText(Strings.equipToggleLabel);
							btn.setType(100);
						}
					} else if (entry.typeId == 20 && PlayerCharacter.flagB == 0) {
						HudLabel btn;
						(btn = (HudLabel) list.get(0)).setText(Strings.equipToggleLabel);
						btn.setType(100);
					}
				}
			}
			// Reserves one Constants.slotWidth per row of two options, counted before the three
			// category labels are added: 1 or 2 options take one row, and 3 take two.
			menuWidth = (list.size() + 1) / 2 * Constants.slotWidth;
			list.add(actionButtonA);
			list.add(actionButtonB);
			list.add(actionButtonC);
		} else
			list.add(emptyButton);
		return list;
	}

	/**
	 * Writes every tile of skillBars row by row as a short id, a type byte and a level byte (the
	 * layout loadGrid reads) and passes the bytes to MathUtil.send with tag 0. Errors are
	 * swallowed, so nothing is sent if writing fails.
	 */
	public static void saveGrid() {
		ByteArrayOutputStream outBytes = new ByteArrayOutputStream();
		DataOutputStream dataOut = new DataOutputStream(outBytes);
		try {
			int rows = PlayerCharacter.skillBars.length;
			int cols = PlayerCharacter.skillBars[0].length;
			for (int i = 0; i < rows; i++) {
				for (int j = 0; j < cols; j++) {
					Tile tile = PlayerCharacter.skillBars[i][j];
					dataOut.writeShort(tile.id);
					dataOut.writeByte(tile.type);
					dataOut.writeByte(tile.level);
				}
			}
			MathUtil.send((byte) 0, outBytes.toByteArray());
			dataOut.close();
		} catch (Exception ex) {
		}
	}

	/**
	 * Acts only with a side panel on a touch screen and a selection, rebuilding the option labels
	 * and laying them out; other setups build options when the list is opened.
	 */
	private void refreshSelection() {
		if (InfoPanel.itemWidth > 0 && GameMain.isTouchScreen) {
			if (selectedIndex >= 0) {
				buttonList = buildOptions();
				layoutItems(buttonList);
			}
		}
	}
}
