package unnamed;

public final class ServerPacketHandler extends ActionBar {

	private String pendingText = "";

	private short pendingId;

	/**
	 * Dispatches one trade/stat packet on its leading mode byte; each mode reads only its own
	 * fields, and any read or null error ends the handler silently.
	 */
	public final void handleGameState2(final Packet event) {
		try {
			byte mode;
			// Mode 0 shows a titled stats screen with the received text and opens no trade window.
			if ((mode = event.reader().readByte()) == 0) {
				pendingText = event.reader().readUTF();
				GameMain.statsScreen.showTitled(pendingText, (byte) 3, Strings.statsHeader, 0);
				return;
			}
			if (mode == 1) {
				String tmpString2 = event.reader().readUTF();
				// Mode 1 builds a fresh trade window and makes it the current cursor; later modes
				// 4, 5, 7, 8 and 9 read GameMain.cursor and rely on this having run first.
				TradeWindow cursor1 = GameMain.cursor = new TradeWindow();
				String text = tmpString2;
				TradeWindow w = cursor1;
				GameScene.player.refreshShopCounts();
				w.firstButton = new HudLabel(Strings.firstButtonLabel, 6);
				w.secondButton = new HudLabel(Strings.secondButtonLabel, 0);
				w.thirdButton = new HudLabel(Strings.thirdButtonLabel, 1);
				w.okPanel = new HudLabel(Strings.okLabel, 3, w);
				// The right widget is created only on non-touch screens; touch screens get a
				// sprite on the OK panel further down instead.
				if (!GameMain.isTouchScreen) {
					w.rightWidget = new HudLabel(Strings.rightWidgetLabel, 7);
				}
				w.leftWidget = new HudLabel(Strings.leftWidgetLabel, 9);
				w.middleWidget = new HudLabel(Strings.middleWidgetLabel, 8);
				w.panelWidth = InfoPanel.cellSize << 3;
				// Both slot tables are static, so opening a new window resets them for every
				// TradeWindow; -1 is the starting owner of each of the nine slots.
				TradeWindow.slotOwners = new int[9];
				int ownerCount = TradeWindow.slotOwners.length;
				for (int i = 0; i < ownerCount; ++i) {
					TradeWindow.slotOwners[i] = -1;
				}
				// Two sides of nine items each, indexed by side and then slot.
				TradeWindow.slots = new Item[2][];
				int sideCount = TradeWindow.slots.length;
				for (int i = 0; i < sideCount; ++i) {
					TradeWindow.slots[i] = new Item[9];
				}
				w.prices[0] = 0;
				w.prices[1] = 0;
				w.shopPanel = new PromptDialog();
				w.shopPanel.initLayout();
				w.messagePanel = new PromptDialog();
				w.messagePanel.initLayout();
				w.itemBubbles[0] = null;
				w.itemBubbles[1] = null;
				w.placeItem(null);
				TradeWindow.fillSlot(null, (byte) 0, (byte) 0);
				w.caption = text;
				w.selectedIndex = 0;
				w.gridCursor = 0;
				w.rowCount = InventoryItem.allItems.size();
				// Full height is nine cells plus half a row plus 2 pixels; the window is centred
				// on it.
				w.bottomMargin = InfoPanel.cellSize * 9 + GameMain.rowHeight / 2 + 2;
				w.originX = GameMain.centerX - w.panelWidth / 2;
				w.originY = GameMain.centerY - GameMain.rowHeight / 2 - w.bottomMargin / 2 + 2;
				// If the window would start above the screen, switch to the compact layout: eight
				// cells plus 6 pixels, centred around the button height, which is 20 on touch
				// screens.
				if (w.originY < 0) {
					w.bottomMargin = (InfoPanel.cellSize << 3) + 6;
					int buttonHeight = Constants.buttonHeight;
					if (GameMain.isTouchScreen) {
						buttonHeight = 20;
					}
					w.originY = GameMain.centerY - w.bottomMargin / 2 - buttonHeight / 2;
					w.compact = true;
				}
				// The scroll range assumes three items per row and six visible rows. For example,
				// 30 items gives (29 / 3 - 6 + 1) = 4 rows, times cellSize; 18 items or fewer
				// gives zero or less.
				w.scroller.setRange(0, ((w.rowCount - 1) / 3 - 6 + 1) * InfoPanel.cellSize, 0, 0);
				w.controls = new Scroller();
				Scroller scroller = w.controls;
				int x = w.originX + (InfoPanel.cellSize << 2) - InfoPanel.cellSize / 2;
				int y = w.originY + GameMain.rowHeight + InfoPanel.cellSize - InfoPanel.cellSize / 2;
				int width = InfoPanel.cellSize << 2;
				int height = InfoPanel.cellSize * 6;
				scroller.setBounds(x, y, width, height, 0, 0, w.scroller.viewHeight);
				// The row count is padded to 18 only after the scroll range is set, so the range
				// reflects the real item count while the grid always draws at least 18 cells.
				if (w.rowCount < 18) {
					w.rowCount = 18;
				}
				w.mode = -1;
				w.game = new InfoPanel();
				// Resets the static spare counter that the new InfoPanel shares.
				InfoPanel.spareCount = 0;
				w.drawButtons();
				if (GameMain.isTouchScreen) {
					Sprite s = new Sprite(GameHud.pointIcons[1], 25, 25);
					if (w.compact) {
						// The OK sprite goes top-left in the compact layout and top-right
						// otherwise.
						w.okPanel.setLabel(w.originX + 15, w.originY + GameMain.rowHeight / 2 + 1, s, "");
					} else {
						w.okPanel.setLabel(w.originX + w.panelWidth - 25, w.originY + 20, s, "");
					}
				}
				GameMain.cursor.attachTo(GameMain.hudLayer);
				return;
			}
			// Modes 2 and 3 fill one slot; the mode byte is passed on to fillSlot and the slot
			// byte picks the cell.
			if ((mode == 2) || (mode == 3)) {
				byte slot = event.reader().readByte();
				byte itemType = event.reader().readByte();
				short itemId = event.reader().readShort();
				short itemParam = event.reader().readShort();
				// Defaults apply to every item type; types other than 3, 4 and 7 read nothing past
				// itemParam.
				short quantity = (short) 1;
				byte firstAttr = (byte) 0;
				byte secondAttr = (byte) 0;
				short attrValue = (short) 0;
				byte thirdAttr = (byte) 0;
				byte tier = (byte) 0;
				short slotIndex = (short) -1;
				String name = "";
				String text = null;
				Item2[] mods = null;
				// Type 4 takes its name and description from the ItemDef table, keyed by the id as
				// a decimal string.
				if (itemType == 4) {
					quantity = event.reader().readShort();
					ItemDef currentDef = (ItemDef) ItemDef.definitions.get(new StringBuffer().append(itemId).toString());
					text = currentDef.description;
					name = currentDef.name;
				} else if (itemType == 3) {
					name = event.reader().readUTF();
					firstAttr = event.reader().readByte();
					secondAttr = event.reader().readByte();
					attrValue = event.reader().readShort();
					thirdAttr = event.reader().readByte();
					quantity = event.reader().readShort();
					byte modCount = event.reader().readByte();
					mods = new Item2[modCount];
					for (int i = 0; i < modCount; ++i) {
						short modId = event.reader().readShort();
						int modValue = event.reader().readInt();
						mods[i] = new Item2(modId, modValue);
					}
					tier = event.reader().readByte();
					// The slot index may be missing at the end of the packet.
					try {
						slotIndex = event.reader().readShort();
					} catch (Exception e) {
					}
				} else if (itemType == 7) {
					quantity = event.reader().readShort();
					InventoryItem currentIcon = InventoryItem.lookupById(itemId);
					if (currentIcon != null) {
						text = currentIcon.description;
						name = currentIcon.name;
					} else {
						text = "";
						name = "";
					}
				}
				Item item = new Item(itemId, name, quantity, itemParam, itemType, text, mods, firstAttr, secondAttr,
						attrValue, thirdAttr, (byte) 0, (byte) 0);
				item.tier = tier;
				item.slotIndex = slotIndex;
				TradeWindow.fillSlot(item, mode, slot);
				return;
			}
			// Mode 4 sets the window mode: 1 clears the side widgets, and 2 turns the first button
			// into the left widget and redraws.
			if (mode == 4) {
				GameMain.cursor.mode = event.reader().readByte();
				if (GameMain.cursor.mode == 1) {
					GameMain.cursor.rightWidget = null;
					GameMain.cursor.leftWidget = null;
				}
				if (GameMain.cursor.mode == 2) {
					GameMain.cursor.rightWidget = null;
					GameMain.cursor.leftWidget = GameMain.cursor.firstButton;
					GameMain.cursor.drawButtons();
					return;
				}
				return;
			}
			if (mode == 5) {
				// Result 0 swaps in a single right-hand button and raises an alert with the
				// caption; result 1 only moves the selection; result 2 closes the window.
				byte result = event.reader().readByte();
				if (result == 0) {
					GameMain.cursor.leftWidget = null;
					GameMain.cursor.middleWidget = null;
					GameMain.cursor.rightWidget = new HudLabel(Strings.middleWidgetLabel, 8);
					GameMain.cursor.drawButtons();
					GameMain.cursor.selectedButton = 0;
					GameMain.showAlert(new StringBuffer().append(Strings.countPrefix)
							.append(GameMain.cursor.caption).append(Strings.countSuffix).toString());
					return;
				}
				if (result == 1) {
					GameMain.cursor.selectedButton = 1;
					return;
				}
				if (result == 2) {
					// Closing returns to the parent screen when there is one. The cursor is
					// cleared either way, so later modes that read GameMain.cursor will throw and
					// be ignored.
					if ((GameMain.cursor != null) && (GameMain.cursor.baseScreen != null)) {
						if (GameMain.cursor.baseScreen.parent != null) {
							GameMain.cursor.baseScreen.closeTo(GameMain.cursor.baseScreen.parent);
						} else {
							GameMain.cursor.baseScreen.close();
						}
					}
					GameMain.cursor = null;
					GameMain.showAlert(Strings.cancelMessage);
					return;
				}
				return;
			}
			if (mode == 6) {
				if ((GameMain.cursor != null) && (GameMain.cursor.baseScreen != null)) {
					if (GameMain.cursor.baseScreen.parent != null) {
						GameMain.cursor.baseScreen.closeTo(GameMain.cursor.baseScreen.parent);
					} else {
						GameMain.cursor.baseScreen.close();
					}
				}
				GameMain.cursor = null;
				GameMain.showAlert(Strings.closeMessage);
				return;
			}
			if (mode == 7) {
				// Mode 7 sets price index 1 and mode 8 sets index 0.
				GameMain.cursor.prices[1] = event.reader().readInt();
				return;
			}
			if (mode == 8) {
				GameMain.cursor.prices[0] = event.reader().readInt();
				return;
			}
			// Mode 9 stores a message on side 1; any other mode is ignored.
			if (mode != 9) {
				return;
			}
			String message = event.reader().readUTF();
			GameMain.cursor.messages[1] = message;
			return;
		} catch (Exception e) {
			return;
		}
	}

