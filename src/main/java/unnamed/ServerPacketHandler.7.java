package unnamed;
import java.io.IOException;

public final class ServerPacketHandler extends ActionBar {
	private short pendingId;

	// ── Server: Load player data ─────────────────────────────────
	public static void loadPlayerData(Packet packet) {
		try {
			final Entity entity = new Entity();
			entity.entityId = packet.getInput().readShort();
			entity.name = packet.getInput().readUTF();
			entity.level = packet.getInput().readByte();
			entity.headStyle = packet.getInput().readByte();
			entity.bodyStyle = packet.getInput().readByte();
			entity.legStyle = packet.getInput().readByte();
			entity.health = packet.getInput().readShort();
			entity.experience = packet.getInput().readInt();
			entity.gold = packet.getInput().readInt();
			entity.rank = packet.getInput().readByte();
			entity.mapId = packet.getInput().readShort();
			final byte slotCount;
			// Slot count is a signed byte, so a value above 127 arrives negative and the array
			// allocation throws; the outer catch then drops the whole packet.
			final short[] array = new short[slotCount = packet.getInput().readByte()];
			for (int n = 0; n < array.length; ++n) {
				// Every slot starts as -1 so a slot the server marks empty stays -1 in the
				// equipment array.
				array[n] = -1;
			}
			final CacheMap eyeCache = BattleScreen.eyeCache;
			// The eye cache is cleared before refilling so items from a previous load do not
			// survive alongside the new set.
			eyeCache.entries.clear();

			for (int n = 0; n < slotCount; ++n) {
				final byte itemId;
				// A negative item id marks an empty slot; such a slot carries no further fields in
				// the packet.
				if ((itemId = packet.getInput().readByte()) > -1) {
					final String itemName = packet.getInput().readUTF();
					final byte kind = packet.getInput().readByte();
					final byte grade = packet.getInput().readByte();
					final short iconId = packet.getInput().readShort();
					final short templateId = packet.getInput().readShort();
					final byte quality = packet.getInput().readByte();
					final short durability = packet.getInput().readShort();
					final byte colorCode = packet.getInput().readByte();
					// The equipment array stores the template id, not the item id, for each filled
					// slot.
					array[n] = templateId;
					final Item2[] array2 = new Item2[packet.getInput().readByte()];
					for (int k = 0; k < array2.length; ++k) {
						final short attributeId = packet.getInput().readShort();
						final int attributeValue = packet.getInput().readInt();
						array2[k] = new Item2(attributeId, attributeValue);
					}
					final byte refine = packet.getInput().readByte();
					final byte sockets = packet.getInput().readByte();
					// The literal 3 and the zero and -1 arguments are fixed values passed for
					// every item loaded here.
					final InventoryItem item = Item.create(itemId, itemName, iconId, quality, colorCode, kind, 3, array2, grade, false, (short) -1, 0L, durability, (byte) 0, (byte) 0, 0, (byte) 0, (byte) 0);
					item.refineLevel = refine;
					item.socketCount = sockets;
					short setId = -1;
					try {
						// The set id is read last for each item; if the stream ends early the read
						// throws and the item keeps -1.
						setId = packet.getInput().readShort();
					}
					catch (Exception ex) {
						// the value is optional; keep -1 when it is missing
					}
					item.setId = setId;
					// Items are cached under the decimal string of their id, for example id 7 is
					// stored under "7".
					BattleScreen.eyeCache.put(new StringBuffer().append(itemId).toString(), item);
				}
				else {
					array[n] = -1;
				}
			}

			entity.setEquipment(array);
			final short infoId;
			// A negative info id means no info block follows, so the name, byte and description
			// are not read.
			if ((infoId = packet.getInput().readShort()) >= 0) {
				entity.info = new ItemInfo(0, infoId, packet.getInput().readUTF(), packet.getInput().readByte());
				entity.info.description = packet.getInput().readUTF();
			}
			final byte companionId;
			// A negative companion id means no companion block follows and the current companion
			// is cleared.
			if ((companionId = packet.getInput().readByte()) > -1) {
				final String companionName = packet.getInput().readUTF();
				final byte kind = packet.getInput().readByte();
				final short power = packet.getInput().readShort();
				final short growth = packet.getInput().readShort();
				final byte grade = packet.getInput().readByte();
				final byte element = packet.getInput().readByte();
				final byte stage = packet.getInput().readByte();
				final byte rarity = packet.getInput().readByte();
				final int exp = packet.getInput().readInt();
				final short hp = packet.getInput().readShort();
				final short mp = packet.getInput().readShort();
				final short attack = packet.getInput().readShort();
				final short defense = packet.getInput().readShort();
				final short speed = packet.getInput().readShort();
				final short luck = packet.getInput().readShort();
				final short skill = packet.getInput().readShort();
				final Item2[] array4 = new Item2[packet.getInput().readByte()];
				for (int n4 = 0; n4 < array4.length; ++n4) {
					final short attributeId = packet.getInput().readShort();
					final int attributeValue = packet.getInput().readInt();
					final int attributeBonus = packet.getInput().readInt();
					array4[n4] = new Item2(attributeId, attributeValue, attributeBonus);
				}
				final ClientCharacter clientCharacter = new ClientCharacter(companionId, companionName, grade, rarity, kind, 9, array4, 14, power, grade, stage, element);
				clientCharacter.setStats(exp, hp, attack, defense, speed, luck, mp, skill, growth);
				BattleScreen.eyeCache.put(new StringBuffer().append(companionId).toString(), clientCharacter);
				// Index 5 of the equipment array is overwritten with the companion grade after the
				// array has already been handed to setEquipment, so this needs a slot count of at
				// least 6 or it throws.
				array[5] = grade;
				BattleScreen.companion = clientCharacter;
			}
			else {
				BattleScreen.companion = null;
			}

			// The player is published only after the equipment and companion parts parsed without
			// error.
			BattleScreen.player = entity;
			final byte tab = packet.getInput().readByte();
			entity.mana = packet.getInput().readShort();
			final byte pairCount;
			// Attribute ids and values arrive interleaved as pairs, one short each.
			final short[] ids = new short[pairCount = packet.getInput().readByte()];
			final short[] values = new short[pairCount];
			for (int n5 = 0; n5 < pairCount; ++n5) {
				ids[n5] = packet.getInput().readShort();
				values[n5] = packet.getInput().readShort();
			}
			entity.setAttributes(ids, values);
			// The battle screen is created and initialised once, then reused on later loads.
			if (GameMain.battleScreen == null) {
				(GameMain.battleScreen = new BattleScreen()).init();
			}
			GameMain.battleScreen.selectTab(tab);
			GameMain.battleScreen.showOn(GameMain.hudLayer);
		}
		catch (Exception ex2) {
			return;
		}
	}

