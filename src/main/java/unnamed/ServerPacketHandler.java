package unnamed;
import java.io.IOException;

public final class ServerPacketHandler extends UiElement
{
	private short pendingId;
	private byte level;

	private String message = "";

	private String pendingText = "";

	private static boolean paused;

	public static void readMovementUpdates(Message packet)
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
				if (!GameFlags.worldLoaded)
					continue;

				Actor entity;
				RemoteActor unit;

				// Action 127 only marks a hit, and y carries the hit time rather than a position.
				// When the actor is unknown, only kind 0 creates a new one.
				if (action == 127)
				{
					if ((entity = Actor.find(id, kind)) != null)
					{
						if (entity.removed)
							return;

						entity.hitFlag = true;
						entity.hitTime = y;
					}
					else if (kind == 0)
					{
						(unit = new RemoteActor(id, kind, "", x, y)).spriteSeed = MathUtil
								.randomValue(4);
						unit.setEquipment((short[]) null);
						World.addUnit(unit);
						PacketSender.getInstance().sendShortCodeFive(
								id);

						unit.hitFlag = true;
						unit.hitTime = y;
					}
				}
				else if ((entity = Actor.find(id, kind)) == null)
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
						(unit = new RemoteActor(id, kind, "", x, y)).spriteSeed = MathUtil
								.randomValue(4);
						unit.setEquipment((short[]) null);
						World.addUnit(unit);
						PacketSender.getInstance().sendShortCodeFive(
								id);
					}
					else if (kind == 2)
					{
						(unit = new RemoteActor(id, kind, "", x, y)).friendly = true;
						World.addUnit(unit);
						PacketSender.getInstance().sendShortValue(id);
					}
				}
				else
				{
					if (entity.removed)
						return;

					if (entity.isMoving())
					{
						// The position is corrected only when the server differs by more than 24
						// on either axis. For example, a local x of 100 against a server x of 130
						// triggers it.
						if (MathUtil.abs(entity.posX - x) > 24
								|| MathUtil.abs(entity.posY - y) > 24)
						{
							Player.pathing = true;
							Player.interrupted = false;

							World.player.serverX = World.player.posX;
							World.player.serverY = World.player.posY;

							World.player.targetX = x;
							World.player.targetY = y;

							try
							{
								// The path is searched in tile coordinates, from the server
								// position to the player's current position, with a limit of 20.
								World.player.path = GameMain.uiController
										.findPath(
												x
														/ TileMap.tileSize,
												y
														/ TileMap.tileSize,
												World.player.posX
														/ TileMap.tileSize,
												World.player.posY
														/ TileMap.tileSize,
												20);
							}
							catch (Exception ex)
							{
								// If the path search fails, the actor jumps straight to the server
								// position and pathing stops.
								entity.posX = x;
								entity.posY = y;
								World.player.path = null;
								Player.pathing = false;
								Player.interrupted = true;
							}
						}

						// Without a short path the position is taken from the server
						if (World.player.path == null
								|| World.player.path.length >= 20)
						{
							entity.posX = x;
							entity.posY = y;
							World.player.path = null;
							Player.pathing = false;
							Player.interrupted = true;
						}
					}
					else
					{
						// For an actor in state 1, only the server target is stored and the rest
						// of the record handling is skipped.
						if (entity.state == 1)
						{
							entity.serverX = x;
							entity.serverY = y;
							entity.pendingMove = true;

							// Action 126 snaps the actor to the server position and cancels the
							// pending move. A ring is drawn at the old spot unless moveStep is 1.
							if (action == 126)
							{
								if (entity.moveStep != 1)
									World.addRing(54,
											entity.posX,
											entity.posY - 20);

								entity.posX = entity.serverX;
								entity.posY = entity.serverY;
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

							if (Player.partyList != null)
								Player.partyList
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
	public static void readPlayerInfo(Message packet)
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

			Actor entity = Actor.find(id,
					(byte) 2);
			CarriedItem item;
			short[] equip;

			if (entity == null || entity.removed)
				return;

			entity.name = name;
			entity.posX = x;
			entity.posY = y;
			entity.serverX = x;
			entity.serverY = y;
			entity.spriteId = spriteId;
			entity.maxHp = maxHp;
			entity.hp = hp;
			// The HP bar unit is a tenth of max HP, so a max HP of 350 gives 35.
			entity.hpBar = maxHp / 10;
			entity.extraId = extraId;
			entity.state = 2;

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

					item = new CarriedItem(itemValue,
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
	public static void readCharacterUpdate(Message packet)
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

			Actor entity;
			byte slotLen;
			short[] equip;

			if ((entity = Actor.find(id,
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
			entity.posX = x;
			entity.posY = y;
			entity.direction = flagA;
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

				MapMarkers.add(new MapMarker(
						entity.messageType, x, y,
						entity.name));
			}

			if (msgType == -126)
				entity.spawnState = 1;

			entity.setAppearance((int) dirA, (int) dirB,
					(int) dirC);

			if (Player.partyList != null)
			{
				PartyPanel p = Player.partyList;
				Actor unit = entity;
				PartyPanel panel = p;
				int count = p.members
						.size();
				for (int i = 0; i < count; i++)
				{
					PartyMember client = (PartyMember) panel.members
							.get(i);

					if (client == null
							|| client.name.compareTo(unit.name) != 0)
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

				entity.carriedItem = new CarriedItem(
						itemValue, itemId, itemName, itemKind);
			}
			else
			{
				entity.carriedItem = null;
			}

			byte ownerKind;
			Actor atPos;
			Structure structure;

			if ((ownerKind = packet.input().readByte()) >= 0)
			{
				byte ownerA = packet.input().readByte();
				byte ownerB = packet.input()
						.readByte();

				// Any unit already standing at this actor's position is removed before the
				// structure is added.
				if ((atPos = World.findUnitAt(entity)) != null)
					World.unitList.removeUnit(atPos);

				if ((structure = Structure.create(entity,
						ownerKind, ownerB, ownerA)) != null)
					World.addUnit(structure);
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
	public static void readWorldInfo(Message packet)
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

			if (World.player == null)
				World.player = new Player(id,
						(byte) 0, name.toLowerCase(), 50, 50);

			World.player.setAppearance(
					(int) dirA, (int) dirC, (int) dirD);

			// The number of stat entries is limited to between 0 and 127.
			StatEntry[] effects = new StatEntry[checkedCount(packet.input()
					.readByte(), Byte.MAX_VALUE)];

			int effectLen = 0;

			// The labels are reset to "0" so that only types 16 to 20 present in this packet,
			// mapped to labels 0 to 4, show item names.
			for (int j = 0; j < World.player.labels.length; j++)
				World.player.labels[j] = "0";

			for (int j = 0; j < effects.length; j++)
			{
				// The value width depends on the client version. It is an unsigned short for that
				// version and an int otherwise.
				if (ClientVersion.VERSION.equals("1.1.0"))
					effects[j] = new StatEntry(packet
							.input().readUnsignedByte(), packet.input()
							.readUnsignedShort());
				else
					effects[j] = new StatEntry(packet
							.input().readUnsignedByte(), packet.input()
							.readInt());

				if (effects[j].type >= 16
						&& effects[j].type <= 20)
					World.player.labels[effects[j].type - 16] = Item
							.nameOf(effects[j].value);

				if (effects[j].type >= 23
						&& effects[j].type <= 26)
					effectLen++;
			}

			// Entries of types 23 to 26 are left out of the menu
			if (effectLen != 0)
			{
				// For example, 10 entries with 3 of types 23 to 26 give a menu of 7, kept in their
				// original order.
				World.player.menuEntries = new StatEntry[effects.length
						- effectLen];
				int j = 0;

				for (int i = 0; i < effects.length; i++)
					if (effects[i].type < 23
							|| effects[i].type > 26)
						World.player.menuEntries[j++] = new StatEntry(
								effects[i].type, effects[i].value);
			}

			else
				World.player.menuEntries = effects;

			World.player.spriteId = packet.input()
					.readShort();
			World.player.bodyId = packet.input()
					.readShort();
			Player.spawnX = packet.input().readShort();
			Player.spawnY = packet.input().readShort();

			for (int j = 0; j < Player.cooldowns[0].length; j++)
			{
				Player.cooldowns[0][j] = packet.input()
						.readShort();
			}

			for (int j = 0; j < Player.cooldowns[0].length; j++)
			{
				Player.cooldowns[1][j] = packet.input()
						.readShort();
			}

			Player.slotLevels = new byte[Player.slotCount];
			Player.slotFlags = new byte[Player.slotCount];

			for (int j = 0; j < Player.slotCount; j++)
			{
				Player.slotLevels[j] = packet.input()
						.readByte();
			}

			for (int j = 0; j < Player.slotCount; j++)
			{
				Player.slotTypes[j] = packet.input()
						.readByte();
			}

			// Put newly learned skills into a free place of the active bar
			for (int j = 0; j < Player.slotCount; j++)
			{
				Tile tile;
				int found = -1;
				boolean stop = true;

				// A learned skill below index 9 goes into the first empty tile of the three on the
				// active bar. This does not happen if the skill already appears after that empty
				// tile. The loop stops at the first learned skill that gets no empty tile, and
				// unlearned slots never stop it.
				if (Player.slotLevels[j] > 0)
				{
					if (j < 9)
					{
						for (int k = 0; k < 3; k++)
						{
							if ((tile = Player.skillBars[Player.activeBar][k]) == null)
								continue;

							if (found == -1)
							{
								if (tile.kind == Tile.EMPTY)
								{
									found = k;
									stop = false;
								}
							}
							else if (tile.kind == 0
									&& tile.index == j)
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
					Player.skillBars[Player.activeBar][found].assign(j, 0,
							(byte) 0);

				if (stop)
					break;
			}

			World.player.tier = packet.input()
					.readByte();
			World.player.coins = packet.input()
					.readShort();

			byte modeByte = packet.input().readByte();

			// A change of view mode releases every overlay panel in the menu.
			if (modeByte != Player.viewMode)
			{
				Player.viewMode = modeByte;
				MenuPanel menu = GameMain.menuPanel;

				for (int j = 0; j < menu.items.size(); j++)
				{
					UiElement panel = (InfoPanel) menu.items
							.get(j);

					if (panel.isOverlay())
						panel.onRelease();
				}
			}

			// For example, a view mode of 84 gives a row offset of 2.
			ItemListScreen.rowsOffset = (byte) (Player.viewMode / 42);
			short itemId = packet.input().readShort();

			if (itemId >= 0)
			{
				int itemValue = packet.input().readInt();
				String itemName = packet.input().readUTF();
				byte itemKind = packet.input().readByte();

				World.player.carriedItem = new CarriedItem(
						itemValue, itemId, itemName, itemKind);
			}

			World.message = packet.input().readUTF();

			World.serverTime = packet.input().readLong();
			ItemEntry2.reset();
			World.player.state = 0;
			World.player.name = name.toLowerCase();
			World.player.id = id;
			World.player.hp = hp;

			// A player in mode 4 who receives positive HP is revived: stats are reset, mode
			// returns to 0 and the status box is cleared.
			if (World.player.hp > 0
					&& World.player.mode == 4)
			{
				World.player.resetStats();
				World.player.mode = 0;
				World.player.statusBox.clear();
			}

			World.player.maxHp = maxHp;
			World.player.hpBar = maxHp / 10;
			World.player.mp = mp;
			World.player.maxMp = maxMp;
			World.player.direction = dirB;

			if (World.player.mp < 0)
				World.player.mp = 0;

			if (World.player.hp < 0)
				World.player.hp = 0;

			// First world info of the session
			if (!Player.sessionReady)
			{
				// This block runs once per session. It clears the cached lists, adds the player to
				// the world and sends the startup requests.
				EntryListPanel.entries.clear();
				EntryListPanel.pendingCount =
						0;
				EntryListPanel.globalEntries.clear();

				if (!World.unitList.equals(World.player))
					World.addUnit(World.player);

				World.player.buildMenu();
				Player.sessionReady = true;
				NetworkHelper.connection.reset();
				GameMain.helpScreen.show(Strings.helpTitle,
						"",
						Strings.helpText, (byte) 1, false);
				Player.queue = new short[0];
				SessionCache.clear();
				PacketSender.getInstance()
						.sendRawOpcode((byte) 59);
				GameHud.potionCount = 0;
				World.ownerList.clear();
				World.pickupList.clear();
				World.hudPanel.overheadText = null;
				Player.mapLoadCount = 0;
				if (World.player.spriteId == 1)
					Player.moveState = -1;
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

			World.player.equipIds = ids;
			// This byte is read only to keep the stream aligned and is not used.
			packet.input().readByte();
			Player.viewRow = 0;

			Player.viewCol = 0;

			for (int j = 0; j < Player.slotCount; j++)
				Player.slotFlags[j] = packet
						.input().readByte();

			Player.viewRow = packet.input()
					.readByte();
			Player.viewCol = packet.input()
					.readByte();

			byte extraByte = packet.input()
					.readByte();
			World.player.skinId = extraByte;

			packet.input().readShort();
			World.player.titleId = packet.input()
					.readShort();
			World.player.zone = packet.input()
					.readByte();

			byte recordId;
			ItemEntry2 entry2;

			// The title is stored only when the record id is non-negative, the table has an entry
			// for it and that entry's index is non-negative. The cache is cleared so the new value
			// is used.
			if ((recordId = packet.input().readByte()) > -1
					&& (entry2 = (ItemEntry2) ItemTypes.table
							.get(recordId)) != null && entry2.index > -1)
			{
				entry2.cache = null;
				entry2.value = World.player.titleId;
			}

			byte tintByte;

			if ((tintByte = packet.input().readByte()) > -1)
			{
				World.player.tint = tintByte;
				new StringBuffer("T\u1ed1c \u0111\u1ed9 max ").append(World.player.tint)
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

			World.player.setOffsets(xs, ys);
			World.player.faction = packet.input()
					.readByte();

			// The trailing fields may be missing from the packet
			try
			{
				World.player.rarity = packet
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

			World.player.bonus = bonus;

			if (World.player.companion != null
					&& !World.player.companion.removed)
			{
				// A live companion is placed 50 units to the left of the player, at the same
				// height.
				World.player.companion.posX = World.player.posX
						- 50;
				World.player.companion.posY = World.player.posY;
			}

			byte sortByte = 0;

			try
			{
				sortByte = packet.input().readByte();
			}
			catch (Exception ex)
			{
			}

			World.player.sortKey = sortByte;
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
}