	/**
	 * Reads a fixed seven-field header. The trailing effect list is read only when the destination
	 * is solid and a Building matches its frame.
	 */
	public static void handleObjectUpdate2(final Packet msg) {
		try {
			byte direction = msg.reader().readByte();
			byte lastDir = msg.reader().readByte();
			short sourceId = msg.reader().readShort();
			byte frameIndex = msg.reader().readByte();
			int effect = msg.reader().readInt();
			short destId = msg.reader().readShort();
			byte destKind = msg.reader().readByte();
			Entity source;
			// lastDir selects the source's kind: 6 means kind 9 (a Structure), 4 means kind 1, and
			// anything else means kind 0.
			if (lastDir == 6) {
				source = Entity.findEntity(sourceId, (byte) 9);
			} else if (lastDir == 4) {
				source = Entity.findEntity(sourceId, (byte) 1);
			} else {
				source = Entity.findEntity(sourceId, (byte) 0);
			}
			Entity dest = Entity.findEntity(destId, destKind);
			// The source animates only when it is alive, not solid, has direction 0 and its state
			// is neither 4 nor 2.
			if ((source != null) && (!source.dead) && (!source.isSolid()) && (direction == 0)
					&& (source.state != 4) && (source.state != 2)) {
				if (dest != null) {
					if ((lastDir == 4) && (dest == source) && (!dest.dead)) {
						GameScene.addPathSegment(GameTables.frameIndices[lastDir][frameIndex], source.id,
								source.kind, source.id, source.kind, 0, source.hp,
								(byte) GameTables.altFrameIndices[lastDir][frameIndex]);
					}
				} else {
					// With no destination, the source acts on a one-item list holding itself; a
					// kind-9 source is first set to state 2.
					ObjectList objectList = new ObjectList((byte) 0);
					objectList.add(new PacketItem((short) source.id, source.kind));
					if (lastDir == 6) {
						Structure object = (Structure) source;
						object.setState((byte) 2);
					}
					source.updater.apply(source, objectList, frameIndex, lastDir);
				}
			}
			// The bounds check guards altFrameIndices against an out-of-range frameIndex, since
			// the server supplies that value.
			if ((dest != null) && (!dest.dead) && (frameIndex < GameTables.altFrameIndices[lastDir].length)) {
				dest.setFrame(GameTables.altFrameIndices[lastDir][frameIndex], effect, 0);
				Building buildingparam;
				if (dest.isSolid()
						&& (buildingparam = Building.find(GameTables.altFrameIndices[lastDir][frameIndex], 0)) != null) {
					// Skips one byte that precedes the effect count.
					msg.reader().readByte();
					byte effectCount = msg.reader().readByte();
					Item2[] updateEffects = new Item2[effectCount];
					for (int typeIdx = 0; typeIdx < updateEffects.length; ++typeIdx) {
						updateEffects[typeIdx] = new Item2(msg.reader().readUnsignedByte(), msg.reader().readInt());
					}
					buildingparam.effects = updateEffects;
					return;
				}
			}
			return;
		} catch (Exception e) {
			return;
		}
	}