	// ── Server: Apply timer effect to entity ─────────────────────
	public static void updateTimerEffect(final Packet message) {
		try {
			final byte readType = message.getInput().readByte();
			final short readId = message.getInput().readShort();
			final Entity entity;
			// Effects on a missing or removed entity are ignored, and the rest of the packet is
			// not read.
			if ((entity = Entity.findById(readId, readType)) == null || entity.removed) {
				return;
			}
			final byte code = message.getInput().readByte();
			final byte seconds = message.getInput().readByte();
			final int count = entity.effects.size();
			for (int i = 0; i < count; ++i) {
				final Building effect;
				// Only type 4 effects with the same code are refreshed; the first match restarts
				// its timer and the method returns.
				if ((effect = (Building) entity.effects.get(i)) != null && effect.type == 4 && effect.code == code) {
					effect.startTime = GameMain.frameTime;
					// Seconds arrive as a signed byte, so the longest duration is 127 seconds, or
					// 127000 ms.
					effect.duration = seconds * 1000;
					return;
				}
			}
			// When no matching effect exists a new type 4 effect is added with the same duration.
			entity.addTimedEffect(4, seconds * 1000, code);
		}
		catch (Exception ex) {
		}
	}

	// ── Server: Reload the map and place the player ──────────────
	public static void restoreGameView(final Packet message) {
		try {
			// Ready is cleared while the scene lists are emptied and set again before the new
			// position is read.
			GameConfig.ready = false;
			if (!GameMain.hudLayer.hasFocus()) {
				GameMain.mapController.reset();
			}
			GameScene.clearAllLists();
			GameConfig.ready = true;
			GameMap.currentMap = message.getInput().readByte();
			// Coordinates arrive in tiles and are scaled by 24 to pixels, so tile 10 becomes x
			// 240.
			GameScene.player.x = message.getInput().readShort() * 24;
			GameScene.player.y = message.getInput().readShort() * 24;
			GameScene.player.cancelPath();
			// Any pending path is cancelled and dropped so the player does not keep walking after
			// the map reload.
			GameScene.player.path = null;
			GameScene.player.updatePosition();
			if (GameScene.mapData != null) {
				GameScene.mapData.x = GameScene.player.x;
				GameScene.mapData.y = GameScene.player.y;
				GameScene.mapData.refresh();
			}
			GameMain.clearDialogs();
			GameMain.clearAllKeys();
			GameMain.mapController.active = false;
		}
		catch (Exception ex) {
		}
	}

