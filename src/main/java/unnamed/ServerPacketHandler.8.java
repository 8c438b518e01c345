package unnamed;

// Reads server packets for map state, effects, dialogs and character data.
public final class ServerPacketHandler extends ActionBar {

    private short pendingId;

    private static boolean paused;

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
                        WorldSprite sprite;
                        if ((sprite = (WorldSprite) GameMap.spriteList.elementAt(i)) != null && sprite.isValid()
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
                        WorldSprite sprite;
                        // An existing sprite of the same type is reused by moving and unhiding it,
                        // so a repeated placement does not create a duplicate. A typeId of -1
                        // never matches, so those sprites are never reused.
                        if ((entry = GameMap.spriteList.elementAt(i)) != null && (sprite = (WorldSprite) entry).isValid()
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
                        GameCharacter target;
                        // Each target takes a short id and a byte kind. A target that is not found
                        // is skipped, but its id and kind bytes are still read, so the reader
                        // stays aligned for the next target.
                        if ((target = GameScene.findCharacter(packet.reader().readShort(), packet.reader().readByte())) != null) {
                            EffectSprite effect = new EffectSprite(effectId, target.x, target.y, data);
                            GameScene.groundEffects.addElement(effect);
                        }
                    }
                    return;
                }
                if (action == 3) {
                    short charId = packet.reader().readShort();
                    byte kind = packet.reader().readByte();
                    int typeId = packet.reader().readUnsignedByte();
                    GameCharacter character;
                    if ((character = GameCharacter.find(charId, kind)) != null) {
                        character.applyEffect(typeId);
                    }
                    return;
                }
                if (action == 101) {
                    short ownerId = packet.reader().readShort();
                    // Removing an element while the index keeps going shifts the next element into
                    // the current slot. That element is skipped, so two adjacent matching effects
                    // are not both removed in one pass.
                    for (int i = 0; i < GameMap.effectList.size(); i++) {
                        EffectBase effect;
                        if ((effect = (EffectBase) GameMap.effectList.elementAt(i)) != null && effect.ownerId == ownerId) {
                            GameMap.effectList.removeElement(effect);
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
                        GameCharacter character;
                        if ((character = GameCharacter.find(charId, kind)) != null) {
                            character.addEffect(typeId, character.x, character.y, 0, 0, 0, 0, data, level, expiry, extra,
                                    areaW, areaH);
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
                        GameCharacter owner;
                        // A level of 0 or an owner id of 0 leaves the owner's effect level
                        // unchanged.
                        if (level != 0 && ownerId != 0 && (owner = GameCharacter.find(ownerId, ownerKind)) != null) {
                            owner.effectLevel = level;
                        }
                        // Effects on layer 3 go to the ground-effect list and are not added to the
                        // sorted sprite list.
                        if (layer == 3) {
                            EffectSprite effect = new EffectSprite(typeId, x, y, 0, 0, layer, 5, data, extra);
                            GameScene.groundEffects.addElement(effect);
                            return;
                        }
                        // For an owner of kind 1, a map effect that already belongs to the same
                        // owner blocks adding a new sprite. The check is made against effectList,
                        // but the new sprite is added to spriteList.
                        if (ownerKind == 1) {
                            for (int i = 0; i < GameMap.effectList.size(); i++) {
                                EffectBase existing;
                                if ((existing = (EffectBase) GameMap.effectList.elementAt(i)) != null
                                        && existing.ownerId == ownerId) {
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
                        GameCharacter character;
                        if ((character = GameCharacter.find(charId, kind)) != null) {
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
                            character.setStatus(typeId, data, areaW, areaH, 0L, statusType);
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
            GameCharacter character;
            if (kind != 0 && kind != 1 || (character = GameCharacter.find(charId, kind)) == null) {
                return;
            }
            if (listType == 0) {
                // This loop has the same index-skip behaviour as the owner removal loop, so
                // adjacent matches may survive one pass.
                for (int i = 0; i < character.frontEffects.size(); i++) {
                    EffectBase effect;
                    if ((effect = (EffectSprite) character.frontEffects.elementAt(i)) != null && effect.effectId == typeId) {
                        character.frontEffects.removeElement(effect);
                    }
                }
                return;
            }
            if (listType == 1) {
                for (int i = 0; i < character.backEffects.size(); i++) {
                    EffectBase effect;
                    if ((effect = (EffectSprite) character.backEffects.elementAt(i)) != null && effect.effectId == typeId) {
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
            if (!GameMain.hudLayer.isShown()) {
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
            GameScene.player.target = null;
            GameScene.player.resetAnimation();
            if (GameScene.mapData != null) {
                GameScene.mapData.x = GameScene.player.x;
                GameScene.mapData.y = GameScene.player.y;
                GameScene.mapData.refresh();
            }
            GameMain.playerManager.mapName = packet.reader().readUTF();
            byte direction = packet.reader().readByte();
            short l1 = packet.reader().readShort();
            byte[] flags = null;
            // A length of zero or less leaves the flags null, and loadTiles receives null.
            if (l1 > 0) {
                flags = new byte[l1];
                packet.reader().read(flags);
            }

            GameMain.playerManager.loadTiles(flags, direction);
            short m1 = packet.reader().readShort();
            // The old overlay is cleared before reading, so a map without one does not keep the
            // previous map's data.
            GameMain.mapController.extraData = null;
            if (m1 > 0) {
                GameMain.mapController.extraData = new byte[m1];
                packet.reader().read(GameMain.mapController.extraData);

                GameMain.playerManager.loadOverlay(GameMain.mapController.extraData);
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
                    Item npc = new Item(m, n, pp);
                    GameMap.spriteList.addElement(npc);
                }
            }

            if (i2 > 0) {
                MathUtil.sortList(GameMap.spriteList);
            }
            int i3 = GameMap.currentMapId;
            // Ambient spawns happen about half the time, never while paused, and never in a danger
            // zone. Safe zones allow only the non-zero ambient types.
            if ((MathUtil.random(10) >= 5) && !paused && !GameMap.isDangerZone()) {
                boolean safe = GameMap.isSafeZone();

                if ((i3 == 3) || (i3 == 13)) {
                    if ((MathUtil.random(10) < 4) && !safe) {
                        GameScene.spawnAmbient((byte)0, true, MathUtil.randomRange(5, 10), 0);
                    } else {
                        GameScene.spawnAmbient((byte)1, true, MathUtil.randomRange(5, 10), 0);
                    }
                } else if ((i3 == 0) || (i3 == 1) || (i3 == 4) || (i3 == 12)) {
                    if ((MathUtil.random(10) < 4) && !safe) {
                        GameScene.spawnAmbient((byte)0, true, MathUtil.randomRange(5, 10), 0);
                    } else {
                        GameScene.spawnAmbient((byte)6, true, MathUtil.randomRange(5, 10), 0);
                    }
                } else if (i3 == 6) {
                    if ((MathUtil.random(10) < 4) && !safe) {
                        GameScene.spawnAmbient((byte)0, true, MathUtil.randomRange(5, 10), 0);
                    } else {
                        GameScene.spawnAmbient((byte)2, true, MathUtil.randomRange(5, 10), 0);
                    }
                } else if (((i3 == 2) || (i3 == 8) || (i3 == 10) || (i3 == 16)) && (MathUtil.random(10) < 3) && !safe) {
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
                GameMain.showMenu(As, new HudLabel(dialog, 0), lv, (short)-1, str7);

                return;
            }

            if (Inventory.isChoosing())
            {
                ObjectList mChoices = new ObjectList((byte) 0);
                int length = Inventory.entries.length;
                for (int i = 0; i < length; i++)
                {
                    HudLabel choice = new HudLabel(Inventory.entries[i], 20, i, this);

                    choice.setIcon(ActionBar.arrowSprite, 1, 1);
                    mChoices.addElement(choice);
                }

                GameMain.splashScreen.showChoices(mChoices, 2, Strings.selectPrompt, false, null);
            }
            else if (Inventory.isConfirmed())
            {
                GameMain.clearDialogs();
                GameMain.showMenu(As, new HudLabel(dialog, 0), lv, (short)-1, str7);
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
            if (GameMain.indexRes != -1) {
                GameMain.destroyGame();
            }
            byte x = packet.reader().readByte();
            // The value is stored as a one-byte record under the name "isIndexRes".
            MathUtil.saveRecord("isIndexRes", new byte[] { x });
        }
        catch (Exception exception) {}
    }

    public final void handleMenu(Packet menuPkt) {
        applyUpdate(menuPkt, InventoryItem.rendered, (byte) 9);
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
}