	public final void handlePkFire(final Packet msg) {
		try {
			attackHandler_1(msg, (byte) 0, (byte) 0);
			return;
		} catch (Exception e) {
			new StringBuffer("LOI firePKgame >>>>>> PLAYER ").append(e.toString()).toString();
			return;
		}
	}

	/**
	 * Moves the unit into its death state; the killer's target id is updated first, even when the
	 * unit is already gone.
	 */
	public static void handleUnitMove(final Packet msg) {
		try {
			short unitId = msg.reader().readShort();
			short killerId = msg.reader().readShort();
			short killerTarget = msg.reader().readShort();
			byte killerKind = msg.reader().readByte();
			Entity unit = Entity.findEntity(unitId, (byte) 0);
			Entity killer;
			if ((killer = Entity.findEntity(killerId, killerKind)) != null && (!killer.dead) && (killerKind == 0)) {
				killer.targetId = killerTarget;
			}
			if ((unit == null) || (unit.dead) || (unit.state == 4)) {
				return;
			}
			short angle = 0;
			int facing = 0;
			// Without a killer the unit uses angle 0 and facing 0.
			if (killer != null) {
				angle = (short) MathUtil
						.angleTo((short) (-killer.posX + unit.posX), (short) (-killer.posY + unit.posY));
				// Face opposite to the killer's direction.
				int killerDirection;
				// Direction pairs are swapped: 0 and 1 swap with each other, as do 2 and 3.
				if ((killerDirection = killer.direction) == 0) {
					facing = 1;
				} else if (killerDirection == 1) {
					facing = 0;
				} else if (killerDirection == 2) {
					facing = 3;
				} else if (killerDirection == 3) {
					facing = 2;
				}
			}
			// The move starts before hp is zeroed and state is set to 4; any other state would let
			// this handler run again for the same unit.
			GameScene.startMove(unit, angle, facing);
			unit.hp = 0;
			unit.stop();
			unit.state = 4;
			unit.lastMoveTime = GameMain.frameTime;
			GameScene.addRing(11, unit.posX, unit.posY);
			// The HUD buttons are rearranged only for a solid unit, which here stands for the
			// local player.
			if (!unit.isSolid()) {
				return;
			}
			if (!GameHud.isSecondaryKey(GameMain.playerManager.activeId)) {
				if (GameMap.mode == 1) {
					GameScene.getInstance().rightWidget = PlayerCharacter.rightButton;
					PlayerCharacter.rightButton.setLabel(GameMain.centerX,
							GameMain.screenHeight - Constants.buttonHeight / 2 - 2, null,
							PlayerCharacter.rightButton.getText());
				} else if (GameMap.mode == 2) {
					GameScene.getInstance().rightWidget = PlayerCharacter.leftButton;
					PlayerCharacter.leftButton.setLabel(GameMain.centerX,
							GameMain.screenHeight - Constants.buttonHeight / 2 - 2, null,
							PlayerCharacter.leftButton.getText());
				} else if (!GameHud.isHudHidden()) {
					GameScene.getInstance().leftWidget = PlayerCharacter.leftButton;
					GameScene.getInstance().middleWidget = PlayerCharacter.rightButton;
					PlayerCharacter.leftButton.setLabel(Constants.buttonWidth / 2,
							GameMain.screenHeight - Constants.buttonHeight / 2 - 2, null,
							PlayerCharacter.leftButton.getText());
					PlayerCharacter.rightButton.setLabel(
							GameMain.screenWidth - Constants.buttonWidth / 2,
							GameMain.screenHeight - Constants.buttonHeight / 2 - 2, null,
							PlayerCharacter.rightButton.getText());
				}
			}
			PlayerCharacter.showRandomHint();
			return;
		} catch (Exception ex) {
			return;
		}
	}

