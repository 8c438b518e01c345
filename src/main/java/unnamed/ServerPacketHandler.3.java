package unnamed;

/**
 * Turns one server list packet into an item menu: reads a title and list id, decodes id-specific
 * records, builds one or two tabs and opens them in a new ItemMenu3 on the game scene.
 */
public final class ServerPacketHandler extends ActionBar {
    private short pendingId;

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
                Hud.uiController.reset();
                return;
            }

            // Any other negative id is an entity reference: the title becomes that entity's text,
            // unless the entity is missing or dead, and no list is read.
            if (id < 0) {
                Entity entity = Entity.findEntity(id, (byte) 2);
                if (entity != null && !entity.dead) {
                    entity.text = title;
                }
                return;
            }
            // The wait alert is raised only for list packets; clearDialogs near the end removes it
            // once the menu is open.
            Hud.showAlert(Strings.waitMessage);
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
                        (item = Item.create(itemId, name, durability, sizeClass, slot,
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
                            items.add(Item.create(vendorId, def.name, def.spriteId, 7,
                                    price, (byte) 0, def.description, def.maxCharges,
                                    def.sizeClass, baseAmount, vendorSlot, stackLimit,
                                    0L, (byte) 0));
                        } else {
                            (def = new Item()).itemId = vendorId;
                            def.stackCount = baseAmount;
                            def.groupId = vendorSlot;
                            def.spawnFlag = stackLimit;
                            def.price = price;
                            def.unitType = 0;
                            def.actionType = 7;
                            InventoryItem.forgetItem(vendorId);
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
                            Item temp;
                            (temp = new Item()).defaultAmount = def.defaultAmount;
                            temp.priceUnit = def.priceUnit;
                            temp.initItem(def.id, def.name, def.iconId, def.description, vendorStock,
                                    4, vendorPrice, def.category, (byte) 0, (byte) 0, (byte) 0);
                            items.add(temp);
                        }
                    }
                }

                // For id 17 the list index trails the records and must be read after every record.
                ItemListScreen.listIndex = message.input().readShort();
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
                        (item = Item.create(itemId, name, durability, sizeClass, slot,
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
                            items.add(Item.create(vendorId, def.name, def.spriteId, 7,
                                    price, (byte) 0, def.description, def.maxCharges,
                                    def.sizeClass, baseAmount, vendorSlot, stackLimit,
                                    0L, (byte) 0));
                        } else {
                            (def = new Item()).itemId = vendorId;
                            def.stackCount = baseAmount;
                            def.groupId = vendorSlot;
                            def.spawnFlag = stackLimit;
                            def.price = price;
                            def.unitType = 0;
                            def.actionType = 7;
                            InventoryItem.forgetItem(vendorId);
                            items.add(def);
                        }
                    }

                    if (type == 4) {
                        short defId = message.input().readShort();
                        short vendorStock = message.input().readShort();
                        long vendorPrice = message.input().readLong();
                        ItemDef def;
                        if ((def = ItemDef.findById(defId)) != null) {
                            Item temp;
                            (temp = new Item()).defaultAmount = def.defaultAmount;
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
                ItemListScreen.listIndex = listIndex;
                Hud.clearDialogs();
                // The pool and queued lists are emptied, and the previous cleared list is emptied
                // before cleared is replaced with this packet's items.
                if (InventoryItem.pool != null) {
                    InventoryItem.pool.clear();
                }

                if (InventoryItem.cleared != null) {
                    InventoryItem.cleared.clear();
                }

                if (InventoryItem.queued != null) {
                    InventoryItem.queued.clear();
                }

                InventoryItem.cleared = items;
                ObjectList c = new ObjectList((byte) 0);
                ItemListScreen layout;
                // The flag picks the tab contents. When true, the first tab shows the received
                // items and the second starts empty. When false, the first shows owned items and
                // the second shows the received ones.
                if (flag) {
                    layout = new Layout(InventoryItem.cleared, (byte) 17, Strings.inventoryTitle, -1, (byte) 0);
                } else {
                    layout = new Layout(InventoryItem.ownedItems, (byte) 0, Strings.inventoryTitle, -1, (byte) 0);
                }

                layout.setItemButtons(playerNames);
                layout.confirmed = flag;
                c.add(layout);
                ObjectList dlgItems = new ObjectList((byte) 0);
                if (flag) {
                    layout = new Layout(dlgItems, (byte) 15, listTitle, -1, (byte) 0);
                } else {
                    layout = new Layout(items, (byte) 18, listTitle, -1, (byte) 0);
                }

                layout.setItemButtons(playerNames);
                layout.confirmed = flag;
                c.add(layout);
                (Hud.infoPanel = new ItemMenu3()).menuMode =
                        Constants.MENU_FLAG;
                Hud.infoPanel.selectedIndex = selectedIndex;
                Hud.infoPanel.setItems(c);
                Hud.infoPanel.enter(GameScene.getInstance());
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

                    items.add(Item.create(itemId, name, durability, (byte) 0, slot,
                            quality, 3, r, charges, false, itemId, price,
                            animId, (byte) 0, (byte) 0, 0, message.input().readByte(), (byte) 0));
                }
            } else if (id == 0) {
                for (int count = 0; count < size; ++count) {
                    ItemDef def;
                    short defId;
                    if ((def = ItemDef.findById(defId = message.input().readShort())) != null) {
                        Item temp;
                        (temp = new Item()).defaultAmount = def.defaultAmount;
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

                        items.add(new Item(itemId, name, baseAmount, (byte) 0, 6,
                                r2, itemId, price, vendorSlot, (byte) 0, (byte) 0));
                    }
                } else if (id == 3) {
                    // Id 3 shows the shared rendered list instead of reading records. When that
                    // list is empty a request is sent, and the size short already read goes
                    // unused.
                    headerType = Constants.MARKET_LIST;
                    layoutType = 9;
                    if (InventoryItem.rendered.size() == 0) {
                        PacketSender.getInstance().sendByteShortByteShort((byte) -1, (short) 0, (byte) 0, (short) 0);
                    }

                    items = InventoryItem.rendered;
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
                            items.add(Item.create(itemId, item.name, item.spriteId, 7,
                                    item.price, item.unitType, item.description,
                                    (short) item.maxCharges, item.sizeClass,
                                    (short) 1, item.groupId, item.spawnFlag, item.defaultAmount,
                                    item.priceUnit));
                        } else {
                            (item = new Item()).itemId = itemId;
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

                            items.add(new Item(message.input().readShort(), count2));
                        }
                    } else if (id == 8) {
                        layoutType = 8;
                        listType = 0;

                        for (int count = 0; count < size; ++count) {
                            ItemDef f;
                            short itemId;
                            if ((f = ItemDef.findById(itemId = message.input().readShort())) != null) {
                                Item temp;
                                (temp = new Item()).defaultAmount = f.defaultAmount;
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

                    InventoryItem item = Item.create(itemId, name, durability, (byte) 0,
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
                Layout layout;
                (layout = new Layout(InventoryItem.ownedItems, (byte) 0, Strings.inventoryTitle, -1,
                        headerType)).grouped = resizable;
                c.add(layout);
            }

            ItemMenu temp = null;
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
                    ItemWindow.stockB = 0;
                    ItemWindow.stockA = 0;
                    ItemWindow.stockC = 0;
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
                            ItemWindow.activeFlags[i] = findActiveFlag(entryId, entryState);
                            ItemWindow.entityDescriptions[i] = describeEntityState(entryId, entryState);
                            Item carried;
                            // An id with no local item gets a placeholder with action type 7, so
                            // carriedItems keeps one element per non-empty entry.
                            if ((carried = InventoryItem.findItemById(entryId)) != null) {
                                ItemWindow.carriedItems.add(carried);
                            }

                            if (carried == null) {
                                InventoryItem placeholder;
                                (placeholder = new Item()).itemId = entryId;
                                placeholder.actionType = 7;
                                ItemWindow.carriedItems.add(placeholder);
                            }
                        }
                    }
                } else if (id == 20) {
                    (temp = new ItemWindow(title, (byte) 6)).focused = true;
                    ItemWindow.stockA = 0;
                    ItemWindow.stockB = 0;
                    ItemWindow.stockC = 0;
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
                    ItemWindow.stockA = 0;
                    ItemWindow.stockB = 0;
                    ItemWindow.stockC = 0;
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
                    temp = new Layout(items, (byte) layoutType, title, id, listType);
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
            (Hud.infoPanel = new ItemMenu3()).menuMode =
                    Constants.MENU_FLAG;
            if (id != 6 && id != 7 && id != 8) {
                Hud.infoPanel.selectedIndex = 1;
            } else {
                Hud.infoPanel.selectedIndex = 0;
            }

            Hud.infoPanel.setItems(c);
            Hud.infoPanel.enter(GameScene.getInstance());
            // Dialogs are cleared only after the menu has entered the scene, so the wait alert
            // stays up during decoding.
            Hud.clearDialogs();
            // Only ids 5, 9 and 12 call show, and only ids 21, 22 and 23 call refresh; other menus
            // rely on entering the scene.
            if (id == 5 || id == 9 || id == 12) {
                temp.show();
            }

            if (id == 23 || id == 22 || id == 21) {
                temp.refresh();
            }

            // Every packet that reaches the shared tail must end with this boolean. Without it the
            // read throws, and the menu is already open with pendingFlag still false.
            ItemWindow.pendingFlag = message.input().readBoolean();
        } catch (Exception e) {
            return;
        }
    }

}
