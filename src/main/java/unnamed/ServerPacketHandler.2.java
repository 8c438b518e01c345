package unnamed;

public final class ServerPacketHandler extends ActionBar {
    private short pendingId;
    private String pendingText = "";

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
                if (unit.isPlayer()) {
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
                        final InventoryItem item = Item.create(slot, name, templateId, level, category, grade, 3, stats, rarity, false,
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
                        if (unit.isPlayer()) {
                            InventoryItem.cacheSpecial.put(new StringBuffer().append(slot).toString(), item);
                            if (item.subEntries.size() > 0) {
                                // Slot types are indexed by sub-entry position, so unit.slotTypes
                                // must be at least as long as subEntries. Kinds outside the listed
                                // ranges leave the -1 set earlier.
                                for (int k3 = 0; k3 < item.subEntries.size(); ++k3) {
                                    final ObjectProperty property = (ObjectProperty) item.subEntries.get(k3);
                                    if (property.kind >= 23 && property.kind <= 27) {
                                        unit.slotTypes[k3] = 0;
                                    }
                                    else if (property.kind >= 28 && property.kind <= 32) {
                                        unit.slotTypes[k3] = 1;
                                    }
                                    else if (property.kind == -1) {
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
                    if (unit.isPlayer()) {
                        InventoryItem.cacheSpecial.put(new StringBuffer().append(characterKey).toString(), character);
                    }
                    // The character's rarity overwrites slot 5 of the equipment array, so the
                    // array needs at least six slots whenever a character is present.
                    equipment[5] = (short) rarity;
                    // Shows the new character at once if its screen and tab are open.
                    if (GameMain.overlay != null && GameMain.overlay.screenId == 14 && Constants.tabIndex == 1) {
                        Constants.shownItem = character;
                    }
                }
                unit.setEquipment(equipment);
                if (unit.isPlayer()) {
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
            if (unit != null && !unit.isPlayer()) {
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
            if (monster.state == 4) {
                // A dead monster with a negative respawn delay ignores moves. Otherwise it is
                // revived before the update.
                if (monster.respawnDelay < 0) {
                    return;
                }
                monster.revive();
            }
            monster.chasing = false;
            monster.pathX = 0;
            monster.pathY = 0;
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
                    monster.targetId = first.targetId;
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
                        if (target.entityId == GameScene.player.entityId) {
                            // For example, 30 remaining of 200 max gives 15 percent, and flag 4 is
                            // cleared. A max hp of 0 throws, and the catch ends the handler.
                            final int percent = remainingHp * 100 / GameScene.player.maxHp;
                            GameScene.player.setFlag((byte) 4, percent > 20);
                            GameScene.player.hpBefore = previousHp;
                            GameScene.player.hpAfter = remainingHp;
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
                monster.hitStartTime = GameMain.now;
                // The attack animation plays at once when a target died or in attack modes 1 and
                // 2. Other cases wait for a later mode-0 packet.
                if (killed || monster.attackMode == 1 || monster.attackMode == 2) {
                    final PacketItem first = (PacketItem) monster.pending.get(0);
                    monster.targetId = first.targetId;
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
                    entity.state = 4;
                    entity.stateStartTime = GameMain.now;
                    entity.stateFrame = 0;
                    GameScene.addRing(11, entity.posX, entity.posY);
                }
                return;
            }
            // Only mode 0 finishes an attack, and a frozen monster ignores it.
            if (mode != 0 || monster.frozen) {
                return;
            }
            if (monster.pending != null && monster.pending.size() > 0) {
                final PacketItem first = (PacketItem) monster.pending.get(0);
                monster.targetId = first.targetId;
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
}
