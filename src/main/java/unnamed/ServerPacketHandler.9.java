package unnamed;

/**
 * Reads inbound server packets and applies them to the game state.
 */
public final class ServerPacketHandler extends ActionBar {

    private short uid1;
    private byte slot1;

    /**
     * Reads an item from the packet stream. Returns null if reading fails.
     */
    private static Item readItem(Packet packet) {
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
            Item item = new Item(time, attr, defense, ac, quality, icon, 3, options, weight, false, (short) -1, 0L, amount, number, count, price, (byte) 0, changable);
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
            item.setStat(value);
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
                GameMain.showChoices(title, weight);
                return;
            }
            // The waiting indicator is closed only on the dialog path. The list path leaves it as
            // it is.
            GameMain.closeWaiting();
            // The id and slot are kept in fields so the OK and cancel labels, which get this
            // handler as their target, can use them once the dialog is answered.
            this.uid1 = packet.in().readShort();
            this.slot1 = packet.in().readByte();
            String title = packet.in().readUTF();
            ObjectList list = new ObjectList((byte) 0);
            list.add(new HudLabel("OK", 2, 1, this));
            list.add(new HudLabel(Strings.cancelLabel, 2, 0, this));
            GameMain.showDialog(title, list);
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
            ItemDef.ready = false;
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
                ItemDef.resetList(charClass, list);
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
                        ItemDef def = (ItemDef) ItemDef.cache.get(new StringBuffer().append(id).toString());
                        Item obj = new Item();
                        obj.slot = slot;
                        obj.init(id, def.name, def.iconId, def.description, health, hp, def.power, def.effect, def.duration, naturalDef, extraDef);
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
                        Item obj;
                        (obj = new Item(slot, desc, stat, naturalDef, mType, type, facing, sockets, level, false, (short) -1, 0L, health, mStr, grade, price, (byte) 0, canTransform, mob, mobName)).setStat(iq);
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
                        Item obj;
                        (obj = new Item(id, mobName, mobId, attack, level, spawnCount)).slot = slot;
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
                        if ((template = InventoryItem.findTemplate(id)) != null) {
                            Item created;
                            (created = Item.createFromTemplate(id, template.name, template.iconId, 7, template.expireTime, template.part, template.style, template.effect, template.power, quantity, level, spawnCount, template.speed, template.range)).slot = slot;
                            list.add(created);
                        } else {
                            InventoryItem obj;
                            (obj = new Item()).id = id;
                            obj.quantity = quantity;
                            obj.slot = slot;
                            obj.lockState = level;
                            obj.upgrade = spawnCount;
                            obj.kind = 7;
                            InventoryItem.requestTemplate(id);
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
                        obj.quantity = quantity;
                        obj.lockState = lockState;
                        obj.upgrade = upgrade;
                        obj.slot = level2;
                    } else {
                        ItemDef def = (ItemDef) ItemDef.cache.get(new StringBuffer().append(id).toString());
                        Item created = new Item();
                        created.init(id, def.name, def.iconId, def.description, quantity, existingKey, def.power, def.effect, def.duration, lockState, upgrade);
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
                    Item obj;
                    (obj = new Item(id, desc, slot, level3, naturalDef, level, existingKey, sockets, facing, false, (short) -1, 0L, stat, extraDef, grade, price, (byte) 0, canTransform, mob, mobName)).bindState = bindFlag;
                    short extra = -1;
                    try {
                        extra = packet.in().readShort();
                    } catch (Exception ignored) {
                    }
                    obj.serial = extra;
                    obj.setStat(health);
                    if (existing == null) {
                        list.add(obj);
                    } else {
                        // The new object is inserted at the old entry's index and the old entry is
                        // not removed here. Whether it is replaced depends on ObjectList.insert.
                        list.insert(obj, list.indexOf(existing));
                    }
                } else if (charClass == 9) {
                    byte existingKey = packet.in().readByte();
                    // This path uses readObjectDef rather than the inline field list.
                    InventoryItem obj = readObjectDef(packet);
                    InventoryItem existing;
                    if ((existing = InventoryItem.findInList(existingKey, (short) obj.id, list)) == null) {
                        list.add(obj);
                    } else {
                        list.insert(obj, list.indexOf(existing));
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
                        Item created;
                        (created = new Item(id, mobName, quantity, attack, level, spawnCount)).slot = slot;
                        list.add(created);
                    } else {
                        obj.slot = slot;
                        obj.quantity = quantity;
                        obj.lockState = level;
                        obj.upgrade = spawnCount;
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
                        obj.quantity = quantity;
                        obj.lockState = level;
                        obj.upgrade = spawnCount;
                    } else {
                        InventoryItem template;
                        if ((template = InventoryItem.findTemplate(id)) != null) {
                            Item created;
                            (created = Item.createFromTemplate(id, template.name, template.iconId, 7, template.expireTime, template.part, template.style, template.upgrade, template.power, quantity, level, spawnCount, template.speed, template.range)).slot = slot;
                            list.add(created);
                        } else {
                            Item obj2;
                            (obj2 = new Item()).id = id;
                            obj2.quantity = quantity;
                            obj2.slot = slot;
                            obj2.lockState = level;
                            obj2.upgrade = spawnCount;
                            obj2.kind = 7;
                            InventoryItem.requestTemplate(id);
                            list.add(obj2);
                        }
                    }
                    if (mode == 0) {
                        // Held counts for tracked ids are recomputed after the list changes. A
                        // missing template or unowned item counts as 0.
                        for (int k = 0; k < ItemWindow.trackedIds.length; k++) {
                            InventoryItem tracked = InventoryItem.findTemplate(ItemWindow.trackedIds[k]);
                            int held = 0;
                            InventoryItem owned;
                            if (tracked != null && (owned = InventoryItem.findOwned(tracked.kind, (short) tracked.id)) != null) {
                                held = owned.quantity;
                            }
                            ItemWindow.trackedCounts[k] = held;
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
                        for (int k = 0; k < ItemWindow.trackedIds.length; k++) {
                            InventoryItem tracked = InventoryItem.findTemplate(ItemWindow.trackedIds[k]);
                            int held = 0;
                            InventoryItem owned;
                            if (tracked != null && (owned = InventoryItem.findOwned(tracked.kind, (short) tracked.id)) != null) {
                                held = owned.quantity;
                            }
                            ItemWindow.trackedCounts[k] = held;
                        }
                    }
                }

                InfoPanel panel;
                if ((panel = GameMain.ui.currentInfoPanel()) != null) {
                    panel.refresh();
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
        ItemDef.ready = true;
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
                    ItemWindow.partnerReady = true;
                } else if ((obj = InventoryItem.findOwned(existingKey, id)) != null && ItemWindow.state == 0) {
                    ItemWindow.tradeItem = Item.createCopy(id, obj.description, obj.iconId, obj.levelRequired, obj.gender, obj.job, existingKey, obj.options, obj.tier, false, obj.durability, obj.expireTime, (short) obj.maxDurability, obj.lockState, obj.upgrade, 0, (byte) 0, (byte) 0);
                    ItemWindow.tradeItem.bindState = obj.bindState;
                    ItemWindow.tradeItem.serial = obj.serial;
                } else {
                    // If the owned item is missing or the window is not in state 0, nothing
                    // changes.
                    return;
                }
            } else if (charClass == (byte) 1) {
                byte existingKey;
                // Key 3 clears the offered item; any other key clears only the ready flag.
                if ((existingKey = packet.in().readByte()) == (byte) 3) {
                    ItemWindow.tradeItem = null;
                } else {
                    ItemWindow.partnerReady = false;
                }
            } else if (charClass == (byte) 2) {
                GameMain.closeWaiting();
                // State and lastState are set together, so both hold the same value after this
                // packet.
                ItemWindow.state = ItemWindow.lastState = packet.in().readByte();
                ItemWindow.message = packet.in().readUTF();
            } else if (charClass == (byte) 3) {
                GameMain.closeWaiting();
                String msg = packet.in().readUTF();
                GameMain.messageBox.show(null, msg, ListPanel.defaultIcon, (byte) 2, false, 0);
            } else if (charClass == (byte) 4) {
                InventoryItem obj;
                InventoryItem obj2;
                short id = packet.in().readShort();
                short uid = packet.in().readShort();
                String lines = packet.in().readUTF();
                byte existingKey = packet.in().readByte();
                if ((obj = InventoryItem.findOwned(existingKey, id)) != null) {
                    ItemWindow.tradeItem = Item.createCopy(id, obj.description, obj.iconId, obj.levelRequired, obj.gender, obj.job, existingKey, obj.options, obj.tier, false, obj.durability, obj.expireTime, (short) obj.maxDurability, obj.lockState, obj.upgrade, 0, (byte) 0, (byte) 0);
                    ItemWindow.tradeItem.bindState = obj.bindState;
                    ItemWindow.tradeItem.serial = obj.serial;
                    ItemWindow.tradeItem.linkedItem = null;
                    // The text is split on "|". For example, "a|b" becomes two lines.
                    ItemWindow.tradeItem.lines = Clock.split(lines, "|");
                    if ((obj2 = InventoryItem.findTemplate(ItemWindow.tradeItem.id)) != null) {
                        ItemWindow.tradeItem.name = obj2.name;
                    }
                    if ((obj2 = InventoryItem.findTemplate(uid)) != null) {
                        // A linked item is attached only for kind 7 ids that Entity.isLinkable
                        // accepts; otherwise linkedItem stays null. Its lines start as two empty
                        // strings.
                        if ((obj2.kind == 7 && Entity.isLinkable(obj2.id) ? 1 : 0) != 0) {
                            InventoryItem copy;
                            (copy = new Item()).description = obj2.description;
                            copy.name = obj2.name;
                            copy.iconId = obj2.iconId;
                            copy.id = obj2.id;
                            copy.levelRequired = obj2.levelRequired;
                            copy.gender = obj2.gender;
                            copy.job = obj2.job;
                            copy.kind = obj2.kind;
                            copy.options = obj2.options;
                            copy.tier = obj2.tier;
                            copy.durability = obj2.durability;
                            copy.expireTime = obj2.expireTime;
                            copy.maxDurability = obj2.maxDurability;
                            copy.lockState = obj2.lockState;
                            copy.upgrade = obj2.upgrade;
                            copy.color = obj2.color;
                            copy.rarity = obj2.rarity;
                            copy.setId = obj2.setId;
                            copy.quantity = obj2.quantity;
                            copy.part = obj2.part;
                            // The options field is assigned a second time with the same value.
                            copy.options = obj2.options;
                            copy.slot = obj2.slot;
                            copy.sellable = obj2.sellable;
                            copy.lines = new String[] {"", ""};
                            ItemWindow.tradeItem.linkedItem = copy;
                        }
                    } else {
                        // If the linked id has no template yet, a bare kind 7 placeholder with
                        // only its id is linked instead.
                        Item obj3;
                        (obj3 = new Item()).id = uid;
                        obj3.kind = 7;
                        ItemWindow.tradeItem.linkedItem = obj3;
                    }
                }
            } else if (charClass == (byte) 5) {
                GameMain.closeWaiting();
                ItemWindow.state = ItemWindow.lastState = packet.in().readByte();
                ItemWindow.message = packet.in().readUTF();
            } else if (charClass == (byte) 6) {
                ItemWindow.tradeItem = null;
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
                if ((obj = InventoryItem.findOwned(3, id)) != null) {
                    // ac 1 fills the first item and ac 0 the second. Any other value reads the
                    // item but changes nothing.
                    if (ac == 1) {
                        ItemWindow.firstItem = Item.createCopy(id, obj.description, obj.iconId, obj.levelRequired, obj.gender, obj.job, 3, obj.options, obj.tier, false, obj.durability, obj.expireTime, (short) obj.maxDurability, obj.lockState, obj.upgrade, 0, (byte) 0, (byte) 0);
                        ItemWindow.firstItem.bindState = obj.bindState;
                        ItemWindow.firstItem.serial = obj.serial;
                    } else if (ac == 0) {
                        ItemWindow.secondItem = Item.createCopy(id, obj.description, obj.iconId, obj.levelRequired, obj.gender, obj.job, 3, obj.options, obj.tier, false, obj.durability, obj.expireTime, (short) obj.maxDurability, obj.lockState, obj.upgrade, 0, (byte) 0, (byte) 0);
                        ItemWindow.secondItem.bindState = obj.bindState;
                        ItemWindow.secondItem.serial = obj.serial;
                    }
                } else {
                    return;
                }
            } else if (hitType == (byte) 1) {
                GameMain.closeWaiting();
                short cost = packet.in().readShort();
                // Confirmation appears only when both items are set; otherwise the cost is read
                // and dropped.
                if (ItemWindow.firstItem != null && ItemWindow.secondItem != null) {
                    ObjectList list;
                    (list = new ObjectList((byte) 0)).add(new HudLabel(Strings.confirmLabel, 4, this));
                    GameMain.messageBox.show(list, new StringBuffer(String.valueOf(Strings.confirmPrefix)).append(ItemWindow.firstItem.name).append(Strings.confirmJoiner).append(ItemWindow.secondItem.name).append("? ").append(Strings.costLabel).append(": ").append(cost).append(" ").append(Strings.costUnit).append(".").toString(), ListPanel.defaultIcon, (byte) 2, false, 0);
                }
            } else if (hitType == (byte) 2) {
                GameMain.closeWaiting();
                ItemWindow.message = packet.in().readUTF();
                // Type 2 always sets state 1, whatever the state was before.
                ItemWindow.state = 1;
            } else if (hitType == (byte) 3) {
                GameMain.closeWaiting();
                String msg = packet.in().readUTF();
                GameMain.messageBox.show(null, msg, ListPanel.defaultIcon, (byte) 2, false, 0);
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
            GameMain.notices.post(msg1, (byte) 4, Strings.noticeTitle, value);
        } catch (Exception e) {
        }
    }
}
