package unnamed;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;

public final class ServerPacketHandler extends ActionBar
{
	private short pendingId;
	private byte level;

	private String message = "";

	private String pendingText = "";

	private static boolean paused;

	public static void readMovementUpdates(Packet packet)
	{
		try
		{
			// Each record is 10 bytes: kind (1), entityId (2), id (2), x (2), y (2) and action
			// (1). The loop reads records until the stream is empty.
			while (packet.input().available() > 0)
			{
				byte kind = packet.input().readByte();
				short entityId = packet.input().readShort();
				short id = packet.input().readShort();
				short x = packet.input().readShort();
				short y = packet.input().readShort();
				byte action = packet.input().readByte();

				// The whole record has already been read, so skipping it here still leaves the
				// stream at the start of the next record.
				if (!GameConfig.mapReady)
					continue;

				Entity entity;
				Entity unit;

				// Action 127 only marks a hit, and y carries the hit time rather than a position.
				// When the actor is unknown, only kind 0 creates a new one.
				if (action == 127)
				{
					if ((entity = Entity.find(id, kind)) != null)
					{
						if (entity.removed)
							return;

						entity.hitFlag = true;
						entity.hitTime = y;
					}
					else if (kind == 0)
					{
						(unit = new Entity(id, kind, "", x, y)).spriteSeed = MathUtil
								.randomBelow(4);
						unit.setEquipment((short[]) null);
						GameScene.addUnit(unit);
						PacketSender.getInstance().sendShortCodeFive(
								id);

						unit.hitFlag = true;
						unit.hitTime = y;
					}
				}
				else if ((entity = Entity.find(id, kind)) == null)
				{
					if (kind == 1)
					{
						Monster.spawnPacket(
								id, x, y, entityId);

						PacketSender.getInstance().sendShortIndex(
								id);
					}
					else if (kind == 0)
					{
						(unit = new Entity(id, kind, "", x, y)).spriteSeed = MathUtil
								.randomBelow(4);
						unit.setEquipment((short[]) null);
						GameScene.addUnit(unit);
						PacketSender.getInstance().sendShortCodeFive(
								id);
					}
					else if (kind == 2)
					{
						(unit = new Entity(id, kind, "", x, y)).friendly = true;
						GameScene.addUnit(unit);
						PacketSender.getInstance().sendShortValue(id);
					}
					else if (kind == 3) // an item on the ground: the template is its item id
						GameScene.addUnit(new DropItem(id, entityId, x, y));
				}
				else
				{
					if (entity.removed)
						return;

					if (entity.isSelf())
					{
						// The position is corrected only when the server differs by more than 24
						// on either axis. For example, a local x of 100 against a server x of 130
						// triggers it.
						if (MathUtil.abs(entity.x - x) > 24
								|| MathUtil.abs(entity.y - y) > 24)
						{
							PlayerCharacter.pathing = true;
							PlayerCharacter.interrupted = false;

							GameScene.player.serverX = GameScene.player.x;
							GameScene.player.serverY = GameScene.player.y;

							GameScene.player.targetX = x;
							GameScene.player.targetY = y;

							try
							{
								// The path is searched in tile coordinates, from the server
								// position to the player's current position, with a limit of 20.
								GameScene.player.path = GameMain.uiController
										.findPath(
												x
														/ GameMap.tileSize,
												y
														/ GameMap.tileSize,
												GameScene.player.x
														/ GameMap.tileSize,
												GameScene.player.y
														/ GameMap.tileSize,
												20);
							}
							catch (Exception ex)
							{
								// If the path search fails, the actor jumps straight to the server
								// position and pathing stops.
								entity.x = x;
								entity.y = y;
								GameScene.player.path = null;
								PlayerCharacter.pathing = false;
								PlayerCharacter.interrupted = true;
							}
						}

						// Without a short path the position is taken from the server
						if (GameScene.player.path == null
								|| GameScene.player.path.length >= 20)
						{
							entity.x = x;
							entity.y = y;
							GameScene.player.path = null;
							PlayerCharacter.pathing = false;
							PlayerCharacter.interrupted = true;
						}
					}
					else
					{
						// For an actor in state 1, only the server target is stored and the rest
						// of the record handling is skipped.
						if (entity.mode == 1)
						{
							entity.serverX = x;
							entity.serverY = y;
							entity.pendingMove = true;

							// Action 126 snaps the actor to the server position and cancels the
							// pending move. A ring is drawn at the old spot unless moveStep is 1.
							if (action == 126)
							{
								if (entity.moveStep != 1)
									GameScene.addRing(54,
											entity.x,
											entity.y - 20);

								entity.x = entity.serverX;
								entity.y = entity.serverY;
								entity.pendingMove = false;
								entity.moveStep = -1;
							}
							else if (action == 125)
							{
								entity.moveStep = 0;
							}

							continue;
						}

						// Actors in mode 2 or 4, or with an owner, keep their server target
						// unchanged.
						if (entity.mode != 2
								&& entity.mode != 4
								&& entity.ownerId == -1)
						{
							entity.serverX = x;
							entity.serverY = y;

							if (PlayerCharacter.tradeSession != null)
								PlayerCharacter.tradeSession
										.updateMember(
												entity.name,
												x,
												y,
												entity.hp,
												entity.maxHp);
						}
					}
				}
			}
		}
		catch (Exception ex)
		{
			return;
		}
	}

	/**
	 * This reads the details of a kind 2 actor. The fields are always read in full before the
	 * lookup, so an unknown or removed actor is ignored.
	 */
	public static void readPlayerInfo(Packet packet)
	{
		try
		{
			short id = packet.input().readShort();
			String name = packet.input().readUTF();
			int maxHp = packet.input().readInt();
			int hp = packet.input().readInt();
			short spriteId = packet.input().readShort();
			short x = packet.input().readShort();
			short y = packet.input().readShort();
			// Fields not used by the client
			packet.input().readByte();
			packet.input().readByte();
			packet.input().readUTF();
			short extraId = packet.input().readShort();

			Entity entity = Entity.find(id,
					(byte) 2);
			ItemInfo item;
			short[] equip;

			if (entity == null || entity.removed)
				return;

			entity.name = name;
			entity.x = x;
			entity.y = y;
			entity.serverX = x;
			entity.serverY = y;
			entity.spriteId = spriteId;
			entity.maxHp = maxHp;
			entity.hp = hp;
			// The HP bar unit is a tenth of max HP, so a max HP of 350 gives 35.
			entity.hpBar = maxHp / 10;
			entity.extraId = extraId;
			entity.mode = 2;

			// When extraId is -1, the packet carries appearance, equipment and an optional carried
			// item. Otherwise it carries only extraByte and extraValue.
			if (extraId == -1)
			{
				entity.setAppearance(
						(int) packet.input().readByte(),
						(int) packet.input().readByte(),
						(int) packet.input().readByte());

				// Each of the 12 equipment slots starts as -1 so that slots absent from the packet
				// read as empty.
				equip = new short[12];

				for (int i = 0; i < equip.length; i++)
					equip[i] = -1;

				byte count = packet.input().readByte();

				for (int i = 0; i < count; i++)
					equip[checkedIndex(packet.input().readByte(), equip.length)] = packet.input()
							.readShort();

				entity.setEquipment(equip);

				short itemId;

				if ((itemId = packet.input().readShort()) != -1)
				{
					int itemValue = packet.input().readInt();
					String itemName = packet.input().readUTF();
					byte itemKind = packet.input().readByte();

					item = new ItemInfo(itemValue,
							itemId, itemName, itemKind);

					entity.carriedItem = item;
					return;
				}

				entity.carriedItem = null;
				return;
			}

			byte extraByte = packet.input().readByte();
			short extraValue = packet.input().readShort();
			entity.extraByte = extraByte;
			entity.extraValue = extraValue;
		}
		catch (Exception ex)
		{
		}
	}

	/**
	 * This reads the full state of a kind 0 actor. Every field must be read in this order, even
	 * when the actor is absent, because the trailing reads depend on it.
	 */
	public static void readCharacterUpdate(Packet packet)
	{
		try
		{
			short id = packet.input().readShort();
			String rawName = packet.input().readUTF();
			String name = rawName.toLowerCase();
			short x = packet.input().readShort();
			short y = packet.input().readShort();
			byte flagA = packet.input().readByte();
			byte msgType = packet.input().readByte();
			byte dirA = packet.input().readByte();
			byte dirB = packet.input().readByte();
			byte dirC = packet.input().readByte();
			short spriteId = packet.input().readShort();
			int hp = packet.input().readInt();
			int maxHp = packet.input().readInt();
			byte rank = packet.input().readByte();
			short coins = packet.input().readShort();

			Entity entity;
			byte slotLen;
			short[] equip;

			if ((entity = Entity.find(id,
					(byte) 0)) == null || entity.removed)
				return;

			// A trailing comma on this message type marks the name
			if (msgType == -126 && name.endsWith(","))
			{
				entity.hasComma = true;
				name = name.substring(0, name.length() - 1);
			}

			entity.name = name;
			entity.serverX = x;
			entity.serverY = y;
			entity.x = x;
			entity.y = y;
			entity.directions = flagA;
			entity.spriteId = spriteId;
			entity.maxHp = maxHp;
			entity.hp = hp;
			entity.tier = rank;
			entity.hpBar = maxHp / 10;
			entity.coins = coins;
			entity.messageType = msgType;

			if (entity.isNamed())
			{
				entity.prevName = entity.name;
				entity.titleText = Strings.namedTitle;

				MiniMap.markers.add(new MapMarker(
						entity.messageType, x, y,
						entity.name));
			}

			if (msgType == -126)
				entity.spawnState = 1;

			entity.setAppearance((int) dirA, (int) dirB,
					(int) dirC);

			if (PlayerCharacter.tradeSession != null)
			{
				TradeOffer p = PlayerCharacter.tradeSession;
				Entity unit = entity;
				TradeOffer panel = p;
				int count = p.items
						.size();
				for (int i = 0; i < count; i++)
				{
					TradeEntry client = (TradeEntry) panel.items
							.get(i);

					if (client == null
							|| client.playerName.compareTo(unit.name) != 0)
						continue;

					unit.inParty = true;
					break;
				}
			}

			// An actor with zero or negative HP is clamped to 0 HP and 0 MP, put into mode 4, and
			// stamped with the current frame time.
			if (entity.hp <= 0)
			{
				entity.hp = 0;
				entity.mp = 0;
				entity.resetStats();
				entity.mode = 4;
				entity.spawnTime = GameMain.frameTime;
			}

			equip = new short[12];

			// Each of the 12 slots holds up to 3 shorts, all preset to -1.
			short[][] slots = new short[12][];

			for (int i = 0; i < slots.length; i++)
				slots[i] = new short[3];

			for (int i = 0; i < slots.length; i++)
				for (int j = 0; j < slots[i].length; j++)
					slots[i][j] = -1;

			for (int i = 0; i < equip.length; i++)
				equip[i] = -1;

			byte slotCount = packet.input().readByte();
			entity.clearSlots();

			for (int i = 0; i < slotCount; i++)
			{
				byte slotIndex = packet.input().readByte();
				// The index is checked before it is used, so a bad index aborts the packet instead
				// of writing outside the array.
				checkedIndex(slotIndex, equip.length);
				equip[slotIndex] = packet.input().readShort();
				slotLen = packet.input().readByte();
				// A slot may carry at most 3 values. A negative length or a length above 3 aborts
				// the packet.
				checkedCount(slotLen, slots[slotIndex].length);

				for (int j = 0; j < slotLen; j++)
					slots[slotIndex][j] = packet.input()
							.readShort();

				short slotValue;

				if ((slotValue = packet.input().readShort()) != -1)
				{
					// Slot indexes 0, 1 and 2 map to item positions 1, 2 and 0 respectively.
					if (slotIndex == 0)
						entity.setSlotItem(1, slotValue);
					else if (slotIndex == 2)
						entity.setSlotItem(0, slotValue);
					else if (slotIndex == 1)
						entity.setSlotItem(2, slotValue);
				}
			}

			entity.setEquipment(equip);
			entity.setSlots(slots);

			short itemId;

			if ((itemId = packet.input().readShort()) >= 0)
			{
				int itemValue = packet.input().readInt();
				String itemName = packet.input().readUTF();
				byte itemKind = packet.input().readByte();

				entity.carriedItem = new ItemInfo(
						itemValue, itemId, itemName, itemKind);
			}
			else
			{
				entity.carriedItem = null;
			}

			byte ownerKind;
			Entity atPos;
			Structure structure;

			if ((ownerKind = packet.input().readByte()) >= 0)
			{
				byte ownerA = packet.input().readByte();
				byte ownerB = packet.input()
						.readByte();

				// Any unit already standing at this actor's position is removed before the
				// structure is added.
				if ((atPos = GameScene.findUnitAt(entity)) != null)
					GameScene.unitList.removeElement(atPos);

				if ((structure = Structure.create(entity,
						ownerKind, ownerB, ownerA)) != null)
					GameScene.addUnit(structure);
			}

			byte idCount = packet.input().readByte();
			// The count must be between 0 and 127. A negative count would otherwise make the array
			// allocation fail.
			short[] ids = new short[checkedCount(idCount, Byte.MAX_VALUE)];

			for (int i = 0; i < idCount; i++)
			{
				ids[i] = -1;
				ids[i] = packet.input().readShort();
			}

			entity.equipIds = ids;

			// A missing guild id is ignored, and the actor keeps its previous value.
			try
			{
				entity.guildId = packet
						.input().readShort();
			}
			catch (Exception ex)
			{
			}

			byte faction = packet.input().readByte();
			boolean canTrade = packet.input()
					.readBoolean();

			entity.canTrade = canTrade;
			entity.faction = faction;
			byte shapeA = packet.input().readByte();
			byte shapeB = packet.input().readByte();
			entity.shapeA = shapeA;
			entity.shapeB = shapeB;
			entity.skinId = packet.input().readByte();
			entity.zone = packet.input().readByte();

			byte tint = packet.input().readByte();

			if (tint > -1)
				entity.tint = tint;

			short[] xs = null;
			short[] ys = null;
			byte offsetCount;

			if ((offsetCount = packet.input().readByte()) > 0)
			{
				xs = new short[offsetCount];
				ys = new short[offsetCount];

				for (int i = 0; i < offsetCount; i++)
				{
					xs[i] = packet.input().readShort();
					ys[i] = packet.input().readShort();
				}
			}

			entity.setOffsets(xs, ys);
			entity.faction = packet.input().readByte();
			entity.kind = packet.input().readByte();

			// The trailing fields may be missing from the packet
			try
			{
				entity.rarity = packet
						.input().readByte();
			}
			catch (Exception ex)
			{
			}

			short bonus = 0;

			try
			{
				bonus = packet.input().readShort();
			}
			catch (Exception ex)
			{
				// A bonus of -2 marks a packet that ended before this field, as distinct from the
				// default of 0.
				bonus = -2;
			}

			entity.bonus = bonus;
			byte sortByte = 0;

			try
			{
				sortByte = packet.input().readByte();
			}
			catch (Exception ex)
			{
			}

			entity.sortKey = sortByte;
		}

		catch (Exception ex)
		{
		}
	}

	/**
	 * This reads the local player's own state and creates the player on first use at position 50,
	 * 50.
	 */
	public static void readWorldInfo(Packet packet)
	{
		try
		{
			short id = packet.input().readShort();
			String rawName = packet.input().readUTF();
			String name = rawName.toLowerCase();
			int hp = packet.input().readInt();
			int maxHp = packet.input().readInt();
			int mp = packet.input().readInt();
			int maxMp = packet.input().readInt();
			byte dirA = packet.input().readByte();
			byte dirB = packet.input().readByte();
			byte dirC = packet.input().readByte();
			byte dirD = packet.input().readByte();

			if (GameScene.player == null)
				GameScene.player = new PlayerCharacter(id,
						(byte) 0, name.toLowerCase(), 50, 50);

			GameScene.player.setAppearance(
					(int) dirA, (int) dirC, (int) dirD);

			// The number of stat entries is limited to between 0 and 127.
			Item2[] effects = new Item2[checkedCount(packet.input()
					.readByte(), Byte.MAX_VALUE)];

			int effectLen = 0;

			// The labels are reset to "0" so that only types 16 to 20 present in this packet,
			// mapped to labels 0 to 4, show item names.
			for (int j = 0; j < GameScene.player.labels.length; j++)
				GameScene.player.labels[j] = "0";

			for (int j = 0; j < effects.length; j++)
			{
				// The value width depends on the client version. It is an unsigned short for that
				// version and an int otherwise.
				if (ClientVersion.VERSION.equals("1.1.0"))
					effects[j] = new Item2(packet
							.input().readUnsignedByte(), packet.input()
							.readUnsignedShort());
				else
					effects[j] = new Item2(packet
							.input().readUnsignedByte(), packet.input()
							.readInt());

				if (effects[j].type >= 16
						&& effects[j].type <= 20)
					GameScene.player.labels[effects[j].type - 16] = InventoryItem
							.nameFor(effects[j].value);

				if (effects[j].type >= 23
						&& effects[j].type <= 26)
					effectLen++;
			}

			// Entries of types 23 to 26 are left out of the menu
			if (effectLen != 0)
			{
				// For example, 10 entries with 3 of types 23 to 26 give a menu of 7, kept in their
				// original order.
				GameScene.player.menuEntries = new Item2[effects.length
						- effectLen];
				int j = 0;

				for (int i = 0; i < effects.length; i++)
					if (effects[i].type < 23
							|| effects[i].type > 26)
						GameScene.player.menuEntries[j++] = new Item2(
								effects[i].type, effects[i].value);
			}

			else
				GameScene.player.menuEntries = effects;

			GameScene.player.spriteId = packet.input()
					.readShort();
			GameScene.player.bodyId = packet.input()
					.readShort();
			PlayerCharacter.spawnX = packet.input().readShort();
			PlayerCharacter.spawnY = packet.input().readShort();

			for (int j = 0; j < PlayerCharacter.cooldowns[0].length; j++)
			{
				PlayerCharacter.cooldowns[0][j] = packet.input()
						.readShort();
			}

			for (int j = 0; j < PlayerCharacter.cooldowns[0].length; j++)
			{
				PlayerCharacter.cooldowns[1][j] = packet.input()
						.readShort();
			}

			PlayerCharacter.levels = new byte[PlayerCharacter.skillCount];
			PlayerCharacter.skillFlags = new byte[PlayerCharacter.skillCount];

			for (int j = 0; j < PlayerCharacter.skillCount; j++)
			{
				PlayerCharacter.levels[j] = packet.input()
						.readByte();
			}

			for (int j = 0; j < PlayerCharacter.skillCount; j++)
			{
				PlayerCharacter.skillBonusLevels[j] = packet.input()
						.readByte();
			}

			// Put newly learned skills into a free place of the active bar
			for (int j = 0; j < PlayerCharacter.skillCount; j++)
			{
				Tile tile;
				int found = -1;
				boolean stop = true;

				// A learned skill below index 9 goes into the first empty tile of the three on the
				// active bar. This does not happen if the skill already appears after that empty
				// tile. The loop stops at the first learned skill that gets no empty tile, and
				// unlearned slots never stop it.
				if (PlayerCharacter.levels[j] > 0)
				{
					if (j < 9)
					{
						for (int k = 0; k < 3; k++)
						{
							if ((tile = PlayerCharacter.skillBars[PlayerCharacter.currentBar][k]) == null)
								continue;

							if (found == -1)
							{
								if (tile.type == Tile.TYPE_EMPTY)
								{
									found = k;
									stop = false;
								}
							}
							else if (tile.type == 0
									&& tile.id == j)
							{
								found = -1;
								break;
							}
						}
					}
				}
				else
				{
					stop = false;
				}

				if (found != -1)
					PlayerCharacter.skillBars[PlayerCharacter.currentBar][found].set(j, 0,
							(byte) 0);

				if (stop)
					break;
			}

			GameScene.player.tier = packet.input()
					.readByte();
			GameScene.player.coins = packet.input()
					.readShort();

			byte modeByte = packet.input().readByte();

			// A change of view mode releases every overlay panel in the menu.
			if (modeByte != PlayerCharacter.secondarySize)
			{
				PlayerCharacter.secondarySize = modeByte;
				ItemMenu3 menu = GameMain.menuPanel;

				for (int j = 0; j < menu.items.size(); j++)
				{
					ActionBar panel = (InfoPanel) menu.items
							.get(j);

					if (panel.isOverlay())
						panel.onRelease();
				}
			}

			// For example, a view mode of 84 gives a row offset of 2.
			ItemListScreen.rowsOffset = (byte) (PlayerCharacter.secondarySize / 42);
			short itemId = packet.input().readShort();

			if (itemId >= 0)
			{
				int itemValue = packet.input().readInt();
				String itemName = packet.input().readUTF();
				byte itemKind = packet.input().readByte();

				GameScene.player.carriedItem = new ItemInfo(
						itemValue, itemId, itemName, itemKind);
			}

			GameScene.message = packet.input().readUTF();

			GameScene.startTime = packet.input().readLong();
			ItemEntry2.reset();
			GameScene.player.mode = 0;
			GameScene.player.name = name.toLowerCase();
			GameScene.player.id = id;
			GameScene.player.hp = hp;

			// A player in mode 4 who receives positive HP is revived: stats are reset, mode
			// returns to 0 and the status box is cleared.
			if (GameScene.player.hp > 0
					&& GameScene.player.mode == 4)
			{
				GameScene.player.resetStats();
				GameScene.player.mode = 0;
				GameScene.player.statusBox.clear();
			}

			GameScene.player.maxHp = maxHp;
			GameScene.player.hpBar = maxHp / 10;
			GameScene.player.mp = mp;
			// What attacks on monsters spend (shouldAttack; each attack answer, op 9, brings it anew).
			// Without it energy stays 0 until a first attack answer, which never comes: shouldAttack
			// refuses every attack on a monster ("Not enough energy.").
			GameScene.player.energy = mp;
			GameScene.player.maxMp = maxMp;
			GameScene.player.directions = dirB;

			if (GameScene.player.mp < 0)
				GameScene.player.mp = 0;

			if (GameScene.player.hp < 0)
				GameScene.player.hp = 0;

			// First world info of the session
			if (!PlayerCharacter.initialized)
			{
				// This block runs once per session. It clears the cached lists, adds the player to
				// the world and sends the startup requests.
				EntryListPanel.entries.clear();
				EntryListPanel.pendingCount =
						0;
				EntryListPanel.globalEntries.clear();

				if (!GameScene.unitList.equals(GameScene.player))
					GameScene.addUnit(GameScene.player);

				GameScene.player.buildMenu();
				PlayerCharacter.initialized = true;
				NetworkHelper.connection.reset();
				GameMain.helpScreen.addEntry(Strings.helpTitle,
						"",
						Strings.helpText, (byte) 1, false);
				PlayerCharacter.blockedIds = new short[0];
				SessionCache.clear();
				PacketSender.getInstance()
						.sendRawOpcode((byte) 59);
				GameHud.unreadCount = 0;
				GameScene.ownerList.clear();
				GameScene.pickupList.clear();
				GameScene.hudPanel.overheadText = null;
				PlayerCharacter.mapLoadCount = 0;
				if (GameScene.player.spriteId == 1)
					PlayerCharacter.moveState = -1;
				PacketSender
						.getInstance().sendByteByteItems(
								(byte) 1,
								(byte) 4, null);
				PacketSender
						.getInstance().sendByteByteItems(
								(byte) 1,
								(byte) 3, null);
			}

			byte idCount = packet.input()
					.readByte();
			short[] ids = new short[checkedCount(idCount, Byte.MAX_VALUE)];

			for (int j = 0; j < idCount; j++)
			{
				ids[j] = -1;
				ids[j] = packet.input()
						.readShort();
			}

			GameScene.player.equipIds = ids;
			// This byte is read only to keep the stream aligned and is not used.
			packet.input().readByte();
			PlayerCharacter.carryCount = 0;

			PlayerCharacter.points = 0;

			for (int j = 0; j < PlayerCharacter.skillCount; j++)
				PlayerCharacter.skillFlags[j] = packet
						.input().readByte();

			PlayerCharacter.carryCount = packet.input()
					.readByte();
			PlayerCharacter.points = packet.input()
					.readByte();

			byte extraByte = packet.input()
					.readByte();
			GameScene.player.skinId = extraByte;

			packet.input().readShort();
			GameScene.player.titleId = packet.input()
					.readShort();
			GameScene.player.zone = packet.input()
					.readByte();

			byte recordId;
			ItemEntry2 entry2;

			// The title is stored only when the record id is non-negative, the table has an entry
			// for it and that entry's index is non-negative. The cache is cleared so the new value
			// is used.
			if ((recordId = packet.input().readByte()) > -1
					&& (entry2 = (ItemEntry2) ItemMenu2.items2
							.get(recordId)) != null && entry2.index > -1)
			{
				entry2.label = null;
				entry2.value = GameScene.player.titleId;
			}

			byte tintByte;

			if ((tintByte = packet.input().readByte()) > -1)
			{
				GameScene.player.tint = tintByte;
				new StringBuffer("T\u1ed1c \u0111\u1ed9 max ").append(GameScene.player.tint)
						.toString();
			}

			short[] xs = null;
			short[] ys = null;
			byte offsetCount;

			if ((offsetCount = packet.input().readByte()) > 0)
			{
				xs = new short[offsetCount];
				ys = new short[offsetCount];
				for (int j = 0; j < offsetCount; j++)
				{
					xs[j] = packet.input().readShort();
					ys[j] = packet.input().readShort();
				}
			}

			GameScene.player.setOffsets(xs, ys);
			GameScene.player.faction = packet.input()
					.readByte();

			// The trailing fields may be missing from the packet
			try
			{
				GameScene.player.rarity = packet
						.input().readByte();
			}
			catch (Exception ex)
			{
			}

			short bonus = 0;

			try
			{
				bonus = packet.input().readShort();
			}
			catch (Exception ex)
			{
				bonus = -2;
			}

			GameScene.player.bonus = bonus;

			if (GameScene.player.companion != null
					&& !GameScene.player.companion.removed)
			{
				// A live companion is placed 50 units to the left of the player, at the same
				// height.
				GameScene.player.companion.x = GameScene.player.x
						- 50;
				GameScene.player.companion.y = GameScene.player.y;
			}

			byte sortByte = 0;

			try
			{
				sortByte = packet.input().readByte();
			}
			catch (Exception ex)
			{
			}

			GameScene.player.sortKey = sortByte;

			// The level closes the message.
			try
			{
				GameScene.player.level = packet.input().readByte();
			}
			catch (Exception ex)
			{
			}
		}

		catch (IOException ex)
		{
		}
	}

	/**
	 * This returns the index unchanged when 0 <= index < length, and throws an IOException
	 * otherwise.
	 */
	private static int checkedIndex(int index, int length) throws IOException
	{
		if (index < 0 || index >= length)
			throw new IOException("Index out of range: " + index);
		return index;
	}

	/**
	 * This returns the count unchanged when 0 <= count <= max, and throws an IOException
	 * otherwise.
	 */
	private static int checkedCount(int count, int max) throws IOException
	{
		if (count < 0 || count > max)
			throw new IOException("Count out of range: " + count);
		return count;
	}

