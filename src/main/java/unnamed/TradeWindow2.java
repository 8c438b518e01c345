/*
 * A singleton panel lists entries from itemList in a centered, scrollable box, with row layout and
 * menus chosen by mode. Entries are ItemInfo records in mode 3 and Entity objects otherwise.
 * open(mode) sizes the panel and builds the scroll bounds from the current list, so the list must
 * be filled before it is called. update, handleNavKeys and handleTouchInput then move the
 * selection and the scroll position, and drawing reads both. Each HudLabel carries an action id
 * that onPointerUp turns into a PacketSender request or a follow-up menu, and the shared static
 * soldList is what action 0 edits.
 */
package unnamed;

public final class TradeWindow2 extends BaseScreen
{
	private int selectedIndex;
	private int scrollOffset; // cosmetic text scroll in selected row (based on max >0)
	/**
	 * Pixels by which the selected row's text overflows its space, set by updateScrollMax; the
	 * marquee in update runs only while this is above zero.
	 */
	private int scrollMax;
	/**
	 * 50 by default; open(mode) resets it on every call and uses 70 in mode 2.
	 */
	private int rowHeight = 50;
	/**
	 * Rows drawn per frame, including three spare rows so partly visible rows at the edges are
	 * still drawn.
	 */
	private int visibleRowCount;
	/**
	 * firstVisibleRow is inclusive and lastVisibleRow exclusive; both are clamped to the list so
	 * loops can index itemList directly.
	 */
	private int firstVisibleRow;
	private int lastVisibleRow;
	private int panelX;
	private int panelY;
	private int panelWidth;
	private int panelHeight;
	private HudLabel upgradeButton;
	private HudLabel sellArgs;
	private HudLabel sellArgsExtra;
	private HudLabel infoButton;
	private HudLabel closeButton;
	private HudLabel equipButton;
	private Scroller scroller;
	public String title;
	public byte mode;
	private HudLabel tierUpButton;
	private HudLabel tierDownButton;
	private HudLabel buyButton;
	private HudLabel dropButton;
	private HudLabel detailButton;
	private static TradeWindow2 instance;
	public  ObjectList itemList = new ObjectList((byte) 0);
	/**
	 * Static, so it is shared by every TradeWindow2; action 0 indexes it with selectedIndex and
	 * removes from it.
	 */
	public static ObjectList soldList = new ObjectList((byte) 0);
	/**
	 * Tier is zero-based while the labels are one-based: tier 2 shows the previous label with 2
	 * and the next label with 4, and requests tiers 1 and 3.
	 */
	public byte tier; // tier selector: 99=hidden, 0=no down, etc.
	private HudLabel backButton;
	private HudLabel useButton;
	private HudLabel selectButton;
	private HudLabel sellButton;
	/**
	 * Index into the mode 3 frame sequence, advanced only every sixth game frame.
	 */
	private byte animFrame;

	static {
		// list created at class load and not kept
		new ObjectList((byte) 0);
	}
	
	/**
	 * Creates the instance lazily on the first call and returns the same object afterwards.
	 */
	public static TradeWindow2 getInstance()
	{
		if (instance == null) {
			return instance = new TradeWindow2();
		}
		return instance;
	}

	/**
	 * The integer on each label is the action id passed to onPointerUp. backButton uses -1, which
	 * handleCommand treats as going back, and it gets no listener.
	 */
	public TradeWindow2()
	{
		backButton = new HudLabel(Strings.closeLabel, -1);
		useButton = new HudLabel(Strings.useLabel, 1, this);
		selectButton = new HudLabel(Strings.selectLabel, 3, this); 
		sellButton = new HudLabel(Strings.sellLabel, 4, this); 
		tierDownButton = new HudLabel(Strings.prevTierLabel, 5, this);
		tierUpButton = new HudLabel(Strings.nextTierLabel, 6, this);
		buyButton = new HudLabel(Strings.removeLabel, 0, this); 
		// Shares its text with buyButton but has id 2, which only asks for confirmation; the
		// confirm dialog then fires buyButton's id 0.
		dropButton = new HudLabel(Strings.removeLabel, 2, this); 
		detailButton = new HudLabel(Strings.detailLabel, 7, this);
		upgradeButton = new HudLabel(Strings.upgradeLabel, 8, this);
		sellArgs = new HudLabel(Strings.sellLabel, 10, this);  
		sellArgsExtra = new HudLabel(Strings.sellExtraLabel, 11, this);
		infoButton = new HudLabel(Strings.infoLabel, 12, this);
		closeButton = new HudLabel(Strings.closeButtonLabel, 13, this);
		equipButton = new HudLabel(Strings.equipLabel, 14, this);

	}
	
