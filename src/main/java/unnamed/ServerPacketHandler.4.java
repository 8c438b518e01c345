package unnamed;

public final class ServerPacketHandler extends ActionBar {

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
                Item item = Item.create(itemId, name, type,
                        7, properties, index1, description, weaponType,
                        amount, (short) 1, index2, weaponSub, weaponMods, weaponRank);
                // The tier is not passed to the factory and is set on the item afterwards.
                item.setQuality(weaponTier);
                ItemDef.itemObjects.put(new StringBuffer().append(itemId).toString(), item);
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
            GameState.loadState = 0;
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
            if (DebugFlags.enabled && !GameMain.hudLayer.isEmpty()) {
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
                spawnInfo.zoneId = zoneId;
                spawnInfo.levelRequirement = levelRequirement;
                spawnInfo.areaWidth = areaWidth;
                spawnInfo.offsetX = zoneOffsetX;
                spawnInfo.name = zoneName;
                spawnInfo.offsetY = zoneOffsetY;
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
            InventoryItem.excludedTypes = new byte[packet.reader().readByte()];
            packet.reader().read(InventoryItem.excludedTypes);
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
                EffectTrack.frameData = tileFrames;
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
                EffectSprite.shortIds = new short[packet.reader().readUnsignedByte()];
                for (int i = 0; i < EffectSprite.shortIds.length; i++) {
                    EffectSprite.shortIds[i] = packet.reader().readShort();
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
                GameState.reset();
                GameState.clearState();
                // The placeholder player is replaced once a character is chosen. It exists so
                // later code finds a non-null player after the reset.
                GameScene.player = new PlayerCharacter(0, (byte) 0, "unname", 0, 0);
                InventoryItem.allItems.clear();
                InventoryItem.rendered.clear();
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
                    Entity npcEntity = new NpcCharacter(entityId, (byte) 0, entityName, 0, 0);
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
                    entity = new Unit2(name, category, category2, category3, width, height, flags, flags2, flags3, furnitureId);
                    isNew = true;
                } else {
                    entity.name = name;
                    entity.title = category;
                    entity.level = category3;
                    entity.width = width;
                    entity.height = height;
                }
                entity.active = true;
                entity.solid = false;
                // The offset is 500 plus a signed byte, giving a range of 372 to 627.
                entity.timeOffset = 500 + packet.reader().readByte();
                entity.description = packet.reader().readUTF();
                ((Unit2) entity).extraText = packet.reader().readUTF();
                entity.priority = packet.reader().readByte();
                entity.flagged = packet.reader().readByte() == 1;
                // Mode 2, together with active and not solid, is forced on every record, whether
                // the entity is new or reused.
                entity.mode = 2;
                ((Unit2) entity).furnitureId = furnitureId;
                if (isNew) {
                    GameScene.addUnit(entity);
                }
                // The event is posted for reused entities as well as new ones.
                EventBus.post(new ItemEvent(category2, width, height, entity.name));
            }
        } catch (Exception ex) {
        }
    }
}
