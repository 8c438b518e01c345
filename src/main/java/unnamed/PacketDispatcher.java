/*
 * Turns messages from the game server into changes to client state. dispatchReceived runs once per
 * frame. It drains the main connection's queue and then the chat connection's queue, and hands
 * each packet to handlePacket. handlePacket switches on the packet's opcode and then does one of
 * two things. It may pass the whole packet to ServerPacketHandler or GameMain.mainHandler, which
 * read the payload themselves. Or it reads the fields from goto1.input() in place, in the exact
 * order the server wrote them, and stores the results in static fields of scene, screen, entity
 * and cache classes. Most inline cases catch their own exceptions, and an outer catch covers the
 * rest, so a short or malformed payload only abandons that one message.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

/**
 * The class adds no state beyond the instance used by getInstance; the packet handling works
 * entirely on static fields of other classes.
 */
public final class PacketDispatcher extends NetworkHandler {
	private SessionState pool = new SessionState();
	/**
	 * Set on the first getInstance call and kept for the life of the program.
	 */
	private static PacketDispatcher instance;

	public PacketDispatcher() {
		new SessionState();
	}

	/**
	 * Creates the instance on the first call and returns that same object on every later call.
	 */
	public static PacketDispatcher getInstance() {
		if (instance == null)
			instance = new PacketDispatcher();
		return instance;
	}

	/**
	 * Called by GameMain.update on the game thread: handles every message the two connections
	 * have received since the last frame. Any message from the game server ends a wait begun by
	 * awaitReply; a wait with no message for REPLY_TIMEOUT ends as well.
	 */
	public final void dispatchReceived() {
		Packet packet;
		// poll returns null once the queue is empty, so this loop also handles packets that arrive
		// while it is running, until the queue is empty.
		while ((packet = com.funnysoft.langhaitac.MidletGame.mainConnection.poll()) != null) {
			// The flag is cleared before the handler runs, so a handler that starts a new wait
			// leaves it set for the next frame.
			waiting = false;
			handlePacket(packet);
		}
		while ((packet = com.funnysoft.langhaitac.MidletGame.chatConnection.poll()) != null) {
			handlePacket(packet);
		}
		// The timeout is checked only after both queues are drained, so a reply that arrived this
		// frame has already cleared the wait before the elapsed time since waitStart is compared.
		if (waiting && Clock.now() - waitStart > REPLY_TIMEOUT) {
			waiting = false;
		}
	}