	/**
	 * Attaches this screen to the HUD layer without sending anything or recomputing the layout.
	 */
	public final void show() {
		onEnter(GameMain.hudLayer);
	}
	
	/** Asks the server for the friends list; its answer (op 35) opens the window on it. */
	public final void open() {
		PacketSender.getInstance().sendFriendCommand((byte) 4, "");
	}

	/**
	 * Recomputes the whole layout from screen size, mode and the current itemList, and resets the
	 * selection to the first row.
	 */
	public final void open(byte mode) {
		this.mode = mode;
		rowHeight = 50;
		if (this.mode == 2) {
			rowHeight = 70;
		}
		// Division comes first, so a 240 px wide screen gives 240/4*3 = 180, which lies inside the
		// 160..280 clamp.
		panelWidth = GameMain.screenWidth / 4 * 3;
		// Shifting left by 2 multiplies by 4, giving four fifths of the height; 320 px gives 64<<2
		// = 256.
		panelHeight = GameMain.screenHeight / 5 << 2;
		if (panelWidth < 160) {
			panelWidth = 160;
		} else if (panelWidth > 280) {
			panelWidth = 280;
		}
		if (panelHeight < 210) {
			panelHeight = 210;
		} else if (panelHeight > 280) {
			panelHeight = 280;
		}
		panelX = GameMain.centerX - panelWidth / 2;
		panelY = GameMain.centerY - panelHeight / 2;
		selectedIndex = 0;
		// With panelHeight 256 and a 20 px header, this is 236/50 = 4, plus 3 spare rows = 7.
		visibleRowCount = (panelHeight - GameMain.headerHeight) / rowHeight + 3;
		// With an empty list no scroller is built, so the field keeps whatever an earlier open
		// left in it.
		if (itemList.size() > 0) {
			updateScrollMax();
			// Max scroll equals content height minus visible height plus margin: 10 rows of 50 in
			// a 256 px panel with a 20 px header give 500-256+20+10 = 274.
			BaseScreen.scrollView.setBounds(0, itemList.size() * rowHeight - panelHeight + GameMain.headerHeight + 10, 0, 0);
			scroller = new Scroller();
			scroller.setup(panelX, panelY, panelWidth, panelHeight, rowHeight, 0, BaseScreen.scrollView.maxY);
			firstVisibleRow = 0;
			lastVisibleRow = visibleRowCount;
			if (lastVisibleRow > itemList.size()) {
				lastVisibleRow = itemList.size();
			}
			updateHighlight();
		}
		
		if (GameMain.isTouchScreen) {
			// Only touch screens get the corner close button; middleWidget is set either way.
			backButton.setLabel(panelX + panelWidth - 12, panelY + 14, GameHud.closeMenuButton, "");
		}
		middleWidget = backButton;
	}
	
	/**
	 * Command -1 returns to the previous screen. The menu panel is re-entered through onEnter with
	 * its own parent, and other screens are shown. The superclass always runs afterwards.
	 */
	public final void handleCommand(int command, int type) {
		switch (command) {
		case -1:
			if (previousScreen != null) {
				if (previousScreen == GameMain.menuPanel) {
					previousScreen.onEnter(previousScreen.previousScreen);
				} else {
					previousScreen.show();
				}
			}
			break;
		}
		super.handleCommand(command, type);
	}