	// ── Server: Show level selection list ────────────────────────
	public static void buildMenuItems(final Packet packet) {
		try {
			// Max level and the tile id array are set together from one signed byte count.
			GameMap.tileIds = new int[GameMap.maxLevel = packet.getInput().readByte()];
			final String[] array = new String[GameMap.maxLevel];

			for (int i = 0; i < GameMap.maxLevel; ++i) {
				GameMap.tileIds[i] = packet.getInput().readByte();
				final byte overrideId;
				// A non-zero second byte replaces the tile id just read; zero keeps the first
				// value.
				if ((overrideId = packet.getInput().readByte()) != 0) {
					GameMap.tileIds[i] = overrideId;
				}
			}

			// All names follow after all tile id pairs, so the two loops must keep this order.
			for (int j = 0; j < GameMap.maxLevel; ++j) {
				array[j] = packet.getInput().readUTF();
			}

			GameMain.showDialogWithButton(Strings.listTitle, new HudLabel(Strings.pleaseWait, -1));
			final ObjectList list = new ObjectList((byte) 0);
			for (int k = 0; k < GameMap.maxLevel; ++k) {
				final HudLabel label;
				(label = new HudLabel(array[k], 13, k, GameScene.getInstance())).setIcon(GameHud.auxButton, 1, GameMap.tileIds[k]);
				list.add(label);
			}

			GameMain.splashScreen.showList(list, 2, Strings.selectPrompt, false, null);
			// The waiting dialog shown above is cleared only after the list has been shown.
			GameMain.clearDialogs();
		}
		catch (Exception ex) {
		}
	}

	// ── Server: Handle interaction with a map object ─────────────
	public static void handleObjectAction(final Packet message) {
		try {
			final byte readType = message.getInput().readByte();
			final short readId = message.getInput().readShort();
			final Entity target;
			// Interactions on a missing or removed object are ignored.
			if ((target = Entity.lookupById(readId, readType)) == null || target.removed) {
				return;
			}
			if (readType == 1) {
				if (target.kind == 4) {
					final byte result;
					// For kinds 3 and 4 a result of 0 activates the object and sets state 6; any
					// other result only marks it handled.
					if ((result = message.getInput().readByte()) == 0) {
						target.activated = true;
						target.state = 6;
						return;
					}
					target.handled = true;
				}
				else if (target.kind == 3) {
					final byte result;
					if ((result = message.getInput().readByte()) == 0) {
						target.activated = true;
						target.state = 6;
						return;
					}
					target.handled = true;
				}
				else if (target.kind == 2) {
					final byte result;
					// For kind 2 a result of 1 shows a floating effect 70 pixels above the object;
					// otherwise the selection is cleared as well.
					if ((result = message.getInput().readByte()) == 1) {
						GameScene.addFloatingEffect(80, target.x, target.y - 70, 200, readId, (byte) 1);
						target.handled = true;
						return;
					}
					target.handled = true;
					Entity.selected = null;
				}
				else {
					target.handled = true;
				}
			}
			else if (readType == 2) {
				final byte result;
				// Type 2 objects read a result byte: 1 activates and restores the default layer,
				// anything else shows a ring.
				if ((result = message.getInput().readByte()) == 1) {
					target.activated = true;
					GameMap.prevLayer = GameMap.defaultLayer;
				}
				else {
					GameScene.addRing(35, target.x, target.y - 20);
					target.handled = true;
				}
			}
			else {
				if (readType == 0) {
					GameScene.addEffectAt(25, target.x, target.y, 0);
				}
				target.handled = true;
			}
		}
		catch (Exception ex) {
		}
	}

