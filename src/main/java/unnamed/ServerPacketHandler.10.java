package unnamed;

/**
 * Decodes server packets and applies them to client state and UI. Every handler swallows all
 * exceptions, so a short or malformed packet stops processing at the failing read and leaves
 * whatever was already applied.
 */
public final class ServerPacketHandler extends ActionBar {
	private short pendingId;
	private byte level;
	private static boolean paused;

	public final void handleTextLines(Packet packet) {
		try {
			byte index = packet.reader().readByte();
			Entity entity;
			if ((entity = Entity.find(index, (byte) 2)) != null && !entity.removed) {
				// Lines are separated by \b
				Entity.options = Fonts.split(packet.reader().readUTF(), "\b");
				Entity.selectedOption = 0;

				ObjectList labels = new ObjectList((byte) 0);
				labels.add(new HudLabel(Strings.optionLabel, 3, index, this));

				GameMain.tagBuilder.openMessage(labels, Entity.options[0], index, (byte) 2, false, 2);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Dispatches on a leading state byte. State 0 loads a session snapshot, 1 opens the item list
	 * menu, 2 sets or clears the target item, 4 shows a message, 5 starts a timer, and 6 resets
	 * the session fields. Any other value reads nothing further.
	 */
	public static void handleGameState(Packet packet) {
		try {
			byte state = packet.reader().readByte();

			if (state == 0) {
				ClientState.sessionId = packet.reader().readInt();
				ClientState.sessionName = packet.reader().readUTF();
				ClientState.sessionLevel = packet.reader().readInt();
				ClientState.sessionFlags = (short) packet.reader().readShort();
				ClientState.sessionGold = packet.reader().readInt();

				// The count is a signed byte, so it ranges from -128 to 127. A negative count
				// makes the array allocation throw, and the rest of the packet is dropped
				// silently.
				int count = packet.reader().readByte();

				ClientState.entries = new ItemEntry[count];

				for (int i = 0; i < count; i++) {
					short itemId = packet.reader().readShort();
					short qty = packet.reader().readShort();

					ClientState.entries[i] = new ItemEntry();
					ItemEntry newEntry = ClientState.entries[i];
					newEntry.itemId = itemId;
					newEntry.quantity = qty;
				}

				// Older servers may not send this value
				try {
					ClientState.extraCount = packet.reader().readInt();
				} catch (Exception e2) {
					ClientState.extraCount = 0;
				}

				// ownedCounts is parallel to entries, index for index. For each entry it holds the
				// stack count the player already owns, or 0 when the definition is not cached or
				// the item is not held.
				ClientState.ownedCounts = new int[count];
				for (int i = 0; i < ClientState.entries.length; i++) {
					ItemEntry entry = ClientState.entries[i];
					InventoryItem def = InventoryItem.getCachedDef(entry.itemId);
					int owned = 0;
					InventoryItem invItem;
					if (def != null && (invItem = InventoryItem.findInItems(def.actionType, (short) def.itemId)) != null) {
						owned = invItem.stackCount;
					}

					ClientState.ownedCounts[i] = owned;
				}
			} else if (state == 1) {
				String title = packet.reader().readUTF();

				ClientState.target = null;
				ObjectList items = new ObjectList((byte) 0);
				Layout listLayout = new Layout(
						InventoryItem.allItems,
						(byte) 0,
						Strings.listTitle, -1, Constants.defaultStyle
				);
				items.add(listLayout);

				MenuEntry menuEntry = new ClientState(title, (byte) 2);
				items.add(menuEntry);

				GameMain.itemMenu = new ItemMenu3();
				GameMain.itemMenu.style = Constants.dialogStyle;
				GameMain.itemMenu.selectedIndex = 1;
				GameMain.itemMenu.setItems(items);
				GameMain.itemMenu.enter(GameScene.getInstance());

				GameMain.clearDialogs();
				menuEntry.open();
			} else if (state == 2) {
				// An item id of -1 means clear the target. No further fields follow in that case.
				short itemId = packet.reader().readShort();

				if (itemId == -1) {
					ClientState.target = null;
					return;
				}

				InventoryItem def;
				// A target is built only when the item is found under action type 3 and
				// ClientState.state is 0. After state 5 sets state to 1, later state-2 packets
				// leave the target unchanged.
				if ((def = InventoryItem.findInItems(3, itemId)) != null && ClientState.state == 0) {
					ClientState.target = Item.create(itemId, def.spriteId, def.progress, def.groupId,
							def.category, def.level, 3, def.itemKey, def.price, false,
							def.extraCount, def.linkedId, (short) def.spawnFlag, def.optionValue, def.optionType,
							0, (byte) 0, (byte) 0);

					ClientState.target.badgeCount = def.badgeCount;
					ClientState.target.overlayItemId = def.overlayItemId;
				}
			} else if (state == 5) {
				GameMain.clearDialogs();
				ClientState.label = packet.reader().readUTF();
				ClientState.timerSeconds = packet.reader().readShort();
				ClientState.state = 1;
			} else if (state == 4) {
				// Message
				GameMain.clearDialogs();
				String msg = packet.reader().readUTF();
				GameMain.tagBuilder.openMessage(null, msg, ListPanel.MSG_INFO, (byte) 2, false, 0);
			} else if (state == 6) {
				ClientState.target = null;
				ClientState.entries = null;
				// Chained assignment sets all three fields to 0, evaluating right to left.
				ClientState.sessionLevel = ClientState.extraCount = ClientState.sessionGold = 0;

				ClientState.sessionName = "";
				// Chained assignment needs the int 0 to fit each field. The compiler accepts the
				// constant 0 for the short sessionFlags field.
				ClientState.sessionId = ClientState.sessionFlags = ClientState.timerSeconds = 0;
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Dispatches on a type byte. Each case reads only its own fields, so an unknown type consumes
	 * nothing beyond that byte.
	 */
	public static void handleEntityUpdate(Packet packet) {
		try {
			byte type = packet.reader().readByte();
			Entity entity = null;

			String s = "";
			byte flags = 122;
			short slotIndex = 0;
			String pageTitle2;
			String pageText2;
			switch (type) {
				case 10: {
					String message = packet.reader().readUTF();
					GameMain.chatBox.addMessage(
							message,
							(byte) 5,
							Strings.systemTag,
							0
					);
					break;

				}

				case 14: {
					String playerName = packet.reader().readUTF();
					short itemLevel = (short) packet.reader().readShort();
					byte itemType = (byte) packet.reader().readByte();
					long totalPrice = packet.reader().readLong();
					int price = packet.reader().readInt();
					int totalLoot = packet.reader().readInt();

					StringBuffer sb = new StringBuffer(String.valueOf(Strings.playerLabel)).append(": ").append(playerName);
					sb.append(" ").append(Strings.levelLabel).append(itemLevel);
					sb.append("\n").append(Strings.itemLabel).append(ItemInfo.describe(itemType));
					sb.append("\n").append(Strings.separatorLabel).append(Strings.priceLabel).append(": ");
					sb.append(Item.formatAmount(totalPrice));
					sb.append("\n").append(Strings.separatorLabel).append(Strings.valueLabel).append(": ");
					sb.append(Item.formatAmount((long) price));
					sb.append("\n").append(Strings.totalLabel);
					sb.append(Item.formatAmount((long) totalLoot));
					GameMain.showAlert(sb.toString());
					break;

				}

				case 15: {
					byte showMethod = packet.reader().readByte();

					// The second byte selects the sub-action. 0 is a full page, and 1 to 3 are
					// partial updates applied only when the player already has itemInfo.
					switch ((byte) packet.reader().readByte()) {
						case 0: {
							int infoCount = packet.reader().readInt();
							short infoSlot = packet.reader().readShort();
							s = packet.reader().readUTF();
							String pageText = packet.reader().readUTF();
							short width = (short) packet.reader().readShort();
							short height = (short) packet.reader().readShort();
							short spriteId = (short) packet.reader().readShort();
							short iconId = packet.reader().readShort();
							short frameId = packet.reader().readShort();

							pageTitle2 = packet.reader().readUTF();
							pageText2 = packet.reader().readUTF();
							String pageExtra = packet.reader().readUTF();
							long expiry = packet.reader().readLong();
							int timeRemaining = packet.reader().readInt();
							byte effectCount = packet.reader().readByte();
							Effect[] effects = null;

							// A count of zero or below leaves effects null, and null is what gets
							// passed to apply().
							if (effectCount > 0) {
								effects = new Effect[effectCount];

								for (int i = 0; i < effects.length; i++) {
									effects[i] = new Effect();
									Effect effect = effects[i];
									byte effectType = packet.reader().readByte();
									byte effectValue = packet.reader().readByte();
									String effectText = packet.reader().readUTF();
									byte effectValue2 = effectValue;
									byte effectType2 = effectType;
									String effectText2 = effectText;
									Effect effect2 = effect;
									effect.kind = effectType2;
									effect2.value = effectValue2;
									effect2.text = effectText2;
								}
							}

							// showMethod 0 reuses the player's persistent ItemInfo, creating it
							// once. Any other value builds a throwaway ItemInfo just for this
							// overlay.
							if (showMethod == 0) {
								if (GameScene.player.itemInfo == null) {
									GameScene.player.itemInfo = new ItemInfo(
											infoCount, infoSlot, s, (byte) 122
									);
								}

								GameScene.player.itemInfo.apply(
										pageText,
										width,
										height,
										spriteId,
										iconId,
										frameId,
										pageText2,
										pageExtra,
										pageTitle2,
										expiry,
										timeRemaining,
										effects
								);
								if (GameMain.achievements == null) {
									GameMain.achievements = new Overlay();
								}

								GameMain.achievements.show(
										GameScene.player.itemInfo,
										(byte) showMethod
								);
								GameMain.achievements.show(GameMain.hudLayer);
							} else {
								ItemInfo itemInfo = new ItemInfo(
										infoCount,
										infoSlot,
										s,
										(byte) 122
								);
								itemInfo.apply(
										pageText,
										width,
										height,
										spriteId,
										iconId,
										frameId,
										pageText2,
										pageExtra,
										pageTitle2,
										expiry,
										timeRemaining,
										effects
								);
								if (GameMain.achievements == null) {
									GameMain.achievements = new Overlay();
								}
								GameMain.achievements.show(itemInfo, (byte) showMethod);
								GameMain.achievements.show(GameMain.hudLayer);
							}

							GameMain.clearDialogs();
						break;

						}

						// The expiry and remaining fields are read only when itemInfo exists.
						// Without it they stay unread, which is harmless here because nothing else
						// is read from this packet afterwards.
						case 1: {
							if (GameScene.player.itemInfo != null) {
								ItemInfo any = GameScene.player.itemInfo;
								long expiry = packet.reader().readLong();
								any.expiry = expiry;
								any = GameScene.player.itemInfo;
								int remaining = packet.reader().readInt();
								any.remaining = remaining;
							}
						break;

						}

						case 2: {
							if (GameScene.player.itemInfo != null) {
								ItemInfo info = GameScene.player.itemInfo;
								String pageTitle = packet.reader().readUTF();
								info.title = pageTitle;
								Overlay.dirty = true;
							}
						break;

						}

						case 3: {
							if (GameScene.player.itemInfo != null) {
								ItemInfo info = GameScene.player.itemInfo;
								String pageContent = packet.reader().readUTF();
								info.detail = pageContent;
								Overlay.dirty = true;
							}
						break;

						}
					}
				break;

				}

				case 19: {
					short targetId = (short) packet.reader().readShort();
					String targetName = packet.reader().readUTF();
					int dialogType = packet.reader().readInt();

					// A dialogType of -1 means only the id and name are present. The remaining
					// four fields are read only for other values, so flags keeps its default of
					// 122 and s stays empty when absent.
					if (dialogType != 0xffffffff) {
						String profileText2 = packet.reader().readUTF();
						s = packet.reader().readUTF();
						slotIndex = (short) packet.reader().readShort();
						flags = (byte) packet.reader().readByte();
					}

					// The id 32000 means no scene entity is updated, but the open trade list below
					// is still matched by name.
					if (targetId != 32000 && (entity = Entity.find(targetId, (byte) 0)) != null) {
						if (dialogType == 0xffffffff) {
							if (entity.itemInfo != null) {
								entity.itemInfo.active = true;
							}
						} else if (entity.itemInfo == null) {
							entity.itemInfo = new ItemInfo(dialogType, slotIndex, s, flags);
						} else {
							entity.itemInfo.count = dialogType;
							entity.itemInfo.slotIndex = (short) slotIndex;
							// Updating an existing entity stores the code in upper case. A newly
							// created ItemInfo gets s exactly as received.
							entity.itemInfo.code = s.toUpperCase();
							entity.itemInfo.flags = (byte) flags;
						}
					}

					// The scan stops at the first entity whose name matches exactly. Later
					// duplicates with the same name are not touched.
					if (GameMain.hudLayer.canClose() && TradeWindow2.getInstance().mode == 4) {
						for (int i = 0; i < TradeWindow2.getInstance().itemList.size(); i++) {
							entity = (Entity) TradeWindow2.getInstance().itemList.get(i);

							// Match by name
							if (entity.name.compareTo(targetName) == 0) {
								if (entity.itemInfo != null) {
									// -1 marks the info as cleared (flags 121)
									if (dialogType == 0xffffffff) {
										entity.itemInfo.flags = (byte) 121;
									} else {
										entity.itemInfo.flags = (byte) flags;
									}
								}
								break;
							}
						}
					}
					break;

				}

				case 20: {
					String charInfo = packet.reader().readUTF();
					GameMain.showAlert(charInfo);
					break;

				}

				case 21: {
					byte subType = (byte) packet.reader().readByte();

					if (subType == 3) {
						// Sub-type 3 replaces the whole spawned list. Each id must already be in
						// ItemTemplate.cache, because a miss gives a null template and the NPE
						// aborts the loop, leaving the list only partly filled.
						InventoryItem.spawned.clear();
						short itemCount = (short) packet.reader().readShort();

						for (int i = 0; i < itemCount; i++) {
							short recipeId = (short) packet.reader().readShort();
							short recipeQty = (short) packet.reader().readShort();
							ItemTemplate recipeNPC = (ItemTemplate) ItemTemplate.cache.get(
									"" + recipeId
							);
							Item item = new Item();
							item.init(
									recipeId,
									recipeNPC.name,
									recipeNPC.description,
									recipeNPC.price,
									recipeQty,
									4,
									recipeNPC.spriteId,
									recipeNPC.category,
									recipeNPC.stackable,
									(byte) 0,
									(byte) 0
							);
							InventoryItem.spawned.add(item);
						}

						ObjectList recipeList = new ObjectList((byte) 0);
						recipeList.add(
								new Layout(
										InventoryItem.spawned,
										(byte) 12,
										Strings.craftTitle,
										-1,
										(byte) 0
								)
						);

						GameMain.itemMenu = new ItemMenu3();
						GameMain.itemMenu.style = Constants.dialogStyle;
						GameMain.itemMenu.selectedIndex = 0;
						GameMain.itemMenu.setItems(recipeList);

						GameMain.itemMenu.enter(GameScene.getInstance());

						GameMain.clearDialogs();
					} else if (subType == 2) {
						short spawnItemId = (short) packet.reader().readShort();

						InventoryItem spawnedItem;
						if ((spawnedItem = InventoryItem.findInList(
								4,
								spawnItemId,
								InventoryItem.spawned
						)) != null) {
							InventoryItem.spawned.remove(spawnedItem);
						}
					} else if (subType == 0) {
						short spawnId = (short) packet.reader().readShort();
						short quantity = (short) packet.reader().readShort();
						InventoryItem npcAction = InventoryItem.findInList(
								4,
								spawnId,
								InventoryItem.spawned
						);
						if (npcAction != null) {
							npcAction.stackCount = (short) quantity;
						} else {
							ItemTemplate spawnNPC = (ItemTemplate) ItemTemplate.cache.get(
									"" + spawnId
							);
							Item spawnItem = new Item();
							spawnItem.init(
									spawnId,
									spawnNPC.name,
									spawnNPC.description,
									spawnNPC.price,
									(short) quantity,
									4,
									spawnNPC.spriteId,
									spawnNPC.category,
									spawnNPC.stackable,
									(byte) 0,
									(byte) 0
							);
							InventoryItem.spawned.add(spawnItem);
						}
					}
					break;

				}

				// The two fields are consumed only when itemInfo exists. The values are discarded.
				case 22: {
					if (GameScene.player.itemInfo != null) {
						packet.reader().readByte();
						packet.reader().readShort();
					}
					break;
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * The leading byte is skipped. The sync position is stored only on a live type-2 entity.
	 */
	public static void handlePositionSync(Packet packet) {
		try {
			packet.reader().readByte();
			short x = (short) packet.reader().readShort();
			short y = (short) packet.reader().readShort();

			byte index = (byte) packet.reader().readByte();
			Entity entity;
			if ((entity = Entity.find(index, (byte) 2)) != null && !entity.removed) {
				entity.syncX = (short) x;
				entity.syncY = (short) y;
			}
		} catch (Exception e) {
		}
	}

	public final void handleDialog2(Packet packet) {
		try {
			// Close existing dialogs
			GameMain.clearDialogs();

			// Read header
			this.pendingId = (short) packet.reader().readShort();
			this.level = (byte) packet.reader().readByte();
			String title = packet.reader().readUTF();
			// The option count is a signed byte, so a negative value throws on array allocation
			// and no menu is shown.
			int optionCount = packet.reader().readByte();
			String[] options = new String[optionCount];
			String[] descriptions = new String[optionCount];
			byte menuFlag = 1;
			byte[] icons = new byte[optionCount];

			for (int i = 0; i < optionCount; i++) {
				options[i] = packet.reader().readUTF();
				icons[i] = (byte) packet.reader().readByte();
				descriptions[i] = "";
			}

			// Descriptions and the flag are optional
			try {
				for (int i = 0; i < optionCount; i++) {
					descriptions[i] = packet.reader().readUTF();
				}
				menuFlag = packet.reader().readByte();
			} catch (Exception e) {
			}

			GameMain.showMenuWithOptions(
					options,
					new HudLabel(
							"OK",
							1
					),
					this.level,
					this.pendingId,
					title,
					descriptions,
					menuFlag
			);
		} catch (Exception e) {
		}
	}

	public static void handleSystemMessage(Packet packet) {
		try {
			String msg = packet.reader().readUTF();
			byte layout = packet.reader().readByte();
			if (layout == 0) {
				GameMain.showSubtitle(msg);
			} else if (layout == 1) {
				GameMain.showHint(msg);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * All six fields are always read before any check. A negative cmd, or a missing or removed
	 * target, does nothing.
	 */
	public static void handleSpriteAction(Packet packet) {
		try {
			byte cmd = packet.reader().readByte();
			byte entityType = packet.reader().readByte();
			short entityId = packet.reader().readShort();
			short bodyAnim = packet.reader().readShort();
			byte moveDir = packet.reader().readByte();
			short soundId = packet.reader().readShort();

			Entity target = Entity.find(entityId, entityType);
			if (cmd >= 0 && target != null && !target.removed) {
				switch (cmd) {
					case 0:
						GameScene.addRing(38, target.x, target.y - 20);
						break;
					case 1:
						// A second mount-effect packet for the same entity does not add another
						// effect. An id of 0 ends the existing effect, and any other id leaves it
						// as it is.
						short mountId = bodyAnim;
						for (int i = 0; i < MessageQueue.messages.size(); i++) {
							Actor ef = (Actor) MessageQueue.messages.get(i);
							if (ef.kind == 85 && ef.target != null && ef.target.itemId == entityId) {
								if (mountId == 0) {
									ef.done = true;
								}
								return;
							}
						}
						GameScene.addEffect(85, target.x, target.y, mountId, entityId, entityType);
						break;
					case 2:
						short animId = bodyAnim;

						for (int i = 0; i < MessageQueue.messages.size(); i++) {
							Actor ef = (Actor) MessageQueue.messages.get(i);
							// An existing type-87 effect is ended only when animId is 0. With a
							// nonzero id a new effect is added even if one already exists.
							if (ef.kind == 87 && ef.target != null && ef.target.itemId == entityId && animId == 0) {
								ef.done = true;
								return;
							}
						}

						GameScene.addEffect(87, target.x, target.y, animId, entityId, entityType);
						break;
					case 3: {
						GameScene.addRing(43, target.x, target.y);
						// A moveDir of 0 or below leaves the current map direction unchanged.
						if (moveDir > 0) {
							GameMap.moveDirection = moveDir;
						}
						break;
					}
					case 4: {
						GameScene.addEffectTimed(94, target.x, target.y, bodyAnim, entityId, entityType, soundId, false);
						if (moveDir > 0) GameMap.moveDirection = moveDir;
						break;
					}
					case 5: {
						GameScene.addEffectTimed(100, target.x, target.y, bodyAnim, entityId, entityType, soundId, false);
						if (moveDir > 0) GameMap.moveDirection = moveDir;
						break;
					}
					case 6: {
						GameScene.addEffectTimed(101, target.x, target.y, bodyAnim, entityId, entityType, soundId, false);
						if (moveDir > 0) GameMap.moveDirection = moveDir;
						break;
					}
					case 7: {
						GameScene.addEffectTimed(102, target.x, target.y, bodyAnim, entityId, entityType, soundId, false);
						if (moveDir > 0) GameMap.moveDirection = moveDir;
						break;
					}
					case 8: {
						GameScene.addEffectTimed(107, target.x, target.y, bodyAnim, entityId, entityType, soundId, false);
						if (moveDir > 0) GameMap.moveDirection = moveDir;
						break;
					}
					case 9: {
						target.clearStatus();
						GameScene.addEffectTimed(103, target.x, target.y, bodyAnim, entityId, entityType, soundId, false);
						if (moveDir > 0) GameMap.moveDirection = moveDir;
						break;
					}
					case 10: {
						target.setAttribute(12, bodyAnim);
						if (moveDir > 0) GameMap.moveDirection = moveDir;
						break;
					}
					case 11: {
						target.setAttribute(13, bodyAnim);
						if (moveDir > 0) GameMap.moveDirection = moveDir;
						break;
					}
					case 12: {
						target.setAttribute(11, bodyAnim);
						if (moveDir > 0) GameMap.moveDirection = moveDir;
						break;
					}
					case 13: {
						target.setAttribute(14, bodyAnim);
						if (moveDir > 0) GameMap.moveDirection = moveDir;
						break;
					}
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * @param packet incoming stream
	 */
	public static void handleTaskUpdate(Packet packet) {
		try {
			// The byte values 126, 125 and -1 are control codes and read nothing more. Any other
			// value is a trigger type followed by x and y.
			byte layout = (byte) packet.reader().readByte();
			if (layout == (byte) 126) {
				paused = true;
			} else if (layout == (byte) 125) {
				// Fire every trigger
				int size = GameScene.projectileList.size();
				for (int i = 0; i < size; i++) {
					Trigger effect = (Trigger) GameScene.projectileList.get(i);
					effect.fire();
				}
			} else if (layout == (byte) -1) {
				// Fire triggers of types 0, 1, 2, 4 and 6
				int size = GameScene.projectileList.size();
				for (int i = 0; i < size; i++) {
					Trigger effect = (Trigger) GameScene.projectileList.get(i);
					if (effect.type == 0 || effect.type == 2 || effect.type == 6 || effect.type == 1 || effect.type == 4) {
						effect.fire();
					}
				}
			} else {
				short targetX = (short) packet.reader().readShort();
				short targetY = (short) packet.reader().readShort();

				// A y of 0 only marks the first trigger of this type as fired. No fade is added.
				if (targetY == (short) 0) {
					int size = GameScene.projectileList.size();
					for (int i = 0; i < size; i++) {
						Trigger effect = (Trigger) GameScene.projectileList.get(i);
						if (effect.type == layout) {
							effect.fired = true;
							return;
						}
					}
					return;
				}

				// A fade is added only for types 0, 1, 2 and 4. Other types consume x and y with
				// no effect.
				if (layout == 0 || layout == 2 || layout == 1 || layout == 4) {
					int size = GameScene.projectileList.size();
					for (int i = 0; i < size; i++) {
						Trigger trigger = (Trigger) GameScene.projectileList.get(i);
						if (trigger.type == layout) {
							trigger.fired = true;
							break;
						}
					}

					GameScene.addFade(layout, true, (short) targetX, (short) targetY);
				}
			}
		} catch (Exception e) {
		}
	}

	public static void handleTextPopup(Packet packet) {
		try {
			byte entityType = packet.reader().readByte();
			short sid = packet.reader().readShort();
			String txt = packet.reader().readUTF();
			byte tclr = packet.reader().readByte();
			Entity en = Entity.find(sid, entityType);
			if (en != null && !en.removed) {
				// The popup is anchored half the entity height above its y position. For example,
				// y=100 with height=40 gives a popup at y=80.
				GameScene.addTextPopup(txt, en.x, en.y - en.height / 2, 8, tclr, sid);
			}

		} catch (Exception e) {
		}
	}

}