	/**
	 * action is the id of the activated HudLabel; value is the label's extra argument, used only
	 * by action 9.
	 */
	public final void onPointerUp(int action, int value)
	{
		Entity item;
		ItemInfo info;
		switch (action) {
		case 0:
			// Reads soldList rather than itemList, so selectedIndex must be valid for soldList
			// here.
			item = (Entity)soldList.get(selectedIndex);
			PacketSender.getInstance().sendFriendCommand((byte) 3, item.name);
			soldList.remove(selectedIndex);
			// Steps the selection up after a removal so it stays inside the shorter list; when the
			// list becomes empty the soft keys are cleared.
			if (selectedIndex > 0) { selectedIndex--; }
			if (soldList.size() == 0) {leftWidget = null;rightWidget = null;}
			GameMain.clearDialogs();
			break;
		case 1:
			// Rows with rank -1 are section headers and are skipped by this and most other
			// actions.
			if ((item = (Entity)itemList.get(selectedIndex)) != null && item.rank != -1) {
				GameMain.helpScreen.addEntry(item.name, "", "", (byte)0, true);
				GameMain.showHelp();
			}
			break;
		case 2:
			GameMain.showNonModalDialog(Strings.removeConfirmText, buyButton);
			break;
		// Builds a context menu whose entries depend on mode and the selected row, then shows it
		// through the splash screen.
		case 3:
			if (mode == 1 || mode == 0 || mode == 6) {
				ObjectList undoList = new ObjectList((byte) 0);
				if (mode == 0) {
					undoList.add(useButton);
					undoList.add(dropButton);
					undoList.add(closeButton);
				}
				if (mode != 6) {
					// The sell entry needs status 1, a non-header row and a name other than the
					// player's own.
					if (selectedIndex >= 0 && selectedIndex < itemList.size() && (item = (Entity)itemList.get(selectedIndex)) != null && item.status == 1 && item.rank != -1 && item.name.compareTo(GameScene.player.name) != 0) {
						undoList.add(sellButton);
					}
				}
				if (mode == 6 && (item = (Entity)itemList.get(selectedIndex)) != null && item.rank != -1 && item.name.compareTo(GameScene.player.name) != 0) {
					undoList.add(sellButton);
					undoList.add(equipButton);
				}
				// 99 hides both tier buttons, 0 hides only the previous one, and a negative tier
				// hides only the next one.
				if (tier != 99) {
					if (tier != 0) {
						tierDownButton.setText(Strings.prevTierLabel + MathUtil.abs(tier));
						undoList.add(tierDownButton);
					}
					if (tier >= 0) {
						tierUpButton.setText(Strings.nextTierLabel + (tier + 2));
						undoList.add(tierUpButton);
					}
				}
				GameMain.splashScreen.showList(undoList, 2, Strings.listMenuTitle, false, null);
			} else if (mode == 5 || mode == 4) {
				if (selectedIndex >= 0 && selectedIndex < itemList.size() && (item = (Entity)itemList.get(selectedIndex)).name.compareTo(GameScene.player.name) != 0) {
					ObjectList undoList = new ObjectList((byte) 0);
					if (mode == 4) {
						// Role 125 or above adds the detail entry and 126 or above adds the
						// upgrade entry; info is always present in mode 4.
						if (GameScene.player.group.memberRole >= 125) {
							undoList.add(detailButton);
							if (GameScene.player.group.memberRole >= 126) {
								undoList.add(upgradeButton);
							}
						}
						undoList.add(infoButton);
					}
					if (item != null && item.status == 1 && item.rank != -1 && item.name.compareTo(GameScene.player.name) != 0) {
						undoList.add(sellButton);
						undoList.add(useButton);
					}
					GameMain.splashScreen.showList(undoList, 2, Strings.memberMenuTitle, false, null);
				}
			} else if (mode == 3) {
				// Mode 3 rows are ItemInfo, so the group actions 10 and 11 are offered for
				// non-header rows only.
				if (selectedIndex >= 0 && selectedIndex < itemList.size() && (info = (ItemInfo)this.itemList.get(selectedIndex)).rank != -1) {
					ObjectList undoList = new ObjectList((byte) 0);
					undoList.add(sellArgs);
					undoList.add(sellArgsExtra);
					GameMain.splashScreen.showList(undoList, 2, Strings.groupMenuTitle, false, null);
				}
			}
			break;
		case 4:
			if (selectedIndex >= 0 && selectedIndex < itemList.size()) {
				item = (Entity)itemList.get(selectedIndex);
				if (item != null && item.rank != -1) {
					// Mode 6 invites with a different invite type; every other mode sends type 0.
					if (mode == 6) {
						PacketSender.getInstance().sendInvite(item.name, Constants.alternateInviteType);
					} else {
						PacketSender.getInstance().sendInvite(item.name, (byte)0);
					}
				}
			}
			break;
		case 5:
			// For tier 2 this requests abs(2)-1 = 1; case 6 requests abs(2+1) = 3.
			PacketSender.getInstance().requestTier((byte) (MathUtil.abs(tier) - 1));
			GameMain.showDialogWithButton(Strings.pleaseWait, new HudLabel(Strings.okLabel, -1));
			break;
		case 6:
			PacketSender.getInstance().requestTier((byte) MathUtil.abs(tier + 1));
			GameMain.showDialogWithButton(Strings.pleaseWait, new HudLabel(Strings.okLabel, -1));
			break;
		case 7:
			// Builds role choices whose label value (126 down to 122) reaches case 9 as value;
			// only the top role 127 may grant 126.
			if (selectedIndex >= 0 && selectedIndex < itemList.size() && (item = (Entity)itemList.get(selectedIndex)) != null) {
				ObjectList undoList = new ObjectList((byte) 0);
				if (GameScene.player.group.memberRole == 127) {
					undoList.add(new HudLabel(Strings.roleNames[1], 9, 126, this));
				}
				if (GameScene.player.group.memberRole >= 126) {
					undoList.add(new HudLabel(Strings.roleNames[2], 9, 125, this));
				}
				if (GameScene.player.group.memberRole >= 125) {
					undoList.add(new HudLabel(Strings.roleNames[3], 9, 124, this));
					undoList.add(new HudLabel(Strings.roleNames[4], 9, 123, this));
					undoList.add(new HudLabel(Strings.roleNames[5], 9, 122, this));
				}
				GameMain.splashScreen.showList(undoList, 2, item.name, false, null);
			}
			break;
		case 8:
			item = (Entity)itemList.get(selectedIndex);
			if (item != null) {
				PacketSender.getInstance().sendUpgrade((byte) 18, item.name);
			}
			break;
		case 9:
			item = (Entity)itemList.get(selectedIndex);
			if (item != null) {
				// value carries the role code from a label built in case 7; the wait alert appears
				// even when no item is found.
				PacketSender.getInstance().sendGrade((byte) 4, (byte) value, item.name);
			}
			GameMain.showAlert(Strings.pleaseWait);
			break;
		case 10:
			info = (ItemInfo)itemList.get(selectedIndex);
			if (info != null && info.rank != -1) {
				// Group requests are keyed by groupId, not by name: 15 for action 10 and 13 for
				// action 11.
				PacketSender.getInstance().sendById((byte) 15, info.groupId);
				GameMain.showDialogWithButton(Strings.requestSent, new HudLabel(Strings.closeLabel,	-1));
			}
			break;
		case 11:
			info = (ItemInfo)itemList.get(selectedIndex);
			if (info != null && info.rank != -1) {
				PacketSender.getInstance().sendById((byte) 13, info.groupId);
				GameMain.showDialogWithButton(Strings.requestSent, new HudLabel(Strings.closeLabel,	-1));
			}
			break;
		case 12:
			item = (Entity)itemList.get(selectedIndex);
			if (item != null) {
				PacketSender.getInstance().sendByName((byte) 14, item.name);
				GameMain.showDialogWithButton(Strings.requestSent, new HudLabel(Strings.closeLabel,	-1));
			}
			break;
		case 13:
			// Sends the same friends-list request as open(), so the reply reloads the list.
			PacketSender.getInstance().sendFriendCommand((byte) 4, "");
			GameMain.showDialogWithButton(Strings.pleaseWait,  new HudLabel(Strings.okLabel,	-1));
			break;
		case 14:
			if (selectedIndex >= 0 && selectedIndex < itemList.size()) {
				item = (Entity)itemList.get(selectedIndex);
				if (item != null && item.rank != -1) {
					PacketSender.getInstance().sendEquip((byte) 0, item.name);
				}
			}
			break;
		}
	}
	