    /**
     * Fields must be read in exactly the order the server writes them, since every later read
     * depends on the stream position. Any exception stops the whole method; the catch at the end
     * decides what happens to the unit.
     */
    public static void readObjectList(final Packet packet) {
        Entity unit = null;
        try {
            final short unitId = packet.getInput().readShort();
            // Unknown or invalid units are skipped without reading the rest of the record.
            if ((unit = Entity.find(unitId, (byte) 0)) != null && !unit.invalid) {
                final byte slotCount = packet.getInput().readByte();
                // Every slot starts at -1 so that empty slots, and slots whose read fails, never
                // hold a stale icon id.
                final short[] equipment = new short[slotCount];
                for (int i = 0; i < equipment.length; ++i) {
                    equipment[i] = -1;
                }
                // For the player, the special-item cache, the slot types and the linked structure
                // are rebuilt from this packet, so the old ones are cleared first.
                if (unit.isSelf()) {
                    InventoryItem.cacheSpecial.table.clear();
                    if (GameScene.mapData != null) {
                        GameScene.unitList.remove(GameScene.mapData);
                    }
                    for (int k = 0; k < unit.slotTypes.length; ++k) {
                        unit.slotTypes[k] = -1;
                    }
                }
                // Set on the unit only after all slots are read, so a failed read leaves the
                // previous value in place.
                boolean specialEquipped = false;
                unit.clearEquipment();
                for (int j = 0; j < slotCount; ++j) {
                    final byte slot = packet.getInput().readByte();
                    if (slot > -1) {
                        final String name = packet.getInput().readUTF();
                        final byte grade = packet.getInput().readByte();
                        final byte rarity = packet.getInput().readByte();
                        final short templateId = packet.getInput().readShort();
                        final short iconId = packet.getInput().readShort();
                        final byte level = packet.getInput().readByte();
                        final short durability = packet.getInput().readShort();
                        final byte category = packet.getInput().readByte();
                        equipment[j] = iconId;
                        final byte statCount = packet.getInput().readByte();
                        final Item2[] stats = new Item2[statCount];
                        for (int k = 0; k < statCount; ++k) {
                            final short statType = packet.getInput().readShort();
                            final int statValue = packet.getInput().readInt();
                            stats[k] = new Item2(statType, statValue);
                            // Only stat 67 on slot 8 marks the special item as equipped.
                            if (slot == 8 && statType == 67) {
                                specialEquipped = true;
                            }
                        }
                        final byte upgradeLevel = packet.getInput().readByte();
                        final byte badge = packet.getInput().readByte();
                        final byte bonusTier0 = packet.getInput().readByte();
                        final byte bonusTier1 = packet.getInput().readByte();
                        final byte bonusTier2 = packet.getInput().readByte();
                        final byte state = packet.getInput().readByte();
                        final byte hasExpiry = packet.getInput().readByte();
                        int deadline = -1;
                        String expiry = "-1";
                        if (hasExpiry == 1) {
                            deadline = packet.getInput().readInt();
                            expiry = packet.getInput().readUTF();
                        }
                        // This short is optional at the end of the record. If it cannot be read,
                        // the item keeps -1 and parsing continues.
                        short overlayId = -1;
                        try {
                            overlayId = packet.getInput().readShort();
                        }
                        catch (final Exception ex) {}
                        final InventoryItem item = InventoryItem.create(slot, name, templateId, level, category, grade, 3, stats, rarity, false,
                                (short) -1, 0L, durability, (byte) 0, (byte) 0, 0, (byte) 0, upgradeLevel);
                        item.badgeCount = badge;
                        item.overlayItemId = overlayId;
                        if (deadline > -1) {
                            item.deadlineMinutes = deadline;
                            // The expiry text is "<startMillis>_<ownerName>". For example,
                            // "12345_x" gives startMillis 12345 and ownerName "x".
                            final String[] parts = Clock.split(expiry, "_");
                            item.ownerName = parts[1];
                            item.startMillis = Long.parseLong(parts[0]);
                        }
                        item.pendingState = state;
                        if (unit.isSelf()) {
                            InventoryItem.cacheSpecial.put(new StringBuffer().append(slot).toString(), item);
                            if (item.subEntries.size() > 0) {
                                // Slot types are indexed by sub-entry position, so unit.slotTypes
                                // must be at least as long as subEntries. Kinds outside the listed
                                // ranges leave the -1 set earlier.
                                for (int k3 = 0; k3 < item.subEntries.size(); ++k3) {
                                    final ObjectProperty property = (ObjectProperty) item.subEntries.get(k3);
                                    if (property.itemId >= 23 && property.itemId <= 27) {
                                        unit.slotTypes[k3] = 0;
                                    }
                                    else if (property.itemId >= 28 && property.itemId <= 32) {
                                        unit.slotTypes[k3] = 1;
                                    }
                                    else if (property.itemId == -1) {
                                        unit.slotTypes[k3] = -1;
                                    }
                                }
                            }
                        }
                        // Each tier byte applies its stat 71 effects only when it equals its own
                        // tier number, in the order 2, 1, 0.
                        if (bonusTier2 == 2) {
                            for (int k4 = 0; k4 < stats.length; ++k4) {
                                final Item2 stat = stats[k4];
                                if (stat.type == 71) {
                                    unit.applyEquipEffect(bonusTier2, stat.value);
                                }
                            }
                        }
                        if (bonusTier1 == 1) {
                            for (int k5 = 0; k5 < stats.length; ++k5) {
                                final Item2 stat = stats[k5];
                                if (stat.type == 71) {
                                    unit.applyEquipEffect(bonusTier1, stat.value);
                                }
                            }
                        }
                        if (bonusTier0 == 0) {
                            for (int k6 = 0; k6 < stats.length; ++k6) {
                                final Item2 stat = stats[k6];
                                if (stat.type == 71) {
                                    unit.applyEquipEffect(bonusTier0, stat.value);
                                }
                            }
                        }
                    }
                    else {
                        // A negative slot byte means an empty slot, and no item fields follow it
                        // in the stream.
                        equipment[j] = -1;
                    }
                }
                unit.specialEquipped = specialEquipped;
                final byte characterKey = packet.getInput().readByte();
                // When no character record follows (negative key), the structure is created with
                // variant 0 and form 6.
                byte structureVariant = 0;
                byte structureForm = 6;
                if (characterKey > -1) {
                    final String characterName = packet.getInput().readUTF();
                    final byte grade = packet.getInput().readByte();
                    final short templateId = packet.getInput().readShort();
                    final short baseStat = packet.getInput().readShort();
                    final byte rarity = packet.getInput().readByte();
                    final byte variant;
                    structureVariant = variant = packet.getInput().readByte();
                    final byte form;
                    structureForm = form = packet.getInput().readByte();
                    final byte level = packet.getInput().readByte();
                    final int experience = packet.getInput().readInt();
                    final short stat1 = packet.getInput().readShort();
                    final short stat2 = packet.getInput().readShort();
                    final short stat3 = packet.getInput().readShort();
                    final short stat4 = packet.getInput().readShort();
                    final short stat5 = packet.getInput().readShort();
                    final short stat6 = packet.getInput().readShort();
                    final short stat7 = packet.getInput().readShort();
                    final byte statCount = packet.getInput().readByte();
                    final Item2[] stats = new Item2[statCount];
                    for (int k7 = 0; k7 < statCount; ++k7) {
                        final short statType = packet.getInput().readShort();
                        final int statValue = packet.getInput().readInt();
                        final int statExtra = packet.getInput().readInt();
                        stats[k7] = new Item2(statType, statValue, statExtra);
                    }
                    final ClientCharacter character = new ClientCharacter(characterKey, characterName, rarity, level, grade, 9, stats, 14,
                            templateId, rarity, form, variant);
                    // The argument order differs from the read order: stat2 is passed seventh,
                    // after stat6.
                    character.setStats(experience, stat1, stat3, stat4, stat5, stat6, stat2, stat7, baseStat);
                    final byte hasExpiry = packet.getInput().readByte();
                    if (hasExpiry == 1) {
                        final int deadline = packet.getInput().readInt();
                        final String expiry = packet.getInput().readUTF();
                        final InventoryItem item = character;
                        character.deadlineMinutes = deadline;
                        // An empty expiry leaves startMillis unchanged. The text is split on "_"
                        // only when it contains a colon; otherwise the whole text is parsed as
                        // millis.
                        if (!expiry.equals("")) {
                            if (expiry.indexOf(58) > -1) {
                                final String[] parts = Clock.split(expiry, "_");
                                item.ownerName = parts[1];
                                item.startMillis = Long.parseLong(parts[0]);
                            }
                            else {
                                item.startMillis = Long.parseLong(expiry);
                            }
                        }
                    }
                    if (unit.isSelf()) {
                        InventoryItem.cacheSpecial.put(new StringBuffer().append(characterKey).toString(), character);
                    }
                    // The character's rarity overwrites slot 5 of the equipment array, so the
                    // array needs at least six slots whenever a character is present.
                    equipment[5] = (short) rarity;
                    // Shows the new character at once if its screen and tab are open.
                    if (GameMain.overlay != null && GameMain.overlay.screenId == 14 && Constants.tabIndex == 1) {
                        Constants.character = character;
                    }
                }
                unit.setEquipment(equipment);
                if (unit.isSelf()) {
                    Structure mapData = null;
                    // The structure is rebuilt from the player's linked id and the character's
                    // form and variant. With no linked id, GameScene.mapData becomes null.
                    if (GameScene.player.linkedStructureId != -1) {
                        mapData = Structure.create(GameScene.player, (short) GameScene.player.linkedStructureId, structureForm, structureVariant);
                    }
                    GameScene.mapData = mapData;
                    if (mapData != null) {
                        GameScene.addUnit(GameScene.mapData);
                    }
                }
                final byte extraCount = packet.getInput().readByte();
                final short[] extras = new short[extraCount];
                for (int n5 = 0; n5 < extraCount; ++n5) {
                    // If the read below throws, the array is never stored on the unit.
                    extras[n5] = -1;
                    extras[n5] = packet.getInput().readShort();
                }
                unit.extraEquipment = extras;
            }
        }
        catch (final Exception ex) {
            // A failed parse before the player exists is ignored. Otherwise, only non-player units
            // are marked invalid, so they are skipped until they are valid again.
            if (GameScene.player == null) {
                return;
            }
            if (unit != null && !unit.isSelf()) {
                unit.invalid = true;
            }
        }
    }

    /**
     * Every target record is read even when its target is unknown, which keeps the stream aligned
     * for the hp and mp that follow.
     */
    public static void readAreaUpdate(final Packet packet) {
        try {
            final byte action = packet.getInput().readByte();
            final short structureId = packet.getInput().readShort();
            final byte targetType = packet.getInput().readByte();
            final byte targetCount = packet.getInput().readByte();
            final ObjectList targets = new ObjectList((byte) 0);
            for (int i = 0; i < targetCount; ++i) {
                final short targetId = packet.getInput().readShort();
                final int damage = packet.getInput().readInt();
                final int remainingHp = packet.getInput().readInt();
                final PropertyBag effect = new PropertyBag((byte) 14);
                final PacketItem hit = new PacketItem(targetId, targetType, effect);
                hit.setValues(damage, remainingHp);
                final Entity target;
                if ((target = Entity.find(targetId, targetType)) != null && !target.invalid) {
                    targets.add(hit);
                }
            }
            // The same id is looked up both as a structure (type 9) and as a unit (type 0). Either
            // one may be missing.
            final Structure structure = (Structure) Entity.find(structureId, (byte) 9);
            final Entity entity = Entity.find(structureId, (byte) 0);
            final int hp = packet.getInput().readInt();
            final int mp = packet.getInput().readInt();
            if (entity != null) {
                entity.hp = hp;
                entity.mp = mp;
                // Negative hp and mp from the server are clamped to 0.
                if (entity.hp < 0) {
                    entity.hp = 0;
                }
                if (entity.mp < 0) {
                    entity.mp = 0;
                }
            }
            // The hit list is handed to the structure before its state and action change, so the
            // action starts with its targets in place.
            if (structure != null) {
                structure.pending = targets;
                structure.setState((byte) 2);
                structure.setAction(action);
            }
        }
        catch (final Exception ex) {}
    }

    public static void readEntityMove(final Packet packet) {
        int n = 0;
        int n2 = 0;
        try {
            final byte mode = packet.getInput().readByte();
            final short monsterId = packet.getInput().readShort();
            final Monster monster;
            // Unknown, invalid or non-monster ids end the handler quietly.
            if ((monster = (Monster) Entity.find(monsterId, (byte) 1)) == null || monster.invalid) {
                return;
            }
            // The stun check is taken before revive() or any other change.
            final boolean stunned = monster.isStunned();
            if (monster.mode == 4) {
                // A dead monster with a negative respawn delay ignores moves. Otherwise it is
                // revived before the update.
                if (monster.maxDeathSeconds < 0) {
                    return;
                }
                monster.respawn();
            }
            monster.hasTarget = false;
            monster.velX = 0;
            monster.velY = 0;
            if (mode == 1) {
                final int hp = packet.getInput().readInt();
                final byte targetType = packet.getInput().readByte();
                final byte targetCount = packet.getInput().readByte();
                monster.hp = hp;
                if (monster.hp < 0) {
                    monster.hp = 0;
                }
                // The hp is already applied when there are no targets, so an hp-only update
                // returns here.
                if (targetCount <= 0) {
                    return;
                }
                // Hits still pending from the previous attack are played before the new list
                // replaces them.
                if (monster.pending != null && monster.pending.size() > 0) {
                    final PacketItem first = (PacketItem) monster.pending.get(0);
                    monster.targetId = first.id;
                    if (monster.hitEffect == null) {
                        monster.hitEffect = new PropertyBag((byte) 14);
                    }
                    if (!stunned) {
                        first.effect = monster.hitEffect;
                    }
                    monster.faceTarget();
                    monster.playAttack();
                }
                final ObjectList pending = new ObjectList((byte) 0);
                boolean killed = false;
                final ObjectList list = new ObjectList((byte) 0);
                for (int i = 0; i < targetCount; ++i) {
                    final short targetId = packet.getInput().readShort();
                    final int damage = packet.getInput().readInt();
                    final int remainingHp = packet.getInput().readInt();
                    final byte effectType = packet.getInput().readByte();
                    final PropertyBag effect = new PropertyBag(effectType);
                    final PacketItem hit = new PacketItem(targetId, targetType, effect);
                    hit.setValues(damage, remainingHp);
                    final byte effectCount = packet.getInput().readByte();
                    hit.effectTypes = new int[effectCount];
                    hit.effectValues = new int[effectCount];
                    for (int i2 = 0; i2 < effectCount; ++i2) {
                        hit.effectTypes[i2] = packet.getInput().readByte();
                        hit.effectValues[i2] = packet.getInput().readInt();
                    }
                    final Entity target;
                    // Hits on unknown targets are read but dropped, so the stream stays aligned.
                    if ((target = Entity.find(targetId, targetType)) != null && !target.invalid) {
                        pending.add(hit);
                        final int previousHp = target.hp;
                        // A target already at 0 hp keeps 0, so a dead target is not raised again
                        // by a late hit.
                        if (target.hp > 0) {
                            target.hp = remainingHp;
                        }
                        if (target.id == GameScene.player.id) {
                            // For example, 30 remaining of 200 max gives 15 percent, and flag 4 is
                            // cleared. A max hp of 0 throws, and the catch ends the handler.
                            final int percent = remainingHp * 100 / GameScene.player.maxHp;
                            GameScene.player.setFlag((byte) 4, percent > 20);
                            GameScene.player.prevHp = previousHp;
                            GameScene.player.lastHp = remainingHp;
                        }
                        if (target.hp <= 0) {
                            killed = true;
                            list.add(target);
                        }
                    }
                }
                monster.pending = pending;
                // The hp is set again after the targets are read, with the same clamp.
                monster.hp = hp;
                if (monster.hp < 0) {
                    monster.hp = 0;
                }
                monster.inCombat = true;
                monster.hitDuration = 3000;
                monster.hitStartTime = GameMain.frameTime;
                // The attack animation plays at once when a target died or in attack modes 1 and
                // 2. Other cases wait for a later mode-0 packet.
                if (killed || monster.attackMode == 1 || monster.attackMode == 2) {
                    final PacketItem first = (PacketItem) monster.pending.get(0);
                    monster.targetId = first.id;
                    if (monster.hitEffect == null) {
                        monster.hitEffect = new PropertyBag((byte) 14);
                    }
                    if (!stunned) {
                        first.effect = monster.hitEffect;
                    }
                    monster.faceTarget();
                    monster.playAttack();
                }
                // Deaths are applied after the attacker's animation starts, and each death shows
                // ring 11 at the victim's position.
                for (int j2 = 0; j2 < list.size(); ++j2) {
                    final Entity entity;
                    (entity = (Entity) list.get(j2)).kill();
                    entity.mode = 4;
                    entity.stateStartTime = GameMain.frameTime;
                    entity.stateFrame = 0;
                    GameScene.addRing(11, entity.x, entity.y);
                }
                return;
            }
            // Only mode 0 finishes an attack, and a frozen monster ignores it.
            if (mode != 0 || monster.frozen) {
                return;
            }
            if (monster.pending != null && monster.pending.size() > 0) {
                final PacketItem first = (PacketItem) monster.pending.get(0);
                monster.targetId = first.id;
                if (monster.hitEffect == null) {
                    monster.hitEffect = new PropertyBag((byte) 14);
                }
                if (!stunned) {
                    first.effect = monster.hitEffect;
                }
                monster.faceTarget();
                monster.playAttack();
            }
            monster.endAttack();
        }
        catch (final Exception ex) {}
    }

    /**
     * Returns 1 if any item with action type 7 and this id has a stack of at least n2, and 0
     * otherwise.
     */
    private static byte findActiveFlag(final short n, final int n2) {
        for (int i = 0; i < InventoryItem.allItems.size(); ++i) {
            final InventoryItem inventoryItem;
            if ((inventoryItem = (InventoryItem) InventoryItem.allItems.get(i)) != null && inventoryItem.actionType == 7 && inventoryItem.itemId == n && inventoryItem.stackCount >= n2) {
                return 1;
            }
        }
        return 0;
    }

    /**
     * Uses the first matching item with action type 7. For example, a stack of 3 and n2 = 5 gives
     * "3/5". No match gives "0/5".
     */
    private static String describeEntityState(final short n, final int n2) {
        for (int i = 0; i < InventoryItem.allItems.size(); ++i) {
            final InventoryItem inventoryItem;
            if ((inventoryItem = (InventoryItem) InventoryItem.allItems.get(i)) != null && inventoryItem.actionType == 7 && inventoryItem.itemId == n) {
                return new StringBuffer(String.valueOf(inventoryItem.stackCount)).append("/").append(n2).toString();
            }
        }
        return new StringBuffer("0/").append(n2).toString();
    }

    /**
     * Turns one server list packet into an item menu: reads a title and list id, decodes id-specific
     * records, builds one or two tabs and opens them in a new ItemMenu3 on the game scene.
     */
    // Reads a list packet from the server and opens the matching item menu.
    public static void handleMessage(Packet message) {
        // Any read or parse failure, including a short packet, lands in the catch below and drops
        // the whole packet, so a half-built list is never shown.
        try {
            int layoutType = 8;
            String advertiserName = "";
            boolean resizable = false;
            // Cleared before anything is read so a dropped packet leaves it false; the final
            // boolean of a complete packet sets it again at the end.
            ItemWindow.pendingFlag = false;
            String title = message.input().readUTF();
            byte id = message.input().readByte();
            ItemListScreen.hideFlag = false;

            // Id -112 only resets the UI controller; nothing after the id byte is read.
            if (id == -112) {
                GameMain.uiController.reset();
                return;
            }

            // Any other negative id is an entity reference: the title becomes that entity's text,
            // unless the entity is missing or dead, and no list is read.
            if (id < 0) {
                Entity entity = Entity.find(id, (byte) 2);
                if (entity != null && !entity.dead) {
                    entity.text = title;
                }
                return;
            }
            // The wait alert is raised only for list packets; clearDialogs near the end removes it
            // once the menu is open.
            GameMain.showAlert(Strings.waitMessage);
            short size = message.input().readShort();
            ObjectList items = new ObjectList((byte) 0);
            byte headerType = 0;
            byte listType = 0;

            // Id 17 carries mixed records, each starting with a type byte: 3 is a full item, 7 a
            // vendor entry, 4 a definition entry. Any other type byte reads nothing further, so
            // the stream falls out of step and the following reads produce garbage or throw.
            if (id == 17) {
                resizable = true;
                listType = Constants.GROUP_LIST;

                for (int count = 0; count < size; ++count) {
                    byte type;
                    if ((type = message.input().readByte()) == 3) {
                        short itemId = message.input().readShort();
                        String name = message.input().readUTF();
                        byte quality = message.input().readByte();
                        byte charges = message.input().readByte();
                        short durability = message.input().readShort();
                        byte sizeClass = message.input().readByte();
                        short animId = message.input().readShort();
                        byte slot = message.input().readByte();
                        short amount = message.input().readShort();
                        byte size2;
                        // The array length is a signed byte, so a value above 127 on the wire
                        // arrives negative and the allocation throws, which drops the packet.
                        Item2[] r = new Item2[size2 = message.input().readByte()];

                        for (int i = 0; i < size2; ++i) {
                            short craftId = message.input().readShort();
                            int craftCount = message.input().readInt();
                            r[i] = new Item2(craftId, craftCount);
                        }

                        byte maxCharges = message.input().readByte();
                        byte groupSize = message.input().readByte();
                        InventoryItem item;
                        (item = InventoryItem.create(itemId, name, durability, sizeClass, slot,
                                quality, 3, r, charges, false, itemId, 0L, animId,
                                (byte) 0, (byte) 0, 0, maxCharges, (byte) 0)).badgeCount = groupSize;
                        item.setCount(amount);
                        byte hasExpiry;
                        int expirySeconds = -1;
                        String expirySource = null;
                        // Expiry fields are present only when the flag byte is 1. An expiry of 0
                        // still counts as set, since the test below is greater than -1.
                        if ((hasExpiry = message.input().readByte()) == 1) {
                            expirySeconds = message.input().readInt();
                            expirySource = message.input().readUTF();
                        }

                        if (expirySeconds > -1) {
                            item.deadlineMinutes = expirySeconds;
                            // The expiry string must look like "<millis>_<owner>". For example
                            // "1500_bob" gives startMillis 1500 and ownerName "bob". A string with
                            // no underscore, or a non-numeric first part, throws and drops the
                            // packet.
                            String[] tokens = Clock.split(expirySource, "_");
                            item.ownerName = tokens[1];
                            item.startMillis = Long.parseLong(tokens[0]);
                            item.buildOptionTexts();
                        }

                        short economyCost = -1;

                        // The trailing cost short is optional. When the read fails it stays -1 and
                        // the item is still added, so older packets without the field keep
                        // working.
                        try {
                            economyCost = message.input().readShort();
                        } catch (Exception ignored) {
                        }

                        item.overlayItemId = economyCost;
                        items.add(item);
                    }

                    if (type == 7) {
                        short vendorId = message.input().readShort();
                        short baseAmount = message.input().readShort();
                        byte vendorSlot = message.input().readByte();
                        byte stackLimit = message.input().readByte();
                        long price = message.input().readLong();
                        InventoryItem def;
                        // Vendor entries reuse the local definition when one is known. Otherwise a
                        // bare Item with only the wire fields is added, and forgetItem runs for
                        // that id before it.
                        if ((def = InventoryItem.findItemById(vendorId)) != null) {
                            items.add(InventoryItem.create(vendorId, def.name, def.spriteId, 7,
                                    price, (byte) 0, def.description, def.maxCharges,
                                    def.sizeClass, baseAmount, vendorSlot, stackLimit,
                                    0L, (byte) 0));
                        } else {
                            (def = new InventoryItem()).itemId = vendorId;
                            def.stackCount = baseAmount;
                            def.groupId = vendorSlot;
                            def.spawnFlag = stackLimit;
                            def.price = price;
                            def.unitType = 0;
                            def.actionType = 7;
                            InventoryItem.storeCachedDef(vendorId);
                            items.add(def);
                        }
                    }

                    if (type == 4) {
                        short defId = message.input().readShort();
                        short vendorStock = message.input().readShort();
                        long vendorPrice = message.input().readLong();
                        ItemDef def;
                        // Definition entries with an unknown id are skipped, but their fields have
                        // already been read, so the stream stays aligned.
                        if ((def = ItemDef.findById(defId)) != null) {
                            InventoryItem temp;
                            (temp = new InventoryItem()).amount = def.amount;
                            temp.priceUnit = def.priceUnit;
                            temp.initItem(def.id, def.name, def.iconId, def.description, vendorStock,
                                    4, vendorPrice, def.category, (byte) 0, (byte) 0, (byte) 0);
                            items.add(temp);
                        }
                    }
                }

                // For id 17 the list index trails the records and must be read after every record.
                ItemListScreen.lastItemCode = message.input().readShort();
            } else if (id == 24) {
                for (int count = 0; count < size; ++count) {
                    byte type;
                    if ((type = message.input().readByte()) == 3) {
                        short itemId = message.input().readShort();
                        String name = message.input().readUTF();
                        byte quality = message.input().readByte();
                        byte charges = message.input().readByte();
                        short durability = message.input().readShort();
                        byte sizeClass = message.input().readByte();
                        short animId = message.input().readShort();
                        byte slot = message.input().readByte();
                        short amount = message.input().readShort();
                        byte size2;
                        Item2[] r = new Item2[size2 = message.input().readByte()];

                        for (int i = 0; i < size2; ++i) {
                            short craftId = message.input().readShort();
                            int craftCount = message.input().readInt();
                            r[i] = new Item2(craftId, craftCount);
                        }

                        byte maxCharges = message.input().readByte();
                        byte groupSize = message.input().readByte();
                        InventoryItem item;
                        (item = InventoryItem.create(itemId, name, durability, sizeClass, slot,
                                quality, 3, r, charges, false, itemId, 0L, animId,
                                (byte) 0, (byte) 0, 0, maxCharges, message.input().readByte())).badgeCount = groupSize;
                        item.setCount(amount);
                        byte hasExpiry;
                        int expirySeconds = -1;
                        String expirySource = null;
                        if ((hasExpiry = message.input().readByte()) == 1) {
                            expirySeconds = message.input().readInt();
                            expirySource = message.input().readUTF();
                        }

                        if (expirySeconds > -1) {
                            item.deadlineMinutes = expirySeconds;
                            String[] tokens = Clock.split(expirySource, "_");
                            item.ownerName = tokens[1];
                            item.startMillis = Long.parseLong(tokens[0]);
                            item.buildOptionTexts();
                        }

                        short economyCost = -1;

                        try {
                            economyCost = message.input().readShort();
                        } catch (Exception ignored) {
                        }

                        item.overlayItemId = economyCost;
                        items.add(item);
                    }

                    if (type == 7) {
                        short vendorId = message.input().readShort();
                        short baseAmount = message.input().readShort();
                        byte vendorSlot = message.input().readByte();
                        byte stackLimit = message.input().readByte();
                        long price = message.input().readLong();
                        InventoryItem def;
                        if ((def = InventoryItem.findItemById(vendorId)) != null) {
                            items.add(InventoryItem.create(vendorId, def.name, def.spriteId, 7,
                                    price, (byte) 0, def.description, def.maxCharges,
                                    def.sizeClass, baseAmount, vendorSlot, stackLimit,
                                    0L, (byte) 0));
                        } else {
                            (def = new InventoryItem()).itemId = vendorId;
                            def.stackCount = baseAmount;
                            def.groupId = vendorSlot;
                            def.spawnFlag = stackLimit;
                            def.price = price;
                            def.unitType = 0;
                            def.actionType = 7;
                            InventoryItem.storeCachedDef(vendorId);
                            items.add(def);
                        }
                    }

                    if (type == 4) {
                        short defId = message.input().readShort();
                        short vendorStock = message.input().readShort();
                        long vendorPrice = message.input().readLong();
                        ItemDef def;
                        if ((def = ItemDef.findById(defId)) != null) {
                            InventoryItem temp;
                            (temp = new InventoryItem()).amount = def.amount;
                            temp.priceUnit = def.priceUnit;
                            temp.initItem(def.id, def.name, def.iconId, def.description, vendorStock,
                                    4, vendorPrice, def.category, (byte) 0, (byte) 0, (byte) 0);
                            items.add(temp);
                        }
                    }
                }

                short listIndex = message.input().readShort();
                byte nameCount;
                String[] playerNames = new String[nameCount = message.input().readByte()];

                for (int m = 0; m < nameCount; ++m) {
                    playerNames[m] = message.input().readUTF();
                }

                String listTitle = message.input().readUTF();
                boolean flag = message.input().readBoolean();
                byte selectedIndex = message.input().readByte();
                ItemListScreen.lastItemCode = listIndex;
                GameMain.clearDialogs();
                // The pool and queued lists are emptied, and the previous cleared list is emptied
                // before cleared is replaced with this packet's items.
                if (InventoryItem.pool != null) {
                    InventoryItem.pool.clear();
                }

                if (InventoryItem.lootItems != null) {
                    InventoryItem.lootItems.clear();
                }

                if (InventoryItem.bankItems != null) {
                    InventoryItem.bankItems.clear();
                }

                InventoryItem.lootItems = items;
                ObjectList c = new ObjectList((byte) 0);
                ItemListScreen layout;
                // The flag picks the tab contents. When true, the first tab shows the received
                // items and the second starts empty. When false, the first shows owned items and
                // the second shows the received ones.
                if (flag) {
                    layout = new ItemListScreen(InventoryItem.lootItems, (byte) 17, Strings.inventoryTitle, -1, (byte) 0);
                } else {
                    layout = new ItemListScreen(InventoryItem.allItems, (byte) 0, Strings.inventoryTitle, -1, (byte) 0);
                }

                layout.setItemButtons(playerNames);
                layout.confirmed = flag;
                c.add(layout);
                ObjectList dlgItems = new ObjectList((byte) 0);
                if (flag) {
                    layout = new ItemListScreen(dlgItems, (byte) 15, listTitle, -1, (byte) 0);
                } else {
                    layout = new ItemListScreen(items, (byte) 18, listTitle, -1, (byte) 0);
                }

                layout.setItemButtons(playerNames);
                layout.confirmed = flag;
                c.add(layout);
                (GameMain.infoPanel = new ItemMenu3()).screenId =
                        Constants.MENU_FLAG;
                GameMain.infoPanel.selectedIndex = selectedIndex;
                GameMain.infoPanel.setItems(c);
                GameMain.infoPanel.onEnter(GameScene.getInstance());
                return;
            } else if (id == 13) {
                listType = Constants.TRADE_LIST;

                for (int count = 0; count < size; ++count) {
                    short itemId = message.input().readShort();
                    String name = message.input().readUTF();
                    byte quality = message.input().readByte();
                    byte charges = message.input().readByte();
                    short durability = message.input().readShort();
                    long price = message.input().readLong();
                    short animId = message.input().readShort();
                    byte slot = message.input().readByte();
                    byte size2;
                    Item2[] r = new Item2[size2 = message.input().readByte()];

                    for (int i = 0; i < size2; ++i) {
                        short craftId = message.input().readShort();
                        int craftCount = message.input().readInt();
                        r[i] = new Item2(craftId, craftCount);
                    }

                    items.add(InventoryItem.create(itemId, name, durability, (byte) 0, slot,
                            quality, 3, r, charges, false, itemId, price,
                            animId, (byte) 0, (byte) 0, 0, message.input().readByte(), (byte) 0));
                }
            } else if (id == 0) {
                for (int count = 0; count < size; ++count) {
                    ItemDef def;
                    short defId;
                    if ((def = ItemDef.findById(defId = message.input().readShort())) != null) {
                        InventoryItem temp;
                        (temp = new InventoryItem()).amount = def.amount;
                        temp.priceUnit = def.priceUnit;
                        temp.initItem(def.id, def.name, def.iconId, def.description, 1, 4, def.price,
                                def.category, def.unit, (byte) 0, (byte) 0);
                        items.add(temp);
                    }
                }
            } else if (id != 23 && id != 22 && id != 21 && id != 1 && id != 10
                    && id != 100) {
                if (id == 2) {
                    listType = Constants.BANK_LIST;

                    for (int count = 0; count < size; ++count) {
                        short itemId = message.input().readShort();
                        String name = message.input().readUTF();
                        short baseAmount = message.input().readShort();
                        long price = message.input().readLong();
                        byte vendorSlot = message.input().readByte();
                        byte stackLimit;
                        Item2[] r2 = new Item2[stackLimit = message.input().readByte()];

                        for (int m = 0; m < stackLimit; ++m) {
                            short craftId = message.input().readShort();
                            int craftCount = message.input().readInt();
                            r2[m] = new Item2(craftId, craftCount);
                        }

                        items.add(new InventoryItem(itemId, name, baseAmount, (byte) 0, 6,
                                r2, itemId, price, vendorSlot, (byte) 0, (byte) 0));
                    }
                } else if (id == 3) {
                    // Id 3 shows the shared rendered list instead of reading records. When that
                    // list is empty a request is sent, and the size short already read goes
                    // unused.
                    headerType = Constants.MARKET_LIST;
                    layoutType = 9;
                    if (InventoryItem.shopItems.size() == 0) {
                        PacketSender.getInstance().sendItemAction((byte) -1, (short) 0, (byte) 0, (short) 0);
                    }

                    items = InventoryItem.shopItems;
                } else if (id == 11) {
                    headerType = Constants.UPGRADE_LIST;
                    layoutType = 13;
                    listType = Constants.UPGRADE_LIST;
                } else if (id == 4) {
                    layoutType = 8;
                    // Unknown ids still get a placeholder with action type 7, so the list length
                    // always matches the size sent.
                    for (int count = 0; count < size; ++count) {
                        InventoryItem item;
                        short itemId;
                        if ((item = InventoryItem.findItemById(itemId = message.input().readShort())) != null) {
                            items.add(InventoryItem.create(itemId, item.name, item.spriteId, 7,
                                    item.price, item.unitType, item.description,
                                    (short) item.maxCharges, item.sizeClass,
                                    (short) 1, item.groupId, item.spawnFlag, item.amount,
                                    item.priceUnit));
                        } else {
                            (item = new InventoryItem()).itemId = itemId;
                            item.actionType = 7;
                            items.add(item);
                        }
                    }
                } else if (id != 5 && id != 12) {
                    if (id == 19) {
                        headerType = Constants.SKILL_LIST;
                        layoutType = 10;
                    } else if (id == 20) {
                        headerType = Constants.SKILL_LIST_ALT;
                        layoutType = 10;
                    } else if (id == 18) {
                        headerType = Constants.QUEST_LIST;
                        layoutType = 10;
                    } else if (id == 15) {
                        headerType = Constants.PARTY_LIST;
                        layoutType = 10;
                    } else if (id == 16) {
                        headerType = Constants.GUILD_LIST;
                        layoutType = 10;
                    } else if (id == 14) {
                        headerType = Constants.FRIEND_LIST;
                        layoutType = 10;
                    } else if (id == 6 || id == 7) {
                        layoutType = 8;
                        listType = Constants.SHOP_LIST;

                        for (int count = 0; count < size; ++count) {
                            // Id 7 seeds every entry with the shared minimum cost; id 6 uses 0.
                            short count2 = 0;
                            if (id == 7) {
                                count2 = ItemListScreen.minCostShort;
                            }

                            items.add(new InventoryItem(message.input().readShort(), count2));
                        }
                    } else if (id == 8) {
                        layoutType = 8;
                        listType = 0;

                        for (int count = 0; count < size; ++count) {
                            ItemDef f;
                            short itemId;
                            if ((f = ItemDef.findById(itemId = message.input().readShort())) != null) {
                                InventoryItem temp;
                                (temp = new InventoryItem()).amount = f.amount;
                                temp.priceUnit = f.priceUnit;
                                temp.initItem(f.id, f.name, f.iconId, f.description, 1, 4, f.price, f.category,
                                        f.unit, (byte) 0, (byte) 0);
                                items.add(temp);
                            }
                        }
                    } else if (id == 9) {
                        headerType = Constants.MAIL_LIST;
                        layoutType = 10;
                    }
                } else {
                    headerType = Constants.DEFAULT_LIST;
                    layoutType = 10;
                    if (id == 12) {
                        ItemListScreen.hideFlag = true;
                    }
                }
            } else {
                if (id == 10) {
                    listType = Constants.CRAFT_LIST;
                }

                for (int count = 0; count < size; ++count) {
                    short itemId = message.input().readShort();
                    String name = message.input().readUTF();
                    byte quality = message.input().readByte();
                    byte charges = message.input().readByte();
                    short durability = message.input().readShort();
                    long price = message.input().readLong();
                    short animId = message.input().readShort();
                    byte slot = message.input().readByte();
                    byte size2;
                    Item2[] r = new Item2[size2 = message.input().readByte()];

                    for (int i = 0; i < size2; ++i) {
                        short craftId = message.input().readShort();
                        int craftCount = message.input().readInt();
                        r[i] = new Item2(craftId, craftCount);
                    }

                    InventoryItem item = InventoryItem.create(itemId, name, durability, (byte) 0,
                            slot, quality, 3, r, charges, false, itemId,
                            price, animId, (byte) 0, (byte) 0, 0, message.input().readByte(), (byte) 0);
                    // Id 100 adds a per-item tag string after each record and an advertiser name
                    // after the whole list. That name later replaces the layout title.
                    if (id == 100) {
                        item.tag = message.input().readUTF();
                    }

                    items.add(item);
                }

                if (id == 100) {
                    advertiserName = message.input().readUTF();
                }
            }

            ObjectList c = new ObjectList((byte) 0);
            // Ids 6, 7 and 8 open with a single tab. Every other id gets the owned-inventory tab
            // first, which is why the selected index below is 1 for those ids and 0 for these.
            if (id != 6 && id != 7 && id != 8) {
                ItemListScreen layout;
                (layout = new ItemListScreen(InventoryItem.allItems, (byte) 0, Strings.inventoryTitle, -1,
                        headerType)).grouped = resizable;
                c.add(layout);
            }

            InfoPanel temp = null;
            InventoryItem item;
            if (id != 5 && id != 12) {
                if (id == 14) {
                    temp = new ItemWindow(title, (byte) 3);
                    ItemWindow.carriedItems.clear();
                    ItemWindow.selectedItem = null;
                    ItemWindow.leftItem = null;
                    ItemWindow.rightItem = null;

                    // Fills requiredCounts with the owned stack for each slot's item, or 0 when
                    // the item or its stack is absent. slotItemIds and requiredCounts must be the
                    // same length.
                    for (int slot = 0; slot < ItemWindow.slotItemIds.length; ++slot) {
                        item = InventoryItem.findItemById(ItemWindow.slotItemIds[slot]);
                        int required = 0;
                        InventoryItem list;
                        if (item != null && (list = InventoryItem.findInItems(item.actionType,
                                (short) item.itemId)) != null) {
                            required = list.stackCount;
                        }

                        ItemWindow.requiredCounts[slot] = required;
                    }
                } else if (id == 16) {
                    temp = new ItemWindow(title, (byte) 5);
                    ItemWindow.carriedItems.clear();
                    ItemWindow.selectedItem = null;
                    ItemWindow.leftItem = null;
                    ItemWindow.rightItem = null;

                    for (int slot = 0; slot < ItemWindow.slotItemIds.length; ++slot) {
                        item = InventoryItem.findItemById(ItemWindow.slotItemIds[slot]);
                        int required = 0;
                        InventoryItem list;
                        if (item != null && (list = InventoryItem.findInItems(item.actionType,
                                (short) item.itemId)) != null) {
                            required = list.stackCount;
                        }

                        ItemWindow.requiredCounts[slot] = required;
                    }
                } else if (id == 19) {
                    (temp = new ItemWindow(title, (byte) 6)).enabled = true;
                    ItemWindow.cashCount = 0;
                    ItemWindow.goldCount = 0;
                    ItemWindow.gemCount = 0;
                    ItemWindow.carriedItems.clear();
                    ItemWindow.selectedItem = null;
                    ItemWindow.leftItem = null;
                    ItemWindow.rightItem = null;

                    for (int slot = 0; slot < ItemWindow.slotItemIds.length; ++slot) {
                        item = InventoryItem.findItemById(ItemWindow.slotItemIds[slot]);
                        int required = 0;
                        InventoryItem start;
                        if (item != null && (start = InventoryItem.findInItems(item.actionType,
                                (short) item.itemId)) != null) {
                            required = start.stackCount;
                        }

                        ItemWindow.requiredCounts[slot] = required;
                    }

                    // Only id 19 reads trailing entries here, before the final pendingFlag
                    // boolean. An entry id of -1 leaves its slot untouched. More entries than
                    // activeFlags or entityDescriptions can hold throws and drops the packet.
                    byte entryCount = message.input().readByte();
                    ItemWindow.carriedItems.clear();

                    for (int i = 0; i < entryCount; ++i) {
                        short entryId = message.input().readShort();
                        short entryState = message.input().readShort();
                        if (entryId != -1) {
                            ItemWindow.slotFlags[i] = findActiveFlag(entryId, entryState);
                            ItemWindow.slotNames[i] = describeEntityState(entryId, entryState);
                            InventoryItem carried;
                            // An id with no local item gets a placeholder with action type 7, so
                            // carriedItems keeps one element per non-empty entry.
                            if ((carried = InventoryItem.findItemById(entryId)) != null) {
                                ItemWindow.carriedItems.add(carried);
                            }

                            if (carried == null) {
                                InventoryItem placeholder;
                                (placeholder = new InventoryItem()).itemId = entryId;
                                placeholder.actionType = 7;
                                ItemWindow.carriedItems.add(placeholder);
                            }
                        }
                    }
                } else if (id == 20) {
                    (temp = new ItemWindow(title, (byte) 6)).focused = true;
                    ItemWindow.goldCount = 0;
                    ItemWindow.cashCount = 0;
                    ItemWindow.gemCount = 0;
                    ItemWindow.carriedItems.clear();
                    ItemWindow.selectedItem = null;
                    ItemWindow.leftItem = null;
                    ItemWindow.rightItem = null;

                    for (int slot = 0; slot < ItemWindow.slotItemIds.length; ++slot) {
                        item = InventoryItem.findItemById(ItemWindow.slotItemIds[slot]);
                        int required = 0;
                        InventoryItem start;
                        if (item != null && (start = InventoryItem.findInItems(item.actionType,
                                (short) item.itemId)) != null) {
                            required = start.stackCount;
                        }

                        ItemWindow.requiredCounts[slot] = required;
                    }
                } else if (id == 18) {
                    temp = new ItemWindow(title, (byte) 6);
                    ItemWindow.carriedItems.clear();
                    ItemWindow.goldCount = 0;
                    ItemWindow.cashCount = 0;
                    ItemWindow.gemCount = 0;
                    ItemWindow.selectedItem = null;
                    ItemWindow.leftItem = null;
                    ItemWindow.rightItem = null;

                    for (int slot = 0; slot < ItemWindow.slotItemIds.length; ++slot) {
                        item = InventoryItem.findItemById(ItemWindow.slotItemIds[slot]);
                        int required = 0;
                        InventoryItem start;
                        if (item != null && (start = InventoryItem.findInItems(item.actionType,
                                (short) item.itemId)) != null) {
                            required = start.stackCount;
                        }

                        ItemWindow.requiredCounts[slot] = required;
                    }
                } else if (id == 15) {
                    temp = new ItemWindow(title, (byte) 4);
                    ItemWindow.carriedItems.clear();
                    ItemWindow.selectedItem = null;
                    ItemWindow.leftItem = null;
                    ItemWindow.rightItem = null;

                    for (int slot = 0; slot < ItemWindow.slotItemIds.length; ++slot) {
                        item = InventoryItem.findItemById(ItemWindow.slotItemIds[slot]);
                        int required = 0;
                        InventoryItem start;
                        if (item != null && (start = InventoryItem.findInItems(item.actionType,
                                (short) item.itemId)) != null) {
                            required = start.stackCount;
                        }

                        ItemWindow.requiredCounts[slot] = required;
                    }
                } else if (id == 9) {
                    temp = new ItemWindow(title, (byte) 1);
                    ItemWindow.selectedItem = null;
                    ItemWindow.leftItem = null;
                    ItemWindow.rightItem = null;
                } else {
                    temp = new ItemListScreen(items, (byte) layoutType, title, id, listType);
                    if (id == 100) {
                        temp.setTitle(advertiserName);
                    }
                }
            } else {
                (temp = new ItemWindow(title, (byte) 0)).alternateMode = id == 12;
                if (id == 12) {
                    ItemListScreen.hideFlag = true;
                }

                ItemWindow.selectedItem = null;
                ItemWindow.leftItem = null;
                ItemWindow.rightItem = null;

                for (int slot = 0; slot < ItemWindow.slotItemIds.length; ++slot) {
                    item = InventoryItem.findItemById(ItemWindow.slotItemIds[slot]);
                    int required = 0;
                    InventoryItem start;
                    if (item != null && (start = InventoryItem.findInItems(item.actionType,
                            (short) item.itemId)) != null) {
                        required = start.stackCount;
                    }

                    ItemWindow.requiredCounts[slot] = required;
                }
            }

            c.add(temp);
            (GameMain.infoPanel = new ItemMenu3()).screenId =
                    Constants.MENU_FLAG;
            if (id != 6 && id != 7 && id != 8) {
                GameMain.infoPanel.selectedIndex = 1;
            } else {
                GameMain.infoPanel.selectedIndex = 0;
            }

            GameMain.infoPanel.setItems(c);
            GameMain.infoPanel.onEnter(GameScene.getInstance());
            // Dialogs are cleared only after the menu has entered the scene, so the wait alert
            // stays up during decoding.
            GameMain.clearDialogs();
            // Only ids 5, 9 and 12 call show, and only ids 21, 22 and 23 call refresh; other menus
            // rely on entering the scene.
            if (id == 5 || id == 9 || id == 12) {
                temp.open();
            }

            if (id == 23 || id == 22 || id == 21) {
                temp.open();
            }

            // Every packet that reaches the shared tail must end with this boolean. Without it the
            // read throws, and the menu is already open with pendingFlag still false.
            ItemWindow.pendingFlag = message.input().readBoolean();
        } catch (Exception e) {
            return;
        }
    }

