package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

public final class ServerPacketHandler extends ActionBar {
    private short pendingId;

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
            Item[] items = new Item[count = packet.getInput().readByte()];
            for (int i = 0; i < count; i++) {
                String name = packet.getInput().readUTF();
                short id = packet.getInput().readShort();
                int value = packet.getInput().readInt();
                byte flagA = packet.getInput().readByte();
                byte flagB = packet.getInput().readByte();
                byte flagC = packet.getInput().readByte();
                items[i] = new Item(name, id, value, flagA, flagB, flagC);
            }
            String subtitle = packet.getInput().readUTF();
            byte mode = packet.getInput().readByte();
            byte extra = packet.getInput().readByte();
            // The subtitle, mode and extra bytes are read before this check so the full record is
            // consumed. An empty list shows no dialog.
            if (count == 0) {
                return;
            }
            GameMain.showChoiceDialog(title, subtitle, items, mode, extra);
        } catch (Exception ex) {
            return;
        }
    }

    public static void loadCharacterImages(Packet packet) {
        try {
            GameMain.netStatus = packet.getInput().readShort();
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
                ClientState.downloadDone = 0;
                ClientState.downloadTotal = missing;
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
                PropertyBag.values.store(new StringBuffer().append(key).toString(), new Short(value));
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
                            GameScene.addEffect(38, entity.posX, entity.posY - 20);
                            break;

                        case 1:
                            GameScene.addTargetEffect(85, entity.posX, entity.posY, paramA, x, entityType);
                            break;

                        case 2:
                            GameScene.addTargetEffect(87, entity.posX, entity.posY, paramA, x, entityType);
                            break;

                        case 3:
                            GameScene.addEffect(36, entity.posX, entity.posY);
                            break;
                    }
                    entity.posX = newX;
                    entity.posY = newY;
                    // For the arrival effect, mode 3 marks the entity for update. The departure
                    // effect uses mode 3 to play effect 36 instead.
                    switch (moveB) {
                        case 0:
                            GameScene.addEffect(38, entity.posX, entity.posY - 20);
                            break;

                        case 1:
                            GameScene.addTargetEffect(85, entity.posX, entity.posY, paramB, x, entityType);
                            break;

                        case 2:
                            GameScene.addTargetEffect(87, entity.posX, entity.posY, paramB, x, entityType);
                            break;

                        case 3:
                            entity.needsUpdate = true;
                            break;
                    }
                    break;

                // Mode 0 does not move the entity here. It sets state 8 with a target, and the
                // update moves the entity toward it.
                case 0:
                    entity.actionState = 8;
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
                        InventoryItem item = new Item(id, name, x, flagC, flagD, flagA, type, options, flagB, false, (short)-1, 0L, y, (byte)0, (byte)0, -1, (byte)0, (byte)0);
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
                        ItemDef itemDef = (ItemDef)ItemDef.table.lookup(new StringBuffer().append(id).toString());
                        Item entry;
                        (entry = new Item()).amount = itemDef.amount;
                        entry.priceUnit = itemDef.priceUnit;
                        entry.setup(id, itemDef.name, itemDef.spriteId, itemDef.description, x, 4, itemDef.price, itemDef.level, itemDef.category, (byte)0, (byte)0);
                        InventoryItem.expired.add(entry);
                        continue;
                    }
                    if (type == 7) {
                        short id = packet.getInput().readShort();
                        short x = packet.getInput().readShort();
                        InventoryItem itemDef;
                        // When no cached definition exists, a bare entry with only the id, action
                        // 7 and the count is added.
                        if ((itemDef = InventoryItem.getCachedDef(id)) != null) {
                            Item entry = Item.createListing(id, itemDef.name, itemDef.spriteId, 7, itemDef.price, itemDef.unitType, itemDef.description, itemDef.maxCharges, itemDef.sizeClass, x, (byte)0, (byte)0, itemDef.amount, itemDef.priceUnit);
                            InventoryItem.expired.add(entry);
                            continue;
                        }
                        InventoryItem entry1;
                        (entry1 = new Item()).itemId = id;
                        entry1.actionType = 7;
                        entry1.stackCount = x;
                        InventoryItem.expired.add(entry1);
                    }
                }

                // The panel is built only after every entry has been read. Mode 0 then replaces
                // GameMain.infoPanel and clears the open dialogs.
                ObjectList list = new ObjectList((byte)0);
                list.add(new GameSession(Strings.expiredTitle, InventoryItem.expired, (byte)0));
                (GameMain.infoPanel = new ItemMenu3()).style = Constants.panelStyle;
                GameMain.infoPanel.selectedIndex = 0;
                GameMain.infoPanel.setItems(list);
                GameMain.infoPanel.enter(GameScene.getInstance());
                GameMain.clearDialogs();
                return;
            }
            if (mode == 1) {
                // The first byte is skipped. Only the tab value is used.
                packet.getInput().readByte();
                int total = 0;
                byte value = packet.getInput().readByte();
                GameSession.getInstance().setState((byte)1);
                GameSession.selectTab(value);
                GameSession.pendingRefresh = false;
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
                GameSession.confirmed = true;
                return;
            }
            byte value = packet.getInput().readByte();
            packet.getInput().readByte();
            GameSession.selectTab(value);
            GameSession.confirmed = false;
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
                        GameScene.noticeLines = new String[count];
                        for (int i = 0; i < count; i++)
                            GameScene.noticeLines[i] = packet.getInput().readUTF();
                    } else {
                        GameScene.noticeLines = null;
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
                        TimedItem.activeItems.insert(item);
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
                        TimedItem.pendingItems.insert(item);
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
                        entity.currentHp = timeA;
                        entity.maxHp = timeB;
                        // The stored current HP is clamped at 0, so negative values from the
                        // packet never stay in the entity.
                        if (entity.currentHp < 0) {
                            entity.currentHp = 0;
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
                    InventoryItem.queued.clear();
                }
                if (entity1 != null) {
                    entity1.leave();
                    return;
                }
                break;
            }

            case 3: {
                InventoryItem.queued.clear();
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
                        (item = Item.create(id, name, x, flagC, flagD, flagA, 3, options, flagB, false, id, 0L, y, (byte)0, (byte)0, 0, slot, (byte)0)).selected = true;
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
                        InventoryItem.queued.add(item);
                    }
                    if (sub == 7) {
                        short id = packet.getInput().readShort();
                        short x = packet.getInput().readShort();
                        byte flagA = packet.getInput().readByte();
                        byte flagB = packet.getInput().readByte();
                        long price = packet.getInput().readLong();
                        InventoryItem itemDef;
                        if ((itemDef = InventoryItem.getCachedDef(id)) != null) {
                            Item entry;
                            (entry = Item.createListing(id, itemDef.name, itemDef.spriteId, 7, price, (byte)0, itemDef.description, itemDef.maxCharges, itemDef.sizeClass, x, flagA, flagB, 0L, (byte)0)).selected = true;
                            InventoryItem.queued.add(entry);
                        } else {
                            InventoryItem entry1;
                            (entry1 = new Item()).itemId = id;
                            entry1.stackCount = x;
                            entry1.spawnFlag = flagA;
                            entry1.extraFlag = flagB;
                            entry1.price = price;
                            entry1.unitType = 0;
                            entry1.selected = true;
                            entry1.actionType = 7;
                            // The id is stored so that the full definition can be filled in later.
                            // Until then the entry has only the id, flags and price.
                            InventoryItem.storeCachedDef(id);
                            InventoryItem.queued.add(entry1);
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
                        if ((itemDef = ItemDef.byId(id)) != null) {
                            Item entry;
                            (entry = new Item()).amount = itemDef.amount;
                            entry.priceUnit = itemDef.priceUnit;
                            // The description is extended with the formatted price and unit
                            // labels.
                            entry.setup(itemDef.id, itemDef.name, itemDef.spriteId, new StringBuffer(String.valueOf(itemDef.description)).append(". ").append(Strings.priceLabel).append(" ").append(Item.formatPrice(cost)).append(" ").append(Strings.unitLabel).toString(), x, 4, cost, itemDef.level, itemDef.category, (byte) 0, (byte) 0);
                            InventoryItem.queued.add(entry);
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

}