	/**
	 * Always allows closing.
	 */
	public final boolean canClose() {
		return true;
	}

	private void drawRows(Canvas g, int padding)
	{
		g.setColor(-7698810);
		// The highlight is drawn before the translate, so its y subtracts the scroll position
		// itself; rows after the translate use content coordinates.
		g.fillRect(4, -BaseScreen.scrollView.posY + 5 + selectedIndex * rowHeight + 1, panelWidth - 8, rowHeight - 1);
		g.translate(0, -BaseScreen.scrollView.posY);
		// Starts at the first visible row so the y positions match the rows' absolute offsets in
		// the content.
		int rowY = 5 + firstVisibleRow * rowHeight;
		g.setColor(Constants.palette[4]);
		// The text column starts at 30, or at 70 in mode 1 to leave room for the rank badge.
		int x = 30;
		for (int i = firstVisibleRow; i < lastVisibleRow; i++) {
			if (i < 0 || i >= itemList.size()) {
				continue;
			}
			int max = 0;
			if (mode == 1) {
				max = 1;
			}
			if (max != 0) {
				x = 70;
			}
			Entity item;
			// Header rows draw only their name at a fixed x and skip avatar, status and detail
			// lines.
			if ((item = (Entity)itemList.get(i)).rank == -1) {
				x = 30;
				item.drawName(g, 80, rowY + 5);
				rowY += rowHeight;
				if (i < itemList.size() - 1) {
					g.fillRect(4, rowY, panelWidth - 8, 1);
				}
			} else {
				if (max != 0) {
					item.drawAvatar(g, x + 10, rowY + 39, 0,	true);
				} else {
					item.drawAvatar(g, 20 + x / 2, rowY + 39, 0, true);
				}
				byte ci = item.status;
				// Frame 2 marks status 0 and frame 0 any other status.
				GameHud.auxButton.drawFrame((ci == 0 ? 2 : 0), x + 45, rowY + 11, 0, 3, g);
				if (max != 0) {
					// Ranks are zero-based, so rank 0 shows "1". Ranks 0, 1 and 2 and anything
					// under 100 get their own icon and digit font, while 100 and above get digits
					// only.
					if (item.rank == 0) {
						g.drawImage(Entity.rankIconFirst, 30, rowY + rowHeight / 2, 3);
						DigitFont.font7.drawDigits(g,
										new StringBuffer(String.valueOf(item.rank + 1)).toString(),
										28, rowY + rowHeight / 2 - 6);
					} else if (item.rank == 1) {
						g.drawImage(Entity.rankIconSecond, 30, rowY + rowHeight / 2, 3);
						DigitFont.font4.drawDigits(g,
										new StringBuffer(String.valueOf(item.rank + 1)).toString(),
										28, rowY + rowHeight / 2 - 6);
					} else if (item.rank == 2) {
						g.drawImage(Entity.rankIconThird, 30, rowY + rowHeight / 2, 3);
						DigitFont.font5.drawDigits(g,
										new StringBuffer(String.valueOf(item.rank + 1)).toString(),
										28, rowY + rowHeight / 2 - 6);
					} else if (item.rank < 100) {
						g.drawImage(Entity.rankIconOther, 30, rowY + rowHeight / 2, 3);
						DigitFont.font6.drawDigits(g,
										new StringBuffer(String.valueOf(item.rank + 1)).toString(),
										28, rowY + rowHeight / 2 - 6);
					} else {
						DigitFont.font6.drawDigits(g,
										new StringBuffer(String.valueOf(item.rank + 1)).toString(),
										28, rowY + rowHeight / 2 - 6);
					}
				}
				// The player's own row shows a described name, moved 16 px right when a group icon
				// is drawn.
				if (item.name.compareTo(GameScene.player.name) == 0) {
					String extension = item.describe(" - ");
					int t = 0;
					if (item.group != null) {
						t = 16;
						item.drawGroupIcon(g, x + 59 + 3, rowY + 11, -1);
					}
					ActionBar.drawTextTyped(g, extension, 50 + x + 7 + t, rowY + 5, 0, 7);
				} else {
					item.drawName(g, 50 + x + 3, rowY + 5);
				}
				int textX = x + 40;
				// Only the selected row is clipped tighter and shifted left by scrollOffset, so
				// its long text scrolls; the clip is restored after the row.
				if (i == selectedIndex) {
					g.setClip(35, BaseScreen.scrollView.posY, panelWidth - 40, panelHeight - GameMain.headerHeight);
					textX -= scrollOffset;
				}
				if (mode == 6) {
					if (max != 0) {
						if (item.rank < 4) {
							Fonts.accent.drawString(g, new StringBuffer(
									String.valueOf(Strings.levelPrefix)).append(" ").append(item.level).toString(),
									textX, rowY + 35, 0);
						} else {
							Fonts.accent.drawString(g, new StringBuffer(
									String.valueOf(Strings.levelPrefix)).append(" ").append(item.level).toString(),
									textX, rowY + 35, 0);
						}
					} else if (item.rank < 4) {
						Fonts.accent.drawString(g, new StringBuffer(
								String.valueOf(Strings.rankPrefix)).append(" ").append(Strings.rankNames[item.rank]).toString(),
								textX, rowY + 35, 0);
					} else {
						Fonts.accent.drawString(g, new StringBuffer(
								String.valueOf(Strings.rankPrefix)).append(" ").append(item.rank + 1).toString(),
								textX, rowY + 35, 0);
					}
					Fonts.regular.drawString(g, item.statusText, textX, rowY + 20, 0);
				} else {
					if (mode == 4 || mode == 5) {
						if (mode == 4) {
							// progress is in tenths of a percent: 57 is shown as "5,7%".
							if (item.progress > 0) {
								Fonts.regular.drawString(g, new StringBuffer(
										String.valueOf(Strings.levelPrefix)).append(item.level).append(". ")
										.append(" + ").append(item.progress / 10).append(",")
										.append(item.progress % 10).append("%. ")
										.append(Strings.pointsPrefix).append(InventoryItem.abbrevNum(item.points)).toString(),
										textX, rowY + 20, 0);
							} else {
								Fonts.regular.drawString(g, new StringBuffer(
										String.valueOf(Strings.levelPrefix)).append(item.level).append(". ")
										.append(Strings.pointsPrefix).append(InventoryItem.abbrevNum(item.points)).toString(),
										textX, rowY + 20, 0);
							}
						} else if (item.progress > 0) {
							Fonts.regular.drawString(g, new StringBuffer(
									String.valueOf(Strings.levelPrefix)).append(item.level).append(" + ")
									.append(item.progress / 10).append(",").append(item.progress % 10)
									.append("%").toString(), textX, rowY + 20, 0);
						} else {
							Fonts.regular.drawString(g, new StringBuffer(
									String.valueOf(Strings.levelPrefix)).append(item.level).toString(),
									textX, rowY + 20, 0);
						}
						Fonts.regular.drawString(g, ItemInfo.roleTitle(item.group.memberRole), textX, rowY + 35, 0);
					} else {
						Fonts.regular.drawString(g, item.statusText, textX, rowY + 20, 0);
					}
					if (mode == 1) {
						if (max != 0) {
							if (item.rank < 4) {
								if (item.progress > 0) {
									Fonts.accent.drawString(g, new StringBuffer(
											String.valueOf(Strings.levelPrefix)).append(" ").append(item.level).append(" + ")
											.append(item.progress / 10).append(",").append(item.progress % 10)
											.append("%").toString(), textX, rowY + 35, 0);
								} else {
									Fonts.accent.drawString(g, new StringBuffer(
											String.valueOf(Strings.levelPrefix)).append(" ").append(item.level).toString(),
											textX, rowY + 35, 0);
								}
							} else if (item.progress > 0) {
								Fonts.regular.drawString(g, new StringBuffer(
										String.valueOf(Strings.levelPrefix)).append(" ").append(item.level).append(" + ")
										.append(item.progress / 10).append(",").append(item.progress % 10)
										.append("%").toString(), textX, rowY + 35, 0);
							} else {
								Fonts.regular.drawString(g, new StringBuffer(
										String.valueOf(Strings.levelPrefix)).append(" ").append(item.level).toString(),
										textX, rowY + 35, 0);
							}
						} else {
							if (item.rank < 4) {
								Fonts.accent.drawString(g, new StringBuffer(
										String.valueOf(Strings.rankPrefix)).append(" ").append(Strings.rankNames[item.rank]).toString(),
										textX, rowY + 35, 0);
							} else {
								Fonts.regular.drawString(g, new StringBuffer(
										String.valueOf(Strings.rankPrefix)).append(" ").append(item.rank + 1).toString(),
										textX, rowY + 35, 0);
							}
						}
					}
				}
				if (i == selectedIndex) {
					g.setClip(4, BaseScreen.scrollView.posY, panelWidth - 8, panelHeight - GameMain.headerHeight);
				}
				rowY += rowHeight;
				if (i < itemList.size() - 1) {
					g.fillRect(4, rowY, panelWidth - 8, 1);
				}
			}
		}
	}