	// ── Server: Load binary data block and hud slots ─────────────
	public static void loadEffectData(final Packet message) {
		try {
			final byte readKind = message.getInput().readByte();
			final short length = message.getInput().readShort();
			byte[] array = null;

			// A zero or negative length passes null to the loader, and no data bytes are read.
			if (length > 0) {
				array = new byte[length];
				for (int i = 0; i < array.length; ++i) {
					array[i] = message.getInput().readByte();
				}
			}

			EffectData.load(readKind, array);
			GameHud.pendingItemId = message.getInput().readShort();
			// The pending item id is kept only if a matching type four item with code 92 exists;
			// otherwise it becomes -1.
			if (InventoryItem.findTypeFourByCode(92, (short) GameHud.pendingItemId) == null) {
				GameHud.pendingItemId = -1;
			}
			GameHud.skillSlotA = message.getInput().readShort();
			GameHud.skillSlotB = message.getInput().readShort();
		}
		catch (Exception ex) {
		}
	}

	// ── Server: Load short array from packet ─────────────────────
	public static void loadShortTable(final Packet packet) {
		try {
			// The table length is a signed byte, so at most 127 entries.
			PlayerCharacter.idTable = new short[packet.getInput().readByte()];

			for (int i = 0; i < PlayerCharacter.idTable.length; ++i) {
				PlayerCharacter.idTable[i] = packet.getInput().readShort();
			}
		}
		catch (Exception ex) {
		}
	}

	// ── Server: Open list window ─────────────────────────────────
	public static void loadInventoryList(final Packet message) {
		try {
			final byte listType = message.getInput().readByte();
			final String listTitle = message.getInput().readUTF();
			final byte listTier = message.getInput().readByte();
			final int totalCount = message.getInput().readInt();
			// The count is read unsigned, allowing up to 255 entries in one list.
			final int unsignedByte = message.getInput().readUnsignedByte();
			final ObjectList list = new ObjectList((byte) 0);
			if (listType == 3) {
				for (int i = 0; i < unsignedByte; ++i) {
					final String description = message.getInput().readUTF();
					final int infoValue = message.getInput().readInt();
					final short infoId = message.getInput().readShort();
					final String infoName = message.getInput().readUTF();
					final String detail = message.getInput().readUTF();
					final ItemInfo itemInfo = new ItemInfo(infoValue, infoId, infoName, (byte) 122);
					itemInfo.description = description;
					itemInfo.detail = detail;
					// When the server holds more entries than were sent, the last sent entry gets
					// the total count as its list index instead of its position.
					if (totalCount > unsignedByte && i == unsignedByte - 1) {
						itemInfo.listIndex = totalCount;
					}
					else {
						itemInfo.listIndex = i;
					}
					list.add(itemInfo);
				}
			}
			else {
				for (int j = 0; j < unsignedByte; ++j) {
					final String entityName = message.getInput().readUTF();
					final byte headStyle = message.getInput().readByte();
					final byte bodyStyle = message.getInput().readByte();
					final byte legStyle = message.getInput().readByte();
					final short health = message.getInput().readShort();
					final short mana = message.getInput().readShort();
					final byte partCount = message.getInput().readByte();
					// Outfits always have 12 slots; slots not named by a part stay -1.
					final short[] array = new short[12];

					for (int k = 0; k < array.length; ++k) {
						array[k] = -1;
					}

					for (int l = 0; l < partCount; ++l) {
						final short partId = message.getInput().readShort();
						// The slot index is read after the part id and must be below 12 or the
						// packet is dropped.
						array[message.getInput().readByte()] = partId;
					}

					final byte status = message.getInput().readByte();
					final String note = message.getInput().readUTF();
					final Entity entry = new Entity(0, (byte) 0, entityName, 0, 0);
					final short infoId;
					if ((infoId = message.getInput().readShort()) >= 0) {
						entry.info = new ItemInfo(0, infoId, message.getInput().readUTF(), message.getInput().readByte());
					}
					entry.setAppearance((int) headStyle, (int) bodyStyle, (int) legStyle);
					entry.status = status;
					entry.health = health;
					entry.mana = mana;
					entry.setOutfit(array);
					entry.note = note;
					if (totalCount > unsignedByte && j == unsignedByte - 1) {
						entry.listIndex = totalCount;
					}
					else {
						entry.listIndex = j;
					}
					final byte pairCount;
					final short[] ids = new short[pairCount = message.getInput().readByte()];
					final short[] values = new short[pairCount];
					for (int n3 = 0; n3 < pairCount; ++n3) {
						ids[n3] = message.getInput().readShort();
						values[n3] = message.getInput().readShort();
					}
					entry.setAttributes(ids, values);
					list.add(entry);
					// The score follows the attribute pairs and is set after the entry is added to
					// the list.
					entry.score = message.getInput().readInt();
				}
			}

			// An empty list leaves the current window untouched.
			if (list.size() == 0) {
				return;
			}

			if (listType == 1) {
				if (totalCount > unsignedByte) {
					final Entity more;
					(more = new Entity(0, (byte) 0, "...", 0, 0)).listIndex = -1;
					// For list types 1, 3 and 6, a "..." entry with index -1 is inserted before
					// the last sent entry when more entries exist.
					list.insertAt(more, unsignedByte - 1);
				}
			}
			else if (listType == 3) {
				if (totalCount > unsignedByte) {
					final ItemInfo moreInfo;
					(moreInfo = new ItemInfo(0, (short) -1, "...", (byte) 122)).listIndex = -1;
					list.insertAt(moreInfo, unsignedByte - 1);
				}
			}
			else if (listType == 6 && totalCount > unsignedByte) {
				final Entity more;
				(more = new Entity(0, (byte) 0, "...", 0, 0)).listIndex = -1;
				list.insertAt(more, unsignedByte - 1);
			}

			TradeWindow2.getInstance().itemList = list;
			TradeWindow2.getInstance().open(listType);
			TradeWindow2.getInstance().resetScroller();
			TradeWindow2.getInstance().updateVisibleRange();
			TradeWindow2.getInstance().updateScrollMax();
			TradeWindow2.getInstance().updateHighlight();
			TradeWindow2.getInstance().title = listTitle;
			TradeWindow2.getInstance().tier = listTier;

			// The window attaches to the HUD only when the HUD has a visible child; a hidden HUD
			// clears dialogs instead.
			if (!GameMain.hudLayer.isHidden()) {
				if (GameMain.hudLayer.child == null || GameMain.hudLayer.child.isHidden()) {
					TradeWindow2.getInstance().showOn(GameMain.uiController);
				}
				else {
					TradeWindow2.getInstance().showOn(GameMain.hudLayer);
				}
			}
			else {
				GameMain.clearDialogs();
			}
		}
		catch (Exception ex) {
		}
	}