	/**
	 * An opcode with no case label matches nothing and is dropped without reading its payload. The
	 * outer try is a backstop for the delegated handlers, which have no catch of their own here.
	 */
	public final void handlePacket(Packet goto1) {
		try {
			// The label lets the nested switch in the -92 case leave this outer switch directly.
			label2070: switch (goto1.opcode) {
				// Payload: a short, then three UTF strings. The third string is passed before the
				// short, so the string order in the call differs from the order on the wire.
				case -116: {
					try {
						short short1 = goto1.input().readShort();
						String string1 = goto1.input().readUTF();
						String string1b = goto1.input().readUTF();
						String string1c = goto1.input().readUTF();
						GameMain.messageScreen.addItem(string1, (byte) 6, string1c, short1, string1b);
						// Open dialogs are cleared only after the message has been added, so a
						// read failure leaves them in place.
						GameMain.clearDialogs();
					} catch (Exception exception) {
					}
				}
					break;

				// Payload: a status byte, source kind, source id, two shorts for the route, an
				// entry count, then per entry a target kind, target id and two int ticks.
				case -112: {
					try {
						byte byte1 = goto1.input().readByte();
						// Any nonzero status ends the case before the rest of the payload is read.
						if (byte1 != 0)
							break;
						byte byte5 = goto1.input().readByte();
						short short4 = goto1.input().readShort();
						short short5 = goto1.input().readShort();
						short short6 = goto1.input().readShort();
						byte byte6 = goto1.input().readByte();
						Entity entity;
						// When the source entity is unknown, none of the entries are read; nothing
						// else in this case depends on them.
						if ((entity = Entity.find(short4, byte5)) != null) {
							// A negative count byte gives zero iterations.
							for (int i = 0; i < byte6; i++) {
								byte byte7 = goto1.input().readByte();
								short short7 = goto1.input().readShort();
								int intE = goto1.input().readInt();
								int intS = goto1.input().readInt();
								Entity entity2;
								// The entry's four fields are read before the lookup, so a missing
								// target skips only that route and the next entry stays aligned.
								if ((entity2 = Entity.find(short7, byte7)) != null) {
									Route handler;
									(handler = new Route(short5, entity, entity2,
													short6)).startTick = intE;
									handler.endTick = intS;
									GameScene.addTrack(handler);
								}
							}
						}
					} catch (Exception exception) {
					}
				}
					break;

				// Cases that only call ServerPacketHandler or mainHandler pass the packet with its
				// stream unread; the callee parses the whole payload.
				case -108:
					GameMain.mainHandler.handleGameMessage(goto1);
					break;

				case -104:
					GameMain.mainHandler.applyTimerUpdate(goto1);
					break;

				// Payload: a mode byte, a short, the title, and for mode 0 a carried item, a list
				// of slot items, and grid data.
				case -111: {
					try {
						byte byte2 = goto1.input().readByte();
						short short2 = goto1.input().readShort();
						// The title is stored for any mode, but the screen is rebuilt only for
						// mode 0.
						BattleScreen.title = goto1.input().readUTF();
						if (byte2 == 0) {
							// The old state is reset first. If no carried item follows, carried
							// stays null, carriedSprite stays -1 and pageCount stays 1.
							BattleScreen.eyeCache.clear();
							BattleScreen.carried = null;
							BattleScreen.carriedSprite = -1;
							BattleScreen.pageCount = 1;
							byte byte8;
							// A kind byte of -1 means no carried item is present; any value from 0
							// upward means the item's fields follow.
							if ((byte8 = goto1.input().readByte()) > -1) {
								String string2 = goto1.input().readUTF();
								byte byte22 = goto1.input().readByte();
								byte byte23 = goto1.input().readByte();
								short short8 = goto1.input().readShort();
								BattleScreen.carriedSprite = short8;
								byte byte24 = goto1.input().readByte();
								short short9 = goto1.input().readShort();
								byte byte25 = goto1.input().readByte();
								// The stat-pair count is a signed byte. A negative count throws,
								// and the case's catch then drops the rest of the message.
								Item2[] item2Array = new Item2[goto1.input().readByte()];
								for (int i7 = 0; i7 < item2Array.length; i7++) {
									short short49 = goto1.input().readShort();
									int intValueType = goto1.input().readInt();
									item2Array[i7] = new Item2(short49,
													intValueType);
								}
								byte byte26 = goto1.input().readByte();
								int intG11 = -1;
								String string3 = null;
								// The deadline and owner fields are present only when this flag
								// byte is 1.
								if (byte26 == 1) {
									intG11 = goto1.input().readInt();
									string3 = goto1.input().readUTF();
								}
								// The item is built with a fixed category of 3 and several zero or
								// -1 defaults; only the fields read above come from the server.
								BattleScreen.carried = InventoryItem
										.create(byte8, string2, short8, byte24, byte25, byte22, 3, item2Array,
												byte23, false, (short) -1, 0, short9, (byte) 0, (byte) 0, 0,
												(byte) 0, (byte) 0);
								// intG11 stays -1 unless the flag was 1, so a missing deadline
								// leaves the item's timing fields untouched.
								if (intG11 > -1) {
									BattleScreen.carried.deadlineMinutes = intG11;
									// The string has the form start_owner. For example, "5000_abc"
									// gives startMillis 5000 and ownerName "abc". A string without
									// "_" or with a non-numeric start throws and ends the case.
									String[] string4 = Clock.split(string3, "_");
									BattleScreen.carried.ownerName = string4[1];
									BattleScreen.carried.startMillis = Long
											.parseLong(string4[0]);
									// Only the carried item loads its definition here; the slot
									// items built below do not.
									BattleScreen.carried.loadDefinition();
								}
							}
							short short3;
							// short3 first holds the slot count, then is reused as each slot's
							// item kind.
							byte byte9 = (byte) (short3 = goto1.input().readByte());
							for (int i1 = 0; i1 < byte9; i1++)
								if ((short3 = goto1.input().readByte()) > -1) {
									String string5 = goto1.input().readUTF();
									byte byte27 = goto1.input().readByte();
									byte byte28 = goto1.input().readByte();
									short short10 = goto1.input().readShort();
									byte byte29 = goto1.input().readByte();
									short short11 = goto1.input().readShort();
									byte byte48 = goto1.input().readByte();
									Item2[] item2Array2 = new Item2[goto1
											.input().readByte()];
									for (int i8 = 0; i8 < item2Array2.length; i8++) {
										short short50 = goto1.input().readShort();
										int intValueType2 = goto1.input().readInt();
										item2Array2[i8] = new Item2(
												short50, intValueType2);
									}
									byte byte30 = goto1.input().readByte();
									int intG12 = -1;
									String string6 = null;
									if (byte30 == 1) {
										intG12 = goto1.input().readInt();
										string6 = goto1.input().readUTF();
									}
									InventoryItem itemEntry4 = InventoryItem
											.create((short3), string5, short10, byte29, byte48, byte27, 3, item2Array2,
													byte28, false, (short) -1, 0, short11, (byte) 0, (byte) 0, 0,
													(byte) 0, (byte) 0);
									if (intG12 > -1) {
										itemEntry4.deadlineMinutes = intG12;
										String[] string7 = Clock.split(
												string6, "_");
										itemEntry4.ownerName = string7[1];
										itemEntry4.startMillis = Long
												.parseLong(string7[0]);
									}
									// Slots are keyed by the decimal text of their kind value. For
									// example, 12 gives "12", so a later slot with the same value
									// replaces the earlier one.
									BattleScreen.eyeCache
											.put(short3 + "", itemEntry4);
								}
							// The trailing page and grid fields are optional. If they are missing,
							// the values read so far are kept and the screen is still opened.
							try {
								BattleScreen.pageCount = goto1.input().readByte();
								// The grid length is a signed byte. A negative length throws here
								// and is absorbed by this inner catch.
								BattleScreen.grid = new byte[goto1.input()
										.readByte()];
								goto1.input().read(BattleScreen.grid);
								BattleScreen.gridWidth = goto1.input().readShort();
								BattleScreen.gridHeight = goto1.input().readShort();
							} catch (Exception exception) {
							}
							// The screen object is created and laid out once, then reused by later
							// messages of this kind.
							if (GameMain.battleScreen == null) {
								GameMain.battleScreen = new BattleScreen();
								GameMain.battleScreen.layout();
							}
							GameMain.battleScreen.setMode(byte2);
							GameMain.battleScreen.onEnter(GameMain.hudLayer);
						}
					} catch (Exception exception) {
					}
				}
					break;

				case -110:
					ServerPacketHandler.handlePathUpdate(goto1);
					break;
				case -106:
					ServerPacketHandler.handleObjectSpawn(goto1);
					break;

				case -105:
					ServerPacketHandler.handleMapState(goto1);
					break;

				case -103:
					ServerPacketHandler.handleEntityUpdate2(goto1);
					break;

				case -102:
					ServerPacketHandler.handleEntityUpdates(goto1);
					break;

				case -101:
					ServerPacketHandler.applyTimeSync(goto1);
					break;

				// Payload: a state byte, the empty-list text, an item id and an action byte. The
				// carried list is emptied on every message of this kind.
				case -100: {
					try {
						GameMain.clearDialogs();
						// Both the current and the pending state take the same value, so no
						// transition is left pending.
						ItemWindow.state = ItemWindow.pendingState = goto1
								.input().readByte();
						ItemWindow.emptyText = goto1.input().readUTF();
						ItemWindow.carriedItems.clear();
						short short12 = goto1.input().readShort();
						byte byte10 = goto1.input().readByte();
						// The selection changes only for a real id (not -1) with action 7;
						// otherwise the previous selectedItem stays.
						if (short12 != -1 && byte10 == 7) {
							InventoryItem item;
							if ((item = InventoryItem
									.findItemById(short12)) != null)
								ItemWindow.selectedItem = item;
							else {
								(ItemWindow.selectedItem = new InventoryItem()).itemId = short12;
								ItemWindow.selectedItem.actionType = 7;
							}
						}
					} catch (Exception exception) {
					}
				}
					break;

				case 6:
					GameMain.mainHandler.handlePkFire(goto1);
					break;

				case -97:
					ServerPacketHandler.applyEntityUpdate(goto1);
					break;

				case 4:
					ServerPacketHandler.readMovementUpdates(goto1);
					break;

				case 5:
					ServerPacketHandler.readCharacterUpdate(goto1);
					break;

				case -96:
					ServerPacketHandler.applyObjectUpdate(goto1);
					break;
				// Clears item definitions, the map, the top item, timed items and the inventory
				// before the sender's mode is set from PlayerCharacter.modeByte. A failure
				// part-way leaves the remaining steps undone.
				case 1:
					try {
						GameMap.itemDefs.clear();
						GameMap.reset();
						GameHud.topItemId = -1;
						TimedItem.expireAll();
						Inventory.clearAll();
						PacketSender.getInstance()
								.setMode((byte) PlayerCharacter
										.modeByte);
					} catch (Exception exception) {
					}
					if (LabelTable.isLoaded())
						break;
					break;

				// Shows the alert text, then sets the connection flag from an optional trailing
				// byte.
				case 2: {
					try {
						String string8;
						GameMain.showAlert(string8 = goto1.input().readUTF());
						byte byte11 = 0;
						// When the byte is missing, byte11 stays 0, so connected becomes false.
						// Values other than 0 and 1 leave the flag unchanged.
						try {
							byte11 = goto1.input().readByte();
						} catch (Exception exception) {
						}
						if (byte11 == 0)
							SessionState.connected = false;
						if (byte11 == 1)
							SessionState.connected = true;
					} catch (Exception exception) {
					}
				}
					break;

				case 49:
					ServerPacketHandler.loadPlayerData(goto1);
					break;

				case 12:
					ServerPacketHandler.loadWorldState(goto1);
					break;

				case 13:
					ServerPacketHandler.loadPlayerState(goto1);
					break;

				case -91:
					ServerPacketHandler.handleSessionState(goto1);
					break;

				case -30:
					ServerPacketHandler.handleListUpdate(goto1);
					break;

				// Payload: an entity id, a direction byte and a sub-type. Sub-type 0 updates
				// direction for anyone; other sub-types update an item slot only for the player's
				// own entity.
				case 33: {
					try {
						short short14;
						Entity entity3;
						// The id is kept in short14 because it is passed both as the projectile's
						// source and as its target.
						if ((entity3 = Entity.find(
								short14 = goto1.input().readShort(), (byte) 0)) != null
								&& !entity3.removed) {
							byte byte12 = goto1.input().readByte();
							byte byte13;
							if ((byte13 = goto1.input().readByte()) == 0) {
								entity3.directions = byte12;
								GameScene.addProjectile(42, short14,
										(byte) 0, short14, (byte) 0, 0,
										entity3.hp);
								if (entity3.isSelf())
									break;
							} else if (entity3.isSelf()) {
								byte byte31 = goto1.input().readByte();
								short short36 = goto1.input().readShort();
								ItemEntry2 itemEntry3;
								// The slot entry is looked up by index and cast. A missing entry
								// throws, which ends the case through its catch.
								if ((itemEntry3 = (ItemEntry2) ItemMenu2.items2
										.get(byte31)).index > -1) {
									itemEntry3.label = null;
									itemEntry3.index = byte12;
									itemEntry3.value = short36;
									GameScene.player.itemId = short36;
								}
							}
						}
					} catch (Exception exception) {
					}
				}
					break;

				case -44:
					ServerPacketHandler.readPlayerInfo(goto1);
					break;

				// Sub-type 0 sets an hp bonus on a kind-0 entity. Sub-type 2 plays an effect on a
				// kind-1 entity. Any other sub-type reads nothing more.
				case -95: {
					try {
						byte byte14;
						if ((byte14 = goto1.input().readByte()) == 0) {
							short short15 = goto1.input().readShort();
							short short16 = goto1.input().readShort();
							Entity entity4;
							if ((entity4 = Entity.find(short15,
									(byte) 0)) != null)
								entity4.hpBonus = short16;
						} else if (byte14 != 1
								&& byte14 == 2) {
							short short17 = goto1.input().readShort();
							byte byte15 = goto1.input().readByte();
							Entity entity5;
							// An effect id of 0 shows nothing. Effect 57 passes 2 as the sixth
							// argument to showEffect and every other id passes 0.
							if ((entity5 = Entity.find(short17,
									(byte) 1)) != null
									&& byte15 != 0)
								entity5.showEffect(byte15, entity5.x,
										entity5.y, 0, 0,
										byte15 == 57 ? 2 : 0, 0);
						}
					} catch (Exception exception) {
					}
				}
					break;

				case 36:
					GameMain.mainHandler.handleGameState2(goto1);
					break;
				// Payload: a resource id followed by image bytes that fill the rest of the
				// message.
				case -51:
					try {
						short short10b = goto1.input().readShort();
						String string4a = short10b + "";
						// available() covers all unread bytes, so everything after the id is taken
						// as the image.
						byte[] byteB = new byte[goto1.input().available()];
						goto1.input().read(byteB);
						if (short10b == 9999) {
							// Id 9999 is handled first and only sets the portrait, so it never
							// reaches the id ranges below.
							Entity.portrait = ImageUtil
									.decode(byteB);
						} else {
							// Registered ids also keep their raw bytes in Caches.shapes, before
							// decoding is tried.
							if (ItemRegistry.isRegistered(short10b)) {
								CacheEntry byteBe = new CacheEntry();
								byteBe.id = short10b;
								byteBe.data = byteB;
								Caches.shapes.add(byteBe);
							}
							// Decoding happens before the range is chosen. A decode failure
							// therefore also skips the ranges that store no image, such as 10500
							// to 10599 and the 10600 reload.
							ImageUtil imageD = ImageUtil.decode(byteB);
							// Ranges are tested from the highest bound down, so an id goes to the
							// first bound it reaches and is keyed by its offset from that bound.
							// For example, 7042 goes to textureCache as "42". Id 13005 goes to
							// cacheMain as "11005", the same cache the 2000 range uses.
							if (short10b >= 13000)
								InventoryItem.cacheMain.put(
										(short10b - 2000) + "",
										(Item3) new Item3(imageD));
							else if (short10b >= 11100)
								InventoryItem.modelCache.put(
										(short10b - 11100) + "",
										(Item3) new Item3(imageD));
							else if (short10b >= 10700)
								InventoryItem.mapCache.put(
										(short10b - 10700) + "",
										(Item3) new Item3(imageD));
							else if (short10b >= 10600)
								GameMain.mapManager.reload();
							else if (short10b >= 10500) {
								// this id range carries no image to store
							} else if (short10b >= 10400)
								GameMap.tileImage = imageD;
							else if (short10b >= 10200)
								Badge.cache.put(
										(short10b - 10200) + "",
										(Item3) new Item3(imageD));
							else if (short10b >= 10000)
								InventoryItem.soundCache.put(
										(short10b - 10000) + "",
										(Item3) new Item3(imageD));
							else if (short10b >= 9500)
								InventoryItem.rareCache.put(
										(short10b - 9500) + "",
										(Item3) new Item3(imageD));
							else if (short10b >= 7000)
								InventoryItem.textureCache.put(
										(short10b - 7000) + "",
										(Item3) new Item3(imageD));
							else if (short10b >= 6000)
								ItemEntry2.cache.put(
										(short10b - 6000) + "",
										(Item3) new Item3(imageD));
							else if (short10b >= 5000)
								InventoryItem.spriteCache.put(
										(short10b - 5000) + "",
										(Item3) new Item3(imageD));
							else if (short10b >= 4000)
								InventoryItem.cacheAux.put(
										(short10b - 4000) + "",
										(Item3) new Item3(imageD));
							else if (short10b >= 3000)
								GameScene.itemTable.put(
										(short10b - 3000) + "",
										(Item3) new Item3(imageD));
							else if (short10b >= 2000)
								InventoryItem.cacheMain.put(
										(short10b - 2000) + "",
										(Item3) new Item3(imageD));
							else if (short10b >= 1000)
								Monster.table.put(
										(short10b - 1000) + "",
										(Item3) new Item3(imageD));
							else
								GameScene.spawnTable.put(short10b + "",
										(Item3) new Item3(imageD));
						}
					} catch (Exception exception) {
					}
					break;

				case 3:
					ServerPacketHandler.readWorldInfo(goto1);
					break;

				// Payload: two slot bytes, a slot value short and a flag. The timestamp long
				// follows only when the flag is 0.
				case -94: {
					try {
						byte byte16 = goto1.input().readByte();
						byte byte17 = goto1.input().readByte();
						short short18 = goto1.input().readShort();
						byte byte18 = goto1.input().readByte();
						GameScene.hudPanel.setSlotValues(byte16, byte17,
								short18);
						if (byte18 == 0)
							GameScene.lastTime = goto1.input().readLong();
					} catch (Exception exception) {
					}
				}
					break;

				case 15:
					ServerPacketHandler.readObjectList(goto1);
					break;

				case -90:
				case 90:
					ServerPacketHandler.handleObjectAction(goto1);
					break;

				case 44:
					GameMain.mainHandler.updateInventory(goto1);
					break;

				case -75:
					break;

				case 41:
					ServerPacketHandler.handleUnitMove(goto1);
					break;

				case 42:
					ServerPacketHandler.loadInventoryList(goto1);
					break;

				// Starts a download session: stores the version code, shows the loading dialog and
				// resets the counter that the -52 case increments.
				case -57: {
					try {
						GameMain.versionCode = goto1.input().readShort();
						short short20 = goto1.input().readShort();
						GameMain.showLoadingDialog();
						Caches.downloadDone = 0;
						Caches.downloadTotal = short20;
					} catch (Exception exception) {
					}
				}
					break;

				case -53:
					GameMain.mainHandler.handleDialog(goto1);
					break;
				case -32:
					GameMain.mainHandler.handleConfirm(goto1);
					break;

				case 61:
					ServerPacketHandler.loadStringTables(goto1);
					break;

				case 62:
					ServerPacketHandler.handleScoreUpdate(goto1);
					break;

				case 63:
					ServerPacketHandler.restoreGameView(goto1);
					break;

				// Payload: a resource type, an id, an int length with that many image bytes, then
				// any remaining bytes as layout data.
				case -52: {
					try {
						byte byte19 = goto1.input().readByte();
						short short21 = goto1.input().readShort();
						String string9 = short21 + "";
						byte[] byte20 = new byte[goto1.input()
								.readInt()];
						goto1.input().read(byte20);
						// With no trailing bytes, byte21 stays a one-byte array rather than empty,
						// and that array is what gets stored as layout.
						int bytes = 0;
						if (goto1.input().available() > 0)
							bytes = goto1.input().available();
						byte[] byte21 = new byte[1];
						if (bytes > 0) {
							goto1.input().read(
									byte21 = new byte[bytes]);
						}
						// Every resource except the Badge.code type is also queued in
						// Caches.pending together with its image length.
						if (byte19 != Badge.code) {
							CacheEntry byteBE = new CacheEntry(byte20,
									byte21, byte19, short21, (short) byte20.length);
							Caches.pending.add(byteBE);
						}
						// Types below 100 are keyed as type_id. Types below 50 go to
						// EyeSprite.cache. Types 50 to 99 go to MathUtil.store with 50 subtracted,
						// so type 53 with id 7 becomes "3_7".
						if (byte19 < 100) {
							ImageUtil imageD = ImageUtil
									.decode(byte20);
							if (byte19 < 50) {
								CacheEntry pool2;
								// An existing entry is updated in place so holders of that entry
								// see the new image. Otherwise a new entry is added.
								if ((pool2 = (CacheEntry) EyeSprite.cache
										.get(byte19 + "_" + short21)) == null)
									EyeSprite.cache.put(byte19 + "_" + short21,
											new CacheEntry(imageD, byte21));
								else {
									pool2.image = imageD;
									pool2.layout = byte21;
								}
							} else {
								CacheEntry pool2;
								if ((pool2 = (CacheEntry) MathUtil.store
										.get((byte19 - 50) + "_" + short21)) == null)
									MathUtil.store.put(
											(byte19 - 50) + "_" + short21,
											new CacheEntry(imageD, byte21));
								else {
									pool2.image = imageD;
									pool2.layout = byte21;
								}
							}
						} else if (byte19 == 100) {
							// A bad tile image is ignored here, and the download counter below
							// still advances.
							try {
								GameMap.tileImage = ImageUtil
										.decode(byte20);
							} catch (Exception exception) {
							}
						} else if (byte19 == 101) {
							try {
								ImageStore.image = ImageUtil
										.decode(byte20);
								GameMain.mapManager.reload();
							} catch (Exception exception) {
							}
						} else if (byte19 == 102) {
							// Type 102 carries no image to store; it only resets the input state.
							GameMain.instance.resetInputState();
						} else if (byte19 == 110) {
							// Types 110 to 113 and Badge.code update only entries that already
							// exist in their caches; an id with no entry is ignored.
							Sprites byteB2;
							if ((byteB2 = (Sprites) Sprites.cache
									.get(short21 + "")) != null) {
								byteB2.layer = GameMain.screenLayer;
								byteB2.image = ImageUtil
										.decode(byte20);
							}
						} else if (byte19 == 111) {
							SpriteData gameEntry;
							if ((gameEntry = (SpriteData) SpriteData.cache
									.get(short21 + "")) != null) {
								gameEntry.layer = GameMain.screenLayer;
								gameEntry.image = ImageUtil
										.decode(byte20);
							}
							CacheEntry gameEntry2;
							if ((gameEntry2 = (CacheEntry) EffectSprite.cache
									.get(short21 + "")) != null) {
								// The layout bytes are also saved as a record named data_eff plus
								// the id before the cached effect is updated.
								MathUtil.saveRecord(
										"data_eff" + short21,
										byte21);
								gameEntry2.screen = GameMain.screenLayer;
								gameEntry2.setData(byte21);
							}
						} else if (byte19 == 112) {
							SpriteEntry byteBE2;
							if ((byteBE2 = (SpriteEntry) SpriteBank.cache
									.get(short21 + "")) != null) {
								byteBE2.screen = GameMain.screenLayer;
								byteBE2.sheet = ImageUtil
										.decode(byte20);
							}
							CacheEntry byteB3;
							if ((byteB3 = (CacheEntry) AnimatedSprite.dataCache
									.get(short21 + "")) != null) {
								byteB3.setScreen(GameMain.screenLayer);
								byteB3.setData(byte21);
							}
						} else if (byte19 == 113) {
							SpriteEntry byteBE3;
							if ((byteBE3 = (SpriteEntry) SpriteBank.cache
									.get(short21 + "")) != null) {
								byteBE3.screen = GameMain.screenLayer;
								byteBE3.sheet = ImageUtil
										.decode(byte20);
							}
							AnimatedSprite byteB4;
							if ((byteB4 = Entity
									.findSprite(short21)) != null) {
								byteB4.loadData(byte21);
							}
						} else if (byte19 == Badge.code) {
							// Badge.code is tested after the fixed types, so it applies only when
							// it differs from all of them. The key joins the id and the code, for
							// example "7_" followed by the code.
							String string10 = short21 + "_" + Badge.code;
							SpriteEntry byteBE4;
							if ((byteBE4 = (SpriteEntry) SpriteBank.cache
									.get(string10)) != null) {
								byteBE4.screen = GameMain.screenLayer;
								byteBE4.sheet = ImageUtil
										.decode(byte20);
								CacheEntry imageEntry;
								(imageEntry = new CacheEntry(byte20))
										.label = "imgcharht_" + string10;
								Caches.images.put(imageEntry);
							}
						}
						// Reached only when no uncaught exception occurred above, so a failed
						// resource is not counted toward downloadTotal.
						Caches.downloadDone++;
					} catch (Exception exception) {
					}
				}
					break;

				case 86:
					ServerPacketHandler.setStatValues(goto1);
					break;

				// The byte is a delay in seconds. For example, 5 sets startTime to now plus 5000
				// ms. The player is stopped before the app closes and is then replaced by a blank
				// placeholder.
				case -99: {
					try {
						GameMain.startTime = Clock.now()
								+ goto1.input().readByte() * 1000;
						GameScene.player.stopMoving();
						GameMain.closeApp();
						GameScene.player = new PlayerCharacter(0, (byte) 0,
								"unname", 0, 0);
					} catch (Exception exception) {
					}
				}
					break;

				// Payload: a text, a second text and a code byte.
				case 37: {
					try {
						String string11 = goto1.input().readUTF();
						String string12 = goto1.input().readUTF();
						byte byte22 = goto1.input().readByte();
						// The player is halted and its pending path dropped, except in modes 2 and
						// 4.
						if (GameScene.player != null
								&& GameScene.player.mode != 2
								&& GameScene.player.mode != 4) {
							GameScene.player.stopMoving();
							GameScene.player.pendingPath = null;
						}
						// Code 15 takes priority. Otherwise an empty second text gives a plain
						// alert, and a non-empty one shows both texts through showInfo.
						if (byte22 == 15)
							GameMain.showAlertWithCode(string11,
									byte22);
						else if (string12.length() == 0) {
							GameMain.showAlert(string11);
						} else {
							GameMain.showInfo(string11, string12);
						}
					} catch (Exception exception) {
					}
				}
					break;

				case 55:
					ServerPacketHandler.loadEffectData(goto1);
					break;

				case 56:
					ServerPacketHandler.updateTimerEffect(goto1);
					break;

				// The nested switch reads a sub-type. Each branch ends the outer switch either
				// through the label or through the break that follows the inner switch.
				case -92: {
					try {
						byte byte23;
						switch (byte23 = goto1.input().readByte()) {
							case 0:
								byte byte24;
								if ((byte24 = goto1.input().readByte()) == 1) {
									InputFlags.enabled = true;
									break label2070;
								} else {
									InputFlags.enabled = false;
									break label2070;
								}

							// Sub-type 1 reads the item id before the entity id, so their order in
							// the payload is the reverse of their use.
							case 1: {
								short short24 = goto1.input().readShort();
								short short23;
								Entity entity6;
								if ((entity6 = Entity
										.find(
												short23 = goto1.input()
														.readShort(),
												(byte) 0)) != null) {
									entity6.pendingItem = short24;
									break label2070;
								}

								break;
							}

							case 2: {
								byte byte24b = goto1.input().readByte();
								short short23b;
								Entity entity7;
								if ((entity7 = Entity
										.find(
												short23b = goto1.input()
														.readShort(),
												(byte) 0)) != null) {
									entity7.highlighted = byte24b == 1;
									break label2070;
								}

								break;
							}

							default:
								break label2070;
						}
					} catch (Exception exception) {
					}
				}
					break;

				// Stores the view coordinates as two ints.
				case 59: {
					try {
						PlayerCharacter.viewX = goto1.input().readInt();
						PlayerCharacter.viewY = goto1.input().readInt();
					} catch (Exception exception) {
					}
				}
					break;

				case 54:
					ServerPacketHandler.buildMenuItems(goto1);
					break;

				case 23:
					ServerPacketHandler.handleMessage(goto1);
					break;

				case -31:
					GameMain.mainHandler.handleDialog2(goto1);
					break;

				case 16:
					GameMain.mainHandler.applyUpdate(goto1,
							InventoryItem.allItems, (byte) 0);
					break;

				case 67:
					ServerPacketHandler.applyStatus(goto1);
					break;

				case 35:
					ServerPacketHandler.handleNpcSpawn(goto1);
					break;

				case 64:
					GameMain.mainHandler.handleTextLines(goto1);
					break;

				case -93:
					break;

				case 65:
					GameMain.mainHandler.handleMenu(goto1);
					break;

				case 10:
					ServerPacketHandler.readEntityMove(goto1);
					break;

				case 85:
					ServerPacketHandler.applyPlayerMove(goto1);
					break;

				case 75:
					ServerPacketHandler.handleSpriteAction(goto1);
					break;

				// Payload: an entity id, a progress short, an xp amount int and a sub-type.
				// Sub-type 0 sets the entity's progress; any other value reads a slot index and
				// updates that slot.
				case 30: {
					try {
						short short25;
						Entity entity8;
						if ((entity8 = Entity.find(
								short25 = goto1.input().readShort(), (byte) 0)) != null
								&& !entity8.removed) {
							short short26 = goto1.input().readShort();
							int intE2 = goto1.input().readInt();
							byte byte32;
							if ((byte32 = goto1.input().readByte()) == 0) {
								entity8.expProgress = short26;
								// On low-end devices, xp labels are shown only for the player's
								// own entity.
								if (!GameMain.isLowDevice
										|| entity8.isSelf())
									GameScene.addXpLabel(
											intE2 + "xp", entity8.x,
											entity8.y - entity8.height, 1,
											short25);
							} else {
								byte byte33 = goto1.input().readByte();
								ItemEntry2 itemEntry4;
								// A missing slot entry throws and ends the case. Only entries with
								// an index above -1 are updated.
								if ((itemEntry4 = (ItemEntry2) ItemMenu2.items2
										.get(byte33)).index > -1) {
									itemEntry4.label = null;
									itemEntry4.value = short26;
									if (!GameMain.isLowDevice
											|| entity8.isSelf())
										GameScene
												.addXpLabel(
														intE2
																+ "xp",
														entity8.x,
														entity8.y
																- entity8.height,
														16, short25);
									GameScene.player.itemId = short26;
								}
							}
						}
					} catch (Exception exception) {
					}
				}
					break;

				case 69:
					ServerPacketHandler.handleEntityUpdate(goto1);
					break;

				// Payload: two UTF strings. They are written with writeUTF into one byte array and
				// saved under the record name user_pass before the WorldState fields are set. If
				// the save throws, none of those fields change.
				case 31: {
					try {
						String string21 = goto1.input().readUTF();
						String string13 = goto1.input().readUTF();
						ByteArrayOutputStream byte37 = new ByteArrayOutputStream();
						DataOutputStream dataOut;
						(dataOut = new DataOutputStream(byte37))
								.writeUTF(string21);
						dataOut.writeUTF(string13);
						MathUtil.saveRecord("user_pass",
								byte37.toByteArray());
						dataOut.close();
						WorldState.user = string21;
						WorldState.userStore.setValue(string21);
						WorldState.passStore.setValue(string13);
						WorldState.name = string21;
						WorldState.password = string13;
					} catch (Exception exception) {
					}
				}
					break;

				case 21:
					ServerPacketHandler.handleAttributeTable(goto1);
					break;

				case 68:
					ServerPacketHandler.handleNotice(goto1);
					break;

				case -50:
					ServerPacketHandler.loadFurniture(goto1);
					break;

				// The player's own id is ignored. Any other id removes the matching kind-0 entity,
				// the kind-9 object sharing its id, and the kind-1 entity with that id.
				case 8: {
					try {
						short short28;
						if ((short28 = goto1.input().readShort()) == GameScene.player.id)
							break;
						Entity entity10;
						if ((entity10 = Entity.find(short28,
								(byte) 0)) != null
								&& !entity10.removed) {
							Entity entity11;
							// The kind-9 lookup reuses the kind-0 entity's id, so it only runs
							// when that entity exists and is not removed.
							if ((entity11 = (Structure) Entity.find(
									entity10.id, (byte) 9)) != null) {
								GameScene.addRing(35, entity11.x,
										entity11.y - 20);
								entity11.dying = true;
							}
							GameScene.addEffectAt(25, entity10.x,
									entity10.y, 0);
							entity10.dying = true;
							// A linked object is marked removed and the link index reset, so the
							// dying entity no longer points at it.
							if (entity10.linked != null) {
								entity10.linked.removed = true;
								entity10.linkIndex = -1;
							}
						}
						Entity entity12;
						if ((entity12 = Entity.find(short28,
								(byte) 1)) != null
								&& !entity12.removed) {
							GameScene.addRing(35, entity12.x, entity12.y
									- 20);
							entity12.dying = true;
						}
					} catch (Exception exception) {
					}
				}
					break;

				case 25:
					ServerPacketHandler.loadItemRecords(goto1);
					break;

				case -49:
					ServerPacketHandler.handleObjectUpdate(goto1);
					break;

				// Payload: a kind, an entity id, a consumed item id (-1 for none), a sub-type, and
				// then values that depend on the sub-type.
				case 32: {
					try {
						ItemMenu3.cooldown = 5;
						byte byte34 = goto1.input().readByte();
						short short37 = goto1.input().readShort();
						short short38 = goto1.input().readShort();
						InventoryItem itemEntry7 = null;
						Entity entity10;
						if ((entity10 = Entity.find(short37, byte34)) != null
								&& !entity10.removed) {
							// Only the player's own entity consumes an item. The stack is
							// decremented first, and the item leaves allItems when the count
							// reaches zero or below.
							if (short38 != -1
									&& entity10.isSelf()
									&& (itemEntry7 = InventoryItem
											.findInItems(4, short38)) != null
									&& --itemEntry7.stackCount <= 0)
								InventoryItem.allItems
										.remove(itemEntry7);
							byte byte40;
							if ((byte40 = goto1.input().readByte()) == 0) {
								entity10.maxHp = goto1.input().readInt();
								int previousHp = entity10.hp;
								entity10.hp = goto1.input().readInt();
								int intE3 = goto1.input().readInt();
								// A positive hp brings an entity in mode 4 back to mode 0 and
								// cancels its channel.
								if (entity10.hp > 0) {
									if (entity10.mode == 4) {
										entity10.stopMoving();
										entity10.mode = 0;
										entity10.channel.cancel();
									}
								} else {
									entity10.hp = 0;
									entity10.mp = 0;
									if (entity10.mode != 4) {
										// At zero hp, kind 1 is linked to the player with a random
										// value from 0 to 2; other kinds switch to mode 4 and
										// start a death ring. Entities already in mode 4 are left
										// as they are.
										if (byte34 == 1)
											Entity.linkTo(
													(Monster) entity10,
													GameScene.player.id,
													MathUtil.randomBelow(3));
										else {
											entity10.stopMoving();
											entity10.mode = 4;
											entity10.screen = GameMain.screenLayer;
											entity10.animFrame = 0;
											GameScene
													.addRing(
															11,
															entity10.x,
															entity10.y);
										}
									}
								}
								if (!GameMain.isLowDevice
										|| entity10.isSelf()) {
									// Zero change shows no label. A positive value gets a plus
									// sign, so 25 shows "+25". A negative value shows its own
									// sign, so -25 shows "-25".
									if (intE3 > 0)
										GameScene
												.addDamageLabel(
														"+"
																+ intE3,
														entity10.x,
														entity10.y
																- entity10.height
																/ 2,
														3,
														short37);
									else if (intE3 < 0) {
										GameScene
												.addDamageLabel(
														intE3
																+ "",
														entity10.x,
														entity10.y
																- entity10.height
																/ 2,
														3,
														short37);
										if (entity10.isSelf()) {
											// The player's previous and new hp are kept only for
											// the player's own losses.
											GameScene.player.prevHp = previousHp;
											GameScene.player.lastHp = entity10.hp;
										}
									}
								}
							} else if (byte40 == 1) {
								entity10.maxMp = goto1.input().readInt();
								int previousMp = entity10.mp;
								entity10.mp = goto1.input().readInt();
								if (entity10.mp < 0)
									entity10.mp = 0;
								int intE4 = goto1.input().readInt();
								if (!GameMain.isLowDevice
										|| entity10.isSelf()) {
									if (intE4 > 0)
										GameScene
												.addDamageLabel(
														"+"
																+ intE4,
														entity10.x,
														entity10.y
																- entity10.height
																/ 2,
														4,
														short37);
									else if (intE4 < 0) {
										GameScene
												.addDamageLabel(
														intE4
																+ "",
														entity10.x,
														entity10.y
																- entity10.height
																/ 2,
														3,
														short37);
										if (entity10.isSelf()) {
											// For the player's own mp loss, the previous and new
											// mp are stored in GameScene.hpValue and hpGoal.
											GameScene.hpValue = previousMp;
											GameScene.hpGoal = entity10.mp;
										}
									}
								}
							} else if (byte40 == 2) {
								entity10.maxHp = goto1.input().readInt();
								int previousHp = entity10.hp;
								entity10.hp = goto1.input().readInt();
								int intE5 = goto1.input().readInt();
								// Unlike sub-types 0 and 1, these labels follow only the
								// low-device setting, not whether the entity is the player's own.
								if (!GameMain.isLowDevice) {
									if (intE5 > 0)
										GameScene
												.addDamageLabel(
														"+"
																+ intE5,
														entity10.x,
														entity10.y
																- entity10.height
																/ 2,
														3,
														short37);
									else if (intE5 < 0) {
										GameScene
												.addDamageLabel(
														intE5
																+ "",
														entity10.x,
														entity10.y
																- entity10.height
																/ 2,
														6,
														short37);
										if (entity10.isSelf()) {
											GameScene.player.prevHp = previousHp;
											GameScene.player.lastHp = entity10.hp;
										}
									}
								}
							} else if (byte40 == 3) {
								entity10.hp = goto1.input().readInt();
								int intE6 = goto1.input().readInt();
								GameScene.addDamageLabel(intE6 + "",
										entity10.x, entity10.y
												- entity10.height / 2, 9,
										short37);
								// The ring offsets depend on jumpHeight scaled by 2/1000. For
								// example, jumpHeight 5000 adds 10, placing the two rings at y+5
								// and y+15.
								GameScene.addRing(0, entity10.x,
										entity10.y
												+ (entity10.jumpHeight << 1)
												/ 1000 - 5);
								GameScene.addRing(9, entity10.x,
										entity10.y
												+ (entity10.jumpHeight << 1)
												/ 1000 + 5);
								GameScene.addRing(4, entity10.x,
										entity10.y);
							}
							// The trade session is updated for every sub-type once the entity is
							// found.
							if (PlayerCharacter.tradeSession != null)
								PlayerCharacter.tradeSession.updateMember(
										entity10.name, entity10.x,
										entity10.y, entity10.hp,
										entity10.maxHp);
						}
					} catch (Exception exception) {
					}
				}
					break;

				case 60:
					ServerPacketHandler.handleChatMessage(goto1);
					break;

				case 84:
					ServerPacketHandler.readAreaUpdate(goto1);
					break;

				case 48:
					GameMain.mainHandler.handleTradeOffer(goto1);
					break;

				case 34:
					ServerPacketHandler.handleChatMessage3(goto1);
					break;

				case 57:
					ServerPacketHandler.loadShortTable(goto1);
					break;

				// Payload: a killer id, then the id of the kind-1 entity that died.
				case 17: {
					try {
						short short49 = goto1.input().readShort();
						short short50 = goto1.input().readShort();
						Entity entity10;
						if ((entity10 = Entity.find(short50,
								(byte) 1)) != null
								&& !entity10.removed) {
							if (entity10.hp != 0)
								entity10.hp = 0;
							entity10.spawnTimer = 100;
							// An entity already in mode 4 or flagged dead is only cleaned up,
							// without being linked to the killer again.
							if (entity10.mode == 4
									|| entity10.dead) {
								if (entity10.action != 0) {
									entity10.removed = true;
									if (entity10.action == 2)
										Entity.portrait = null;
								}
								entity10.screen = GameMain.screenLayer;
							} else {
								entity10.hp = 0;
								// A nonzero action removes the entity at once, and action 2 also
								// clears the portrait. Action 0 links it to the killer with a
								// random value from 0 to 2.
								if (entity10.action != 0) {
									entity10.removed = true;
									if (entity10.action == 2)
										Entity.portrait = null;
								} else
									Entity.linkTo((Monster) entity10,
											short49,
											MathUtil.randomBelow(3));
								// Only the player's own kills of entities whose result code is 0
								// or above remove the slot entry.
								if (short49 == GameScene.player.id
										&& entity10.resultCode >= 0)
									SlotList.remove(short50);
							}
						}
					} catch (Exception exception) {
					}
				}
					break;

				case 9:
					try {
						ServerPacketHandler.attackHandler_1(goto1, (byte) 0,
								(byte) 1);
					} catch (Exception exception) {
						new StringBuffer("LOI firePKgame >>>>>> CAT_MONSTER ").append(exception.toString()).toString();
					}
					break;

				case 70:
					ServerPacketHandler.handlePositionSync(goto1);
					break;

				// When the flag is true, sound volume is set to 0 and the bank is cleared before
				// the alert is shown.
				case 39: {
					try {
						boolean boolean1 = goto1.input().readBoolean();
						String string17 = goto1.input().readUTF();
						if (boolean1) {
							GameMain.soundBank.setVolume(0);
							GameMain.soundBank.clear();
						}
						GameMain.showAlert(string17);
					} catch (Exception exception) {
					}
				}
					break;

				case 26:
					ServerPacketHandler.loadResources(goto1);
					break;

				case -54:
					ServerPacketHandler.loadCharacterImages(goto1);
					break;

				case 40:
					ServerPacketHandler.handleObjectUpdate2(goto1);
					break;

				case -29:
					ServerPacketHandler.handleChatMessage2(goto1);
					break;

				case 77:
					ServerPacketHandler.handleGameState(goto1);
					break;

				case 76:
					ServerPacketHandler.handleTaskUpdate(goto1);
					break;

				case 29:
					ServerPacketHandler.handleMapData(goto1);
					break;

				case 28:
					ServerPacketHandler.handleItemDefinition(goto1);
					break;

				case 50:
					ServerPacketHandler.handleMarketUpdate(goto1);
					break;

				case 51:
					ServerPacketHandler.handleServerInfo(goto1);
					break;

				case 52:
					ServerPacketHandler.loadMapObjects(goto1);
					break;

				case 53:
					ServerPacketHandler.handleIndexRequest(goto1);
					break;

				case 73:
					GameMain.mainHandler.handleChallenge(goto1);
					break;

				case 74:
					ServerPacketHandler.handleSystemMessage(goto1);
					break;

				case 78:
					ServerPacketHandler.handleTextPopup(goto1);
					break;

				// Payload: full state for a kind-1 entity. The fixed fields are read before the
				// lookup, and the rest only when the entity exists.
				case 7: {
					try {
						short short51 = goto1.input().readShort();
						int directionValue = goto1.input().readUnsignedByte();
						short short52 = goto1.input().readShort();
						short short53 = goto1.input().readShort();
						int intHp = goto1.input().readInt();
						int intMaxHp = goto1.input().readInt();
						byte byte50 = goto1.input().readByte();
						int intResult = goto1.input().readInt();
						Monster monster;
						if ((monster = (Monster) Entity.find(short51, (byte) 1)) != null
								&& !monster.removed) {
							monster.directions = directionValue;
							monster.startX = short52;
							monster.startY = short53;
							monster.hp = intHp;
							monster.maxHp = intMaxHp;
							monster.invisible = false;
							monster.applyDirection(directionValue);
							monster.resultCode = intResult;
							// Result codes -2 to -5 set actionType 1 to 4. Code -3 first reads one
							// string and then makes the entity the current target. Codes -4 and -5
							// carry target coordinates.
							if (intResult == -2)
								monster.actionType = 1;
							if (intResult == -3) {
								goto1.input().readUTF();
								monster.actionType = 2;
								GameScene.ownerList.clear();
								Entity.ownerText = "";
								GameScene.setTarget(monster);
								GameMain.showNotice(Texts.ownerNotice);
							}
							if (intResult == -4) {
								monster.actionType = 3;
								monster.targetX = goto1.input().readShort();
								monster.targetY = goto1.input().readShort();
							}
							if (intResult == -5) {
								monster.actionType = 4;
								monster.targetX = goto1.input().readShort();
								monster.targetY = goto1.input().readShort();
							}
							short short54;
							// An id of 0 or above means a tag follows (an int, a string and a
							// byte); a negative id clears the tag.
							if ((short54 = goto1.input().readShort()) >= 0) {
								int intTag = goto1.input().readInt();
								monster.tag = new ItemInfo(intTag, short54,
										goto1.input().readUTF(), goto1.input().readByte());
							} else
								monster.tag = null;
							monster.status = byte50;
							// A non-positive hp is clamped to 0 and links the entity to the player
							// unless it is already in mode 4.
							if (monster.hp <= 0) {
								monster.hp = 0;
								monster.mp = 0;
								if (monster.mode != 4)
									Entity.linkTo(monster, GameScene.player.id,
											MathUtil.randomBelow(3));
							}
							// Only type 7 entities carry a name field and are registered as NPCs.
							if (monster.type == 7) {
								NpcRegistry.register(monster.id, (byte) 1);
								monster.name = goto1.input().readUTF();
							}
							byte byte51 = goto1.input().readByte();
							byte byte52 = goto1.input().readByte();
							byte byte53 = goto1.input().readByte();
							monster.flagged = byte51 == 1;
							monster.rank = byte52;
							monster.tier = byte53;
							String string18 = goto1.input().readUTF();
							monster.title = string18;
							// The rank is applied when the title is non-empty or the entity is a
							// boss.
							if (!string18.equals("") || monster.isBoss())
								monster.applyRank((int) byte52);
							long longExpire = goto1.input().readLong();
							monster.labelColor = goto1.input().readByte();
							monster.faction = goto1.input().readByte();
							monster.setExpireTime(longExpire);
							// The last byte is optional and defaults to 0 when absent.
							try {
								monster.extraFlag = goto1.input().readByte();
							} catch (Exception exception) {
								monster.extraFlag = 0;
							}
						}
					} catch (Exception exception) {
					}
				}
					break;

				// Payload: an effect type, a caster id, two shorts, a text, an extra byte for
				// types 3, 4 and 7 only, then a fallback id.
				case 19: {
					try {
						byte byte54 = goto1.input().readByte();
						short short55 = goto1.input().readShort();
						short short56 = goto1.input().readShort();
						short short57 = goto1.input().readShort();
						String string19 = goto1.input().readUTF();
						byte byte55 = 0;
						if (byte54 == 3 || byte54 == 4 || byte54 == 7)
							byte55 = goto1.input().readByte();
						short short58 = goto1.input().readShort();
						Entity entity13;
						// The effect is placed at the kind-1 entity when it exists. Otherwise it
						// is placed at the kind-0 entity named by the fallback id.
						if ((entity13 = Entity.find(short55, (byte) 1)) != null
								&& !entity13.removed) {
							int intX = entity13.x;
							int intY = entity13.y;
							SkillEffect effect;
							(effect = new SkillEffect()).setup(short57, byte54, string19,
									intX, intY, short56, byte55);
							GameScene.addTrack(effect);
							break;
						}
						Entity entity14;
						if ((entity14 = Entity.find(short58, (byte) 0)) != null) {
							int intX = entity14.x;
							int intY = entity14.y;
							SkillEffect effect;
							(effect = new SkillEffect()).setup(short57, byte54, string19,
									intX, intY, short56, byte55);
							GameScene.addTrack(effect);
						}
					} catch (Exception exception) {
					}
				}
					break;

				// Payload: an attacker kind, an attacker id and a target id.
				case 20: {
					try {
						byte byte56 = goto1.input().readByte();
						short short59 = goto1.input().readShort();
						short short60 = goto1.input().readShort();
						Entity entity15;
						if ((entity15 = Entity.find(short59, byte56)) != null
								&& !entity15.removed) {
							// A kind-5 attacker targeting the player is added to SlotList.
							if (byte56 == 5 && short60 == GameScene.player.id)
								SlotList.add(entity15.iconId, entity15.name);
							Entity entity16;
							if ((entity16 = Entity.find(short60, (byte) 0)) != null
									&& !entity16.removed) {
								if (!GameMain.isLowDevice || entity15.isSelf()) {
									// Label type 3 with a positive color passes the negated color
									// as the label style, so color 4 gives -4. Other cases use
									// style 5.
									if (entity15.labelType == 3 && entity15.labelColor > 0)
										GameScene.addDamageLabel(entity15.name, entity16.x,
												entity16.y - entity16.height / 2,
												-entity15.labelColor, short60);
									else
										GameScene.addDamageLabel(entity15.name, entity16.x,
												entity16.y - entity16.height / 2, 5, short60);
								}
								entity15.faceTowards(entity16.x, entity16.y - entity16.height / 2);
								entity15.isAttacking = true;
								break;
							}
							// When the target is missing or removed, the attacker itself is marked
							// removed.
							entity15.removed = true;
						}
					} catch (Exception exception) {
					}
				}
					break;

				case 27: {
					try {
						Entity entity17;
						// Arguments are evaluated left to right, so the id short is read before
						// the kind byte.
						if ((entity17 = Entity.find(goto1.input().readShort(),
								goto1.input().readByte())) != null
								&& !entity17.removed) {
							String string20;
							// Blank or whitespace-only text shows neither a bubble nor a chat
							// entry.
							if ((string20 = goto1.input().readUTF()) != null
									&& string20.trim().length() != 0) {
								entity17.showChat(string20);
								GameMain.helpScreen.addEntry(Texts.publicChat,
										entity17.name + ": ", string20, (byte) 1, false);
							}
						}
					} catch (Exception exception) {
					}
				}
					break;
			}
		} catch (Exception exception) {
		}
	}
}