	/**
	 * The previous screen is updated first so the screen underneath keeps running.
	 */
	public final void update()
	{
		if (previousScreen != null) {
			previousScreen.update();
		}
		if (scrollMax > 0) {
			// Moves 2 px per update and wraps: with scrollMax 60 the offsets go 0, 2, …, 60 and
			// then back to 0.
			scrollOffset += 2;
			if (scrollOffset > scrollMax) {
				scrollOffset = 0;
			}
		}
		Entity item;
		if (itemList.size() > 0) {
			if (GameMain.isTouchScreen && scroller != null) {
				scroller.update();
			} else {
				BaseScreen.scrollView.update();
			}
			// The visible range is recomputed only when the scroll position has moved since the
			// last offset.
			if (BaseScreen.scrollView.posY != BaseScreen.scrollView.lastOffset) {
				updateVisibleRange();
			}
		} else if (rightWidget != null || leftWidget != null) {
			rightWidget = null;
			leftWidget = null;
		}
		// Mode 3 rows are ItemInfo, which has no animations, so only Entity rows are animated.
		if (mode != 3) {
			for (int i = firstVisibleRow; i < lastVisibleRow; i++) {
				if (i < 0 || i >= itemList.size() || (item = (Entity)itemList.get(i)) == null) {
					continue;
				}
				item.updateAnimations();
			}
		}
	}