	// ── Server: Handle chat messages ─────────────────────────────
	public static void handleChatMessage(final Packet message) {
		try {
			final byte senderId;
			// Sender id 127 marks a system message shown at the cursor follower rather than above
			// an entity.
			if ((senderId = message.getInput().readByte()) == 127) {
				if (CursorFollower.instance != null) {
					CursorFollower.instance.showLabel(message.getInput().readUTF());
				}
				return;
			}
			final Entity sender;
			if ((sender = Entity.findById(senderId, (byte) 2)) == null || sender.removed) {
				return;
			}
			sender.chatText = message.getInput().readUTF();
		}
		catch (Exception ex) {
		}
	}

	// ── Server: Load string tables and item data ─────────────────
	public static void loadStringTables(final Packet packet) {
		try {
			// Node labels use an unsigned count; the other tables below use signed byte counts.
			final String[] array = new String[packet.getInput().readUnsignedByte()];
			for (int i = 0; i < array.length; ++i) {
				array[i] = packet.getInput().readUTF();
			}
			MapScreen.nodeLabels = array;

			final String[] array2 = new String[packet.getInput().readByte()];
			for (int j = 0; j < array2.length; ++j) {
				array2[j] = packet.getInput().readUTF();
			}
			MessageTable.messages = array2;

			final byte itemCount;
			ClientState.itemNames = new String[itemCount = packet.getInput().readByte()];
			ClientState.itemIds = new short[itemCount];
			ClientState.itemCounts = new int[itemCount];

			for (int k = 0; k < itemCount; ++k) {
				ClientState.itemIds[k] = packet.getInput().readShort();
				final InventoryItem itemTemplate;
				// Names come from cached item definitions; ids with no cached definition leave a
				// null name.
				if ((itemTemplate = InventoryItem.getCachedDef(ClientState.itemIds[k])) != null) {
					ClientState.itemNames[k] = itemTemplate.name;
				}
			}

			final byte entryCount;
			ClientState.entries = new ItemEntry[entryCount = packet.getInput().readByte()];
			for (int l = 0; l < entryCount; ++l) {
				ClientState.entries[l] = new ItemEntry();
				// A leading byte of each entry is skipped.
				packet.getInput().readByte();
				ClientState.entries[l].value = packet.getInput().readInt();
				ClientState.entries[l].itemId = packet.getInput().readShort();
				final byte[] array3 = new byte[4];
				for (int n = 0; n < 4; ++n) {
					array3[n] = packet.getInput().readByte();
				}
				ClientState.entries[l].flags = array3;
			}

			// Entry values follow all entries and match them by index.
			ClientState.entryValues = new int[entryCount];
			for (int n2 = 0; n2 < entryCount; ++n2) {
				ClientState.entryValues[n2] = packet.getInput().readInt();
			}
		}
		catch (Exception ex) {
		}
	}