    public static void loadItemRecords(Packet packet) {
        try {
            // Every read below must follow the exact order and widths the server writes. Adding,
            // dropping or resizing one field shifts every later read, and the outer catch then
            // ends the whole load.
            short itemCount = packet.reader().readShort();
            for (int index = 0; index < itemCount; index++) {
                short itemId = packet.reader().readShort();
                short category = packet.reader().readShort();
                long properties = packet.reader().readLong();
                String name = packet.reader().readUTF();
                String category2 = packet.reader().readUTF();
                byte amount = packet.reader().readByte();
                byte index1 = packet.reader().readByte();
                byte index2 = packet.reader().readByte();
                short category3 = packet.reader().readShort();
                boolean flag1 = packet.reader().readBoolean();
                byte flags = packet.reader().readByte();
                long modifiers = packet.reader().readLong();
                ItemDef itemDef = new ItemDef(itemId, category, properties, name, category2,
                        amount, index1, index2, category3, flag1, modifiers, flags);
                // Definitions are keyed by the decimal string of the id. For example, id 42 is
                // stored under "42", and lookups must use the same form.
                ItemDef.itemDefs.put(new StringBuffer().append(itemId).toString(), itemDef);
            }
            // The menu count is unsigned, so up to 255 base entries are allowed.
            String[] menus = new String[packet.reader().readUnsignedByte()];
            short[] colors = new short[menus.length];
            short[] types = new short[menus.length];
            for (int l = 0; l < menus.length; l++) {
                menus[l] = packet.reader().readUTF();
                // The signed byte widens into a short, so colors and types range from -128 to 127.
                colors[l] = packet.reader().readByte();
                types[l] = packet.reader().readByte();
            }
            short weaponCount = packet.reader().readShort();
            for (int index = 0; index < weaponCount; index++) {
                short itemId = packet.reader().readShort();
                short type = packet.reader().readShort();
                long properties = packet.reader().readLong();
                String name = packet.reader().readUTF();
                String description = packet.reader().readUTF();
                byte amount = packet.reader().readByte();
                byte index1 = packet.reader().readByte();
                byte index2 = packet.reader().readByte();
                short weaponType = packet.reader().readShort();
                byte weaponSub = packet.reader().readByte();
                byte weaponTier = packet.reader().readByte();
                byte weaponRank = packet.reader().readByte();
                long weaponMods = packet.reader().readLong();
                InventoryItem item = InventoryItem.create(itemId, name, type,
                        7, properties, index1, description, weaponType,
                        amount, (short) 1, index2, weaponSub, weaponMods, weaponRank);
                // The tier is not passed to the factory and is set on the item afterwards.
                item.setLevel(weaponTier);
                ItemDef.cache.put(new StringBuffer().append(itemId).toString(), item);
            }
            Config.firstSetting = packet.reader().readShort();
            Config.secondSetting = packet.reader().readShort();
            Config.thirdSetting = packet.reader().readShort();
            Config.fourthSetting = packet.reader().readShort();
            Config.fifthSetting = packet.reader().readShort();
            Config.sixthSetting = packet.reader().readShort();
            Config.seventhSetting = packet.reader().readShort();
            Config.modeSetting = packet.reader().readByte();
            // The load state is reset only after the config shorts are read, so a failed read
            // above leaves it unchanged.
            GameMap.loadStage = 0;
            byte statEntries = packet.reader().readByte();
            for (int i = 0; i < statEntries; i++) {
                short statKey = packet.reader().readShort();
                byte statValue = packet.reader().readByte();
                ItemDef.byteValues.put(new StringBuffer().append(statKey).toString(), new Byte(statValue));
            }
            // This section and the ones after it are optional. Each has its own catch, so a short
            // packet ends just that section. If the failure comes after allocation, extraIds keeps
            // a partly filled array.
            try {
                Entity.extraIds = new short[packet.reader().readByte()];
                for (int i = 0; i < Entity.extraIds.length; i++) {
                    Entity.extraIds[i] = packet.reader().readShort();
                }
            } catch (Exception ex) {
            }
            try {
                GameHud.layoutMode = packet.reader().readByte();
            } catch (Exception ex) {
                // When the layout byte is absent, the layout falls back to mode 0.
                GameHud.layoutMode = 0;
            }
            try {
                GameScene.pathBuffer = new short[packet.reader().readByte()];
                for (int i = 0; i < GameScene.pathBuffer.length; i++) {
                    // Unsigned reads give values from 0 to 255, which need a short to stay
                    // non-negative.
                    GameScene.pathBuffer[i] = (short) (packet.reader().readUnsignedByte());
                }
            } catch (Exception ex) {
                // On failure the path buffer becomes empty rather than partly filled.
                GameScene.pathBuffer = new short[0];
            }
            // The base option lists are published before the extra section is read. If the extra
            // section is missing or cut short, the inner catch still leaves the base menus, colors
            // and types in place.
            try {
                InventoryItem.optionNames = menus;
                InventoryItem.optionColors = colors;
                InventoryItem.optionTypes = types;
                short extraEntries = packet.reader().readShort();
                if (extraEntries > 0) {
                    String[] extraMenus = new String[extraEntries];
                    short[] extraColors = new short[extraEntries];
                    short[] extraTypes = new short[extraEntries];
                    for (int i = 0; i < extraEntries; i++) {
                        extraMenus[i] = packet.reader().readUTF();
                        extraColors[i] = packet.reader().readByte();
                        extraTypes[i] = packet.reader().readByte();
                    }
                    // Append the extra entries after the base ones
                    InventoryItem.optionNames = new String[menus.length + extraEntries];
                    InventoryItem.optionColors = new short[InventoryItem.optionNames.length];
                    InventoryItem.optionTypes = new short[InventoryItem.optionNames.length];
                    System.arraycopy(menus, 0, InventoryItem.optionNames, 0, menus.length);
                    System.arraycopy(colors, 0, InventoryItem.optionColors, 0, colors.length);
                    System.arraycopy(types, 0, InventoryItem.optionTypes, 0, types.length);
                    System.arraycopy(extraMenus, 0, InventoryItem.optionNames, menus.length, extraMenus.length);
                    System.arraycopy(extraColors, 0, InventoryItem.optionColors, colors.length, extraColors.length);
                    System.arraycopy(extraTypes, 0, InventoryItem.optionTypes, types.length, extraTypes.length);
                }
            } catch (Exception ex) {
            }
        } catch (Exception ex) {
            // Reaching here means one of the required sections failed. The app is closed and an
            // error dialog opens. Retry is offered only when debug is enabled and the HUD layer is
            // not empty, while Back (id 6) is always added.
            GameMain.closeApp();
            ObjectList optionMenu = new ObjectList((byte) 0);
            if (DebugFlags.enabled && !GameMain.hudLayer.isVisible()) {
                optionMenu.add(new HudLabel(Strings.retryText, 0));
            }
            optionMenu.add(new HudLabel(Strings.backText, 6));
            // The dialog title is the standard title with " 4" appended.
            GameMain.showDialogWithListener(new StringBuffer(String.valueOf(Strings.titleText)).append(" 4").toString(), optionMenu);
        }
    }