	public final void handleNavKeys()
	{
		if (itemList.size() > 0) {
			int previousIndex = selectedIndex;
			// Key 2 moves the selection up and key 8 moves it down; the held key is cleared so one
			// press moves only one row.
			if (GameMain.keyHeld[2]) {
				selectedIndex--;
				GameMain.clearHeldKey(2);
			} else if (GameMain.keyHeld[8]) {
				selectedIndex++;
				GameMain.clearHeldKey(8);
			}
			selectedIndex = ActionBar.clampIndex(selectedIndex, itemList.size() - 1, false);
			if (previousIndex != selectedIndex) {
				updateScrollMax();
				// Scrolls so the selection sits near the middle: index 6 with 50 px rows, a 256 px
				// panel and a 20 px header gives 300-128+40+20 = 232.
				BaseScreen.scrollView.scrollTo(0, selectedIndex * rowHeight - panelHeight / 2 + 40 + GameMain.headerHeight);
			}
		}
		super.handleNavKeys();
	}

	public final void handleTouchInput()
	{
		if (itemList.size() > 0) {
			if (GameMain.isHeldInRect(panelX, panelY + GameMain.headerHeight, panelWidth, panelHeight - GameMain.headerHeight, 0)) {
				int row;
				// Maps the touch to a row through the scroll offset: posY 100, touchY 200, panelY
				// 32 and a 20 px header give 248/50 = row 4.
				if ((row = (BaseScreen.scrollView.posY + GameMain.touchY[0] - panelY - GameMain.headerHeight) / rowHeight) >= 0 && row < itemList.size()) {
					GameMain.touchHeld[0] = false;
					if (row == selectedIndex) {
						// Tapping the row that is already selected acts like the select key and
						// opens its context menu.
						selectButton.activate();
					} else {
						selectedIndex = row;
						updateScrollMax();
					}
				} else {
					selectedIndex = 0;
				}
				GameMain.touchHeld[0] = false;
			}
			if (GameMain.isTouchScreen && scroller != null) {
				scroller.handleTouch();
				// On touch screens the scroller owns the position and writes it into the shared
				// scroll view.
				BaseScreen.scrollView.posY = scroller.position;
			}
		}
		super.handleTouchInput();
	}