	// ── Server: Update inventory/equipment lists ─────────────────
	public final void updateInventory(final Packet message) {
		try {
			message.getInput().readByte();
			final byte action = message.getInput().readByte();
			final byte category = message.getInput().readByte();
			final ObjectList list = InventoryItem.ownedItems;
			if (action == 0) {
				// Action 0 replaces every owned item of the category with the items that follow.
				ItemDef.clearType(category, list);
				if (category == 3) {
					message.getInput().readByte();
					final byte count = message.getInput().readByte();
					for (int i = 0; i < count; ++i) {
						list.add(readItem(message));
					}
					return;
				}
				if (category == 9) {
					message.getInput().readByte();
					final byte count = message.getInput().readByte();
					for (int n = 0; n < count; ++n) {
						list.add(readObjectDef(message));
					}

					if (GameScene.showStructures) {
						// This loop casts every owned item to ClientCharacter, so it relies on the
						// list holding only category 9 entries here.
						for (int n2 = 0; n2 < InventoryItem.ownedItems.size(); ++n2) {
							final ClientCharacter structureData = (ClientCharacter) list.get(n2);
							final Structure unitInfo = (Structure) Entity.findById(structureData.id, (byte) 9);
							if (GameMain.overlay != null && GameMain.overlay.screenId == 14 && Badge.mode == 0 && Badge.character.id == structureData.id) {
								Badge.character = structureData;
							}
							if (unitInfo == null) {
								GameScene.addUnit(Structure.create((short) structureData.modelId, structureData.id, structureData.tileX, structureData.tileY));
							}
						}
					}
					return;
				}
				return;
			}

			if (action == 1) {
				if (category == 3) {
					final byte slot = message.getInput().readByte();
					final Item item = readItem(message);
					final InventoryItem existing;
					// Action 1 replaces the item with the same slot and id in place, or appends it
					// if none matches.
					if ((existing = InventoryItem.findInList(slot, (short) item.id, list)) == null) {
						list.add(item);
						return;
					}
					list.setAt(item, list.indexOf(existing));
					return;
				}

				if (category == 9) {
					final byte slot = message.getInput().readByte();
					final ClientCharacter unitData = readObjectDef(message);
					final InventoryItem existing;
					if ((existing = InventoryItem.findInList(slot, (short) unitData.id, list)) == null) {
						list.add(unitData);
					}
					else {
						list.setAt(unitData, list.indexOf(existing));
					}
					if (GameScene.showStructures) {
						GameScene.addUnit(Structure.create((short) unitData.modelId, unitData.id, unitData.tileX, unitData.tileY));
						return;
					}
				}
				return;
			}

			if (action != 2) {
				return;
			}
			final InventoryItem unit;
			// Action 2 removes the matching item, and for a structure with a model id of 0 or more
			// also removes its scene unit.
			if ((unit = InventoryItem.findInList(message.getInput().readByte(), message.getInput().readShort(), list)) != null) {
				list.remove(unit);
			}
			final ClientCharacter structureData2;
			final Structure unitInfo2;
			if ((structureData2 = (ClientCharacter) unit) == null || structureData2.modelId < 0 || (unitInfo2 = (Structure) Entity.lookupById(structureData2.id, 9)) == null) {
				return;
			}
			GameScene.unitList.remove(unitInfo2);
		}
		catch (Exception ex) {
		}
	}

	// ── Server: Update player state and chat text ────────────────
	public static void handleServerInfo(final Packet message) {
		byte state;
		try {
			// The state time records when this state arrived, using the current frame time.
			PlayerCharacter.state = state = message.getInput().readByte();
			PlayerCharacter.stateTime = GameMain.frameTime;
			PlayerCharacter.stateValue = message.getInput().readShort();
			GameHud.setChatText(message.getInput().readUTF());
		}
		catch (IOException ex) {
		}
	}
}
