package unnamed;

public final class ServerPacketHandler extends ActionBar {

    private short pendingId;
    private String message = "";

    // ─── Inventory / equipment update ─────────────────────────────────────────

    public static void handleMarketUpdate(Packet p) {
        try {
            byte listType;
            if ((listType = p.reader().readByte()) < 3) {
                byte entryCount = p.reader().readByte();
                // Kept across entries: an unrecognised mode re-adds the previous entry
                SlotList slot = null;
                if (listType == 0) SlotList.equipped.clear();
                else if (listType == 1) SlotList.bagged.clear();
                else if (listType == 2) {
                    SlotList.weapons.clear();
                    SlotList.armors.clear();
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
                            SlotList.equipped.add(slot);
                            break;
                        }
                        case 1: {
                            byte subType = p.reader().readByte();
                            String text1 = p.reader().readUTF();
                            String text2 = p.reader().readUTF();
                            slot = new SlotList();
                            slot.setup(entryId, flag, title, subType, text1, text2);
                            SlotList.bagged.add(slot);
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
                                if (flag) SlotList.weapons.add(slot);
                                else SlotList.armors.add(slot);
                            }
                            break;
                        }
                    }
                }
                // Only the bagged and type-2 lists refresh the panel at child index 4; an equipped
                // update leaves it as it is.
                if (listType == 1 || listType == 2) {
                    ((unnamed.InfoPanel) GameMain.menuPanel.children.get(4)).show();
                }
            }

            // Recomputes each kind-2 unit from all four lists. count ranks as 3 (bagged) over 1
            // (equipped) over 2 (weapon or armor), and a count is cleared first only when it came
            // from the list just replaced, so counts from the other lists stay put.
            int size1 = GameScene.unitList.size();
            for (int i = 0; i < size1; i++) {
                Entity entityI;
                if ((entityI = (Entity) GameScene.unitList.get(i)).kind == 2) {
                    Unit2 unit2 = (Unit2) entityI;
                    // variant is rebuilt from scratch; the first matching entry across the lists
                    // in this order sets it, and later matches never change it.
                    unit2.variant = 0;
                    if (listType == 0) {
                        if (unit2.count == 1) {
                            unit2.count = 0;
                        }
                    }
                    else if (listType == 1) {
                        if (unit2.count == 3) {
                            unit2.count = 0;
                        }
                    }
                    else if (listType == 2) {
                        if (unit2.count == 2) {
                            unit2.count = 0;
                        }
                    }
                    int size2 = SlotList.equipped.size();
                    for (int j = 0; j < size2; j++) {
                        SlotList s4;
                        if ((s4 = (SlotList) SlotList.equipped.get(j)).primaryId == unit2.typeId) {
                            // A bagged count of 3 must not drop to 1; since bagged is scanned
                            // after equipped, it can still raise a count that equipped set to 1.
                            if (unit2.count != 3) {
                                unit2.count = 1;
                            }
                            if (unit2.variant == 0) {
                                if (s4.isPrimary()) {
                                    unit2.variant = 1;
                                }
                                else if (s4.isSecondary()) {
                                    unit2.variant = 2;
                                }
                            }
                        }
                    }
                    size2 = SlotList.bagged.size();
                    for (int j = 0; j < size2; j++) {
                        SlotList s4;
                        if ((s4 = (SlotList) SlotList.bagged.get(j)).secondaryId == unit2.typeId) {
                            unit2.count = 3;
                            if (unit2.variant == 0) {
                                if (s4.isPrimary()) {
                                    unit2.variant = 1;
                                }
                                else if (s4.isSecondary()) {
                                    unit2.variant = 2;
                                }
                            }
                        }
                    }
                    size2 = SlotList.weapons.size();
                    for (int j = 0; j < size2; j++) {
                        SlotList s4;
                        if ((s4 = (SlotList) SlotList.weapons.get(j)).secondaryId == unit2.typeId) {
                            // Weapon and armor matches only fill an empty count, so they never
                            // lower 1 or 3 to 2.
                            if (unit2.count == 0) {
                                unit2.count = 2;
                            }
                            if (unit2.variant == 0) {
                                if (s4.isPrimary()) {
                                    unit2.variant = 1;
                                }
                                else if (s4.isSecondary()) {
                                    unit2.variant = 2;
                                }
                            }
                        }
                    }
                    size2 = SlotList.armors.size();
                    for (int j = 0; j < size2; j++) {
                        SlotList s4;
                        if ((s4 = (SlotList) SlotList.armors.get(j)).secondaryId == unit2.typeId) {
                            if (unit2.count == 0) {
                                unit2.count = 2;
                            }
                            if (unit2.variant == 0) {
                                if (s4.isPrimary()) {
                                    unit2.variant = 1;
                                }
                                else if (s4.isSecondary()) {
                                    unit2.variant = 2;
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
                if ((entity = Entity.findById(event.id, (byte) 2)) != null && !entity.hidden) {
                    event.state = ((Unit2) entity).count;
                }
            }
        }
        catch (Exception ex) {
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
            GameMain.splashScreen.showListDialog(menuItems, 2, dialogType, dialogId, title);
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
                if ((attr = new Item2(code, value)).code >= 16 && attr.code <= 20) {
                    ItemMenu.labels2[attr.code - 16] = Item.nameFor(attr.value);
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
                (mapItem = new ItemEntry2()).itemId = p.reader().readByte();
                mapItem.subKind = p.reader().readByte();
                mapItem.itemName = p.reader().readUTF();
                mapItem.flag = p.reader().readByte();
                if (mapItem.flag == 1) {
                    Constants.activeCount++;
                }
                mapItem.price = p.reader().readShort();
                mapItem.description = p.reader().readUTF();
                mapItem.rarity = p.reader().readByte();
                // A byte sits here in the layout and is read only to keep the stream aligned; its
                // value is not used.
                p.reader().readByte();
                byte variantCount = p.reader().readByte();
                mapItem.variants = new SpriteSheet[variantCount];
                for (int k = 0; k < variantCount; k++) {
                    mapItem.variants[k] = new SpriteSheet();
                    mapItem.variants[k].frameIndex = p.reader().readShort();
                    mapItem.variants[k].spriteId = p.reader().readShort();
                    // firstVariantId takes the spriteId of variant 0 only; an item with no
                    // variants leaves it unset.
                    if (k == 0) {
                        mapItem.firstVariantId = mapItem.variants[k].spriteId;
                    }
                    mapItem.variants[k].lowHash = p.reader().readInt();
                    mapItem.variants[k].highHash = p.reader().readInt();
                    mapItem.variants[k].flags = p.reader().readByte();
                    mapItem.variants[k].offsetX = p.reader().readShort();
                    mapItem.variants[k].offsetY = p.reader().readShort();
                    mapItem.variants[k].offsetZ = p.reader().readShort();
                    byte effectCount = p.reader().readByte();
                    mapItem.variants[k].effects = new Item2[effectCount];
                    for (int m = 0; m < effectCount; m++) {
                        mapItem.variants[k].effects[m] = new Item2(p.reader().readUnsignedByte(), p.reader().readInt());
                    }
                    mapItem.variants[k].durability = p.reader().readByte();
                    mapItem.variants[k].tier = p.reader().readShort();
                }
                mapItem.weight = p.reader().readShort();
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
            GameMain.mapController.ready = true;
            // The table has one row per flag-1 item and three columns: item id, a zero, and the
            // index in items2.
            ClientState.slotTable = Clock.createTable(Constants.activeCount, 3);
            int slot = 0;
            for (int i = 0; i < ItemMenu2.items2.size(); i++) {
                ItemEntry2 entry;
                if ((entry = (ItemEntry2) ItemMenu2.items2.get(i)).flag == 1) {
                    ClientState.slotTable[slot][0] = entry.itemId;
                    ClientState.slotTable[slot][1] = 0;
                    ClientState.slotTable[slot][2] = i;
                    ++slot;
                }
            }
        }
        catch (Exception ex) {
            GameMain.closeApp();
            ObjectList menuItems = new ObjectList((byte) 0);
            // Retry is offered only with verbose debugging on and the HUD layer hidden; close is
            // always offered.
            if (DebugFlags.verbose && !GameMain.hudLayer.isVisible()) {
                menuItems.add(new HudLabel(Strings.retryText, 0));
            }
            menuItems.add(new HudLabel(Strings.closeText, 6));
            GameMain.showAlert(new StringBuffer(String.valueOf(Strings.errorTitle)).append(" 5").toString(), menuItems);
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
                GameMain.statsScreen.showMessage(text, (byte) 1, Strings.infoTitle, 0);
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
                        item.info = new ItemInfo(0, infoId, infoKey, defIdx);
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
                        TradeWindow2.activeList.add(item);
                        if (TradeWindow2.getInstance().mode == 0) {
                            TradeWindow2.getInstance().updateLayout();
                            TradeWindow2.getInstance().updateItems();
                            TradeWindow2.getInstance().updateButtons();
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
                    TradeWindow2.activeList.clear();
                    TradeWindow2.getInstance().mode = 0;
                    TradeWindow2.activeList = trade;
                    TradeWindow2.getInstance().itemList = trade;
                    TradeWindow2.getInstance().open((byte) 0);
                    TradeWindow2.getInstance().resetSelection();
                    TradeWindow2.getInstance().updateLayout();
                    TradeWindow2.getInstance().updateItems();
                    TradeWindow2.getInstance().updateButtons();
                    TradeWindow2.getInstance().title = name;
                    TradeWindow2.getInstance().tier = 99;
                    // If the window is not on top it gets a return screen: the HUD layer, or the
                    // UI controller when the window is already queued as the HUD layer's next
                    // screen. A refresh always follows at the end.
                    if (GameMain.hudLayer != TradeWindow2.getInstance()) {
                        if (GameMain.hudLayer.nextScreen != TradeWindow2.getInstance()) {
                            TradeWindow2.getInstance().setReturnScreen(GameMain.hudLayer);
                        } else {
                            TradeWindow2.getInstance().setReturnScreen(GameMain.uiController);
                        }
                    } else {
                        GameMain.refresh();
                    }
                }
                GameMain.refresh();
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
                (PlayerCharacter.tradeSession = new TradeOffer()).setup(GameScene.player.name, GameScene.player.imageId, GameMain.playerManager.zoneId, GameMap.nextLevel());
                GameMain.showAlert(Strings.loadedMessage);
            } else if (mode == 1) {
                this.message = p.reader().readUTF();
                GameMain.statsScreen.showMessage(this.message, (byte) 2, Strings.chatTitle, 0);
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
                ClientState.selectedSlot = -1;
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
}