	/**
	 * Repeats the scroll bounds and scroller setup from open(mode) for the current list size
	 * without changing the selection or the panel size.
	 */
	public final void resetScroller()
	{
		BaseScreen.scrollView.setBounds(0, itemList.size() * rowHeight - panelHeight + GameMain.headerHeight + 10, 0, 0);
		scroller = new Scroller();
		scroller.setup(panelX, panelY, panelWidth, panelHeight, rowHeight, 0, BaseScreen.scrollView.maxY);
	}

	public final void renderIfActive(Canvas g)
	{
		renderBase(g);
		// Only the base is drawn while the HUD layer refuses to close.
		if (!GameMain.hudLayer.canClose()) {
			return;
		}
		ActionBar.prepareFrame(g);
		ActionBar.paintTitledBox(g, panelX, panelY, panelWidth, panelHeight, title);
		// Moves the origin to the panel's content area below the header so rows draw from 0.
		g.translate(panelX, panelY + GameMain.headerHeight);
		g.setClip(3, 0, panelWidth, panelHeight
				- GameMain.headerHeight);
		if (itemList == null) {
			return;
		}
		if (itemList.size() > 0) {
			// Mode 3 rows are ItemInfo and are drawn inline here instead of by drawRows.
			if (mode == 3) {
				int rowY = 5;

				Canvas g2 = g;
				TradeWindow2 container = this;
				int highlightY = -BaseScreen.scrollView.posY + rowY + container.selectedIndex * container.rowHeight + 1;
				int highlightWidth = container.panelWidth - 6;
				int highlightHeight = container.rowHeight - 1;
				g2.setColor(-6517641);
				g2.fillRect(3, highlightY, highlightWidth, highlightHeight);
				g2.translate(0, -BaseScreen.scrollView.posY);
				g2.setColor(Constants.palette[4]);
				// frame order for animated icons
				byte[] frames = new byte[4];
				frames[1] = 1;
				frames[2] = 2;
				frames[3] = 1;
				byte[] frameSequence = frames;

				int lineY = rowY + container.firstVisibleRow * container.rowHeight;
				for (int row = container.firstVisibleRow; row < container.lastVisibleRow; ++row) {
					ItemInfo ti;
					if ((ti = (ItemInfo)container.itemList.get(row)).rank == -1) {
						Fonts.accent.drawString(g, ti.name, rowY + 17, lineY + 5, 0);
						lineY += container.rowHeight;
					} else {
						Item3 blueprint;
						if ((blueprint = ItemRegistry.get(ti.iconId)) != null && blueprint.sprite != null) {
							// Only sprite sheets whose height divided by 18 is exactly 3 (54 to 71
							// px) are animated, using 18 px frames.
							if (ImageUtil.getHeight(blueprint.sprite.image) / 18 == 3) {
								if (GameMain.frameCounter % 6 == 0) {
									++container.animFrame;
									// Wraps animFrame by the sequence length so it always indexes
									// frameSequence; the zero-length guard avoids dividing by
									// zero.
									container.animFrame = (byte) (container.animFrame % (frameSequence.length == 0 ? 1 : frameSequence.length));
								}
								g2.drawRegion(
										blueprint.sprite, 0,
										(frameSequence[container.animFrame] * 18),
										18, 18, 0, 15, lineY + 9, 3);
							} else {
								g2.drawImage(blueprint.sprite, 15, lineY + 9, 3);
							}
						}
						// The player's own group is drawn with ActionBar.drawText instead of the
						// accent font.
						if (GameScene.player.group != null
								&& GameScene.player.group.name.compareTo(ti.name) == 0) {
							String extension = new StringBuffer(
									String.valueOf(ti.name)).append(" - ").append(ti.detail).toString();
							ActionBar.drawText(g, extension, rowY + 17, lineY + 5, 0);
						} else {
							Fonts.accent.drawString(g, new StringBuffer(
									String.valueOf(ti.name)).append(" - ").append(ti.detail).toString(),
									rowY + 17, lineY + 5, 0);
						}
						Fonts.regular.drawString(g, ti.description, rowY + 5, lineY + 20, 0);
						if (ti.rank < 4) {
							Fonts.accent.drawString(g, new StringBuffer(
									String.valueOf(Strings.rankPrefix)).append(" ").append(Strings.rankNames[ti.rank]).toString(),
									rowY + 5, lineY + 35, 0);
						} else {
							Fonts.regular.drawString(g, new StringBuffer(
									String.valueOf(Strings.rankPrefix)).append(" ").append(ti.rank + 1).toString(),
									rowY + 5, lineY + 35, 0);
						}
						lineY += container.rowHeight;
						if (row < container.itemList.size() - 1) {
							g2.fillRect(4, lineY, container.panelWidth - 8, 1);
						}
					}
				}
			} else {
				drawRows(g, 5);
			}
		} else if (mode == 0) {
			Fonts.regular.drawString(g, Strings.emptyListText, panelWidth / 2, 5, 2);
		} else {
			Fonts.regular.drawString(g, Strings.noEntriesText, panelWidth / 2, 5, 2);
		}
		// Soft buttons are drawn only when no splash, dialog, network wait or overlay is on top.
		if (!GameMain.splashScreen.active
				&& GameMain.currentDialog == null
				&& GameMain.hudLayer.canClose() && !NetworkHandler.waiting
				&& GameMain.overlay == null) {
			super.renderIfActive(g);
		}
	}