    /**
     * Loads static lookup tables. Sections up to the excluded-types table, the image tail and the
     * inventory strings are required. A failure in any of them silently skips everything after it,
     * because the outer catch is empty.
     */
    public static void loadResources(Packet packet) {
        try {
            int blockTypeCount = packet.reader().readUnsignedByte();
            Monster.nameTable = new CacheMap();
            for (int i = 0; i < blockTypeCount; i++) {
                // Key and value are the same decimal string of an unsigned byte, from "0" to
                // "255". The map works as a set.
                String blockTypeId = new StringBuffer(String.valueOf((short) (packet.reader().readUnsignedByte()))).toString();
                Monster.nameTable.put(blockTypeId, blockTypeId);
            }
            GameMap.blockFlags = new short[packet.reader().readUnsignedByte()];
            for (int i = 0; i < GameMap.blockFlags.length; i++) {
                GameMap.blockFlags[i] = (short) (packet.reader().readUnsignedByte());
            }
            short zoneCount = packet.reader().readShort();
            for (int i = 0; i < zoneCount; i++) {
                short zoneId = packet.reader().readShort();
                String zoneName = packet.reader().readUTF();
                short levelRequirement = (short) (packet.reader().readUnsignedByte());
                int areaWidth = packet.reader().readInt();
                byte zoneOffsetX = packet.reader().readByte();
                byte zoneOffsetY = packet.reader().readByte();
                SpawnInfo spawnInfo = new SpawnInfo();
                spawnInfo.id = zoneId;
                spawnInfo.type = levelRequirement;
                spawnInfo.level = areaWidth;
                spawnInfo.attributes = zoneOffsetX;
                spawnInfo.name = zoneName;
                spawnInfo.behavior = zoneOffsetY;
                Monster.spawnList.add(spawnInfo);
            }
            // Set counts and blob sizes are signed bytes, so each set holds at most 127 blobs of
            // at most 127 bytes.
            ImageData.imageSetC = new byte[packet.reader().readByte()][];
            for (int i = 0; i < ImageData.imageSetC.length; i++) {
                byte size = packet.reader().readByte();
                ImageData.imageSetC[i] = new byte[size];
                packet.reader().read(ImageData.imageSetC[i]);
            }
            ImageData.imageSetD = new byte[packet.reader().readByte()][];
            for (int i = 0; i < ImageData.imageSetD.length; i++) {
                byte size = packet.reader().readByte();
                ImageData.imageSetD[i] = new byte[size];
                packet.reader().read(ImageData.imageSetD[i]);
            }
            ImageData.imageSetE = new byte[packet.reader().readByte()][];
            for (int i = 0; i < ImageData.imageSetE.length; i++) {
                byte size = packet.reader().readByte();
                ImageData.imageSetE[i] = new byte[size];
                packet.reader().read(ImageData.imageSetE[i]);
            }
            ImageData.imageSetF = new byte[packet.reader().readByte()][];
            for (int i = 0; i < ImageData.imageSetF.length; i++) {
                byte size = packet.reader().readByte();
                ImageData.imageSetF[i] = new byte[size];
                packet.reader().read(ImageData.imageSetF[i]);
            }
            ImageData.imageSetG = new byte[packet.reader().readByte()][];
            for (int i = 0; i < ImageData.imageSetG.length; i++) {
                byte size = packet.reader().readByte();
                ImageData.imageSetG[i] = new byte[size];
                packet.reader().read(ImageData.imageSetG[i]);
            }
            ImageData.imageSetH = new byte[packet.reader().readByte()][];
            for (int i = 0; i < ImageData.imageSetH.length; i++) {
                byte size = packet.reader().readByte();
                ImageData.imageSetH[i] = new byte[size];
                packet.reader().read(ImageData.imageSetH[i]);
            }
            ImageData.imageSetI = new byte[packet.reader().readByte()][];
            for (int i = 0; i < ImageData.imageSetI.length; i++) {
                byte size = packet.reader().readByte();
                ImageData.imageSetI[i] = new byte[size];
                packet.reader().read(ImageData.imageSetI[i]);
            }
            ImageData.imageSetJ = new byte[packet.reader().readByte()][];
            for (int i = 0; i < ImageData.imageSetJ.length; i++) {
                byte size = packet.reader().readByte();
                ImageData.imageSetJ[i] = new byte[size];
                packet.reader().read(ImageData.imageSetJ[i]);
            }
            ImageData.imageHeader = new byte[packet.reader().readByte()];
            packet.reader().read(ImageData.imageHeader);
            InventoryItem.hiddenStatTypes = new byte[packet.reader().readByte()];
            packet.reader().read(InventoryItem.hiddenStatTypes);
            // The following tables fall back to built-in defaults when missing from the packet
            try {
                Constants.byteTable = new byte[packet.reader().readByte()];
                packet.reader().read(Constants.byteTable);
            } catch (Exception ex) {
                Constants.byteTable = new byte[]{2, 1, 0, 2, 0, 1};
            }
            try {
                ItemDef.flagTable = new byte[packet.reader().readByte()];
                packet.reader().read(ItemDef.flagTable);
            } catch (Exception ex) {
                ItemDef.flagTable = new byte[]{-1, 0, 3, 4, 5, 12, 2, 1, 6, 4, 7,
                        -2, -2, -2, -2, -2, -2, -2, -2, -2, -2, -2, -2, -2, -2};
            }
            try {
                ItemDef.typeTable = new byte[packet.reader().readByte()];
                packet.reader().read(ItemDef.typeTable);
            } catch (Exception ex) {
                ItemDef.typeTable = new byte[]{1, 7, 6, 2, -1, 4, 8, 10, 0, 0, 0, 0, 5};
            }
            try {
                Constants.shortTable = new short[packet.reader().readByte()];
                for (int i = 0; i < Constants.shortTable.length; i++) {
                    Constants.shortTable[i] = packet.reader().readShort();
                }
            } catch (Exception ex) {
                Constants.shortTable = new short[]{104, 103, 105, 106, 135};
            }
            try {
                PlayerCharacter.extraBytes = new byte[packet.reader().readByte()];
                packet.reader().read(PlayerCharacter.extraBytes);
            } catch (Exception ex) {
                // When the section is absent this field is null, so users must check for null.
                PlayerCharacter.extraBytes = null;
            }
            try {
                byte frameCount = packet.reader().readByte();
                for (int i = 0; i < frameCount; i++) {
                    byte frameIndex = packet.reader().readByte();
                    short tileCount = packet.reader().readShort();
                    // Frames with a tile count of zero or less get no overlay entry. Any earlier
                    // entry for that index is kept.
                    if (tileCount > 0) {
                        byte[] frameData = new byte[tileCount];
                        packet.reader().read(frameData);
                        ObjectList overlayData = new ObjectList((byte) 0);
                        Config3 config = new Config3();
                        config.load(frameData, frameIndex);
                        overlayData.add(config);
                        // Overlays are keyed by the frame index as a decimal string, not by loop
                        // position.
                        Constants.overlayMap.put(new StringBuffer().append(frameIndex).toString(), overlayData);
                    }
                }
            } catch (Exception ex) {
            }
            byte[][] tileFrames = null;
            try {
                tileFrames = new byte[packet.reader().readShort()][];
                for (int i = 0; i < tileFrames.length; i++) {
                    tileFrames[i] = new byte[packet.reader().readByte()];
                    packet.reader().read(tileFrames[i]);
                }
            } catch (Exception ex) {
                tileFrames = null;
            }
            // The frame data is replaced only when the whole section reads cleanly. A missing or
            // truncated section keeps the previous table.
            if (tileFrames != null) {
                EffectTrack.frames = tileFrames;
            }
            byte[] extraImageData = null;
            try {
                extraImageData = new byte[packet.reader().readByte()];
                packet.reader().read(extraImageData);
            } catch (Exception ex) {
                extraImageData = null;
            }
            // Same rule as above: the previous extra image stays unless a complete new one was
            // read.
            if (extraImageData != null) {
                ImageData.imageExtra = extraImageData;
            }
            try {
                short spriteCount = packet.reader().readShort();
                for (int i = 0; i < spriteCount; i++) {
                    short spriteSize = packet.reader().readShort();
                    byte[] spriteImage = new byte[spriteSize];
                    packet.reader().read(spriteImage);
                    // Sprites are keyed by their position in the packet, starting at "0", not by
                    // an id carried in the data.
                    AnimatedSprite sprite = new AnimatedSprite(-1, i, spriteImage);
                    Entity.spriteMap.put(new StringBuffer(String.valueOf(i)).toString(), sprite);
                }
            } catch (Exception ex) {
            }
            // The tail is required. If it fails, the flag below stays unset and all later sections
            // are skipped.
            ImageData.imageTail = new byte[packet.reader().readByte()];
            packet.reader().read(ImageData.imageTail);
            PacketSender.flagEnabled = true;
            try {
                // This block is read only to advance the stream, and its contents are discarded.
                // Removing the read would misalign every following section.
                byte[] extraEffectData = new byte[packet.reader().readByte()];
                packet.reader().read(extraEffectData);
            } catch (Exception ex) {
            }
            try {
                byte[][] effectArrays = new byte[packet.reader().readByte()][];
                for (int i = 0; i < effectArrays.length; i++) {
                    effectArrays[i] = new byte[packet.reader().readByte()];
                    packet.reader().read(effectArrays[i]);
                }
                // The effect table is assigned only after every array is read, so a partial
                // section leaves the old table.
                EffectHelper.effectData = effectArrays;
            } catch (Exception ex) {
            }
            Inventory.keys = new String[packet.reader().readByte()];
            Inventory.values = new String[Inventory.keys.length];
            for (int i = 0; i < Inventory.keys.length; i++) {
                Inventory.keys[i] = packet.reader().readUTF();
                Inventory.values[i] = packet.reader().readUTF();
            }
            try {
                byte listACount = packet.reader().readByte();
                // A count of zero or less leaves the existing list untouched rather than clearing
                // it.
                if (listACount > 0) {
                    Config2.listA = new short[listACount];
                    for (int i = 0; i < Config2.listA.length; i++) {
                        Config2.listA[i] = packet.reader().readShort();
                    }
                }
                byte listBCount = packet.reader().readByte();
                if (listBCount > 0) {
                    Config2.listB = new short[listBCount];
                    for (int i = 0; i < Config2.listB.length; i++) {
                        Config2.listB[i] = packet.reader().readShort();
                    }
                }
                byte pairCount = packet.reader().readByte();
                if (pairCount > 0) {
                    Config2.pairs = new short[pairCount][2];
                    for (int i = 0; i < Config2.pairs.length; i++) {
                        Config2.pairs[i][0] = packet.reader().readShort();
                        // The second value of each pair is a signed byte widened into the short
                        // array.
                        Config2.pairs[i][1] = packet.reader().readByte();
                    }
                }
            } catch (Exception ex) {
            }
            try {
                // Only a byte value of exactly 1 starts the clock. If the byte is absent, the
                // current state is kept.
                Clock.running = packet.reader().readByte() == 1;
            } catch (Exception ex) {
            }
            try {
                EffectSprite.specialIds = new short[packet.reader().readUnsignedByte()];
                for (int i = 0; i < EffectSprite.specialIds.length; i++) {
                    EffectSprite.specialIds[i] = packet.reader().readShort();
                }
            } catch (Exception ex) {
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Mode 1 updates the variant of one existing entity. Any other mode resets all game state and
     * rebuilds the selection list from the packet.
     */
    public static void loadPlayerState(Packet packet) {
        try {
            byte updateMode = packet.reader().readByte();
            if (updateMode == 1) {
                short statId = packet.reader().readShort();
                byte statValue = packet.reader().readByte();
                // An unknown id is ignored, but its two fields have already been consumed.
                Entity entity = Entity.find(statId, (byte) 0);
                if (entity != null) {
                    entity.setVariant(statValue);
                }
            } else {
                GameMap.reset();
                GameMap.clearState();
                // The placeholder player is replaced once a character is chosen. It exists so
                // later code finds a non-null player after the reset.
                GameScene.player = new PlayerCharacter(0, (byte) 0, "unname", 0, 0);
                InventoryItem.allItems.clear();
                InventoryItem.shopItems.clear();
                byte entityCount = packet.reader().readByte();
                ObjectList entityList = new ObjectList((byte) 0);
                for (int i = 0; i < entityCount; i++) {
                    int entityId = packet.reader().readInt();
                    String entityName = packet.reader().readUTF();
                    byte rangeW = packet.reader().readByte();
                    byte rangeH = packet.reader().readByte();
                    byte rangeT = packet.reader().readByte();
                    byte slotCount = packet.reader().readByte();
                    // There are always 12 slots, and -1 marks an empty one. Each slot index sent
                    // must be from 0 to 11, or the rebuild stops at that entity.
                    short[] slots = new short[12];
                    for (int s = 0; s < slots.length; s++) {
                        slots[s] = -1;
                    }
                    for (int s = 0; s < slotCount; s++) {
                        byte slotIndex = packet.reader().readByte();
                        short slotValue = packet.reader().readShort();
                        slots[slotIndex] = slotValue;
                    }
                    short entityValue = packet.reader().readShort();
                    byte entityRank = packet.reader().readByte();
                    Entity npcEntity = new Entity(entityId, (byte) 0, entityName, 0, 0);
                    short itemDefId = packet.reader().readShort();
                    // A negative item id means the name and value fields are not present in the
                    // stream for this entity.
                    if (itemDefId >= 0) {
                        String itemName = packet.reader().readUTF();
                        byte itemValue = packet.reader().readByte();
                        npcEntity.itemInfo = new ItemInfo(0, itemDefId, itemName, itemValue);
                    }
                    npcEntity.rank = entityRank;
                    // The read order is W, H, T, but setRange takes W, T, H.
                    npcEntity.setRange((int) rangeW, (int) rangeT, (int) rangeH);
                    npcEntity.setSlots(slots);
                    npcEntity.maxValue = entityValue;
                    byte pairCount = packet.reader().readByte();
                    // A count of zero or less gives empty pair arrays.
                    short[] pairA = new short[pairCount];
                    short[] pairB = new short[pairCount];
                    for (int m = 0; m < pairCount; m++) {
                        pairA[m] = packet.reader().readShort();
                        pairB[m] = packet.reader().readShort();
                    }
                    npcEntity.setPairs(pairA, pairB);
                    entityList.add(npcEntity);
                }
                GameMain.optionsScreen.setItems(entityList);
                // With no entities the character selection screen is opened. Otherwise the options
                // list is refreshed with the new items.
                if (entityCount == 0) {
                    GameMain.levelSelect = new CharacterSelectScreen();
                    GameMain.levelSelect.onShow();
                } else {
                    GameMain.optionsScreen.refresh();
                }
                GameHud.clearLockIcon();
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Each record either updates the type-2 entity found under category2 or creates a new one.
     * Only new entities are added to the scene, so nothing is added twice.
     */
    public static void loadFurniture(Packet packet) {
        try {
            byte furnitureCount = packet.reader().readByte();
            for (int i = 0; i < furnitureCount; i++) {
                short furnitureId = packet.reader().readShort();
                String name = packet.reader().readUTF();
                String category = packet.reader().readUTF();
                byte category2 = packet.reader().readByte();
                byte category3 = packet.reader().readByte();
                short width = packet.reader().readShort();
                short height = packet.reader().readShort();
                byte flags = packet.reader().readByte();
                byte flags2 = packet.reader().readByte();
                byte flags3 = packet.reader().readByte();
                // Entities are matched by category2, not by furnitureId. Two records with the same
                // category2 update the same entity, and the last one wins.
                Entity entity = Entity.find(category2, (byte) 2);
                boolean isNew = false;
                if (entity == null) {
                    entity = new Npc(name, category, category2, category3, width, height, flags, flags2, flags3, furnitureId);
                    isNew = true;
                } else {
                    entity.name = name;
                    entity.title = category;
                    entity.level = category3;
                    entity.width = width;
                    entity.height = height;
                }
                entity.active = true;
                // A unit kept from before this map was entered (marked removed by the map load)
                // stays on the map.
                entity.removed = false;
                entity.solid = false;
                // The offset is 500 plus a signed byte, giving a range of 372 to 627.
                entity.timeOffset = 500 + packet.reader().readByte();
                entity.description = packet.reader().readUTF();
                ((Npc) entity).menuHeader = packet.reader().readUTF();
                entity.priority = packet.reader().readByte();
                entity.flagged = packet.reader().readByte() == 1;
                // Mode 2, together with active and not solid, is forced on every record, whether
                // the entity is new or reused.
                entity.mode = 2;
                ((Npc) entity).overlayId = furnitureId;
                if (isNew) {
                    GameScene.addUnit(entity);
                }
                // The event is posted for reused entities as well as new ones.
                EventBus.post(new ItemEvent(category2, width, height, entity.name));
            }
        } catch (Exception ex) {
        }
    }

    // ─── Inventory / equipment update ─────────────────────────────────────────

    public static void handleMarketUpdate(Packet p) {
        try {
            byte listType;
            if ((listType = p.reader().readByte()) < 3) {
                byte entryCount = p.reader().readByte();
                // Kept across entries: an unrecognised mode re-adds the previous entry
                SlotList slot = null;
                if (listType == 0) SlotList.available.clear();
                else if (listType == 1) SlotList.rewarded.clear();
                else if (listType == 2) {
                    SlotList.completed.clear();
                    SlotList.inProgress.clear();
                }
                // Entry layout depends on listType: each entry starts with id, flag and title, and
                // the rest differs per type, so the read order below must match the sender exactly
                // or every later field is misread.
                for (byte index = 0; index < entryCount; index++) {
                    short entryId = p.reader().readShort();
                    boolean flag = p.reader().readBoolean();
                    String title = p.reader().readUTF();
                    short[] firstValues = null;
                    short[] thirdValues = null;
                    short[] secondValues = null;
                    byte valueCount;
                    // listType 3 or more skips this block entirely and reads no entries, but the
                    // unit and event passes below still run with that listType, which then matches
                    // none of their reset branches.
                    switch (listType) {
                        case 0: {
                            byte subType = p.reader().readByte();
                            String text1 = p.reader().readUTF();
                            byte subType2 = p.reader().readByte();
                            String text2 = p.reader().readUTF();
                            slot = new SlotList();
                            slot.setup(entryId, flag, title, subType, text1, subType2, text2);
                            SlotList.available.add(slot);
                            break;
                        }
                        case 1: {
                            byte subType = p.reader().readByte();
                            String text1 = p.reader().readUTF();
                            String text2 = p.reader().readUTF();
                            slot = new SlotList();
                            slot.setup(entryId, flag, title, subType, text1, text2);
                            SlotList.rewarded.add(slot);
                            break;
                        }
                        case 2: {
                            byte mode = p.reader().readByte();
                            String text1 = p.reader().readUTF();
                            String text2 = p.reader().readUTF();
                            byte subType2 = p.reader().readByte();
                            // Modes 0 and 1 read the same layout and call the same setup; only the
                            // mode byte passed to setup differs.
                            if (mode == 0) {
                                valueCount = p.reader().readByte();
                                firstValues = new short[valueCount];
                                thirdValues = new short[valueCount];
                                secondValues = new short[valueCount];
                                // The wire order is first, second, third per entry, while setup
                                // takes them as first, third, second; the two orders must stay as
                                // they are.
                                for (byte k = 0; k < valueCount; k++) {
                                    firstValues[k] = p.reader().readShort();
                                    secondValues[k] = p.reader().readShort();
                                    thirdValues[k] = p.reader().readShort();
                                }
                                slot = new SlotList();
                                slot.setup(entryId, flag, title, text2, mode, text1, subType2, firstValues, thirdValues, secondValues);
                            } else if (mode == 1) {
                                valueCount = p.reader().readByte();
                                firstValues = new short[valueCount];
                                thirdValues = new short[valueCount];
                                secondValues = new short[valueCount];
                                for (byte k = 0; k < valueCount; k++) {
                                    firstValues[k] = p.reader().readShort();
                                    secondValues[k] = p.reader().readShort();
                                    thirdValues[k] = p.reader().readShort();
                                }
                                slot = new SlotList();
                                slot.setup(entryId, flag, title, text2, mode, text1, subType2, firstValues, thirdValues, secondValues);
                            } else if (mode == 2) {
                                byte extraType = p.reader().readByte();
                                String extraText = p.reader().readUTF();
                                slot = new SlotList();
                                slot.setup(entryId, flag, title, text2, extraType, extraText);
                            }
                            // With a mode other than 0, 1 or 2, slot still holds the entry built
                            // on an earlier pass, so that object is added to weapons or armors
                            // again; on the first entry it is still null and nothing is added.
                            if (slot != null) {
                                // The entry flag alone decides the target list, so one type-2
                                // packet fills both weapons and armors, which were both cleared
                                // above.
                                if (flag) SlotList.completed.add(slot);
                                else SlotList.inProgress.add(slot);
                            }
                            break;
                        }
                    }
                }
                // Only the bagged and type-2 lists refresh the panel at child index 4; an equipped
                // update leaves it as it is.
                if (listType == 1 || listType == 2) {
                    ((unnamed.InfoPanel) GameMain.menuPanel.items.get(4)).open();
                }
            }

            // Recomputes each kind-2 unit from all four lists. count ranks as 3 (bagged) over 1
            // (equipped) over 2 (weapon or armor), and a count is cleared first only when it came
            // from the list just replaced, so counts from the other lists stay put.
            int size1 = GameScene.unitList.size();
            for (int i = 0; i < size1; i++) {
                Entity entityI;
                if ((entityI = (Entity) GameScene.unitList.get(i)).kind == 2) {
                    Npc npc = (Npc) entityI;
                    // variant is rebuilt from scratch; the first matching entry across the lists
                    // in this order sets it, and later matches never change it.
                    npc.variant = 0;
                    if (listType == 0) {
                        if (npc.count == 1) {
                            npc.count = 0;
                        }
                    }
                    else if (listType == 1) {
                        if (npc.count == 3) {
                            npc.count = 0;
                        }
                    }
                    else if (listType == 2) {
                        if (npc.count == 2) {
                            npc.count = 0;
                        }
                    }
                    int size2 = SlotList.available.size();
                    for (int j = 0; j < size2; j++) {
                        SlotList s4;
                        if ((s4 = (SlotList) SlotList.available.get(j)).giverId == npc.typeId) {
                            // A bagged count of 3 must not drop to 1; since bagged is scanned
                            // after equipped, it can still raise a count that equipped set to 1.
                            if (npc.count != 3) {
                                npc.count = 1;
                            }
                            if (npc.variant == 0) {
                                if (s4.isPrimary()) {
                                    npc.variant = 1;
                                }
                                else if (s4.isSecondary()) {
                                    npc.variant = 2;
                                }
                            }
                        }
                    }
                    size2 = SlotList.rewarded.size();
                    for (int j = 0; j < size2; j++) {
                        SlotList s4;
                        if ((s4 = (SlotList) SlotList.rewarded.get(j)).ownerId == npc.typeId) {
                            npc.count = 3;
                            if (npc.variant == 0) {
                                if (s4.isPrimary()) {
                                    npc.variant = 1;
                                }
                                else if (s4.isSecondary()) {
                                    npc.variant = 2;
                                }
                            }
                        }
                    }
                    size2 = SlotList.completed.size();
                    for (int j = 0; j < size2; j++) {
                        SlotList s4;
                        if ((s4 = (SlotList) SlotList.completed.get(j)).ownerId == npc.typeId) {
                            // Weapon and armor matches only fill an empty count, so they never
                            // lower 1 or 3 to 2.
                            if (npc.count == 0) {
                                npc.count = 2;
                            }
                            if (npc.variant == 0) {
                                if (s4.isPrimary()) {
                                    npc.variant = 1;
                                }
                                else if (s4.isSecondary()) {
                                    npc.variant = 2;
                                }
                            }
                        }
                    }
                    size2 = SlotList.inProgress.size();
                    for (int j = 0; j < size2; j++) {
                        SlotList s4;
                        if ((s4 = (SlotList) SlotList.inProgress.get(j)).ownerId == npc.typeId) {
                            if (npc.count == 0) {
                                npc.count = 2;
                            }
                            if (npc.variant == 0) {
                                if (s4.isPrimary()) {
                                    npc.variant = 1;
                                }
                                else if (s4.isSecondary()) {
                                    npc.variant = 2;
                                }
                            }
                        }
                    }
                }
            }

            // Events follow the same clear-by-source rule, then copy the count of their unit when
            // that unit is found and not hidden; a hidden or missing unit keeps the reset state.
            int size3 = EventBus.events.size();
            for (int k = 0; k < size3; k++) {
                ItemEvent event = (ItemEvent) EventBus.events.get(k);
                if (listType == 0) {
                    if (event.state == 1) {
                        event.state = 0;
                    }
                }
                else if (listType == 1) {
                    if (event.state == 3) {
                        event.state = 0;
                    }
                }
                else if (listType == 2) {
                    if (event.state == 2) {
                        event.state = 0;
                    }
                }
                Entity entity;
                if ((entity = Entity.find(event.id, (byte) 2)) != null && !entity.hidden) {
                    event.state = ((Npc) entity).count;
                }
            }
        }
        catch (Exception ex) {
        }
        // The quest followed (PlayerCharacter.currentQuest, read by GameScene's label 6) and the
        // quest log's lines (GameMain.questData): the quests under way, then the done ones.
        PlayerCharacter.currentQuest = null;
        GameMain.questData = new ObjectList((byte) 0);
        ObjectList[] lists = {SlotList.inProgress, SlotList.completed};
        for (int k = 0; k < lists.length; k++) {
            for (int i = 0; i < lists[k].size(); i++) {
                SlotList q = (SlotList) lists[k].elementAt(i);
                if (PlayerCharacter.currentQuest == null) {
                    PlayerCharacter.currentQuest = q;
                }
                GameMain.questData.addElement(q.title + ": " + q.progress());
            }
        }
    }

    // ─── Slot-list chooser ────────────────────────────────────────────────────

    public static void handleListUpdate(Packet p) {
        try {
            short dialogId = p.reader().readShort();
            byte dialogType = p.reader().readByte();
            byte itemCount = p.reader().readByte();
            ObjectList menuItems = new ObjectList((byte) 0);
            // Each item is a label followed by its slot byte; the label is read before the slot,
            // and that order must match the sender.
            for (int i = 0; i < itemCount; i++) {
                HudLabel menuItem = new HudLabel(p.reader().readUTF(), null);
                menuItems.add(menuItem);
                menuItem.slot = p.reader().readByte();
            }
            String title = p.reader().readUTF();
            // The title comes after all items on the wire, so it is read last.
            GameMain.splashScreen.openCopiedItems(menuItems, 2, dialogType, dialogId, title);
        }
        catch (Exception ex) {
        }
    }

    // ─── Attribute table packet ───────────────────────────────────────────────

    public static void handleAttributeTable(Packet p) {
        try {
            byte count = p.reader().readByte();
            // Both arrays are replaced by new ones of count length and share the same Item2
            // objects, so changing an element through one array shows through the other.
            ItemMenu.targetItems = new Item2[count];
            ItemMenu.pendingItems = new Item2[count];
            for (int i = 0; i < count; i++) {
                int code = p.reader().readUnsignedByte();
                int value = p.reader().readInt();
                Item2 attr;
                // Codes 16 to 20 also set a name in labels2 at index code minus 16, so 16 maps to
                // 0 and 20 to 4; codes outside that range only go into the arrays.
                if ((attr = new Item2(code, value)).type >= 16 && attr.type <= 20) {
                    ItemMenu.labels2[attr.type - 16] = InventoryItem.nameFor(attr.value);
                }
                ItemMenu.targetItems[i] = attr;
                ItemMenu.pendingItems[i] = attr;
            }
        }
        catch (Exception ex) {
        }
    }

    // ─── Item-definition packet ───────────────────────────────────────────────

    public static void handleItemDefinition(Packet p) {
        try {
            short id = p.reader().readShort();
            String name = p.reader().readUTF();
            byte firstByte = p.reader().readByte();
            short firstShort = p.reader().readShort();
            byte secondByte = p.reader().readByte();
            short secondShort = p.reader().readShort();
            byte attrCount = p.reader().readByte();
            int[] attrValues = new int[attrCount];
            byte[] attrCodes = new byte[attrCount];
            for (int k = 0; k < attrCount; k++) {
                attrCodes[k] = p.reader().readByte();
                attrValues[k] = p.reader().readInt();
            }
            ItemDef def = new ItemDef(id, name, firstByte, firstShort, secondByte, secondShort, attrValues, attrCodes);
            // The registry key is the decimal text of the id, so id 42 is stored under "42"; a
            // repeated id replaces the earlier definition.
            ItemDef.registry.put(new StringBuffer().append(id).toString(), def);
        }
        catch (Exception ex) {
        }
    }

    // ─── Map / item-table data ────────────────────────────────────────────────

    public static void handleMapData(Packet p) {
        try {
            // activeCount is rebuilt from the entries with flag 1 and sizes slotTable below, so it
            // must be reset before the loop.
            Constants.activeCount = 0;
            ObjectList itemEntries = new ObjectList((byte) 0);
            byte mapW = p.reader().readByte();
            byte itemCount = p.reader().readByte();
            for (int i = 0; i < itemCount; i++) {
                ItemEntry2 mapItem;
                (mapItem = new ItemEntry2()).id = p.reader().readByte();
                mapItem.type = p.reader().readByte();
                mapItem.name = p.reader().readUTF();
                mapItem.flag = p.reader().readByte();
                if (mapItem.flag == 1) {
                    Constants.activeCount++;
                }
                mapItem.minLevel = p.reader().readShort();
                mapItem.description = p.reader().readUTF();
                mapItem.typeId = p.reader().readByte();
                // How the skill picks its target: 1 and 2 cast on oneself when none is chosen
                // (PlayerCharacter), 3 also hits players.
                mapItem.targetMode = p.reader().readByte();
                byte variantCount = p.reader().readByte();
                mapItem.levels = new SkillLevel[variantCount];
                for (int k = 0; k < variantCount; k++) {
                    mapItem.levels[k] = new SkillLevel();
                    mapItem.levels[k].mpCost = p.reader().readShort();
                    mapItem.levels[k].iconId = p.reader().readShort();
                    // firstVariantId takes the spriteId of variant 0 only; an item with no
                    // variants leaves it unset.
                    if (k == 0) {
                        mapItem.iconId = mapItem.levels[k].iconId;
                    }
                    mapItem.levels[k].cooldownMs = p.reader().readInt();
                    mapItem.levels[k].duration = p.reader().readInt();
                    mapItem.levels[k].maxTargets = p.reader().readByte();
                    mapItem.levels[k].radius = p.reader().readShort();
                    mapItem.levels[k].range = p.reader().readShort();
                    mapItem.levels[k].minLevel = p.reader().readShort();
                    byte effectCount = p.reader().readByte();
                    mapItem.levels[k].effects = new Item2[effectCount];
                    for (int m = 0; m < effectCount; m++) {
                        mapItem.levels[k].effects[m] = new Item2(p.reader().readUnsignedByte(), p.reader().readInt());
                    }
                    mapItem.levels[k].hitCount = p.reader().readByte();
                    mapItem.levels[k].power = p.reader().readShort();
                }
                mapItem.value = p.reader().readShort();
                // Another byte read only to keep the stream aligned.
                p.reader().readByte();
                mapItem.maxStack = p.reader().readShort();
                mapItem.stackSize = p.reader().readShort();
                itemEntries.add(mapItem);
            }
            // slotTable indexes items2 after sorting, so column 2 refers to the sorted position
            // and not the order on the wire.
            ItemMenu2.items2 = ItemMenu2.sortItems(MathUtil.copyOf(itemEntries));
            GameTables.loadFrames(mapW);
            GameConfig.mapReady = true;
            // The table has one row per flag-1 item and three columns: item id, a zero, and the
            // index in items2.
            ItemMenu2.slotTable = Clock.createGrid(Constants.activeCount, 3);
            int slot = 0;
            for (int i = 0; i < ItemMenu2.items2.size(); i++) {
                ItemEntry2 entry;
                if ((entry = (ItemEntry2) ItemMenu2.items2.get(i)).flag == 1) {
                    ItemMenu2.slotTable[slot][0] = entry.id;
                    ItemMenu2.slotTable[slot][1] = 0;
                    ItemMenu2.slotTable[slot][2] = i;
                    ++slot;
                }
            }
        }
        catch (Exception ex) {
            GameMain.closeApp();
            ObjectList menuItems = new ObjectList((byte) 0);
            // Retry is offered only with verbose debugging on and the HUD layer hidden; close is
            // always offered.
            if (DebugFlags.enabled && !GameMain.hudLayer.isVisible()) {
                menuItems.add(new HudLabel(Strings.retryText, 0));
            }
            menuItems.add(new HudLabel(Strings.closeText, 6));
            GameMain.showDialogWithListener(new StringBuffer(String.valueOf(Strings.errorTitle)).append(" 5").toString(), menuItems);
        }
    }

    // ─── Chat / notification messages ────────────────────────────────────────

    public static void handleChatMessage3(Packet p) {
        try {
            String prefix = p.reader().readUTF();
            String text = p.reader().readUTF();

            // An empty or all-whitespace text adds no entry at all.
            if (text == null || text.trim().length() == 0) return;

            // The whisper tag shows the sender prefix as its label, system and other named tags
            // show no label, and any other prefix shows itself followed by ": ". The byte argument
            // is 1 for whisper and system and 0 otherwise.
            if (prefix.compareTo(Strings.whisperTag) == 0) {
                GameMain.helpScreen.addEntry(prefix, new StringBuffer(String.valueOf(Strings.senderPrefix)).append(": ").toString(), text, (byte) 1, false);
            } else if (prefix.compareTo(Strings.systemTag) == 0) {
                GameMain.helpScreen.addEntry(prefix, "", text, (byte) 1, false);
            } else if (prefix.compareTo(Strings.noticeTag) == 0) {
                GameMain.helpScreen.addEntry(prefix, "", text, (byte) 0, false);
            } else if (prefix.compareTo(Strings.warnTag) == 0) {
                GameMain.helpScreen.addEntry(prefix, "", text, (byte) 0, false);
            } else {
                GameMain.helpScreen.addEntry(prefix, new StringBuffer(String.valueOf(prefix)).append(": ").toString(), text, (byte) 0, false);
            }
        }
        catch (Exception ex) {
        }
    }

    // ─── Trade window entity list ─────────────────────────────────────────────
    // Mode 0 shows a message, mode 1 appends one entity, mode 4 replaces the whole list.

    public static void handleNpcSpawn(Packet p) {
        try {
            String name = Strings.defaultTitle;
            byte mode;
            if ((mode = p.reader().readByte()) == 0) {
                String text = p.reader().readUTF();
                GameMain.messageScreen.showMessage(text, (byte) 1, Strings.infoTitle, 0);
            } else {
                // Modes other than 0, 1 and 4 return here without reading more and without the
                // refresh at the end.
                if (mode != 4 && mode != 1) {
                    return;
                }
                if (mode == 4) {
                    name = p.reader().readUTF();
                    p.reader().readByte();
                }
                // Mode 1 always carries exactly one entity; mode 4 gives an unsigned count from 0
                // to 255 and a title, followed by a byte that is skipped.
                int nItems = 1;
                if (mode == 4) {
                    nItems = p.reader().readUnsignedByte();
                }
                ObjectList trade = new ObjectList((byte) 0);
                for (int i = 0; i < nItems; i++) {
                    String itemName = p.reader().readUTF();
                    byte strength     = p.reader().readByte();
                    byte defense      = p.reader().readByte();
                    byte agility      = p.reader().readByte();
                    short imageId     = p.reader().readShort();
                    byte nEffects     = p.reader().readByte();
                    // Twelve sprite slots start at -1 so slots the packet does not name stay
                    // empty; a slot index of 12 or more, or a negative one, throws and drops the
                    // rest of the packet.
                    short[] spriteIds = new short[12];
                    for (int m = 0; m < spriteIds.length; m++) {
                        spriteIds[m] = -1;
                    }
                    for (int m = 0; m < nEffects; m++) {
                        int spriteId = p.reader().readShort();
                        int slotIdx  = p.reader().readByte();
                        spriteIds[slotIdx] = (short)spriteId;
                    }
                    byte rarity = p.reader().readByte();
                    Entity item = new Entity(0, (byte) 0, itemName, 0, 0);
                    short infoId;
                    // A negative infoId means no info block follows, so the key and index are read
                    // only for values of 0 or more.
                    if ((infoId = p.reader().readShort()) >= 0) {
                        String infoKey = p.reader().readUTF();
                        byte defIdx = p.reader().readByte();
                        item.itemInfo = new ItemInfo(0, infoId, infoKey, defIdx);
                    }
                    item.setStats(strength, defense, agility);
                    item.rank = rarity;
                    item.imageId = imageId;
                    item.setSlots(spriteIds);
                    item.label = new StringBuffer(String.valueOf(Strings.itemPrefix)).append(imageId).toString();
                    // In mode 1 the entity goes straight into the active list, and the window is
                    // rebuilt only while its mode is 0.
                    if (mode == 1) {
                        GameMain.showNotice(new StringBuffer(String.valueOf(item.name)).append(Strings.suffixText).toString());
                        TradeWindow2.soldList.add(item);
                        if (TradeWindow2.getInstance().mode == 0) {
                            TradeWindow2.getInstance().updateVisibleRange();
                            TradeWindow2.getInstance().updateScrollMax();
                            TradeWindow2.getInstance().updateHighlight();
                        }
                    } else {
                        trade.add(item);
                    }
                    // Animation frames are still read for both modes, after the entity has been
                    // added, so the stream stays in step.
                    byte nAnims;
                    short[] anims = new short[nAnims = p.reader().readByte()];
                    short[] animc = new short[nAnims];
                    for (int k = 0; k < nAnims; k++) {
                        anims[k] = p.reader().readShort();
                        animc[k] = p.reader().readShort();
                    }
                    item.setAnimFrames(anims, animc);
                }
                if (mode == 4) {
                    // The old list is cleared before being replaced, so anything else still
                    // holding that list sees it empty.
                    TradeWindow2.soldList.clear();
                    TradeWindow2.getInstance().mode = 0;
                    TradeWindow2.soldList = trade;
                    TradeWindow2.getInstance().itemList = trade;
                    TradeWindow2.getInstance().open((byte) 0);
                    TradeWindow2.getInstance().resetScroller();
                    TradeWindow2.getInstance().updateVisibleRange();
                    TradeWindow2.getInstance().updateScrollMax();
                    TradeWindow2.getInstance().updateHighlight();
                    TradeWindow2.getInstance().title = name;
                    TradeWindow2.getInstance().tier = 99;
                    // If the window is not on top it gets a return screen: the HUD layer, or the
                    // UI controller when the window is already queued as the HUD layer's next
                    // screen. A refresh always follows at the end.
                    if (GameMain.hudLayer != TradeWindow2.getInstance()) {
                        if (GameMain.hudLayer.previousScreen != TradeWindow2.getInstance()) {
                            TradeWindow2.getInstance().onEnter(GameMain.hudLayer);
                        } else {
                            TradeWindow2.getInstance().onEnter(GameMain.uiController);
                        }
                    } else {
                        PanelUpdater.refresh();
                    }
                }
                PanelUpdater.refresh();
            }
        }
        catch (Exception ex) {
        }
    }

    // ─── Trade / inventory drop packet ───────────────────────────────────────

    public final void handleTradeOffer(Packet p) {
        try {
            byte mode;
            if ((mode = p.reader().readByte()) == 0) {
                (PlayerCharacter.tradeSession = new TradeOffer()).setup(GameScene.player.name, GameScene.player.imageId, GameMain.playerManager.mapId, GameMap.nextLevel());
                GameMain.showAlert(Strings.loadedMessage);
            } else if (mode == 1) {
                this.message = p.reader().readUTF();
                GameMain.messageScreen.showMessage(this.message, (byte) 2, Strings.chatTitle, 0);
            } else if (mode == 2) {
                TradeOffer tradeSession = null;
                byte count = p.reader().readByte();
                for (int i = 0; i < count; i++) {
                    // The first entry creates the session and the rest are added to it; a count of
                    // 0 leaves tradeSession null, which clears the player's session.
                    if (i == 0) {
                        (tradeSession = new TradeOffer()).setup(p.reader().readUTF(), p.reader().readShort(), p.reader().readUnsignedByte(), p.reader().readByte());
                    } else {
                        tradeSession.addOffer(p.reader().readUTF(), p.reader().readShort(), p.reader().readUnsignedByte(), p.reader().readByte());
                    }
                }
                PlayerCharacter.tradeSession = tradeSession;
                TradeOffer.selectedSlot = -1;
            } else if (mode == 3) {
                GameMain.showAlert(Strings.tradeCancelled);
                PlayerCharacter.tradeSession = null;
            } else if (mode == 4) {
                GameMain.showAlert(Strings.tradeDeclined);
                PlayerCharacter.tradeSession = null;
            } else if (mode == 5) {
                GameMain.showAlert(Strings.tradeClosed);
                PlayerCharacter.tradeSession = null;
            }
            // Marks each visible kind-0 non-solid unit as targeted when an unmatched entry has its
            // exact name; each entry matches at most one unit, so duplicate names take separate
            // entries.
            if (PlayerCharacter.tradeSession != null) {
                TradeOffer pendingOffer;
                int m = (pendingOffer = PlayerCharacter.tradeSession).items.size();
                for (int i = 0; i < m; i++) {
                    TradeEntry pendingTradeEntry;
                    if ((pendingTradeEntry = (TradeEntry) pendingOffer.items.get(i)) != null) {
                        // Matched flags are reset first so the previous pass does not block
                        // matching.
                        pendingTradeEntry.matched = false;
                    }
                }
                m = GameScene.unitList.size();
                for (int i = 0; i < m; i++) {
                    Entity player;
                    if ((player = (Entity) GameScene.unitList.get(i)) != null && player.kind == 0 && !player.isSolid()) {
                        player.targeted = false;
                        int size = pendingOffer.items.size();
                        for (int j = 0; j < size; j++) {
                            TradeEntry tradeEntry;
                            if ((tradeEntry = (TradeEntry) pendingOffer.items.get(j)) != null && !tradeEntry.matched) {
                                if (tradeEntry.playerName.compareTo(player.name) == 0) {
                                    player.targeted = true;
                                    tradeEntry.matched = true;
                                    break;
                                }
                            }
                        }
                    }
                }
            }
        }
        catch (Exception ex) {
        }
    }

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
				GameMain.messageScreen.showMessage(pendingText, (byte) 3, Strings.statsHeader, 0);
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
				TradeWindow.slots = new InventoryItem[2][];
				int sideCount = TradeWindow.slots.length;
				for (int i = 0; i < sideCount; ++i) {
					TradeWindow.slots[i] = new InventoryItem[9];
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
				w.scroller.setBounds(0, ((w.rowCount - 1) / 3 - 6 + 1) * InfoPanel.cellSize, 0, 0);
				w.controls = new Scroller();
				Scroller scroller = w.controls;
				int x = w.originX + (InfoPanel.cellSize << 2) - InfoPanel.cellSize / 2;
				int y = w.originY + GameMain.rowHeight + InfoPanel.cellSize - InfoPanel.cellSize / 2;
				int width = InfoPanel.cellSize << 2;
				int height = InfoPanel.cellSize * 6;
				scroller.setup(x, y, width, height, 0, 0, w.scroller.maxY);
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
					ItemDef currentDef = (ItemDef) ItemDef.itemDefs.get(new StringBuffer().append(itemId).toString());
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
					InventoryItem currentIcon = InventoryItem.findItemById(itemId);
					if (currentIcon != null) {
						text = currentIcon.description;
						name = currentIcon.name;
					} else {
						text = "";
						name = "";
					}
				}
				InventoryItem item = new InventoryItem(itemId, name, quantity, itemParam, itemType, text, mods, firstAttr, secondAttr,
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
					if (GameMain.cursor != null) {
						if (GameMain.cursor.previousScreen != null) {
							GameMain.cursor.close();
						} else {
							GameMain.uiController.show();
						}
					}
					GameMain.cursor = null;
					GameMain.showAlert(Strings.cancelMessage);
					return;
				}
				return;
			}
			if (mode == 6) {
				if (GameMain.cursor != null) {
					if (GameMain.cursor.previousScreen != null) {
						GameMain.cursor.close();
					} else {
						GameMain.uiController.show();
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
				source = Entity.find(sourceId, (byte) 9);
			} else if (lastDir == 4) {
				source = Entity.find(sourceId, (byte) 1);
			} else {
				source = Entity.find(sourceId, (byte) 0);
			}
			Entity dest = Entity.find(destId, destKind);
			// The source animates only when it is alive, not solid, has direction 0 and its state
			// is neither 4 nor 2.
			if ((source != null) && (!source.dead) && (!source.isSolid()) && (direction == 0)
					&& (source.mode != 4) && (source.mode != 2)) {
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
					source.channel.cast(source, objectList, frameIndex, lastDir);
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
			Entity unit = Entity.find(unitId, (byte) 0);
			Entity killer;
			if ((killer = Entity.find(killerId, killerKind)) != null && (!killer.dead) && (killerKind == 0)) {
				killer.targetId = killerTarget;
			}
			if ((unit == null) || (unit.dead) || (unit.mode == 4)) {
				return;
			}
			short angle = 0;
			int facing = 0;
			// Without a killer the unit uses angle 0 and facing 0.
			if (killer != null) {
				angle = (short) MathUtil
						.angle((short) (-killer.x + unit.x), (short) (-killer.y + unit.y));
				// Face opposite to the killer's direction.
				int killerDirection;
				// Direction pairs are swapped: 0 and 1 swap with each other, as do 2 and 3.
				if ((killerDirection = killer.directions) == 0) {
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
			unit.mode = 4;
			unit.lastMoveTime = GameMain.frameTime;
			GameScene.addRing(11, unit.x, unit.y);
			// The HUD buttons are rearranged only for a solid unit, which here stands for the
			// local player.
			if (!unit.isSolid()) {
				return;
			}
			if (!GameHud.isSecondaryKey(GameMain.playerManager.mapId)) {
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
			final Entity player = Entity.find(unitId, (byte) 0);
			if ((player == null) || (player.dead)) {
				return;
			}
			player.pkMode = fightState;
			// The target id exists in the packet only for a solid entity, so for other entities
			// the read stops at fightState.
			if (!player.isSolid()) {
				return;
			}
			GameScene.player.targetId = msg.reader().readShort();
			String fightLabel = new StringBuffer(String.valueOf(Strings.statusOff)).append(" ")
					.append(Strings.statusSuffix).toString();
			if (GameScene.player.pkMode != 0) {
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
			if (!GameConfig.mapReady) {
				return;
			}
			final short attackerId = pkt.reader().readShort();
			final Entity attacker = Entity.find(attackerId, (byte) 0);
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
				result.setValues(remainingHp, gain);
				if (targetId == GameScene.player.id) {
					final int hpPercent = remainingHp / GameScene.player.maxHp * 100;
					GameScene.player.setFlag((byte) 4, hpPercent > 20);
					GameScene.player.lastHp = GameScene.player.hp;
					GameScene.player.lastEnergy = gain;
				} else if ((GameScene.target != null) && (GameScene.target.id == targetId)) {
					GameScene.targetHpA = GameScene.target.maxHp;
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
				final Entity target = Entity.find(result.id, damageType);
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
					final Entity actor = Entity.find(hit.id, damageType);
					if ((actor == null) || (actor.dead)) {
						continue;
					}
					if ((attacker != null) && (!attacker.dead)) {
						EffectTrack.apply(hit.effectTypes, attacker, actor, hit.effectValues);
					}
					if (actor.id != GameScene.player.id) {
						if (hit.damage == 0) {
							GameScene.addHitText(actor.x, actor.y - actor.bodyHeight, 13, actor.id);
						} else {
							GameScene.addDamageLabel(new StringBuffer("-").append(hit.damage).toString(),
									actor.x, actor.y - actor.bodyHeight, 2, actor.id);
						}
						if (deltaHp > 0) {
							GameScene.addDamageLabel(new StringBuffer("-").append(deltaHp).toString(),
									actor.x, actor.y - actor.bodyHeight, textStyle, actor.id);
						}
					}
					actor.hp = hit.newHp;
					// A monster at zero hp is killed; when its respawnTimer is 0 or more, it is
					// also removed from SlotList.
					if ((actor.kind == 1) && (actor.hp <= 0)) {
						Entity.linkTo((Monster) actor, attackerId, MathUtil.randomBelow(3));
						if (actor.respawnTimer >= 0) {
							SlotList.remove(actor.id);
						}
					}
				}
			} else if ((attacker != null) && (!attacker.dead) && (resultList.size() > 0)) {
				attacker.path = null;
				attacker.hitList = resultList;
				attacker.channel.cast(attacker, resultList, comboCount, (byte) -1);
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
			Entity entity = Entity.find(entityId, (byte) 0);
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

	// ── Server: Load player data ─────────────────────────────────
	public static void loadPlayerData(Packet packet) {
		try {
			final Entity entity = new Entity();
			entity.id = packet.getInput().readShort();
			entity.name = packet.getInput().readUTF();
			entity.level = packet.getInput().readByte();
			entity.headStyle = packet.getInput().readByte();
			entity.bodyStyle = packet.getInput().readByte();
			entity.legStyle = packet.getInput().readByte();
			entity.hp = packet.getInput().readShort();
			entity.levelPercent = packet.getInput().readInt();
			entity.maxHp = packet.getInput().readInt();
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
			eyeCache.table.clear();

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
					final InventoryItem item = InventoryItem.create(itemId, itemName, iconId, quality, colorCode, kind, 3, array2, grade, false, (short) -1, 0L, durability, (byte) 0, (byte) 0, 0, (byte) 0, (byte) 0);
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
					item.serial = setId;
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
				entity.itemInfo = new ItemInfo(0, infoId, packet.getInput().readUTF(), packet.getInput().readByte());
				entity.itemInfo.description = packet.getInput().readUTF();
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
				BattleScreen.cardView = clientCharacter;
			}
			else {
				BattleScreen.cardView = null;
			}

			// The player is published only after the equipment and companion parts parsed without
			// error.
			BattleScreen.player = entity;
			final byte tab = packet.getInput().readByte();
			entity.mp = packet.getInput().readShort();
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
				(GameMain.battleScreen = new BattleScreen()).layout();
			}
			GameMain.battleScreen.setMode(tab);
			GameMain.battleScreen.onEnter(GameMain.hudLayer);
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
			if ((entity = Entity.find(readId, readType)) == null || entity.removed) {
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
			GameConfig.mapReady = false;
			if (!GameMain.hudLayer.isWorldView()) {
				GameMain.mapController.reset();
			}
			GameScene.clearAllLists();
			GameConfig.mapReady = true;
			GameMap.level = message.getInput().readByte();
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
				(label = new HudLabel(array[k], 13, k, GameScene.getInstance())).bindAnimationAt(GameHud.auxButton, 1, GameMap.tileIds[k]);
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
			if ((target = Entity.find(readId, readType)) == null || target.removed) {
				return;
			}
			if (readType == 1) {
				if (target.kind == 4) {
					final byte result;
					// For kinds 3 and 4 a result of 0 activates the object and sets state 6; any
					// other result only marks it handled.
					if ((result = message.getInput().readByte()) == 0) {
						target.activated = true;
						target.mode = 6;
						return;
					}
					target.handled = true;
				}
				else if (target.kind == 3) {
					final byte result;
					if ((result = message.getInput().readByte()) == 0) {
						target.activated = true;
						target.mode = 6;
						return;
					}
					target.handled = true;
				}
				else if (target.kind == 2) {
					final byte result;
					// For kind 2 a result of 1 shows a floating effect 70 pixels above the object;
					// otherwise the selection is cleared as well.
					if ((result = message.getInput().readByte()) == 1) {
						GameScene.addTargetEffect(80, target.x, target.y - 70, 200, readId, (byte) 1);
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
			if (InventoryItem.findByTemplate(92, (short) GameHud.pendingItemId) == null) {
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
			PlayerCharacter.blockedIds = new short[packet.getInput().readByte()];

			for (int i = 0; i < PlayerCharacter.blockedIds.length; ++i) {
				PlayerCharacter.blockedIds[i] = packet.getInput().readShort();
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
						itemInfo.rank = totalCount;
					}
					else {
						itemInfo.rank = i;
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
						entry.itemInfo = new ItemInfo(0, infoId, message.getInput().readUTF(), message.getInput().readByte());
					}
					entry.setAppearance((int) headStyle, (int) bodyStyle, (int) legStyle);
					entry.status = status;
					entry.level = health;
					entry.progress = mana;
					entry.setEquipment(array);
					entry.statusText = note;
					if (totalCount > unsignedByte && j == unsignedByte - 1) {
						entry.rank = totalCount;
					}
					else {
						entry.rank = j;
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
					(more = new Entity(0, (byte) 0, "...", 0, 0)).rank = -1;
					// For list types 1, 3 and 6, a "..." entry with index -1 is inserted before
					// the last sent entry when more entries exist.
					list.insertElementAt(more, unsignedByte - 1);
				}
			}
			else if (listType == 3) {
				if (totalCount > unsignedByte) {
					final ItemInfo moreInfo;
					(moreInfo = new ItemInfo(0, (short) -1, "...", (byte) 122)).rank = -1;
					list.insertElementAt(moreInfo, unsignedByte - 1);
				}
			}
			else if (listType == 6 && totalCount > unsignedByte) {
				final Entity more;
				(more = new Entity(0, (byte) 0, "...", 0, 0)).rank = -1;
				list.insertElementAt(more, unsignedByte - 1);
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
			if (GameMain.hudLayer.isVisible()) {
				if (GameMain.hudLayer.previousScreen == null || !GameMain.hudLayer.previousScreen.isVisible()) {
					TradeWindow2.getInstance().onEnter(GameMain.uiController);
				}
				else {
					TradeWindow2.getInstance().onEnter(GameMain.hudLayer);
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
			if ((sender = Entity.find(senderId, (byte) 2)) == null || sender.removed) {
				return;
			}
			sender.showChat(message.getInput().readUTF());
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
			ItemWindow.itemNames = new String[itemCount = packet.getInput().readByte()];
			ItemWindow.slotItemIds = new short[itemCount];
			ItemWindow.requiredCounts = new int[itemCount];

			for (int k = 0; k < itemCount; ++k) {
				ItemWindow.slotItemIds[k] = packet.getInput().readShort();
				final InventoryItem itemTemplate;
				// Names come from cached item definitions; ids with no cached definition leave a
				// null name.
				if ((itemTemplate = InventoryItem.findItemById(ItemWindow.slotItemIds[k])) != null) {
					ItemWindow.itemNames[k] = itemTemplate.name;
				}
			}

			final byte entryCount;
			ItemWindow.levelStats = new ItemEntry[entryCount = packet.getInput().readByte()];
			for (int l = 0; l < entryCount; ++l) {
				ItemWindow.levelStats[l] = new ItemEntry();
				// A leading byte of each entry is skipped.
				packet.getInput().readByte();
				ItemWindow.levelStats[l].goldCost = packet.getInput().readInt();
				ItemWindow.levelStats[l].gemCost = packet.getInput().readShort();
				final byte[] array3 = new byte[4];
				for (int n = 0; n < 4; ++n) {
					array3[n] = packet.getInput().readByte();
				}
				ItemWindow.levelStats[l].materialCounts = array3;
			}

			// Entry values follow all entries and match them by index.
			ItemWindow.sellPrices = new int[entryCount];
			for (int n2 = 0; n2 < entryCount; ++n2) {
				ItemWindow.sellPrices[n2] = packet.getInput().readInt();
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
			final ObjectList list = InventoryItem.allItems;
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
						for (int n2 = 0; n2 < InventoryItem.allItems.size(); ++n2) {
							final ClientCharacter structureData = (ClientCharacter) list.get(n2);
							final Structure unitInfo = (Structure) Entity.find(structureData.itemId, (byte) 9);
							if (GameMain.overlay != null && GameMain.overlay.screenId == 14 && Badge.mode == 0 && Badge.character.itemId == structureData.itemId) {
								Badge.character = structureData;
							}
							if (unitInfo == null) {
								GameScene.addUnit(Structure.create((short) structureData.modelId, structureData.itemId, structureData.tileX, structureData.tileY));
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
					final InventoryItem item = readItem(message);
					final InventoryItem existing;
					// Action 1 replaces the item with the same slot and id in place, or appends it
					// if none matches.
					if ((existing = InventoryItem.findInList(slot, (short) item.itemId, list)) == null) {
						list.add(item);
						return;
					}
					list.setElementAt(item, list.indexOf(existing));
					return;
				}

				if (category == 9) {
					final byte slot = message.getInput().readByte();
					final ClientCharacter unitData = readObjectDef(message);
					final InventoryItem existing;
					if ((existing = InventoryItem.findInList(slot, (short) unitData.itemId, list)) == null) {
						list.add(unitData);
					}
					else {
						list.setElementAt(unitData, list.indexOf(existing));
					}
					if (GameScene.showStructures) {
						GameScene.addUnit(Structure.create((short) unitData.modelId, unitData.itemId, unitData.tileX, unitData.tileY));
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
			if ((structureData2 = (ClientCharacter) unit) == null || structureData2.modelId < 0 || (unitInfo2 = (Structure) Entity.find(structureData2.itemId, (byte) 9)) == null) {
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
			PlayerCharacter.stateCode = state = message.getInput().readByte();
			PlayerCharacter.stateTime = GameMain.frameTime;
			PlayerCharacter.stateValue = message.getInput().readShort();
			GameHud.setChatText(message.getInput().readUTF());
		}
		catch (IOException ex) {
		}
	}

    // Reads server packets for map state, effects, dialogs and character data.
    /**
     * Dispatches on the first byte of the packet: 100 removes a character effect, 99 hides a
     * sprite, 102 places or moves a map sprite, 4 adds ground effects on targets, 3 applies an
     * effect to one character, 101 removes map effects by owner. Any other action code reads a
     * shared header of data, area size and type before the switch. Fields must be read in exactly
     * the order the server writes them, or every later read is shifted.
     */
    public static void handleObjectUpdate(Packet packet)
    {
        try
        {
            byte action;
            // The action byte is assigned inside the condition, so every branch below sees the
            // value already consumed from the reader.
            if ((action = packet.reader().readByte()) != 100) {
                if (action == 99) {
                    int typeId = packet.reader().readUnsignedByte();
                    // Only the first visible sprite with the matching type is hidden, and the
                    // method returns at once. Later sprites of the same type stay as they are.
                    int count = GameMap.spriteList.size();
                    for (int i = 0; i < count; i++) {
                        MapObject sprite;
                        if ((sprite = (MapObject) GameMap.spriteList.elementAt(i)) != null && sprite.isValid()
                                && sprite.typeId == typeId) {
                            sprite.hidden = true;
                            return;
                        }
                    }
                    return;
                }
                if (action == 102) {
                    // The payload length is a signed short, so a length above 32767 reads as
                    // negative and the array allocation throws. The catch at the bottom then ends
                    // the handler.
                    byte[] data = new byte[packet.reader().readShort()];
                    for (int i = 0; i < data.length; i++) {
                        data[i] = packet.reader().readByte();
                    }
                    byte areaW = packet.reader().readByte();
                    byte areaH = packet.reader().readByte();
                    int typeId = packet.reader().readUnsignedByte();
                    short x = packet.reader().readShort();
                    short y = packet.reader().readShort();
                    byte layer = packet.reader().readByte();
                    // This short is read only to advance the reader past it. Removing the read
                    // would shift any later field.
                    packet.reader().readShort();
                    int count = GameMap.spriteList.size();
                    for (int i = 0; i < count; i++) {
                        Object entry;
                        MapObject sprite;
                        // An existing sprite of the same type is reused by moving and unhiding it,
                        // so a repeated placement does not create a duplicate. A typeId of -1
                        // never matches, so those sprites are never reused.
                        if ((entry = GameMap.spriteList.elementAt(i)) != null && (sprite = (MapObject) entry).isValid()
                                && sprite.typeId != -1 && sprite.typeId == typeId) {
                            sprite.posX = x;
                            sprite.posY = y;
                            sprite.hidden = false;
                            return;
                        }
                    }
                    EffectSprite effect = new EffectSprite(typeId, x, y, 0, 0, layer, 0, data);
                    effect.typeId = (short) typeId;
                    // After a new sprite is added, the list is re-sorted, because the order of the
                    // list is the order used for drawing.
                    GameMap.spriteList.addElement(effect);
                    GameMain.playerManager.markArea(x, y, areaW, areaH);
                    MathUtil.sortList(GameMap.spriteList);
                    return;
                }
                if (action == 4) {
                    byte[] data = new byte[packet.reader().readShort()];
                    for (int i = 0; i < data.length; i++) {
                        data[i] = packet.reader().readByte();
                    }
                    short effectId = packet.reader().readShort();
                    byte targetCount = packet.reader().readByte();
                    for (int i = 0; i < targetCount; i++) {
                        Entity target;
                        // Each target takes a short id and a byte kind. A target that is not found
                        // is skipped, but its id and kind bytes are still read, so the reader
                        // stays aligned for the next target.
                        if ((target = Entity.find(packet.reader().readShort(), packet.reader().readByte())) != null) {
                            EffectSprite effect = new EffectSprite(effectId, target.x, target.y, data);
                            GameScene.effectList.addElement(effect);
                        }
                    }
                    return;
                }
                if (action == 3) {
                    short charId = packet.reader().readShort();
                    byte kind = packet.reader().readByte();
                    int typeId = packet.reader().readUnsignedByte();
                    Entity character;
                    if ((character = Entity.find(charId, kind)) != null) {
                        character.showEffect(typeId, character.x, character.y, 0, 0, 0, 1);
                    }
                    return;
                }
                if (action == 101) {
                    short ownerId = packet.reader().readShort();
                    // Removing an element while the index keeps going shifts the next element into
                    // the current slot. That element is skipped, so two adjacent matching effects
                    // are not both removed in one pass.
                    for (int i = 0; i < GameMap.spriteList.size(); i++) {
                        MapObject effect;
                        if ((effect = (MapObject) GameMap.spriteList.elementAt(i)) != null && effect.group == ownerId) {
                            GameMap.spriteList.removeElement(effect);
                        }
                    }
                    return;
                }
                // Actions 0, 1 and 2 share this header. An unknown action also reads it, then
                // falls to the default case and returns.
                byte[] data = new byte[packet.reader().readShort()];
                for (int i = 0; i < data.length; i++) {
                    data[i] = packet.reader().readByte();
                }
                byte areaW = packet.reader().readByte();
                byte areaH = packet.reader().readByte();
                int typeId = packet.reader().readUnsignedByte();
                switch (action) {
                    case 0:
                    {
                        short charId = packet.reader().readShort();
                        byte kind = packet.reader().readByte();
                        byte level = packet.reader().readByte();
                        short seconds = packet.reader().readShort();
                        byte extra = packet.reader().readByte();
                        // The duration is given in seconds and is converted to an absolute time in
                        // milliseconds. For example, 30 seconds with a clock of 5000 gives an
                        // expiry of 35000. The multiplication is done in int before it is widened
                        // to long.
                        long expiry = seconds * 1000 + Clock.now();
                        Entity character;
                        if ((character = Entity.find(charId, kind)) != null) {
                            character.effectLevel = level;
                            character.addTimedStatus(typeId, data, areaW, areaH, expiry, extra);
                        }
                        return;
                    }
                    case 1:
                    {
                        short x = packet.reader().readShort();
                        short y = packet.reader().readShort();
                        byte layer = packet.reader().readByte();
                        byte level = packet.reader().readByte();
                        short ownerId = packet.reader().readShort();
                        short extra = packet.reader().readShort();
                        byte ownerKind = packet.reader().readByte();
                        Entity owner;
                        // A level of 0 or an owner id of 0 leaves the owner's effect level
                        // unchanged.
                        if (level != 0 && ownerId != 0 && (owner = Entity.find(ownerId, ownerKind)) != null) {
                            owner.effectLevel = level;
                        }
                        // Effects on layer 3 go to the ground-effect list and are not added to the
                        // sorted sprite list.
                        if (layer == 3) {
                            EffectSprite effect = new EffectSprite(typeId, x, y, 0, 0, layer, 5, data, extra);
                            GameScene.effectList.addElement(effect);
                            return;
                        }
                        // For an owner of kind 1, a map effect that already belongs to the same
                        // owner blocks adding a new sprite. The check is made against effectList,
                        // but the new sprite is added to spriteList.
                        if (ownerKind == 1) {
                            for (int i = 0; i < GameMap.spriteList.size(); i++) {
                                MapObject existing;
                                if ((existing = (MapObject) GameMap.spriteList.elementAt(i)) != null
                                        && existing.group == ownerId) {
                                    return;
                                }
                            }
                            EffectSprite effect = new EffectSprite(typeId, x, y, 0, 0, layer, 0, data);
                            effect.setOwner(ownerId);
                            GameMap.spriteList.addElement(effect);
                            GameMain.playerManager.markArea(x, y, areaW, areaH);
                            MathUtil.sortList(GameMap.spriteList);
                            return;
                        }
                        EffectSprite effect = new EffectSprite(typeId, x, y, 0, 0, layer, 0, data);
                        effect.setOwner(ownerId);
                        GameMap.spriteList.addElement(effect);
                        GameMain.playerManager.markArea(x, y, areaW, areaH);
                        MathUtil.sortList(GameMap.spriteList);
                        return;
                    }
                    case 2:
                    {
                        short charId = packet.reader().readShort();
                        byte kind = packet.reader().readByte();
                        byte statusType = packet.reader().readByte();
                        int duration = packet.reader().readInt();
                        // A status type of 17 always applies to the local player, whatever
                        // character id was sent. A negative duration means the status does not
                        // expire. A positive duration is already in milliseconds and is added to
                        // the clock. A duration of zero changes nothing.
                        if (statusType == 17) {
                            if (duration < 0) {
                                GameScene.player.addStatus(typeId, data, areaW, areaH);
                                return;
                            }
                            if (duration > 0) {
                                long expiry = duration + Clock.now();
                                GameScene.player.addTimedStatus(typeId, data, areaW, areaH, expiry, statusType);
                            }
                            return;
                        }
                        Entity character;
                        if ((character = Entity.find(charId, kind)) != null) {
                            if (duration < 0) {
                                character.addStatus(typeId, data, areaW, areaH);
                                return;
                            }
                            if (duration > 0) {
                                character.addTimedStatus(typeId, data, areaW, areaH, duration + Clock.now(), statusType);
                                return;
                            }
                            // For characters other than the local player, a duration of zero sets
                            // the status with a zero expiry instead of ignoring it.
                            character.addTimedStatus(typeId, data, areaW, areaH, 0L, statusType);
                            break;
                        }
                        return;
                    }
                    default:
                        break;
                }
                return;
            }
            // Action 100 removes effects from a character. Only kinds 0 and 1 are looked up, and
            // list type 0 selects the front effects while list type 1 selects the back effects.
            short charId = packet.reader().readShort();
            int typeId = packet.reader().readUnsignedByte();
            byte kind = packet.reader().readByte();
            byte listType = packet.reader().readByte();
            Entity character;
            if (kind != 0 && kind != 1 || (character = Entity.find(charId, kind)) == null) {
                return;
            }
            if (listType == 0) {
                // This loop has the same index-skip behaviour as the owner removal loop, so
                // adjacent matches may survive one pass.
                for (int i = 0; i < character.frontEffects.size(); i++) {
                    MapObject effect;
                    if ((effect = (EffectSprite) character.frontEffects.elementAt(i)) != null && effect.itemId == typeId) {
                        character.frontEffects.removeElement(effect);
                    }
                }
                return;
            }
            if (listType == 1) {
                for (int i = 0; i < character.backEffects.size(); i++) {
                    MapObject effect;
                    if ((effect = (EffectSprite) character.backEffects.elementAt(i)) != null && effect.itemId == typeId) {
                        character.backEffects.removeElement(effect);
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Rebuilds the client state for a new map. The UI, lists and player path are cleared first,
     * and the map header, dialogs, flags and items are read afterwards. mapReady is false for the
     * whole rebuild and is set true once the core fields are read.
     */
    public static void loadWorldState(Packet packet)
    {
        // i becomes 1 once the map tiles and overlay are loaded. If a later read fails, the catch
        // still marks the map ready, but a failure before that point leaves the map not ready.
        int i = 0;
        try
        {
            GameHud.showScoreBar = false;
            GameMain.uiController.offset = 0;
            GameMain.uiController.pressed = false;
            GameScene.hudPanel.cursorX = -1;
            GameScene.hudPanel.cursorY = -1;
            GameConfig.mapReady = false;
            if (PlayerCharacter.moveState > -1)
            {
                PlayerCharacter.syncMoveState();
            }
            if (!GameMain.hudLayer.isWorldView()) {
                GameMain.mapController.reset();
            }
            GameScene.clearUi();
            GameScene.clearAllLists();
            if (GameScene.projectileList != null)
            {
                int j1 = GameScene.projectileList.size();
                for (int k1 = 0; k1 < j1; k1++) {
                    Object entry;
                    Trigger obj;
                    // Payloads are dropped before the list is cleared, so each Trigger releases
                    // its data even if it is still referenced somewhere else.
                    if ((entry = GameScene.projectileList.elementAt(k1)) != null && (obj = (Trigger) entry) != null
                            && obj.payload != null) {
                        obj.payload = null;
                    }
                }
                GameScene.projectileList.removeAllElements();
            }
            GameMain.playerManager.mapId = packet.reader().readShort();
            TradeWindow2.soldList.removeAllElements();
            GameScene.hudPanel.showBanner(GameMain.playerManager.mapId, Clock.now(),
                    30);
            // The server sends the position in tiles, and it is stored in pixels at 24 per tile.
            // For example, tile 10 becomes pixel 240.
            GameScene.player.x = (packet.reader().readShort() * 24);
            GameScene.player.y = (packet.reader().readShort() * 24);
            GameScene.player.cancelPath();
            GameScene.target = null;
            GameScene.player.resetAnimation();
            if (GameScene.mapData != null) {
                GameScene.mapData.x = GameScene.player.x;
                GameScene.mapData.y = GameScene.player.y;
                GameScene.mapData.refresh();
            }
            GameMain.playerManager.mapName = packet.reader().readUTF();
            MapNames.put(GameMain.playerManager.mapId, GameMain.playerManager.mapName);
            byte direction = packet.reader().readByte();
            short l1 = packet.reader().readShort();
            byte[] flags = null;
            // A length of zero or less leaves the flags null, and loadTiles receives null.
            if (l1 > 0) {
                flags = new byte[l1];
                packet.reader().read(flags);
            }

            GameMain.playerManager.loadMap(flags, direction);
            short m1 = packet.reader().readShort();
            // The old overlay is cleared before reading, so a map without one does not keep the
            // previous map's data.
            GameMain.mapController.extraData = null;
            if (m1 > 0) {
                GameMain.mapController.extraData = new byte[m1];
                packet.reader().read(GameMain.mapController.extraData);

                GameMain.playerManager.loadItems(GameMain.mapController.extraData);
            }

            GameScene.player.busy = (false);

            if (GameMain.playerManager.mapId == 19) {
                // The effect sprite is constructed and not stored anywhere. Any work it does
                // happens inside its constructor.
                new EffectSprite(50, 1080, 96, 0, 0, 1, 0);
            }
            else if (GameMain.playerManager.mapId == 67) {
                new EffectSprite(50, 360, 672, 0, 0, 1, 0);
            }
            i = 1;

            GameMap.npcList.removeAllElements();
            byte n1 = packet.reader().readByte();
            for (int i1 = 0; i1 < n1; i1++) {
                MapEffect dialog;
                (dialog = new MapEffect()).x = packet.reader().readShort();
                dialog.y = packet.reader().readShort();
                dialog.text = packet.reader().readUTF();
                // A label is anchored to the side of the map its point is nearest to. Points
                // within 100 pixels of the left or right edge point sideways, and all other points
                // point up or down.
                if (dialog.x < 100) {
                    dialog.side = 0;
                    dialog.labelX = (dialog.x - 8);
                    dialog.labelY = (dialog.y - 18);
                    dialog.align = 0;
                    dialog.dirX = -1;
                } else if (dialog.x > GameMain.playerManager.mapWidth * GameMap.tileSize - 100) {
                    dialog.side = 1;
                    dialog.align = 1;
                    dialog.labelX = (dialog.x + 8);
                    dialog.labelY = (dialog.y - 18);
                    dialog.dirX = 1;
                } else if (dialog.y < GameMain.playerManager.mapWidth * GameMap.tileSize / 2) {
                    dialog.y -= 10;
                    dialog.side = 2;
                    dialog.align = 2;
                    dialog.labelX = (dialog.x);
                    dialog.labelY = (dialog.y + 10);
                    dialog.dirY = -1;
                } else {
                    dialog.side = 3;
                    dialog.align = 2;
                    dialog.labelX = (dialog.x);
                    dialog.labelY = (dialog.y - 20);
                    dialog.dirY = 1;
                }
                GameMap.npcList.addElement(dialog);
            }
            try
            {
                // A failure in reload is ignored, so the rest of the packet is still read.
                GameMain.mapManager.reload();
            }
            catch (Exception localException2) {}
            byte points = packet.reader().readByte();
            GameMap.level = packet.reader().readByte();
            GameMain.clearDialogs();
            GameMain.clearAllKeys();
            GameMain.mapController.enabled = false;
            if (points == 1) {
                GameMain.mapController.enabled = true;
            }
            if ((GameMap.mode = packet.reader().readByte()) == 3) {
                GameScene.battleMode = true;
            } else {
                GameScene.battleMode = false;
            }
            GameConfig.mapReady = true;

            GameMain.startTime = 0L;
            GameMain.timerBase = 0L;
            // If the two flags are not present in the packet, both default to false. The reads
            // that follow then run on a reader that has already failed.
            try {
                GameScene.flagPrimary = packet.reader().readBoolean();
                GameScene.flagSecondary = packet.reader().readBoolean();
            } catch (Exception e) {
                GameScene.flagSecondary = false;
                GameScene.flagPrimary = false;
            }
            byte i2 = packet.reader().readByte();
            for (int b = 0; b < i2; b++)
            {
                short m = packet.reader().readShort();
                short n = packet.reader().readShort();
                short pp = packet.reader().readShort();
                // Entries with a type of 75 or more are still read, which keeps the reader
                // aligned, but they are not added to the map.
                if (m < 75) {
                    MapObject npc = new MapObject(n, pp, m);
                    GameMap.spriteList.addElement(npc);
                }
            }

            if (i2 > 0) {
                MathUtil.sortList(GameMap.spriteList);
            }
            int i3 = GameMap.currentMapId;
            // Ambient spawns happen about half the time, never while paused, and never in a danger
            // zone. Safe zones allow only the non-zero ambient types.
            if ((MathUtil.randomBelow(10) >= 5) && !paused && !GameMap.isDangerZone()) {
                boolean safe = GameMap.isSafeZone();

                if ((i3 == 3) || (i3 == 13)) {
                    if ((MathUtil.randomBelow(10) < 4) && !safe) {
                        GameScene.spawnAmbient((byte)0, true, MathUtil.randomRange(5, 10), 0);
                    } else {
                        GameScene.spawnAmbient((byte)1, true, MathUtil.randomRange(5, 10), 0);
                    }
                } else if ((i3 == 0) || (i3 == 1) || (i3 == 4) || (i3 == 12)) {
                    if ((MathUtil.randomBelow(10) < 4) && !safe) {
                        GameScene.spawnAmbient((byte)0, true, MathUtil.randomRange(5, 10), 0);
                    } else {
                        GameScene.spawnAmbient((byte)6, true, MathUtil.randomRange(5, 10), 0);
                    }
                } else if (i3 == 6) {
                    if ((MathUtil.randomBelow(10) < 4) && !safe) {
                        GameScene.spawnAmbient((byte)0, true, MathUtil.randomRange(5, 10), 0);
                    } else {
                        GameScene.spawnAmbient((byte)2, true, MathUtil.randomRange(5, 10), 0);
                    }
                } else if (((i3 == 2) || (i3 == 8) || (i3 == 10) || (i3 == 16)) && (MathUtil.randomBelow(10) < 3) && !safe) {
                    GameScene.spawnAmbient((byte)0, true, MathUtil.randomRange(5, 10), 0);
                }
            }

            // The cell arrays are laid out as index 1 for the icon, indexes 2 and 3 for the cell
            // position, and index 7 for a further value. All other indexes are left at zero.
            if (GameMain.playerManager.mapId == 151) {
                short[] cell40x35 = new short[8];
                cell40x35[1] = 3;
                cell40x35[2] = 40;
                cell40x35[3] = 35;
                cell40x35[7] = 67;
                EffectSprite sprite40x35 = new EffectSprite(cell40x35);
                short[] cell10x35 = new short[8];
                cell10x35[1] = 3;
                cell10x35[2] = 10;
                cell10x35[3] = 35;
                cell10x35[7] = 67;
                EffectSprite sprite10x35 = new EffectSprite(cell10x35);
                short[] cell25x39 = new short[8];
                cell25x39[1] = 3;
                cell25x39[2] = 25;
                cell25x39[3] = 39;
                cell25x39[7] = 67;
                EffectSprite sprite25x39 = new EffectSprite(cell25x39);
                short[] cell12x19 = new short[8];
                cell12x19[1] = 3;
                cell12x19[2] = 12;
                cell12x19[3] = 19;
                cell12x19[7] = 67;
                EffectSprite sprite12x19 = new EffectSprite(cell12x19);
                short[] cell41x21 = new short[8];
                cell41x21[1] = 3;
                cell41x21[2] = 41;
                cell41x21[3] = 21;
                cell41x21[7] = 67;
                EffectSprite sprite41x21 = new EffectSprite(cell41x21);
                short[] cell41x37 = new short[8];
                cell41x37[1] = (short)GameMain.randomIconId(6, 143);
                cell41x37[2] = 41;
                cell41x37[3] = 37;
                cell41x37[7] = 111;
                EffectSprite sprite41x37 = new EffectSprite(cell41x37);
                short[] cell41x22 = new short[8];
                cell41x22[1] = (short)GameMain.randomIconId(6, 143);
                cell41x22[2] = 41;
                cell41x22[3] = 22;
                cell41x22[7] = 111;
                EffectSprite sprite41x22 = new EffectSprite(cell41x22);
                short[] cell11x20 = new short[8];
                cell11x20[1] = (short)GameMain.randomIconId(6, 143);
                cell11x20[2] = 11;
                cell11x20[3] = 20;
                cell11x20[7] = 111;
                EffectSprite sprite11x20 = new EffectSprite(cell11x20);
                short[] cell42x7 = new short[8];
                cell42x7[1] = (short)GameMain.randomIconId(6, 143);
                cell42x7[2] = 42;
                cell42x7[3] = 7;
                cell42x7[7] = 111;
                EffectSprite sprite42x7 = new EffectSprite(cell42x7);
                short[] cell19x38 = new short[8];
                cell19x38[1] = (short)GameMain.randomIconId(6, 143);
                cell19x38[2] = 19;
                cell19x38[3] = 38;
                cell19x38[7] = 111;
                EffectSprite sprite19x38 = new EffectSprite(cell19x38);
                GameMap.spriteList.addElement(sprite40x35);
                GameMap.spriteList.addElement(sprite41x37);
                GameMap.spriteList.addElement(sprite41x22);
                GameMap.spriteList.addElement(sprite11x20);
                GameMap.spriteList.addElement(sprite42x7);
                GameMap.spriteList.addElement(sprite19x38);
                GameMap.spriteList.addElement(sprite10x35);
                GameMap.spriteList.addElement(sprite25x39);
                GameMap.spriteList.addElement(sprite12x19);
                GameMap.spriteList.addElement(sprite41x21);
            }

            if (GameMain.playerManager.mapId == 1) {
                short[] cell17x15 = new short[8];
                cell17x15[1] = (short)GameMain.randomIconId(6, 143);
                cell17x15[2] = 17;
                cell17x15[3] = 15;
                cell17x15[7] = 111;
                EffectSprite sprite17x15 = new EffectSprite(cell17x15);
                short[] cell24x17 = new short[8];
                cell24x17[1] = (short)GameMain.randomIconId(6, 143);
                cell24x17[2] = 24;
                cell24x17[3] = 17;
                cell24x17[7] = 90;
                EffectSprite sprite24x17 = new EffectSprite(cell24x17);
                short[] cell21x12 = new short[8];
                cell21x12[1] = 3;
                cell21x12[2] = 21;
                cell21x12[3] = 12;
                cell21x12[7] = 67;
                EffectSprite sprite21x12 = new EffectSprite(cell21x12);
                GameMap.spriteList.addElement(sprite17x15);
                GameMap.spriteList.addElement(sprite24x17);
                GameMap.spriteList.addElement(sprite21x12);
            }
            if (GameMain.playerManager.mapId == 33) {
                short[] cell23x13 = new short[8];
                cell23x13[1] = (short)GameMain.randomIconId(6, 143);
                cell23x13[2] = 23;
                cell23x13[3] = 13;
                cell23x13[7] = 111;
                EffectSprite sprite23x13 = new EffectSprite(cell23x13);
                short[] cell25x15 = new short[8];
                cell25x15[1] = (short)GameMain.randomIconId(6, 143);
                cell25x15[2] = 25;
                cell25x15[3] = 15;
                cell25x15[7] = 90;
                EffectSprite sprite25x15 = new EffectSprite(cell25x15);
                GameMap.spriteList.addElement(sprite23x13);
                GameMap.spriteList.addElement(sprite25x15);
            }
            // A final sort covers the sprites added for particular maps, which were added after
            // the earlier sort.
            MathUtil.sortList(GameMap.spriteList);
        }
        catch (Exception e) {
            if (i != 0) {
                GameConfig.mapReady = true;
            }
        }
    }

    /**
     * Shows a server dialog with an option list. Type 1 replaces any open dialogs directly. Other
     * types either show the inventory entries as choices or show the menu, depending on the
     * inventory state. If neither state holds, nothing is shown.
     */
    public final void handleDialog(Packet packet)
    {
        try
        {
            short lv = packet.reader().readShort();
            byte options = packet.reader().readByte();
            // A negative option count throws here, and the catch ends the handler with nothing
            // shown.
            String[] As = new String[options];

            for (int h = 0; h < options; h++) {
                As[h] = packet.reader().readUTF();
            }
            String dialog = packet.reader().readUTF();
            String str7 = packet.reader().readUTF();
            if (lv == 1)
            {
                GameMain.clearDialogs();
                GameMain.showPrompt(As, new HudLabel(dialog, 0), lv, (short)-1, str7);

                return;
            }

            if (Inventory.isChoosing())
            {
                ObjectList mChoices = new ObjectList((byte) 0);
                int length = Inventory.entries.length;
                for (int i = 0; i < length; i++)
                {
                    HudLabel choice = new HudLabel(Inventory.entries[i], 20, i, this);

                    choice.bindAnimationAt(ActionBar.arrowSprite, 1, 1);
                    mChoices.addElement(choice);
                }

                GameMain.splashScreen.showList(mChoices, 2, Strings.selectPrompt, false, null);
            }
            else if (Inventory.isConfirmed())
            {
                GameMain.clearDialogs();
                GameMain.showPrompt(As, new HudLabel(dialog, 0), lv, (short)-1, str7);
            }
        }
        catch (Exception exception) {}
    }

    public static void handleIndexRequest(Packet packet)
    {
        try
        {
            // If an index result is already set, the game is destroyed before the new value is
            // saved.
            if (GameMain.resIndex != -1) {
                GameMain.destroyApp();
            }
            byte x = packet.reader().readByte();
            // The value is stored as a one-byte record under the name "isIndexRes".
            MathUtil.saveRecord("isIndexRes", new byte[] { x });
        }
        catch (Exception exception) {}
    }

    public final void handleMenu(Packet menuPkt) {
        applyUpdate(menuPkt, InventoryItem.shopItems, (byte) 9);
    }

    /**
     * Reads a character definition in the server's field order. It returns null if any read fails,
     * so callers must check for null.
     */
    private static ClientCharacter readObjectDef(Packet packet)
    {
        try
        {
            String nick = packet.reader().readUTF();
            byte chatLvl = packet.reader().readByte();
            short serverId = packet.reader().readShort();
            short bonus = packet.reader().readShort();
            short lastAtk = packet.reader().readShort();
            byte animBase = packet.reader().readByte();
            byte direction = packet.reader().readByte();
            byte animType = packet.reader().readByte();
            byte spriteType = packet.reader().readByte();
            int level = packet.reader().readInt();
            short hp = packet.reader().readShort();
            short maxHp = packet.reader().readShort();
            short mp = packet.reader().readShort();
            short maxMp = packet.reader().readShort();
            short str = packet.reader().readShort();
            short dex = packet.reader().readShort();
            short con = packet.reader().readShort();
            byte items_cnt = packet.reader().readByte();
            // A negative item count throws, and the method then returns null.
            Item2[] items = new Item2[items_cnt]; int i;
            for (i = 0; i < items_cnt; i++) {
                short id = packet.reader().readShort();
                int amount = packet.reader().readInt();
                int cooldown = packet.reader().readInt();
                items[i] = new Item2(id, amount, cooldown);
            }

            // The constructor takes animBase twice, once in the fourth position and once in the
            // tenth.
            ClientCharacter mob = new ClientCharacter(serverId, nick, animBase, spriteType, chatLvl, 9, items, 14, bonus, animBase, animType, direction);

            // The order of the arguments to setStats differs from the order the fields are read:
            // maxHp is passed after dex.
            mob.setStats(level, hp, mp, maxMp, str, dex, maxHp, con, lastAtk);
            return mob;
        } catch (Exception e) {}
        return null;
    }

    /**
     * Reads inbound server packets and applies them to the game state.
     */
    /**
     * Reads an item from the packet stream. Returns null if reading fails.
     */
    private static InventoryItem readItem(Packet packet) {
        try {
            String attr = packet.in().readUTF();
            byte icon = packet.in().readByte();
            short time = packet.in().readShort();
            byte weight = packet.in().readByte();
            short defense = packet.in().readShort();
            byte ac = packet.in().readByte();
            short amount = packet.in().readShort();
            byte quality = packet.in().readByte();
            byte number = packet.in().readByte();
            byte count = packet.in().readByte();
            short value = packet.in().readShort();
            byte len = packet.in().readByte();
            // A negative length from the stream throws NegativeArraySizeException, which the outer
            // catch turns into a null result. With zero, no option pairs are read.
            Item2[] options = new Item2[len];
            for (int i = 0; i < len; i++) {
                short id = packet.in().readShort();
                int lvl = packet.in().readInt();
                options[i] = new Item2(id, lvl);
            }
            int price = packet.in().readInt();
            byte changable = packet.in().readByte();
            byte flag = packet.in().readByte();
            // The read order above must match the server's field order exactly. Reordering any
            // read shifts every later field and corrupts the item.
            InventoryItem item = InventoryItem.create(time, attr, defense, ac, quality, icon, 3, options, weight, false, (short) -1, 0L, amount, number, count, price, (byte) 0, changable);
            // the trailing value is optional
            short extra = -1;
            // Items from this reader always get a trailing short: the value read here, or -1 when
            // the stream ends first. A failure here is swallowed so the item is still returned.
            try {
                extra = packet.in().readShort();
            } catch (Exception ignored) {
            }
            // These fields are set only after construction. The constructor call has no parameter
            // for them.
            item.bindState = flag;
            item.serial = extra;
            item.setCount(value);
            return item;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Shows either a titled list of lines or an OK/cancel dialog; for the
     * dialog the prompt's id and slot are stored.
     */
    public final void handleConfirm(Packet packet) {
        try {
            byte mode;
            // Mode 1 is the only list form; any other mode byte is treated as the OK/cancel
            // dialog.
            if ((mode = packet.in().readByte()) == (byte) 1) {
                String weight = packet.in().readUTF();
                byte navigate;
                // The line count is a signed byte, so at most 127 lines. A negative count throws,
                // and the catch drops the packet silently.
                String[] title = new String[navigate = packet.in().readByte()];
                for (int amount = 0; amount < navigate; amount++) {
                    title[amount] = packet.in().readUTF();
                }
                GameMain.queuePagedAlert(title, weight);
                return;
            }
            // The waiting indicator is closed only on the dialog path. The list path leaves it as
            // it is.
            GameMain.clearCurrentDialog();
            // The id and slot are kept in fields so the OK and cancel labels, which get this
            // handler as their target, can use them once the dialog is answered.
            this.pendingId = packet.in().readShort();
            this.level = packet.in().readByte();
            String title = packet.in().readUTF();
            ObjectList list = new ObjectList((byte) 0);
            list.add(new HudLabel("OK", 2, 1, this));
            list.add(new HudLabel(Strings.cancelLabel, 2, 0, this));
            GameMain.showDialogWithListener(title, list);
            return;
        } catch (Exception e) {
            return;
        }
    }

    /**
     * Applies list updates from the server: a full refresh, an added or
     * changed entry, or a removed entry.
     */
    public final void applyUpdate(Packet packet, ObjectList list, byte mode) {
        try {
            // The list is marked not ready while it is rebuilt. It is set ready again after the
            // try block, so even a failed parse restores it.
            ItemDef.itemsLoaded = false;
            // Mode 9 carries one extra leading byte. It must be read before the count and class
            // bytes, or all later fields shift.
            if (mode == 9) {
                PlayerCharacter.storageType = packet.in().readByte();
            }
            byte count = packet.in().readByte();
            byte charClass = packet.in().readByte();
            // Only mode 0 packets carry gold and gems here and bank gold at the end. Other modes
            // must not read these fields.
            if (mode == 0) {
                long ap = packet.in().readLong();
                int w = packet.in().readInt();
                GameScene.player.gold = ap;
                GameScene.player.gems = w;
            }
            // Count 0 is a full refresh, 1 an add or change, 2 a removal. Any other value changes
            // nothing in the list, but mode 0 still reads the trailing bank gold.
            if (count == 0) {
                // The list is cleared for this class before it is refilled, so a refresh replaces
                // entries rather than adding to them.
                ItemDef.clearType(charClass, list);
                if (charClass == 4) {
                    byte hp = packet.in().readByte();
                    byte total = packet.in().readByte();
                    for (int j = 0; j < total; j++) {
                        short id = packet.in().readShort();
                        byte slot = packet.in().readByte();
                        short health = packet.in().readShort();
                        byte naturalDef = packet.in().readByte();
                        byte extraDef = packet.in().readByte();
                        // The definition is looked up by the decimal text of the id, for example
                        // id 42 uses key "42". If the id is not cached, def is null, the next
                        // dereference throws, and the rest of the packet is abandoned.
                        ItemDef def = (ItemDef) ItemDef.itemDefs.get(new StringBuffer().append(id).toString());
                        InventoryItem obj = new InventoryItem();
                        obj.slot = slot;
                        obj.initItem(id, def.name, def.iconId, def.description, health, hp, def.price, def.category, def.unit, naturalDef, extraDef);
                        list.add(obj);
                    }
                } else if (charClass == 3) {
                    byte facing = packet.in().readByte();
                    byte total = packet.in().readByte();
                    for (int j = 0; j < total; j++) {
                        String desc = packet.in().readUTF();
                        byte type = packet.in().readByte();
                        short slot = packet.in().readShort();
                        byte level = packet.in().readByte();
                        short stat = packet.in().readShort();
                        byte naturalDef = packet.in().readByte();
                        short health = packet.in().readShort();
                        byte mType = packet.in().readByte();
                        byte mStr = packet.in().readByte();
                        byte grade = packet.in().readByte();
                        short iq = packet.in().readShort();
                        byte l = packet.in().readByte();
                        Item2[] sockets = new Item2[l];
                        for (int k = 0; k < l; k++) {
                            short id = packet.in().readShort();
                            int value = packet.in().readInt();
                            sockets[k] = new Item2(id, value);
                        }
                        int price = packet.in().readInt();
                        byte canTransform = packet.in().readByte();
                        byte mex = packet.in().readByte();
                        int mob = -1;
                        String mobName = "-1";
                        if (mex == (byte) 1) {
                            mob = packet.in().readInt();
                            mobName = packet.in().readUTF();
                        }
                        // This byte is read only to keep the stream in step. Its value is not
                        // used.
                        packet.in().readByte();
                        byte bindFlag = packet.in().readByte();
                        InventoryItem obj;
                        (obj = InventoryItem.create(slot, desc, stat, naturalDef, mType, type, facing, sockets, level, false, (short) -1, 0L, health, mStr, grade, price, (byte) 0, canTransform, mob, mobName)).setCount(iq);
                        obj.bindState = bindFlag;
                        short socketCount = -1;
                        // As with readItem, the trailing short is optional. When the stream ends,
                        // -1 is stored.
                        try {
                            socketCount = packet.in().readShort();
                        } catch (Exception ignored) {
                        }
                        obj.serial = socketCount;
                        list.add(obj);
                    }
                } else if (charClass == 5) {
                    // Skipped byte. It must still be consumed to keep the field order aligned.
                    packet.in().readByte();
                    byte total = packet.in().readByte();
                    for (int j = 0; j < total; j++) {
                        short id = packet.in().readShort();
                        byte slot = packet.in().readByte();
                        String mobName = packet.in().readUTF();
                        short mobId = packet.in().readShort();
                        String attack = Strings.defaultItemInfo;
                        byte level = packet.in().readByte();
                        byte spawnCount = packet.in().readByte();
                        InventoryItem obj;
                        (obj = new InventoryItem(id, mobName, mobId, attack, level, spawnCount)).slot = slot;
                        list.add(obj);
                    }
                } else if (charClass == 7) {
                    packet.in().readByte();
                    byte total = packet.in().readByte();
                    for (int j = 0; j < total; j++) {
                        short id = packet.in().readShort();
                        byte slot = packet.in().readByte();
                        short quantity = packet.in().readShort();
                        byte level = packet.in().readByte();
                        byte spawnCount = packet.in().readByte();
                        InventoryItem template;
                        // If no template is known yet, a placeholder is added and the template is
                        // requested. The entry shows only id, quantity and slot until the template
                        // arrives.
                        if ((template = InventoryItem.findItemById(id)) != null) {
                            InventoryItem created;
                            (created = InventoryItem.create(id, template.name, template.spriteId, 7, template.price, template.unitType, template.description, template.maxCharges, template.sizeClass, quantity, level, spawnCount, template.amount, template.priceUnit)).slot = slot;
                            list.add(created);
                        } else {
                            InventoryItem obj;
                            (obj = new InventoryItem()).itemId = id;
                            obj.stackCount = quantity;
                            obj.slot = slot;
                            obj.lockState = level;
                            obj.spawnFlag = spawnCount;
                            obj.actionType = 7;
                            InventoryItem.storeCachedDef(id);
                            list.add(obj);
                        }
                    }
                }
                // Class 3 refreshes never set the screen flag. Every other class does so on mode
                // 0.
                if (mode == 0 && charClass != 3) {
                    ItemListScreen.modeFlag = true;
                }
            } else if (count == 1) {
                if (charClass == 4) {
                    byte existingKey = packet.in().readByte();
                    short id = packet.in().readShort();
                    byte level2 = packet.in().readByte();
                    short quantity = packet.in().readShort();
                    byte lockState = packet.in().readByte();
                    byte upgrade = packet.in().readByte();
                    InventoryItem obj;
                    // An existing entry with the same key and id is updated in place. Otherwise a
                    // new entry is built from the cached definition, which has the same
                    // missing-key risk as the refresh path.
                    if ((obj = InventoryItem.findInList(existingKey, id, list)) != null) {
                        obj.stackCount = quantity;
                        obj.lockState = lockState;
                        obj.spawnFlag = upgrade;
                        obj.slot = level2;
                    } else {
                        ItemDef def = (ItemDef) ItemDef.itemDefs.get(new StringBuffer().append(id).toString());
                        InventoryItem created = new InventoryItem();
                        created.initItem(id, def.name, def.iconId, def.description, quantity, existingKey, def.price, def.category, def.unit, lockState, upgrade);
                        created.slot = level2;
                        list.add(created);
                    }
                } else if (charClass == 3) {
                    byte existingKey = packet.in().readByte();
                    String desc = packet.in().readUTF();
                    byte level = packet.in().readByte();
                    short id = packet.in().readShort();
                    // The lookup happens mid-stream, before the remaining fields are read. This
                    // does not change the read order, because the key and id are already consumed.
                    InventoryItem existing = InventoryItem.findInList(existingKey, id, list);
                    byte facing = packet.in().readByte();
                    short slot = packet.in().readShort();
                    byte level3 = packet.in().readByte();
                    short stat = packet.in().readShort();
                    byte naturalDef = packet.in().readByte();
                    byte extraDef = packet.in().readByte();
                    byte grade = packet.in().readByte();
                    short health = packet.in().readShort();
                    byte socketTotal;
                    Item2[] sockets = new Item2[socketTotal = packet.in().readByte()];
                    for (int k = 0; k < socketTotal; k++) {
                        sockets[k] = new Item2(packet.in().readShort(), packet.in().readInt());
                    }
                    int price = packet.in().readInt();
                    byte canTransform = packet.in().readByte();
                    byte mex = packet.in().readByte();
                    int mob = -1;
                    String mobName = "-1";
                    if (mex == (byte) 1) {
                        mob = packet.in().readInt();
                        mobName = packet.in().readUTF();
                    }
                    packet.in().readByte();
                    byte bindFlag = packet.in().readByte();
                    InventoryItem obj;
                    (obj = InventoryItem.create(id, desc, slot, level3, naturalDef, level, existingKey, sockets, facing, false, (short) -1, 0L, stat, extraDef, grade, price, (byte) 0, canTransform, mob, mobName)).bindState = bindFlag;
                    short extra = -1;
                    try {
                        extra = packet.in().readShort();
                    } catch (Exception ignored) {
                    }
                    obj.serial = extra;
                    obj.setCount(health);
                    if (existing == null) {
                        list.add(obj);
                    } else {
                        // The new object is inserted at the old entry's index and the old entry is
                        // not removed here. Whether it is replaced depends on ObjectList.insert.
                        list.setElementAt(obj, list.indexOf(existing));
                    }
                } else if (charClass == 9) {
                    byte existingKey = packet.in().readByte();
                    // This path uses readObjectDef rather than the inline field list.
                    InventoryItem obj = readObjectDef(packet);
                    InventoryItem existing;
                    if ((existing = InventoryItem.findInList(existingKey, (short) obj.itemId, list)) == null) {
                        list.add(obj);
                    } else {
                        list.setElementAt(obj, list.indexOf(existing));
                    }
                } else if (charClass == 5) {
                    byte existingKey = packet.in().readByte();
                    short id = packet.in().readShort();
                    byte slot = packet.in().readByte();
                    String mobName = packet.in().readUTF();
                    short quantity = packet.in().readShort();
                    String attack = Strings.defaultItemInfo;
                    byte level = packet.in().readByte();
                    byte spawnCount = packet.in().readByte();
                    InventoryItem obj;
                    if ((obj = InventoryItem.findInList(existingKey, id, list)) == null) {
                        InventoryItem created;
                        (created = new InventoryItem(id, mobName, quantity, attack, level, spawnCount)).slot = slot;
                        list.add(created);
                    } else {
                        obj.slot = slot;
                        obj.stackCount = quantity;
                        obj.lockState = level;
                        obj.spawnFlag = spawnCount;
                    }
                } else if (charClass == 7) {
                    byte existingKey = packet.in().readByte();
                    short id = packet.in().readShort();
                    byte slot = packet.in().readByte();
                    short quantity = packet.in().readShort();
                    byte level = packet.in().readByte();
                    byte spawnCount = packet.in().readByte();
                    InventoryItem obj;
                    if ((obj = InventoryItem.findInList(existingKey, id, list)) != null) {
                        obj.slot = slot;
                        obj.stackCount = quantity;
                        obj.lockState = level;
                        obj.spawnFlag = spawnCount;
                    } else {
                        InventoryItem template;
                        if ((template = InventoryItem.findItemById(id)) != null) {
                            InventoryItem created;
                            (created = InventoryItem.create(id, template.name, template.spriteId, 7, template.price, template.unitType, template.description, template.maxCharges, template.sizeClass, quantity, level, spawnCount, template.amount, template.priceUnit)).slot = slot;
                            list.add(created);
                        } else {
                            InventoryItem obj2;
                            (obj2 = new InventoryItem()).itemId = id;
                            obj2.stackCount = quantity;
                            obj2.slot = slot;
                            obj2.lockState = level;
                            obj2.spawnFlag = spawnCount;
                            obj2.actionType = 7;
                            InventoryItem.storeCachedDef(id);
                            list.add(obj2);
                        }
                    }
                    if (mode == 0) {
                        // Held counts for tracked ids are recomputed after the list changes. A
                        // missing template or unowned item counts as 0.
                        for (int k = 0; k < ItemWindow.slotItemIds.length; k++) {
                            InventoryItem tracked = InventoryItem.findItemById(ItemWindow.slotItemIds[k]);
                            int held = 0;
                            InventoryItem owned;
                            if (tracked != null && (owned = InventoryItem.findInItems(tracked.actionType, (short) tracked.itemId)) != null) {
                                held = owned.stackCount;
                            }
                            ItemWindow.requiredCounts[k] = held;
                        }
                    }
                }
                if (mode == 0) {
                    // At stage 1, step 5, the arrow sprite moves on one step when an update
                    // arrives in mode 0.
                    if (GameScene.arrowSprite.stage == 1 && GameScene.arrowSprite.step == 5) {
                        GameScene.arrowSprite.step++;
                        GameScene.arrowSprite.refreshStep();
                    }

                    if (charClass != 3) {
                        ItemListScreen.modeFlag = true;
                    }
                }
            } else if (count == 2) {
                byte existingKey = packet.in().readByte();
                InventoryItem obj;
                // Only the first match is removed. If there is no match, the list stays unchanged
                // and the rest of the handler still runs.
                if ((obj = InventoryItem.findInList(existingKey, packet.in().readShort(), list)) != null) {
                    list.remove(obj);
                }
                // The inner mode check repeats the outer one. In effect, counts are recomputed
                // only for class 7 in mode 0.
                if (mode == 0 && charClass != 4) {
                    if (charClass == 7 && mode == 0) {
                        for (int k = 0; k < ItemWindow.slotItemIds.length; k++) {
                            InventoryItem tracked = InventoryItem.findItemById(ItemWindow.slotItemIds[k]);
                            int held = 0;
                            InventoryItem owned;
                            if (tracked != null && (owned = InventoryItem.findInItems(tracked.actionType, (short) tracked.itemId)) != null) {
                                held = owned.stackCount;
                            }
                            ItemWindow.requiredCounts[k] = held;
                        }
                    }
                }

                InfoPanel panel;
                if ((panel = GameMain.menuPanel.currentPanel()) != null) {
                    panel.open();
                }
            }
            if (mode == 0) {
                long exp = 0;
                try {
                    // Bank gold is optional at the end of a mode 0 packet. If it is missing, 0 is
                    // stored rather than keeping the old value.
                    exp = packet.in().readLong();
                } catch (Exception ignored) {
                }
                GameScene.player.bankGold = exp;
            }
        } catch (Exception e) {
        }
        ItemDef.itemsLoaded = true;
        // The selection resets only when the player exists and is not busy. This runs even after a
        // parse failure.
        if (GameScene.player != null && !GameScene.player.busy) {
            InfoPanel.selectedIndex = 0;
        }
    }

    /**
     * Updates the shared item window from the server: the offered item and its
     * linked item, the ready flag, the state and its message.
     */
    public static void applyStatus(Packet packet) {
        try {
            byte charClass;
            if ((charClass = packet.in().readByte()) == (byte) 0) {
                short id = packet.in().readShort();
                byte existingKey;
                InventoryItem obj;
                // Any key other than 3 only marks the partner ready; the item is ignored. Key 3
                // copies the owned item, but only while the window state is 0.
                if ((existingKey = packet.in().readByte()) != (byte) 3) {
                    ItemWindow.hasExtraSlot = true;
                } else if ((obj = InventoryItem.findInItems(existingKey, id)) != null && ItemWindow.state == 0) {
                    ItemWindow.selectedItem = InventoryItem.create(id, obj.name, obj.spriteId, obj.progress, obj.level, obj.optionIndex, existingKey, obj.options, obj.category, false, obj.itemKey, obj.price, (short) obj.extraCount, obj.groupId, obj.spawnFlag, 0, (byte) 0, (byte) 0);
                    ItemWindow.selectedItem.bindState = obj.bindState;
                    ItemWindow.selectedItem.serial = obj.serial;
                } else {
                    // If the owned item is missing or the window is not in state 0, nothing
                    // changes.
                    return;
                }
            } else if (charClass == (byte) 1) {
                byte existingKey;
                // Key 3 clears the offered item; any other key clears only the ready flag.
                if ((existingKey = packet.in().readByte()) == (byte) 3) {
                    ItemWindow.selectedItem = null;
                } else {
                    ItemWindow.hasExtraSlot = false;
                }
            } else if (charClass == (byte) 2) {
                GameMain.clearCurrentDialog();
                // State and lastState are set together, so both hold the same value after this
                // packet.
                ItemWindow.state = ItemWindow.pendingState = packet.in().readByte();
                ItemWindow.emptyText = packet.in().readUTF();
            } else if (charClass == (byte) 3) {
                GameMain.clearCurrentDialog();
                String msg = packet.in().readUTF();
                GameMain.splashScreen.openMessage(null, msg, ListPanel.selectedId, (byte) 2, false, 0);
            } else if (charClass == (byte) 4) {
                InventoryItem obj;
                InventoryItem obj2;
                short id = packet.in().readShort();
                short uid = packet.in().readShort();
                String lines = packet.in().readUTF();
                byte existingKey = packet.in().readByte();
                if ((obj = InventoryItem.findInItems(existingKey, id)) != null) {
                    ItemWindow.selectedItem = InventoryItem.create(id, obj.description, obj.spriteId, obj.levelRequired, obj.level, obj.optionIndex, existingKey, obj.options, obj.tier, false, obj.itemKey, obj.price, (short) obj.extraCount, obj.lockState, obj.spawnFlag, 0, (byte) 0, (byte) 0);
                    ItemWindow.selectedItem.bindState = obj.bindState;
                    ItemWindow.selectedItem.serial = obj.serial;
                    ItemWindow.selectedItem.linkedItem = null;
                    // The text is split on "|". For example, "a|b" becomes two lines.
                    ItemWindow.selectedItem.lines = Clock.split(lines, "|");
                    if ((obj2 = InventoryItem.findItemById(ItemWindow.selectedItem.itemId)) != null) {
                        ItemWindow.selectedItem.name = obj2.name;
                    }
                    if ((obj2 = InventoryItem.findItemById(uid)) != null) {
                        // A linked item is attached only for kind 7 ids that Entity.isLinkable
                        // accepts; otherwise linkedItem stays null. Its lines start as two empty
                        // strings.
                        if ((obj2.actionType == 7 && Entity.isLinkable((short) obj2.itemId) ? 1 : 0) != 0) {
                            InventoryItem copy;
                            (copy = new InventoryItem()).description = obj2.description;
                            copy.name = obj2.name;
                            copy.spriteId = obj2.spriteId;
                            copy.itemId = obj2.itemId;
                            copy.levelRequired = obj2.levelRequired;
                            copy.level = obj2.level;
                            copy.optionIndex = obj2.optionIndex;
                            copy.actionType = obj2.actionType;
                            copy.options = obj2.options;
                            copy.tier = obj2.tier;
                            copy.itemKey = obj2.itemKey;
                            copy.price = obj2.price;
                            copy.extraCount = obj2.extraCount;
                            copy.lockState = obj2.lockState;
                            copy.spawnFlag = obj2.spawnFlag;
                            copy.level = obj2.level;
                            copy.level = obj2.level;
                            copy.serial = obj2.serial;
                            copy.stackCount = obj2.stackCount;
                            copy.unitType = obj2.unitType;
                            // The options field is assigned a second time with the same value.
                            copy.options = obj2.options;
                            copy.slot = obj2.slot;
                            copy.tradable = obj2.tradable;
                            copy.lines = new String[] {"", ""};
                            ItemWindow.selectedItem.linkedItem = copy;
                        }
                    } else {
                        // If the linked id has no template yet, a bare kind 7 placeholder with
                        // only its id is linked instead.
                        InventoryItem obj3;
                        (obj3 = new InventoryItem()).itemId = uid;
                        obj3.actionType = 7;
                        ItemWindow.selectedItem.linkedItem = obj3;
                    }
                }
            } else if (charClass == (byte) 5) {
                GameMain.clearCurrentDialog();
                ItemWindow.state = ItemWindow.pendingState = packet.in().readByte();
                ItemWindow.emptyText = packet.in().readUTF();
            } else if (charClass == (byte) 6) {
                ItemWindow.selectedItem = null;
            }
        } catch (Exception e) {
        }
    }

    /**
     * Sets the first or second chosen item, asks for confirmation with the
     * given cost, or shows the state and messages sent by the server.
     */
    public final void handleChallenge(Packet packet) {
        try {
            byte hitType;
            if ((hitType = packet.in().readByte()) == (byte) 0) {
                short id = packet.in().readShort();
                byte ac = packet.in().readByte();
                InventoryItem obj;
                // Only items owned under kind 3 are looked up. When none matches, the packet is
                // ignored.
                if ((obj = InventoryItem.findInItems(3, id)) != null) {
                    // ac 1 fills the first item and ac 0 the second. Any other value reads the
                    // item but changes nothing.
                    if (ac == 1) {
                        ItemWindow.leftItem = InventoryItem.create(id, obj.name, obj.spriteId, obj.progress, obj.level, obj.optionIndex, 3, obj.options, obj.category, false, obj.itemKey, obj.price, (short) obj.extraCount, obj.groupId, obj.spawnFlag, 0, (byte) 0, (byte) 0);
                        ItemWindow.leftItem.bindState = obj.bindState;
                        ItemWindow.leftItem.serial = obj.serial;
                    } else if (ac == 0) {
                        ItemWindow.rightItem = InventoryItem.create(id, obj.name, obj.spriteId, obj.progress, obj.level, obj.optionIndex, 3, obj.options, obj.category, false, obj.itemKey, obj.price, (short) obj.extraCount, obj.groupId, obj.spawnFlag, 0, (byte) 0, (byte) 0);
                        ItemWindow.rightItem.bindState = obj.bindState;
                        ItemWindow.rightItem.serial = obj.serial;
                    }
                } else {
                    return;
                }
            } else if (hitType == (byte) 1) {
                GameMain.clearCurrentDialog();
                short cost = packet.in().readShort();
                // Confirmation appears only when both items are set; otherwise the cost is read
                // and dropped.
                if (ItemWindow.leftItem != null && ItemWindow.rightItem != null) {
                    ObjectList list;
                    (list = new ObjectList((byte) 0)).add(new HudLabel(Strings.confirmLabel, 4, this));
                    GameMain.splashScreen.openMessage(list, new StringBuffer(String.valueOf(Strings.confirmPrefix)).append(ItemWindow.leftItem.name).append(Strings.confirmJoiner).append(ItemWindow.rightItem.name).append("? ").append(Strings.costLabel).append(": ").append(cost).append(" ").append(Strings.costUnit).append(".").toString(), ListPanel.selectedId, (byte) 2, false, 0);
                }
            } else if (hitType == (byte) 2) {
                GameMain.clearCurrentDialog();
                ItemWindow.emptyText = packet.in().readUTF();
                // Type 2 always sets state 1, whatever the state was before.
                ItemWindow.state = 1;
            } else if (hitType == (byte) 3) {
                GameMain.clearCurrentDialog();
                String msg = packet.in().readUTF();
                GameMain.splashScreen.openMessage(null, msg, ListPanel.selectedId, (byte) 2, false, 0);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Posts a notice with a message and a number.
     */
    public static void handleNotice(Packet packet) {
        try {
            byte id;
            // Only notice id 0 is handled; any other id returns before the rest of the packet is
            // read.
            if ((id = packet.in().readByte()) != (byte) 0) {
                return;
            }
            String msg1 = packet.in().readUTF();
            short value = packet.in().readShort();
            GameMain.messageScreen.showMessage(msg1, (byte) 4, Strings.noticeTitle, value);
        } catch (Exception e) {
        }
    }

    /**
     * Decodes server packets and applies them to client state and UI. Every handler swallows all
     * exceptions, so a short or malformed packet stops processing at the failing read and leaves
     * whatever was already applied.
     */
	public final void handleTextLines(Packet packet) {
		try {
			byte index = packet.reader().readByte();
			Entity entity;
			if ((entity = Entity.find(index, (byte) 2)) != null && !entity.removed) {
				// Lines are separated by \b
				Entity.options = Clock.split(packet.reader().readUTF(), "\b");
				Entity.selectedOption = 0;

				ObjectList labels = new ObjectList((byte) 0);
				labels.add(new HudLabel(Strings.optionLabel, 3, index, this));

				GameMain.splashScreen.openMessage(labels, Entity.options[0], index, (byte) 2, false, 2);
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
				ItemWindow.itemId = packet.reader().readInt();
				ItemWindow.targetName = packet.reader().readUTF();
				ItemWindow.sellValue = packet.reader().readInt();
				ItemWindow.costShort = (short) packet.reader().readShort();
				ItemWindow.priceB = packet.reader().readInt();

				// The count is a signed byte, so it ranges from -128 to 127. A negative count
				// makes the array allocation throw, and the rest of the packet is dropped
				// silently.
				int count = packet.reader().readByte();

				ItemWindow.requirements = new ItemEntry[count];

				for (int i = 0; i < count; i++) {
					short itemId = packet.reader().readShort();
					short qty = packet.reader().readShort();

					ItemWindow.requirements[i] = new ItemEntry();
					ItemEntry newEntry = ItemWindow.requirements[i];
					newEntry.itemId = itemId;
					newEntry.amount = qty;
				}

				// Older servers may not send this value
				try {
					ItemWindow.timeLimit = packet.reader().readInt();
				} catch (Exception e2) {
					ItemWindow.timeLimit = 0;
				}

				// ownedCounts is parallel to entries, index for index. For each entry it holds the
				// stack count the player already owns, or 0 when the definition is not cached or
				// the item is not held.
				ItemWindow.requirementOwnedCounts = new int[count];
				for (int i = 0; i < ItemWindow.requirements.length; i++) {
					ItemEntry entry = ItemWindow.requirements[i];
					InventoryItem def = InventoryItem.findItemById(entry.itemId);
					int owned = 0;
					InventoryItem invItem;
					if (def != null && (invItem = InventoryItem.findInItems(def.actionType, (short) def.itemId)) != null) {
						owned = invItem.stackCount;
					}

					ItemWindow.requirementOwnedCounts[i] = owned;
				}
			} else if (state == 1) {
				String title = packet.reader().readUTF();

				ItemWindow.targetItem = null;
				ObjectList items = new ObjectList((byte) 0);
				ItemListScreen listLayout = new ItemListScreen(
						InventoryItem.allItems,
						(byte) 0,
						Strings.listTitle, -1, Constants.defaultStyle
				);
				items.add(listLayout);

				ItemWindow menuEntry = new ItemWindow(title, (byte) 2);
				items.add(menuEntry);

				GameMain.itemMenu = new ItemMenu3();
				GameMain.itemMenu.screenId = Constants.dialogStyle;
				GameMain.itemMenu.selectedIndex = 1;
				GameMain.itemMenu.setItems(items);
				GameMain.itemMenu.onEnter(GameScene.getInstance());

				GameMain.clearDialogs();
				menuEntry.open();
			} else if (state == 2) {
				// An item id of -1 means clear the target. No further fields follow in that case.
				short itemId = packet.reader().readShort();

				if (itemId == -1) {
					ItemWindow.targetItem = null;
					return;
				}

				InventoryItem def;
				// A target is built only when the item is found under action type 3 and
				// ItemWindow.state is 0. After state 5 sets state to 1, later state-2 packets
				// leave the target unchanged.
				if ((def = InventoryItem.findInItems(3, itemId)) != null && ItemWindow.state == 0) {
					ItemWindow.targetItem = InventoryItem.create(itemId, def.name, def.spriteId, def.progress,
							def.level, def.optionIndex, 3, def.options, def.category, false,
							def.itemKey, def.price, (short) def.extraCount, def.groupId, def.spawnFlag,
							0, (byte) 0, (byte) 0);

					ItemWindow.targetItem.badgeCount = def.badgeCount;
					ItemWindow.targetItem.overlayItemId = def.overlayItemId;
				}
			} else if (state == 5) {
				GameMain.clearDialogs();
				ItemWindow.emptyText = packet.reader().readUTF();
				ItemWindow.timerSeconds = packet.reader().readShort();
				ItemWindow.state = 1;
			} else if (state == 4) {
				// Message
				GameMain.clearDialogs();
				String msg = packet.reader().readUTF();
				GameMain.splashScreen.openMessage(null, msg, ListPanel.selectedId, (byte) 2, false, 0);
			} else if (state == 6) {
				ItemWindow.targetItem = null;
				ItemWindow.requirements = null;
				// Chained assignment sets all three fields to 0, evaluating right to left.
				ItemWindow.sellValue = ItemWindow.timeLimit = ItemWindow.priceB = 0;

				ItemWindow.targetName = "";
				// Chained assignment needs the int 0 to fit each field. The compiler accepts the
				// constant 0 for the short sessionFlags field.
				ItemWindow.itemId = ItemWindow.costShort = ItemWindow.timerSeconds = 0;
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
					GameMain.messageScreen.showMessage(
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
					sb.append(InventoryItem.abbrevNum(totalPrice));
					sb.append("\n").append(Strings.separatorLabel).append(Strings.valueLabel).append(": ");
					sb.append(InventoryItem.abbrevNum((long) price));
					sb.append("\n").append(Strings.totalLabel);
					sb.append(InventoryItem.abbrevNum((long) totalLoot));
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
								GameMain.achievements.onEnter(GameMain.hudLayer);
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
								GameMain.achievements.onEnter(GameMain.hudLayer);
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
							entity.itemInfo.groupId = (short) slotIndex;
							// Updating an existing entity stores the code in upper case. A newly
							// created ItemInfo gets s exactly as received.
							entity.itemInfo.name = s.toUpperCase();
							entity.itemInfo.memberRole = (byte) flags;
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
										entity.itemInfo.memberRole = (byte) 121;
									} else {
										entity.itemInfo.memberRole = (byte) flags;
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
						InventoryItem.storageItems.clear();
						short itemCount = (short) packet.reader().readShort();

						for (int i = 0; i < itemCount; i++) {
							short recipeId = (short) packet.reader().readShort();
							short recipeQty = (short) packet.reader().readShort();
							ItemDef recipeNPC = (ItemDef) ItemDef.itemDefs.get(
									"" + recipeId
							);
							InventoryItem item = new InventoryItem();
							item.initItem(
									recipeId,
									recipeNPC.name,
									recipeNPC.iconId,
									recipeNPC.description,
									recipeQty,
									4,
									recipeNPC.price,
									recipeNPC.category,
									recipeNPC.unit,
									(byte) 0,
									(byte) 0
							);
							InventoryItem.storageItems.add(item);
						}

						ObjectList recipeList = new ObjectList((byte) 0);
						recipeList.add(
								new ItemListScreen(
										InventoryItem.storageItems,
										(byte) 12,
										Strings.craftTitle,
										-1,
										(byte) 0
								)
						);

						GameMain.itemMenu = new ItemMenu3();
						GameMain.itemMenu.screenId = Constants.dialogStyle;
						GameMain.itemMenu.selectedIndex = 0;
						GameMain.itemMenu.setItems(recipeList);

						GameMain.itemMenu.onEnter(GameScene.getInstance());

						GameMain.clearDialogs();
					} else if (subType == 2) {
						short spawnItemId = (short) packet.reader().readShort();

						InventoryItem spawnedItem;
						if ((spawnedItem = InventoryItem.findInList(
								4,
								spawnItemId,
								InventoryItem.storageItems
						)) != null) {
							InventoryItem.storageItems.remove(spawnedItem);
						}
					} else if (subType == 0) {
						short spawnId = (short) packet.reader().readShort();
						short quantity = (short) packet.reader().readShort();
						InventoryItem npcAction = InventoryItem.findInList(
								4,
								spawnId,
								InventoryItem.storageItems
						);
						if (npcAction != null) {
							npcAction.stackCount = (short) quantity;
						} else {
							ItemDef spawnNPC = (ItemDef) ItemDef.itemDefs.get(
									"" + spawnId
							);
							InventoryItem spawnItem = new InventoryItem();
							spawnItem.initItem(
									spawnId,
									spawnNPC.name,
									spawnNPC.iconId,
									spawnNPC.description,
									(short) quantity,
									4,
									spawnNPC.price,
									spawnNPC.category,
									spawnNPC.unit,
									(byte) 0,
									(byte) 0
							);
							InventoryItem.storageItems.add(spawnItem);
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

			GameMain.showPromptWithHints(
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
				GameMain.showNotice(msg);
			} else if (layout == 1) {
				GameMain.showChatMessage(msg);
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
						for (int i = 0; i < Effects.front.size(); i++) {
							Actor ef = (Actor) Effects.front.get(i);
							if (ef.type == 85 && ef.owner != null && ef.owner.id == entityId) {
								if (mountId == 0) {
									ef.removed = true;
								}
								return;
							}
						}
						GameScene.addTargetEffect(85, target.x, target.y, mountId, entityId, entityType);
						break;
					case 2:
						short animId = bodyAnim;

						for (int i = 0; i < Effects.front.size(); i++) {
							Actor ef = (Actor) Effects.front.get(i);
							// An existing type-87 effect is ended only when animId is 0. With a
							// nonzero id a new effect is added even if one already exists.
							if (ef.type == 87 && ef.owner != null && ef.owner.id == entityId && animId == 0) {
								ef.removed = true;
								return;
							}
						}

						GameScene.addTargetEffect(87, target.x, target.y, animId, entityId, entityType);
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

					GameScene.spawnAmbient(layout, true, (short) targetX, (short) targetY);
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

    public static void applyEntityUpdate(Packet packet) {
        try {
            byte kind;
            switch (kind = packet.getInput().readByte()) {
                case 0: {
                    byte value = packet.getInput().readByte();
                    short entityId;
                    Entity entity;
                    if ((entity = Entity.find(entityId = packet.getInput().readShort(), (byte)0)) != null) {
                        entity.statusFlag = value;
                        return;
                    }
                    break;
                }

                case 1: {
                    byte value = packet.getInput().readByte();
                    byte arg = packet.getInput().readByte();
                    short entityId = packet.getInput().readShort();
                    short arg2 = packet.getInput().readShort();
                    Entity entity;
                    if ((entity = Entity.find(entityId, (byte)1)) != null) {
                        entity.applyEffect(arg, arg2, value);
                        return;
                    }
                    break;
                }
            }
        } catch (Exception ex) {
            return;
        }
    }

    public static void loadMapObjects(Packet packet) {
        try {
            String title = packet.getInput().readUTF();
            byte count;
            // A negative count byte throws when the array is created, and the catch below drops
            // the whole packet.
            InventoryItem[] items = new InventoryItem[count = packet.getInput().readByte()];
            for (int i = 0; i < count; i++) {
                String name = packet.getInput().readUTF();
                short id = packet.getInput().readShort();
                int value = packet.getInput().readInt();
                byte flagA = packet.getInput().readByte();
                byte flagB = packet.getInput().readByte();
                byte flagC = packet.getInput().readByte();
                items[i] = new InventoryItem(name, id, value, flagA, flagB, flagC);
            }
            String subtitle = packet.getInput().readUTF();
            byte mode = packet.getInput().readByte();
            byte extra = packet.getInput().readByte();
            // The subtitle, mode and extra bytes are read before this check so the full record is
            // consumed. An empty list shows no dialog.
            if (count == 0) {
                return;
            }
            GameMain.showItems(title, subtitle, items, mode, extra);
        } catch (Exception ex) {
            return;
        }
    }

    public static void loadCharacterImages(Packet packet) {
        try {
            GameMain.versionCode = packet.getInput().readShort();
            short count = packet.getInput().readShort();
            int missing = 0;
            for (int i = 0; i < count; i++) {
                byte kind = packet.getInput().readByte();
                short id = packet.getInput().readShort();
                int checksum = packet.getInput().readInt();
                Object placeholder = null;
                // A failure while reading one stored image skips only that image. The loop goes on
                // with the next entry.
                try {
                    // request the image again when the stored copy is absent or its checksum differs
                    boolean bad = false;
                    byte[] data;
                    if ((data = MathUtil.loadRecord(new StringBuffer("img_data_char_").append(kind).append("_").append(id).toString())) == null) {
                        bad = true;
                    } else {
                        ByteArrayInputStream stream = new ByteArrayInputStream(data);
                        DataInputStream stream1;
                        // The stored record starts with a short, which is widened to int before it
                        // is compared with the 4-byte checksum from the packet.
                        if (checksum != (stream1 = new DataInputStream(stream)).readShort()) {
                            bad = true;
                        }
                    }
                    if (bad) {
                        PacketSender.getInstance().sendByteShort(kind, id);
                        missing++;
                    }
                } catch (Exception ex) {
                    continue;
                }
            }
            // The loading dialog opens only when at least one image was requested. Progress starts
            // at 0 of the requested count, so 3 requests give 0/3.
            if (missing > 0) {
                GameMain.showLoadingDialog();
                Caches.downloadDone = 0;
                Caches.downloadTotal = missing;
                return;
            }
        } catch (Exception ex) {
            return;
        }
    }

    public static void setStatValues(Packet packet) {
        try {
            byte count = packet.getInput().readByte();
            for (int i = 0; i < count; i++) {
                byte key = packet.getInput().readByte();
                // The second byte of each stat entry is read only to keep the stream aligned and
                // is not used.
                packet.getInput().readByte();
                short value = packet.getInput().readShort();
                // The key is stored as its decimal text, so key 5 is stored under "5" and key -3
                // under "-3".
                PropertyBag.values.put(new StringBuffer().append(key).toString(), new Short(value));
            }
        } catch (Exception ex) {
            return;
        }
    }

    public static void applyPlayerMove(Packet packet) {
        try {
            byte kind = packet.getInput().readByte();
            byte entityType = packet.getInput().readByte();
            short x = packet.getInput().readShort();
            short newX = packet.getInput().readShort();
            short newY = packet.getInput().readShort();
            byte moveA = packet.getInput().readByte();
            byte paramA = packet.getInput().readByte();
            byte moveB = packet.getInput().readByte();
            byte paramB = packet.getInput().readByte();
            // Two trailing bytes are skipped so that the packet is read to its end.
            packet.getInput().readByte();
            packet.getInput().readByte();
            // The found entity must be a Monster. Otherwise the cast throws, or a null entity
            // throws at first use, and the catch drops the packet.
            Monster monster = (Monster)Entity.find(x, entityType);
            Entity entity = monster;
            switch (kind) {
                case 1:
                    // effect at the old position, then move, then effect at the new position
                    switch (moveA) {
                        case 0:
                            GameScene.addRing(38, entity.x, entity.y - 20);
                            break;

                        case 1:
                            GameScene.addTargetEffect(85, entity.x, entity.y, paramA, x, entityType);
                            break;

                        case 2:
                            GameScene.addTargetEffect(87, entity.x, entity.y, paramA, x, entityType);
                            break;

                        case 3:
                            GameScene.addRing(36, entity.x, entity.y);
                            break;
                    }
                    entity.x = newX;
                    entity.y = newY;
                    // For the arrival effect, mode 3 marks the entity for update. The departure
                    // effect uses mode 3 to play effect 36 instead.
                    switch (moveB) {
                        case 0:
                            GameScene.addRing(38, entity.x, entity.y - 20);
                            break;

                        case 1:
                            GameScene.addTargetEffect(85, entity.x, entity.y, paramB, x, entityType);
                            break;

                        case 2:
                            GameScene.addTargetEffect(87, entity.x, entity.y, paramB, x, entityType);
                            break;

                        case 3:
                            entity.needsUpdate = true;
                            break;
                    }
                    break;

                // Mode 0 does not move the entity here. It sets state 8 with a target, and the
                // update moves the entity toward it.
                case 0:
                    entity.mode = 8;
                    entity.targetX = newX;
                    entity.targetY = newY;
                    entity.needsUpdate = true;
                    break;
            }
        } catch (Exception ex) {
            return;
        }
    }

    public static void handleSessionState(Packet packet) {
        try {
            byte mode;
            if ((mode = packet.getInput().readByte()) == 0) {
                // The list is rebuilt from scratch on every mode-0 packet.
                InventoryItem.expired.clear();
                byte count = packet.getInput().readByte();
                for (int i = 0; i < count; i++) {
                    byte type;
                    if ((type = packet.getInput().readByte()) == 3) {
                        String name = packet.getInput().readUTF();
                        byte flagA = packet.getInput().readByte();
                        short id = packet.getInput().readShort();
                        byte flagB = packet.getInput().readByte();
                        short x = packet.getInput().readShort();
                        byte flagC = packet.getInput().readByte();
                        short y = packet.getInput().readShort();
                        byte flagD = packet.getInput().readByte();
                        short z = packet.getInput().readShort();
                        byte optCount;
                        Item2[] options = new Item2[optCount = packet.getInput().readByte()];
                        for (int j = 0; j < optCount; j++) {
                            short optId = packet.getInput().readShort();
                            int optValue = packet.getInput().readInt();
                            options[j] = new Item2(optId, optValue);
                        }
                        byte slot = packet.getInput().readByte();
                        InventoryItem item = InventoryItem.create(id, name, x, flagC, flagD, flagA, type, options, flagB, false, (short)-1, 0L, y, (byte)0, (byte)0, -1, (byte)0, (byte)0);
                        // the trailing overlay id is optional
                        short extra = -1;
                        // This short is read from whatever follows the slot byte. It stays -1 only
                        // when the read fails, for example at the end of the stream.
                        try {
                            extra = packet.getInput().readShort();
                        } catch (Exception ex) {}
                        item.badgeCount = slot;
                        item.overlayItemId = extra;
                        item.setCount(z);
                        InventoryItem.expired.add(item);
                        continue;
                    }
                    if (type == 4) {
                        short id = packet.getInput().readShort();
                        short x = packet.getInput().readShort();
                        // An id with no definition makes itemDef null. The next line then throws
                        // and the whole packet is dropped, so no panel is shown.
                        ItemDef itemDef = (ItemDef)ItemDef.itemDefs.get(new StringBuffer().append(id).toString());
                        InventoryItem entry;
                        (entry = new InventoryItem()).amount = itemDef.amount;
                        entry.priceUnit = itemDef.priceUnit;
                        entry.initItem(id, itemDef.name, itemDef.iconId, itemDef.description, x, 4, itemDef.price, itemDef.category, itemDef.unit, (byte)0, (byte)0);
                        InventoryItem.expired.add(entry);
                        continue;
                    }
                    if (type == 7) {
                        short id = packet.getInput().readShort();
                        short x = packet.getInput().readShort();
                        InventoryItem itemDef;
                        // When no cached definition exists, a bare entry with only the id, action
                        // 7 and the count is added.
                        if ((itemDef = InventoryItem.findItemById(id)) != null) {
                            InventoryItem entry = InventoryItem.create(id, itemDef.name, itemDef.spriteId, 7, itemDef.price, itemDef.unitType, itemDef.description, itemDef.maxCharges, itemDef.sizeClass, x, (byte)0, (byte)0, itemDef.amount, itemDef.priceUnit);
                            InventoryItem.expired.add(entry);
                            continue;
                        }
                        InventoryItem entry1;
                        (entry1 = new InventoryItem()).itemId = id;
                        entry1.actionType = 7;
                        entry1.stackCount = x;
                        InventoryItem.expired.add(entry1);
                    }
                }

                // The panel is built only after every entry has been read. Mode 0 then replaces
                // GameMain.infoPanel and clears the open dialogs.
                ObjectList list = new ObjectList((byte)0);
                list.add(new GameSession(Strings.expiredTitle, InventoryItem.expired, (byte)0));
                (GameMain.infoPanel = new ItemMenu3()).screenId = Constants.panelStyle;
                GameMain.infoPanel.selectedIndex = 0;
                GameMain.infoPanel.setItems(list);
                GameMain.infoPanel.onEnter(GameScene.getInstance());
                GameMain.clearDialogs();
                return;
            }
            if (mode == 1) {
                // The first byte is skipped. Only the tab value is used.
                packet.getInput().readByte();
                int total = 0;
                byte value = packet.getInput().readByte();
                GameSession.getCurrent().enterPhaseOne((byte)1);
                GameSession.selectTab(value);
                GameSession.sessionReady = false;
                return;
            }
            if (mode != 2) {
                return;
            }
            byte sub;
            // Sub-mode 1 reads the tab after a skipped byte and marks the session confirmed. Any
            // other sub-mode reads the tab first and then skips a byte, and clears the
            // confirmation.
            if ((sub = packet.getInput().readByte()) == 1) {
                packet.getInput().readByte();
                int total = 0;
                byte value;
                GameSession.selectTab(value = packet.getInput().readByte());
                GameSession.reverse = true;
                return;
            }
            byte value = packet.getInput().readByte();
            packet.getInput().readByte();
            GameSession.selectTab(value);
            GameSession.reverse = false;
        } catch (Exception ex) {
            return;
        }
    }

    public static void applyObjectUpdate(Packet packet) {
        try {
            short x = packet.getInput().readShort();
            short y = packet.getInput().readShort();
            short w = packet.getInput().readShort();
            short h = packet.getInput().readShort();
            byte flagA = packet.getInput().readByte();
            byte flagB = packet.getInput().readByte();
            byte flagC = packet.getInput().readByte();
            byte flagD = packet.getInput().readByte();
            byte flagE = packet.getInput().readByte();
            String name = packet.getInput().readUTF();
            String label = packet.getInput().readUTF();
            byte kind = packet.getInput().readByte();
            byte count;
            short[] ids = new short[count = packet.getInput().readByte()];
            short[] values = new short[count];
            for (int i = 0; i < count; i++) {
                ids[i] = packet.getInput().readShort();
                values[i] = packet.getInput().readShort();
            }
            short lenA;
            byte[] dataA = new byte[lenA = packet.getInput().readShort()];
            for (int i = 0; i < dataA.length; i++)
                dataA[i] = packet.getInput().readByte();

            byte lenB;
            byte[] dataB = new byte[lenB = packet.getInput().readByte()];
            for (int i = 0; i < dataB.length; i++)
                dataB[i] = packet.getInput().readByte();

            // The owner byte is the key that matches an existing field object through charId.
            byte owner = packet.getInput().readByte();
            // update an existing object with the same id, otherwise create a new one
            int total = GameScene.unitList.size();
            for (int i = 0; i < total; i++) {
                Entity entity1;
                // Only the first field object with this owner is updated. The values array is not
                // passed to updateObject.
                if (((Entity)(entity1 = (Entity)GameScene.unitList.get(i))).isFieldObject() && entity1.charId == owner) {
                    entity1.updateObject(kind, x, y, flagC, flagD, flagE, name, label, w, h, flagA, flagB, ids, dataA, dataB);
                    return;
                }
            }

            // This trailing short is read only when a new object is created. An update returns
            // before reaching it.
            short extra = packet.getInput().readShort();
            FieldObject entity2;
            (entity2 = new FieldObject(kind, x, y, flagC, flagD, flagE, name, label, w, h, flagA, flagB, ids, values, dataA, dataB, extra)).charId = owner;
            GameScene.unitList.add(entity2);
        } catch (Exception ex) {
            return;
        }
    }

    public final void applyTimerUpdate(Packet packet) {
        try {
            byte kind;
            sw: switch (kind = packet.getInput().readByte()) {
                case 0: {
                    int itemId = packet.getInput().readInt();
                    String itemName = packet.getInput().readUTF();
                    GameHud.topItemId = itemId;
                    GameHud.topItemName = itemName;
                    break;
                }

                case 1: {
                    GameScene.labelEntries.clear();
                    byte count = packet.getInput().readByte();
                    for (int i = 0; i < count; i++) {
                        short id = packet.getInput().readShort();
                        String name = packet.getInput().readUTF();
                        if (id > 0) {
                            // The row position uses the index i, so skipped entries with id <= 0
                            // leave gaps. With textMargin 12, row 0 is at y 22 and row 1 at y 43.
                            LabelEntry entry = new LabelEntry(id, name, GameMain.screenWidth / 2, GameMain.textMargin + 10 + i * (GameMain.textMargin + 9));
                            GameScene.labelEntries.add(entry);
                        }
                    }
                    break;
                }

                case 2: {
                    byte count;
                    // A count of zero or less clears the notice lines instead of keeping the old
                    // ones.
                    if ((count = packet.getInput().readByte()) > 0) {
                        GameScene.messageLines = new String[count];
                        for (int i = 0; i < count; i++)
                            GameScene.messageLines[i] = packet.getInput().readUTF();
                    } else {
                        GameScene.messageLines = null;
                        return;
                    }
                    break;
                }

                case 3: {
                    Packet copy = packet;

                    try {
                        DataInputStream stream;
                        short id = (stream = copy.getInput()).readShort();
                        String label = stream.readUTF();
                        int duration = stream.readInt();
                        short icon = stream.readShort();
                        byte stateA = stream.readByte();
                        byte typeB = stream.readByte();
                        int size = TimedItem.activeItems.size();
                        Object placeholder = null;
                        for (int i = 0; i < size; i++) {
                            Object candidate;
                            TimedItem item;
                            // Entries are matched by priority against the packet id. The first
                            // match is updated in place, and no new entry is added.
                            if ((candidate = TimedItem.activeItems.get(i)) != null && (item = (TimedItem)candidate).priority == id) {
                                item.state = stateA;
                                item.label = label;
                                item.type = typeB;
                                item.iconIndex = icon;
                                // The duration is in seconds and is multiplied in int before
                                // widening, so 60 becomes 60000 ms. Timed items store an absolute
                                // end, and the others store only the length.
                                item.endTime = item.isTimed() ? Clock.now() + (long)(duration * 1000) : (long)(duration * 1000);
                                item.duration = duration * 1000;
                                break sw;
                            }
                        }
                        TimedItem item;
                        (item = new TimedItem()).state = stateA;
                        item.label = label;
                        item.endTime = item.isTimed() ? Clock.now() + (long)(duration * 1000) : (long)(duration * 1000);
                        item.priority = id;
                        item.duration = duration * 1000;
                        item.iconIndex = icon;
                        item.type = typeB;
                        TimedItem.activeItems.addElement(item);
                        return;
                    }
                    catch (Exception ex) {
                        return;
                    }
                }

                // This case works like case 3 but on the pending list, and it marks each entry
                // compact.
                case 4: {
                    Packet copy = packet;

                    try {
                        DataInputStream stream;
                        short id = (stream = copy.getInput()).readShort();
                        String label = stream.readUTF();
                        int duration = stream.readInt();
                        short icon = stream.readShort();
                        byte stateA = stream.readByte();
                        byte typeB = stream.readByte();
                        int size = TimedItem.pendingItems.size();
                        Object placeholder = null;
                        for (int i = 0; i < size; i++) {
                            Object candidate;
                            TimedItem item;
                            if ((candidate = TimedItem.pendingItems.get(i)) != null && (item = (TimedItem)candidate).priority == id) {
                                item.state = stateA;
                                item.label = label;
                                item.type = typeB;
                                item.iconIndex = icon;
                                item.endTime = item.isTimed() ? Clock.now() + (long)(duration * 1000) : (long)(duration * 1000);
                                item.duration = duration * 1000;
                                item.compact = true;
                                break sw;
                            }
                        }

                        TimedItem item;
                        (item = new TimedItem()).state = stateA;
                        item.label = label;
                        item.endTime = item.isTimed() ? Clock.now() + (long)(duration * 1000) : (long)(duration * 1000);
                        item.priority = id;
                        item.duration = duration * 1000;
                        item.iconIndex = icon;
                        item.type = typeB;
                        item.compact = true;
                        TimedItem.pendingItems.addElement(item);
                        break;
                    }
                    catch (Exception ex) {
                        return;
                    }
                }
            }
        } catch (Exception ex) {
            return;
        }
    }

    public static void applyTimeSync(Packet packet) {
        try {
            byte kind;
            switch (kind = packet.getInput().readByte()) {
                case 0: {
                    short id = packet.getInput().readShort();
                    int timeA = packet.getInput().readInt();
                    int timeB = packet.getInput().readInt();
                    Entity entity;
                    if ((entity = Entity.find(id, (byte)0)) != null) {
                        entity.hp = timeA;
                        entity.maxHp = timeB;
                        // The stored current HP is clamped at 0, so negative values from the
                        // packet never stay in the entity.
                        if (entity.hp < 0) {
                            entity.hp = 0;
                            return;
                        }
                    }
                    break;
                }

                case 1: {
                    byte seconds = packet.getInput().readByte();
                    // The end is kept in whole seconds. A clock of 5000000 ms plus 10 seconds
                    // gives 5010.
                    GameHud.countdownEnd = Clock.now() / 1000L + (long)seconds;
                    return;
                }
            }
        } catch (Exception ex) {
            return;
        }
    }

    public static void handleEntityUpdates(Packet packet) {
        try {
            byte kind;
            switch (kind = packet.getInput().readByte()) {
            case 1: {
                short id = packet.getInput().readShort();
                String text = packet.getInput().readUTF();
                Entity entity;
                if ((entity = GameScene.findPlayerById(id)) != null) {
                    entity.showChat(text);
                    return;
                }
                break;
            }

            case 2: {
                short id;
                Entity entity1 = GameScene.findPlayerById(id = packet.getInput().readShort());
                // When the local player is the one leaving, both item lists are cleared even if no
                // entity with that id is found.
                if (GameScene.player != null && id == GameScene.player.charId) {
                    InventoryItem.pool.clear();
                    InventoryItem.bankItems.clear();
                }
                if (entity1 != null) {
                    entity1.leave();
                    return;
                }
                break;
            }

            case 3: {
                InventoryItem.bankItems.clear();
                byte count = packet.getInput().readByte();
                for(int i = 0; i < count; i++) {
                    byte sub;
                    if ((sub = packet.getInput().readByte()) == 3) {
                        short id = packet.getInput().readShort();
                        String name = packet.getInput().readUTF();
                        byte flagA = packet.getInput().readByte();
                        byte flagB = packet.getInput().readByte();
                        short x = packet.getInput().readShort();
                        byte flagC = packet.getInput().readByte();
                        short y = packet.getInput().readShort();
                        byte flagD = packet.getInput().readByte();
                        short z = packet.getInput().readShort();
                        byte optCount;
                        Item2[] options = new Item2[optCount = packet.getInput().readByte()];
                        for (int j = 0; j < optCount; j++) {
                            short optId = packet.getInput().readShort();
                            int optValue = packet.getInput().readInt();
                            options[j] = new Item2(optId, optValue);
                        }
                        byte slot = packet.getInput().readByte();
                        byte extra = packet.getInput().readByte();
                        InventoryItem item;
                        (item = InventoryItem.create(id, name, x, flagC, flagD, flagA, 3, options, flagB, false, id, 0L, y, (byte)0, (byte)0, 0, slot, (byte)0)).selected = true;
                        item.badgeCount = extra;
                        item.setCount(z);
                        byte hasCount = packet.getInput().readByte();
                        int countValue = -1;
                        String countText = null;
                        if(hasCount == 1){
                            countValue = packet.getInput().readInt();
                            countText = packet.getInput().readUTF();
                        }
                        String[] parts;
                        // The count text has the form "<start millis>_<owner name>", so "1000_ann"
                        // gives start 1000 and owner "ann". A text without "_" or with a
                        // non-numeric start throws and drops the rest of the packet.
                        if(countValue > -1){
                            // text is "<start millis>_<owner name>"
                            item.deadlineMinutes = countValue;
                            parts = Clock.split(countText, "_");
                            item.ownerName = parts[1];
                            item.startMillis = Long.parseLong(parts[0]);
                            item.buildOptionTexts();
                        }
                        short overlay = -1;
                        // The overlay id is optional. It stays -1 when the read fails.
                        try {
                            overlay = packet.getInput().readShort();
                        } catch (Exception ex) {}
                        item.overlayItemId = overlay;
                        InventoryItem.bankItems.add(item);
                    }
                    if (sub == 7) {
                        short id = packet.getInput().readShort();
                        short x = packet.getInput().readShort();
                        byte flagA = packet.getInput().readByte();
                        byte flagB = packet.getInput().readByte();
                        long price = packet.getInput().readLong();
                        InventoryItem itemDef;
                        if ((itemDef = InventoryItem.findItemById(id)) != null) {
                            InventoryItem entry;
                            (entry = InventoryItem.create(id, itemDef.name, itemDef.spriteId, 7, price, (byte)0, itemDef.description, itemDef.maxCharges, itemDef.sizeClass, x, flagA, flagB, 0L, (byte)0)).selected = true;
                            InventoryItem.bankItems.add(entry);
                        } else {
                            InventoryItem entry1;
                            (entry1 = new InventoryItem()).itemId = id;
                            entry1.stackCount = x;
                            entry1.groupId = flagA;
                            entry1.spawnFlag = flagB;
                            entry1.price = price;
                            entry1.unitType = 0;
                            entry1.selected = true;
                            entry1.actionType = 7;
                            // The id is stored so that the full definition can be filled in later.
                            // Until then the entry has only the id, flags and price.
                            InventoryItem.storeCachedDef(id);
                            InventoryItem.bankItems.add(entry1);
                        }
                    }
                    if (sub == 4) {
                        short id = packet.getInput().readShort();
                        short x = packet.getInput().readShort();
                        // The cost is read as a 4-byte int and widened to long for pricing.
                        long cost = packet.getInput().readInt();
                        ItemDef itemDef;
                        // Entries whose id has no definition are skipped without stopping the
                        // loop.
                        if ((itemDef = ItemDef.findById(id)) != null) {
                            InventoryItem entry;
                            (entry = new InventoryItem()).amount = itemDef.amount;
                            entry.priceUnit = itemDef.priceUnit;
                            // The description is extended with the formatted price and unit
                            // labels.
                            entry.initItem(itemDef.id, itemDef.name, itemDef.iconId, new StringBuffer(String.valueOf(itemDef.description)).append(". ").append(Strings.priceLabel).append(" ").append(InventoryItem.abbrevNum(cost)).append(" ").append(Strings.unitLabel).toString(), x, 4, cost, itemDef.category, itemDef.unit, (byte) 0, (byte) 0);
                            InventoryItem.bankItems.add(entry);
                        }
                    }
                }
                break;
            }
            }
        } catch (Exception ex) {
            return;
        }
    }

    public static void handleEntityUpdate2(Packet packet) {
        try {
            byte subType;
            switch (subType = packet.input().readByte()) {
                case 0: {
                    short entityId = packet.input().readShort();
                    String text = packet.input().readUTF();
                    Entity entity;
                    if ((entity = GameScene.findMonsterById(entityId)) != null) {
                        entity.setOverheadText(text);
                    }
                    return;
                }
                case 1: {
                    short leftSlot = packet.input().readShort();
                    short rightSlot = packet.input().readShort();
                    GameScene.hudPanel.leftSlotId = leftSlot;
                    GameScene.hudPanel.rightSlotId = rightSlot;
                    return;
                }
                case 2: {
                    short sourceId = packet.input().readShort();
                    short spriteId = packet.input().readShort();
                    short color = packet.input().readShort();
                    short stroke = packet.input().readShort();
                    byte count = packet.input().readByte();
                    Entity source;
                    if ((source = GameScene.findAnyById(sourceId)) != null) {
                        for (int i = 0; i < count; i++) {
                            short targetId = packet.input().readShort();
                            int value = packet.input().readInt();
                            Entity target;
                            if ((target = GameScene.findAnyById(targetId)) != null) {
                                GameScene.addBeam(15, source, target, source.x, source.y, value, spriteId, color, stroke);
                            }
                        }
                    }
                    return;
                }
                case 3: {
                    return;
                }
            }
        } catch (Exception exception) {}
    }

    public static void handleObjectSpawn(Packet packet) {
        try {
            short spriteId = packet.input().readShort();
            short priceValue = packet.input().readShort();
            long timestamp = packet.input().readLong();
            String code = packet.input().readUTF();
            String label = packet.input().readUTF();
            byte amount = packet.input().readByte();
            byte actionType = packet.input().readByte();
            byte delayMs = packet.input().readByte();
            short arcaneHp = packet.input().readShort();
            byte options = packet.input().readByte();
            byte enchantCost = packet.input().readByte();
            byte itemCategory = packet.input().readByte();
            long expireTime = packet.input().readLong();
            InventoryItem item;
            if ((item = (InventoryItem) ItemDef.cache.get(new StringBuffer(String.valueOf(spriteId)).toString())) != null) {
                item.initFull(spriteId, code, priceValue, 7, timestamp, actionType, label, arcaneHp, amount, delayMs, options, expireTime, itemCategory);
                item.setLevel(enchantCost);
            }
            for (int i = 0; i < InventoryItem.allItems.size(); i++) {
                InventoryItem entry;
                if ((entry = (InventoryItem) InventoryItem.allItems.get(i)) != null) {
                    if (entry.actionType == 7 && entry.itemId == spriteId) {
                        entry.initFull(spriteId, code, priceValue, 7, timestamp, actionType, label, arcaneHp, amount, delayMs, options, item.amount, item.priceUnit);
                        entry.setLevel(enchantCost);
                    }
                }
            }
            return;
        } catch (Exception exception) {
            return;
        }
    }

    public static void handleMapState(Packet packet) {
        try {
            byte state = packet.input().readByte();
            ItemWindow.goldCount = 0;
            ItemWindow.cashCount = 0;
            ItemWindow.gemCount = 0;
            switch (state) {
                case 0: {
                    ItemWindow.carriedItems.clear();
                    byte count = packet.input().readByte();
                    short id = packet.input().readShort();
                    for (int i = 0; i < count; i++) {
                        InventoryItem item;
                        if ((item = InventoryItem.findItemById(id)) != null) {
                            ItemWindow.carriedItems.add(item);
                            continue;
                        }
                        InventoryItem fallback;
                        fallback = new InventoryItem();
                        fallback.itemId = id;
                        fallback.actionType = 7;
                        ItemWindow.carriedItems.add(fallback);
                    }
                    return;
                }
                case 1: {
                    ItemWindow.carriedItems.clear();
                    return;
                }
                case 2: {
                    GameMain.clearDialogs();
                    ItemWindow.state = ItemWindow.pendingState = packet.input().readByte();
                    ItemWindow.emptyText = packet.input().readUTF();
                    ItemWindow.carriedItems.clear();
                    short itemId = packet.input().readShort();
                    byte tab = packet.input().readByte();
                    if (itemId != -1 && tab == 7) {
                        InventoryItem found;
                        if ((found = InventoryItem.findItemById(itemId)) != null) {
                            ItemWindow.selectedItem = found;
                        } else {
                            ItemWindow.selectedItem = new InventoryItem();
                            ItemWindow.selectedItem.itemId = itemId;
                            ItemWindow.selectedItem.actionType = 7;
                        }
                    }
                    return;
                }
                case 3: {
                    GameMain.clearDialogs();
                    ItemWindow.selectedItem = null;
                    ItemWindow.state = ItemWindow.pendingState = packet.input().readByte();
                    ItemWindow.emptyText = packet.input().readUTF();
                    ItemWindow.carriedItems.clear();
                    if (ItemWindow.pendingState == 3) {
                        byte tab = packet.input().readByte();
                        String label = packet.input().readUTF();
                        byte actionType = packet.input().readByte();
                        short itemId = packet.input().readShort();
                        byte delayMs = packet.input().readByte();
                        short arcaneHp = packet.input().readShort();
                        byte options = packet.input().readByte();
                        short extraCount = packet.input().readShort();
                        byte enchantCost = packet.input().readByte();
                        byte minimumProfession = packet.input().readByte();
                        byte spawnFlag = packet.input().readByte();
                        byte subCount;
                        Item2[] subItems = new Item2[subCount = packet.input().readByte()];
                        for (int i1 = 0; i1 < subCount; i1++) {
                            short id = packet.input().readShort();
                            int value = packet.input().readInt();
                            subItems[i1] = new Item2(id, value);
                        }
                        int expiry = packet.input().readInt();
                        byte merchantTab = packet.input().readByte();
                        byte buyType = packet.input().readByte();

                        int idx = -1;
                        String merchantName = "-1";
                        if (buyType == 1) {
                            idx = packet.input().readInt();
                            merchantName = packet.input().readUTF();
                        }
                        // trailing byte is read and ignored
                        packet.input().readByte();
                        ItemWindow.selectedItem = InventoryItem.create(
                                itemId,
                                label,
                                arcaneHp,
                                options,
                                enchantCost,
                                actionType,
                                tab,
                                subItems,
                                delayMs,
                                false,
                                (short) -1,
                                0L,
                                extraCount,
                                minimumProfession,
                                spawnFlag,
                                expiry,
                                (byte) 0,
                                merchantTab,
                                idx,
                                merchantName
                        );
                    }
                    return;
                }
                case 4: {
                    int itemCount = packet.input().readByte();
                    ItemWindow.carriedItems.clear();
                    for (int i = 0; i < itemCount; i++) {
                        short id = packet.input().readShort();
                        short levelIndex = packet.input().readShort();
                        if (id == -1) continue;
                        ItemWindow.slotFlags[i] = findActiveFlag(id, levelIndex);
                        ItemWindow.slotNames[i] = describeEntityState(id, levelIndex);
                        InventoryItem item;
                        if ((item = InventoryItem.findItemById(id)) != null) {
                            ItemWindow.carriedItems.add(item);
                            continue;
                        }
                        InventoryItem fallback;
                        fallback = new InventoryItem();
                        fallback.itemId = id;
                        fallback.actionType = 7;
                        ItemWindow.carriedItems.add(fallback);
                    }
                    ItemWindow.goldCount = packet.input().readInt();
                    ItemWindow.cashCount = packet.input().readShort();
                    int bonusValue = 0;
                    try {
                        bonusValue = packet.input().readInt();
                    } catch (Exception exception) {
                        bonusValue = 0;
                    }
                    ItemWindow.gemCount = bonusValue;
                    return;
                }
                case 5: {
                    GameMain.clearDialogs();
                    ItemWindow.selectedItem = null;
                    ItemWindow.state = ItemWindow.pendingState = packet.input().readByte();
                    ItemWindow.emptyText = packet.input().readUTF();
                    ItemWindow.carriedItems.clear();
                    short itemId = packet.input().readShort();
                    InventoryItem source;
                    if ((source = InventoryItem.findInItems(3, itemId)) != null) {
                        ItemWindow.selectedItem = InventoryItem.create(
                                itemId, source.name, source.spriteId,
                                source.progress, source.level,
                                source.optionIndex, 3,
                                source.options, source.category,
                                false, source.itemKey,
                                source.price, (short) source.extraCount,
                                source.groupId, source.spawnFlag, 0,
                                (byte) 0, (byte) 0);
                        ItemWindow.selectedItem.badgeCount = source.badgeCount;
                        ItemWindow.selectedItem.overlayItemId = source.overlayItemId;
                    }
                    return;
                }
            }
        } catch (Exception exception) {
        }
    }

    public final void handleGameMessage(Packet packet) {
        try {
            byte type;
            switch (type = packet.input().readByte()) {
                case 0: {
                    GameMain.uiController.panelValueOnly = false;
                    GameMain.uiController.panelValue = packet.input().readInt();
                    GameMain.uiController.panelX = packet.input().readShort();
                    GameMain.uiController.panelY = packet.input().readShort();
                    GameMain.uiController.panelWidth = packet.input().readShort();
                    GameMain.uiController.panelHeight = packet.input().readShort();
                    return;
                }
                case 1: {
                    GameMain.uiController.panelValue = packet.input().readInt();
                    GameMain.uiController.panelValueOnly = true;
                    return;
                }
                case 2: {
                    byte color = packet.input().readByte();
                    short speed = packet.input().readShort();
                    short duration = packet.input().readShort();
                    String text = packet.input().readUTF();
                    byte flags = 0;
                    if (color == 3 || color == 4 || color == 7) {
                        flags = packet.input().readByte();
                    }
                    short itemId = packet.input().readShort();
                    short entityId = packet.input().readShort();
                    Notice notice;
                    (notice = new Notice()).init(duration, color, text, itemId, entityId, speed, flags);
                    GameScene.addNotice(notice);
                    return;
                }
                case 3: {
                    int length = packet.input().readInt();
                    GameMain.uiController.image = null;
                    if (length <= 0) {
                        GameMain.uiController.image = null;
                        GameScene.player.lastSlot = -1;
                        return;
                    }
                    if (length > 0) {
                        byte[] data = readBytes(packet.input(), length);
                        GameMain.uiController.image = ImageUtil.decode(data);
                    }
                    return;
                }
                case 4: {
                    PlayerCharacter.updateCooldowns();
                    GameScene.player.lastSlot = packet.input().readInt();
                    return;
                }
                case 5: {
                    byte flag;
                    if ((flag = packet.input().readByte()) == 1) {
                        try {
                            GameScene.selectTarget((Entity) null);
                            GameScene.player.selectNearestTarget();
                            GameScene.player.resumeAutoMove();
                        } catch (Exception exception) {
                        }
                    }
                    return;
                }
                case 6: {
                    int time = packet.input().readInt();
                    String text = packet.input().readUTF();
                    if (time > 0) {
                        long endTime = Clock.now() + time * 1000;
                        Countdown countdown = new Countdown();
                        GameScene.bossBar = countdown;
                        countdown.label = text;
                        countdown.endTime = endTime;
                        countdown.barWidth = 60;
                        countdown.duration = (int) (countdown.endTime - Clock.now());
                    }
                    if (time < 0) {
                        GameScene.bossBar = null;
                    }
                    return;
                }
                case 7: {
                    short id = packet.input().readShort();
                    short x = packet.input().readShort();
                    short y = packet.input().readShort();
                    AnimatedSprite damage = new AnimatedSprite(id, x, y, null);
                    GameScene.damageList.add(damage);
                    return;
                }
                case 8: {
                    short id = packet.input().readShort();
                    byte entityType = packet.input().readByte();
                    short entityId = packet.input().readShort();
                    if (entityType == 0) {
                        Entity player;
                        if ((player = GameScene.findPlayerById(entityId)) != null) {
                            AnimatedSprite damage = new AnimatedSprite(id, player.x, player.y, null);
                            GameScene.damageList.add(damage);
                        }
                    } else {
                        Entity monster;
                        if ((monster = GameScene.findMonsterById(entityId)) != null) {
                            AnimatedSprite damage = new AnimatedSprite(id, monster.x, monster.y, null);
                            GameScene.damageList.add(damage);
                        }
                    }
                    return;
                }
                case 9: {
                    GameHud.showScoreBar = true;
                    GameHud.leftLabel = packet.input().readUTF();
                    GameHud.leftItemId = packet.input().readShort();
                    GameHud.scoreA = packet.input().readInt();
                    GameHud.rightLabel = packet.input().readUTF();
                    GameHud.rightItemId = packet.input().readShort();
                    GameHud.scoreB = packet.input().readInt();
                    return;
                }
                case 10: {
                    short entityId = packet.input().readShort();
                    byte mode = packet.input().readByte();
                    Entity player;
                    if ((player = GameScene.findPlayerById(entityId)) != null) {
                        if (mode == 0) {
                            byte stateFlag = packet.input().readByte();
                            byte count = packet.input().readByte();
                            byte speed = packet.input().readByte();
                            player.stateFlag = stateFlag;
                            if (player != null) {
                                stateFlag = packet.input().readByte();
                                short[] statIds = new short[2];
                                try {
                                    statIds[0] = packet.input().readShort();
                                    statIds[1] = packet.input().readShort();
                                } catch (Exception e) {
                                    statIds[0] = 325;
                                    statIds[1] = 326;
                                }
                                if (player.isSolid()) {
                                    GameHud.buffLeft = GameHud.buffMax = stateFlag * 1000;
                                    GameHud.buffLastTick = Clock.now();
                                    GameHud.buffEnd = Clock.now() + GameHud.buffMax;
                                }
                                player.setStatValues(count, speed, statIds);
                            }
                        } else {
                            player.applyPacket(packet.input().readShort(), packet);
                        }
                    }
                    return;
                }
                case 11: {
                    int count = packet.input().readByte();
                    for (int i = 0; i < count; i++) {
                        String code = packet.input().readUTF();
                        short itemId = packet.input().readShort();
                        int delay = packet.input().readInt();
                        byte mag = packet.input().readByte();
                        byte actionType = packet.input().readByte();
                        byte reqLevel = packet.input().readByte();
                        ItemCatalog.addItem(new InventoryItem(
                                code, itemId,
                                delay, mag,
                                actionType, reqLevel));
                    }
                    return;
                }
                case 12: {
                    byte count;
                    Config2.entries = new String[count = packet.input().readByte()][2];
                    for (int i = 0; i < count; i++) {
                        Config2.entries[i][0] = packet.input().readUTF();
                        Config2.entries[i][1] = packet.input().readUTF();
                    }
                    return;
                }
                case 13: {
                    return;
                }
                case 14: {
                    return;
                }
            }
        } catch (Exception exception) {
        }
    }

    private static byte[] readBytes(DataInputStream input, int length) throws IOException {
        byte[] buffer = new byte[Math.min(length, 8192)];
        ByteArrayOutputStream out = new ByteArrayOutputStream(buffer.length);
        int remaining = length;
        while (remaining > 0) {
            int n = input.read(buffer, 0, Math.min(remaining, buffer.length));
            if (n < 0) {
                throw new EOFException();
            }
            out.write(buffer, 0, n);
            remaining -= n;
        }
        return out.toByteArray();
    }

    public final void onPointerUp(int id, int code) {
        switch (id) {
            case 0: {
                PacketSender.getInstance().sendTypedPayload((byte) 1, pendingText, (byte) 0, (short) 0, 0);
                GameMain.clearDialogs();
                return;
            }
            case 1: {
                PacketSender.getInstance().sendByteStringConditional((byte) 2, message);
                GameMain.clearDialogs();
                return;
            }
            case 2: {
                GameMain.clearDialogs();
                if (code >= 0) {
                    PacketSender.getInstance().sendShortByteByteC(pendingId, level, (byte) code);
                    return;
                }
                return;
            }
            case 3: {
                if (++Entity.cycleIndex >= Entity.cycleLabels.length - 1) {
                    GameMain.splashScreen.openMessage(null, Entity.cycleLabels[Entity.cycleLabels.length - 1], code, (byte) 2, false, 2);
                    return;
                }
                ObjectList options = new ObjectList((byte) 0);
                options.add(new HudLabel(Strings.promptLabel, 3, code, this));
                GameMain.splashScreen.openMessage(options, Entity.cycleLabels[Entity.cycleIndex], code, (byte) 2, false, 2);
                return;
            }
            case 4: {
                GameMain.splashScreen.close();
                PacketSender.getInstance().sendByteShortCode73((byte) 2, (short) 0);
                GameMain.showDialogWithButton(Strings.confirmTitle, new HudLabel(Strings.cancelLabel, -1));
            }
        }
    }

    public static void handleChatMessage2(Packet packet) {
        try {
            DataInputStream input;
            byte responseType = (input = packet.input()).readByte();
            if (responseType == 10) {
                GameMain.resourceLoader.reset();
                GameMain.resourceLoader.handleAuthResponse(responseType, 0, "", "", "", "", (byte) 0);
                return;
            }
            if (responseType == 6) {
                String errorCode = input.readUTF();
                String errorMessage = input.readUTF();
                String username = input.readUTF();
                String password = input.readUTF();
                GameMain.resourceLoader.handleAuthResponse(responseType, 0, errorCode, errorMessage, password, username, (byte) 0);
                return;
            }
            if (responseType == 7) {
                String errorCode = input.readUTF();
                String errorMessage = input.readUTF();
                String username = input.readUTF();
                String password = input.readUTF();
                byte extra = input.readByte();
                GameMain.resourceLoader.handleAuthResponse(responseType, 0, errorCode, errorMessage, password, username, extra);
                return;
            }
            if (responseType == 5) {
                GameMain.resourceLoader.handleAuthResponse(responseType, input.readInt(), "", "", "", "", (byte) 0);
                return;
            }
            if (responseType == 8) {
                String errorCode = input.readUTF();
                String errorMessage = input.readUTF();
                String username = input.readUTF();
                String password = input.readUTF();
                GameMain.resourceLoader.handleAuthResponse(responseType, 0, errorCode, errorMessage, password, username, (byte) 0);
                return;
            }
            if (responseType == 9) {
                GameMain.resourceLoader.handleAuthResponse(responseType, 0, "", "", "", "", (byte) 0);
                return;
            }
            if (responseType != 11) {
                return;
            }
            String errorCode = input.readUTF();
            String errorMessage = input.readUTF();
            GameMain.resourceLoader.handleAuthResponse(responseType, 0, errorCode, errorMessage, "", "", (byte) 0);
            return;
        } catch (Exception exception) {
            return;
        }
    }
}
