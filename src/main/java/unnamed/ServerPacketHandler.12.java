package unnamed;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;

public final class ServerPacketHandler extends ActionBar {
    private short pendingId;
    private byte level;
    private String message = "";
    private String pendingText = "";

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
                                GameScene.addBeam(15, source, target, source.posX, source.posY, value, spriteId, color, stroke);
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
            if ((item = (Item) ItemDef.registry.get(new StringBuffer(String.valueOf(spriteId)).toString())) != null) {
                item.initFull(spriteId, code, priceValue, 7, timestamp, actionType, label, arcaneHp, amount, delayMs, options, expireTime, itemCategory);
                item.setLevel(enchantCost);
            }
            for (int i = 0; i < InventoryItem.allItems.size(); i++) {
                InventoryItem entry;
                if ((entry = (Item) InventoryItem.allItems.get(i)) != null) {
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
            ItemWindow.totalValue = 0;
            ItemWindow.totalCount = 0;
            ItemWindow.bonus = 0;
            switch (state) {
                case 0: {
                    ItemWindow.carriedItems.clear();
                    byte count = packet.input().readByte();
                    short id = packet.input().readShort();
                    for (int i = 0; i < count; i++) {
                        Item item;
                        if ((item = InventoryItem.findItemById(id)) != null) {
                            ItemWindow.carriedItems.add(item);
                            continue;
                        }
                        Item fallback;
                        fallback = new Item();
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
                        Item found;
                        if ((found = InventoryItem.findItemById(itemId)) != null) {
                            ItemWindow.selectedItem = found;
                        } else {
                            ItemWindow.selectedItem = new Item();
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
                        ItemWindow.selectedItem = new Item(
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
                        ItemWindow.activeFlags[i] = findActiveFlag(id, levelIndex);
                        ItemWindow.descriptions[i] = describeEntityState(id, levelIndex);
                        Item item;
                        if ((item = InventoryItem.findItemById(id)) != null) {
                            ItemWindow.carriedItems.add(item);
                            continue;
                        }
                        InventoryItem fallback;
                        fallback = new Item();
                        fallback.itemId = id;
                        fallback.actionType = 7;
                        ItemWindow.carriedItems.add(fallback);
                    }
                    ItemWindow.totalValue = packet.input().readInt();
                    ItemWindow.totalCount = packet.input().readShort();
                    int bonusValue = 0;
                    try {
                        bonusValue = packet.input().readInt();
                    } catch (Exception exception) {
                        bonusValue = 0;
                    }
                    ItemWindow.bonus = bonusValue;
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
                        ItemWindow.selectedItem = Item.create(
                                itemId, source.extraText, source.spriteId,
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
                        GameMain.uiController.image = ImageUtil.decodeImage(data);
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
                        countdown.duration = 60;
                        countdown.remaining = (int) (countdown.endTime - Clock.now());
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
                            AnimatedSprite damage = new AnimatedSprite(id, player.posX, player.posY, null);
                            GameScene.damageList.add(damage);
                        }
                    } else {
                        Entity monster;
                        if ((monster = GameScene.findMonsterById(entityId)) != null) {
                            AnimatedSprite damage = new AnimatedSprite(id, monster.posX, monster.posY, null);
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
                        ItemCatalog.addItem(new Item(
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
                    GameMain.splashScreen.showSelector(null, Entity.cycleLabels[Entity.cycleLabels.length - 1], code, (byte) 2, false, 2);
                    return;
                }
                ObjectList options = new ObjectList((byte) 0);
                options.add(new HudLabel(Strings.promptLabel, 3, code, this));
                GameMain.splashScreen.showSelector(options, Entity.cycleLabels[Entity.cycleIndex], code, (byte) 2, false, 2);
                return;
            }
            case 4: {
                GameMain.splashScreen.reset();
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