	/**
	 * Starts one row above the scroll position: posY 230 with 50 px rows gives 230/50-1 = 3 and
	 * last = 3+7 = 10. An 8-row list clamps this to rows 1 through 8.
	 */
	public final void updateVisibleRange()
	{
		firstVisibleRow = BaseScreen.scrollView.posY / rowHeight - 1;
		if (firstVisibleRow < 0) {
			firstVisibleRow = 0;
		}
		lastVisibleRow = firstVisibleRow + visibleRowCount;
		if (lastVisibleRow > itemList.size()) {
			lastVisibleRow = itemList.size();
			firstVisibleRow = lastVisibleRow - visibleRowCount;
			if (firstVisibleRow < 0) {
				firstVisibleRow = 0;
			}
		}
	}

	/**
	 * Measures how far the selected row's second text line overflows the panel and resets the
	 * marquee to its start.
	 */
	public final void updateScrollMax()
	{
		Entity eq;
		// Returns without changing anything when there is no valid selection.
		if (itemList == null || selectedIndex == -1 || selectedIndex > itemList.size() - 1) {
			return;
		}
		scrollOffset = 0;
		String text = "";
		// Space reserved beside the text: 40 px by default, 20 in mode 3 and 50 in mode 2.
		int width = 40;
		if (mode == 3) {
			ItemInfo tt;
			if ((tt = (ItemInfo)itemList.get(selectedIndex)).rank != -1) {
				text = tt.description;
			}
			width = 20;
		} else {
			text = (eq = (Entity)itemList.get(selectedIndex)).statusText;
		}
		if (mode == 2) {
			width = 50;
		}
		// Text 300 px wide in a 180 px panel with 40 reserved gives 300-140+5 = 165; the extra 25
		// then lets the text run fully past before it wraps, giving 190.
		scrollMax = Fonts.regular.stringWidth(text) - (panelWidth - width) + 5;
		if (scrollMax > 0) {
			scrollMax += 25;
		}
	}

	/**
	 * Sets soft keys only for key-driven devices with a non-empty list; mode 0 also puts the use
	 * action on the right.
	 */
	public final void updateHighlight()
	{
		if (itemList.size() > 0 && !GameMain.isTouchScreen) {
			leftWidget = selectButton;
			if (mode == 0) {
				rightWidget = useButton;
			}
		}
	}
}