	public static void handleScoreUpdate(final Packet msg) {
		try {
			short unitId = msg.reader().readShort();
			byte fightState = msg.reader().readByte();
			final Entity player = Entity.findEntity(unitId, (byte) 0);
			if ((player == null) || (player.dead)) {
				return;
			}
			player.fightMode = fightState;
			// The target id exists in the packet only for a solid entity, so for other entities
			// the read stops at fightState.
			if (!player.isSolid()) {
				return;
			}
			GameScene.player.targetId = msg.reader().readShort();
			String fightLabel = new StringBuffer(String.valueOf(Strings.statusOff)).append(" ")
					.append(Strings.statusSuffix).toString();
			if (GameScene.player.fightMode != 0) {
				fightLabel = new StringBuffer(String.valueOf(Strings.statusOn)).append(" ")
						.append(Strings.statusSuffix).toString();
			}
			GameScene.getInstance().labelTitleA.setText(fightLabel);
			// A positive fight state also sends code 68 with the value 2 back to the server.
			if (fightState <= 0) {
				return;
			}
			PacketSender.getInstance().sendByteStringCode68((byte) 2, "");
			return;
		} catch (Exception event) {
			return;
		}
	}

	/**
	 * Every target's hp, gain and effect fields are read even when the target is missing or dead;
	 * that keeps the stream aligned for the next target and for the four trailing attacker fields.
	 */
	public static void attackHandler_1(final Packet pkt, final byte attackType,
			final byte damageType) {
		try {
			if (!GameConfig.enabled) {
				return;
			}
			final short attackerId = pkt.reader().readShort();
			final Entity attacker = Entity.findEntity(attackerId, (byte) 0);
			if ((attacker == null) || (attacker.dead)) {
				return;
			}
			final byte comboCount = pkt.reader().readByte();
			final byte targetCount = pkt.reader().readByte();
			// With no targets the handler returns before reading the trailing fields.
			if (targetCount <= 0) {
				new StringBuffer(" fireObject KHONG CO MUC TIEU killFire ").append(comboCount).toString();
				return;
			}
			final ObjectList resultList = new ObjectList((byte) 0);
			for (int i = 0; i < targetCount; ++i) {
				final short targetId = pkt.reader().readShort();
				final PacketItem result = new PacketItem(targetId, damageType);
				final int remainingHp = pkt.reader().readInt();
				final int gain = pkt.reader().readInt();
				result.setPosition(remainingHp, gain);
				if (targetId == GameScene.player.id) {
					final int hpPercent = remainingHp / GameScene.player.maxHp * 100;
					GameScene.player.setFlag((byte) 4, hpPercent > 20);
					GameScene.player.lastHp = GameScene.player.hp;
					GameScene.player.lastEnergy = gain;
				} else if ((GameScene.target != null) && (GameScene.target.id == targetId)) {
					GameScene.targetMaxHp = GameScene.target.maxHp;
					GameScene.targetHpC = GameScene.target.hp;
					GameScene.targetHpB = gain;
				}
				final byte fxCount = pkt.reader().readByte();
				result.effectTypes = new int[fxCount];
				result.effectValues = new int[fxCount];
				for (int j = 0; j < fxCount; ++j) {
					result.effectTypes[j] = pkt.reader().readByte();
					result.effectValues[j] = pkt.reader().readInt();
				}
				final Entity target = Entity.findEntity(result.entityId, damageType);
				if ((target == null) || (target.dead)) {
					continue;
				}
				resultList.add(result);
			}
			final int attackerHp = pkt.reader().readInt();
			final int attackerEnergy = pkt.reader().readInt();
			final byte textStyle = pkt.reader().readByte();
			final int deltaHp = pkt.reader().readInt();
			// When the local player is the attacker, hits are applied at once; otherwise they are
			// queued on the attacker's updater.
			if (attackerId == GameScene.player.id) {
				for (int k = 0; k < resultList.size(); ++k) {
					final PacketItem hit = (PacketItem) resultList.get(k);
					final Entity actor = Entity.findEntity(hit.entityId, damageType);
					if ((actor == null) || (actor.dead)) {
						continue;
					}
					if ((attacker != null) && (!attacker.dead)) {
						EffectTrack.apply(hit.effectTypes, attacker, actor, hit.effectValues);
					}
					if (actor.id != GameScene.player.id) {
						if (hit.damage == 0) {
							GameScene.addHitText(actor.posX, actor.posY - actor.headOffset, 13, actor.id);
						} else {
							GameScene.addDamageText(new StringBuffer("-").append(hit.damage).toString(),
									actor.posX, actor.posY - actor.headOffset, 2, actor.id);
						}
						if (deltaHp > 0) {
							GameScene.addDamageText(new StringBuffer("-").append(deltaHp).toString(),
									actor.posX, actor.posY - actor.headOffset, textStyle, actor.id);
						}
					}
					actor.hp = hit.newHp;
					// A monster at zero hp is killed; when its respawnTimer is 0 or more, it is
					// also removed from SlotList.
					if ((actor.kind == 1) && (actor.hp <= 0)) {
						Entity.killMonster((Monster) actor, attackerId, MathUtil.randomInt(3));
						if (actor.respawnTimer >= 0) {
							SlotList.remove(actor.id);
						}
					}
				}
			} else if ((attacker != null) && (!attacker.dead) && (resultList.size() > 0)) {
				attacker.path = null;
				attacker.hitList = resultList;
				attacker.updater.apply(attacker, resultList, comboCount, (byte) -1);
			}
			if ((attacker == null) || (attacker.dead)) {
				return;
			}
			attacker.hp = attackerHp;
			attacker.energy = attackerEnergy;
			// Energy and hp are clamped at 0.
			if (attacker.energy < 0) {
				attacker.energy = 0;
			}
			if (attacker.hp < 0) {
				attacker.hp = 0;
				return;
			}
			return;
		} catch (Exception ex) {
			new StringBuffer("fireObject ReadGamMsg ").append(ex.toString()).toString();
			return;
		}
	}

	public static void handlePathUpdate(final Packet msg) {
		try {
			short entityId = msg.reader().readShort();
			Entity entity = Entity.findEntity(entityId, (byte) 0);
			if (entity == null) {
				return;
			}
			// The point count is a signed byte, so a value above 127 arrives negative; array
			// creation then throws and the path is left unchanged.
			byte pointCount = msg.reader().readByte();
			short[] nx = new short[pointCount];
			short[] ny = new short[pointCount];
			for (int j = 0; j < pointCount; ++j) {
				nx[j] = msg.reader().readShort();
				ny[j] = msg.reader().readShort();
			}
			entity.setPath(nx, ny);
			return;
		} catch (Exception ex) {
			return;
		}
	}

}
