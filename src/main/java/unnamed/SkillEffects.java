/*
 * Turns an effect number, a caster id and slot, and a list of PacketItem targets into animation
 * objects queued through GameScene, and into hit-state changes on the targets. playEffect resolves
 * the caster and the targets with Entity.find, builds the objects for the chosen effect, and in
 * many cases ends by calling applyStatus. applyStatus puts kind 1 targets into mode 3 and gives
 * kind 0 targets status 2, sometimes with a knockback. The static delays table holds six values
 * spaced 60 apart; some cases use them as angles for cos and sin, and others as per-Curse offsets.
 * Several cases also write the shared GameMap.frameCounter.
 */
package unnamed;

public final class SkillEffects {
    /**
     * Filled by the static initializer with 0, 60, 120, 180, 240, 300. Cases 3, 23, 24, 25 and 30
     * pass entries through MathUtil.wrapAngle into cos and sin. Cases 7, 33 and 34 hand each entry
     * to Curse.setOffset, one Curse per entry.
     */
    public static short[] delays;

    /**
     * Applies hit reactions for one effect. It looks up each target again by id and slot, so the
     * caller can pass the raw target list, including entries that failed lookup earlier. Only
     * entity kinds 0 and 1 are changed; any other kind is looked up but left as is.
     */
    private static void applyStatus(Entity source, ObjectList targets, boolean flag) {
        PacketItem item;
        Entity target;

        // On a city map, effects cast by anyone other than the local player change nothing. A null
        // source is not filtered here, so effects with no resolved caster still apply there.
        if (source != null && source.id != GameScene.player.id && GameHud.isCityMap()) {
            return;
        }
        int count = 0;
        while (count < targets.size()) {
            // A target is handled only when its item and entity both resolve, and the hit either
            // carries damage or comes from a caster that exists and is alive. Because && binds
            // tighter than ||, a damage of 0 from a dead or missing caster is skipped, while
            // damage 5 is always handled.
            if ((item = (PacketItem) targets.get(count)) != null && (target = Entity.find(item.id, item.slot)) != null && target != null && (item.damage > 0 || source != null && !source.isDead())) {
                if (target.kind == 1) {
                    // A target already in mode 3 keeps its current stateTime, so repeated hits
                    // don't restart that state. Only the first hit resets it to 0.
                    if (target.mode != 3) {
                        // A locked target skips resetState but is still switched to mode 3 with
                        // stateTime 0.
                        if (!target.locked) {
                            target.resetState();
                        }
                        target.mode = 3;
                        target.stateTime = 0;
                    }
                } else if (target.kind == 0) {
                    // Status kind 3 is never overwritten here; the knockback roll below still runs
                    // for such targets.
                    if (target.statusKind != 3) {
                        // A kind 0 caster landing a light hit on a healthy target gets offset -6
                        // instead of 0. For example, with maxHp 1000 and hp 600 (above 500),
                        // damage 40 is at most 1000/20 = 50, so the offset is -6; damage 60 gives
                        // 0. The integer division matters: with maxHp 19, 19/20 is 0, so only zero
                        // damage qualifies.
                        if (source != null && source.kind == 0 && target.hp > target.maxHp / 2 && item.damage <= target.maxHp / 20) {
                            target.statusKind = 2;
                            target.statusOffset = -6;
                        } else {
                            target.statusKind = 2;
                            target.statusOffset = 0;
                        }
                    }
                    // The knockback is set only when randomBelow(5) returns 0. It is stored as a
                    // negative value drawn from randomRange(2, 5).
                    if (MathUtil.randomBelow(5) == 0) {
                        target.knockback = -MathUtil.randomRange(2, 5);
                    }
                    if (!target.isDead()) {
                        MathUtil.randomBelow(3);
                    }
                }
            }
            ++count;
        }
    }

    /**
     * Entry point for one effect. The caster is resolved from id and slot, and the first entry of
     * targets is the primary target. Each case builds its visuals from the resolved entities'
     * positions. The caster's PacketItem and the whole target list are handed to EffectTrack and
     * Curse.setSource, and most cases then pass the same list to applyStatus.
     */
    public static void playEffect(int effect, int id, byte slot, ObjectList targets) {
        PacketItem item;
        Entity target;
        // item wraps the caster's id and slot. It is reused below as the first argument of every
        // EffectTrack and every Curse.setSource call, so those objects get the caster identity
        // rather than the resolved Entity.
        Entity source = Entity.find((item = new PacketItem((short) id, slot)).id, item.slot);

        PacketItem item2;
        // Stops when the first target resolves but Entity.isValid rejects both it and the caster.
        // If the first target does not resolve at all, the null check that follows ends the call
        // instead.
        if ((target = Entity.find((item2 = (PacketItem) targets.get(0)).id, item2.slot)) != null && !Entity.isValid(target) && !Entity.isValid(source)) {
            return;
        }
        // Only the first target must exist. source may still be null here, so each case that
        // uses the caster, directly or through a Curse or Leap built from it, skips that part
        // when source is null.
        if (target == null) {
            return;
        }
        // count is the raw list size, so it includes entries that are null or not found. Each loop
        // below re-checks both and simply skips such entries. Stagger values built from the index,
        // such as i * 5, therefore keep gaps where entries were skipped.
        int count = targets.size();
        // An effect number without a case only performs the lookups and checks above; nothing is
        // queued and no status is applied.
        switch (effect) {
            case 0: {
                int i = 0;
                while (i < count) {
                    Entity t;
                    PacketItem it;
                    // The same pattern recurs in most cases: fetch the item, resolve it to an
                    // Entity, and skip the entry if either is null. Only resolved targets get
                    // visuals at their x and y.
                    if ((it = (PacketItem) targets.get(i)) != null && (t = Entity.find(it.id, it.slot)) != null) {
                        Charm packet = new Charm(t);
                        GameScene.addTrack(packet);
                        GameScene.addEffectAt(5, t.x, t.y + 10, 0);
                    }
                    ++i;
                }
                // applyStatus receives the full target list, not just the resolved ones, and does
                // its own lookups and filtering.
                SkillEffects.applyStatus(source, targets, true);
                break;
            }
            case 1: {
                int i = 0;
                while (i < count) {
                    Entity t;
                    PacketItem it;
                    if ((it = (PacketItem) targets.get(i)) != null && (t = Entity.find(it.id, it.slot)) != null) {
                        GameScene.addEffectAt(4, t.x, t.y + 10, 0);
                        GameScene.addRing(63, t.x, t.y);
                    }
                    ++i;
                }
                SkillEffects.applyStatus(source, targets, true);
                break;
            }
            case 44: {
                int i = 0;
                while (i < count) {
                    Entity t;
                    PacketItem it;
                    if ((it = (PacketItem) targets.get(i)) != null && (t = Entity.find(it.id, it.slot)) != null) {
                        if (source != null) {
                            // The caster-to-target Curse aims at t.y - t.height / 2, halfway up
                            // the target, rather than at its base.
                            Curse packet = new Curse(1, source.x, source.y, t.x, t.y - t.height / 2, 15, 0);
                            packet.flag = true;
                            GameScene.addTrack(packet);
                        }
                        // A second Curse drops from 100 left and 200 above the target onto its
                        // position. Its last argument i << 1 doubles the index, so targets 0, 1
                        // and 2 get 0, 2 and 4.
                        Curse packet2 = new Curse(4, t.x - 100, t.y - 200, t.x, t.y, 0, i << 1);
                        GameScene.addTrack(packet2);
                    }
                    ++i;
                }
                SkillEffects.applyStatus(source, targets, true);
                break;
            }
            case 2: {
                // entities collects the resolved targets in list order for the single Curse built
                // after the loop.
                ObjectList entities = new ObjectList((byte) 0);
                ObjectList ids = new ObjectList((byte) 0);
                int i = 0;
                while (i < count) {
                    Entity t;
                    PacketItem it;
                    if ((it = (PacketItem) targets.get(i)) != null && (t = Entity.find(it.id, it.slot)) != null) {
                        entities.add(t);
                        ids.add(it);
                    }
                    ++i;
                }
                if (source == null || target == null) break;
                // One Curse of type 8 covers the whole hit. Its start is the caster and the only
                // target coordinate passed is the first target's x; the full set of targets
                // reaches it through setEntities.
                Curse packet = new Curse(8, source.x, source.y, target.x);
                packet.setEntities(entities);
                GameScene.addTrack(packet);
                break;
            }
            case 3: {
                int i = 0;
                while (i < count) {
                    Entity t;
                    PacketItem it;
                    if ((it = (PacketItem) targets.get(i)) != null && (t = Entity.find(it.id, it.slot)) != null) {
                        // Flash takes short coordinates, so t.x and t.y are narrowed here.
                        Flash fl = new Flash((short) t.x, (short) t.y);
                        GameScene.addSpriteEffect(65, t.x, t.y, 4);
                        GameScene.addTrack(fl);
                    }
                    ++i;
                }
                i = 0;
                // This check comes after the per-target loop, so flashes still appear with no
                // caster. The ring burst, the EffectTrack, the frameCounter write and applyStatus
                // are all skipped in that case.
                if (source == null) break;
                while (i < 8) {
                    // Eight rings scatter around the caster. The x and y offsets each draw their
                    // own delays index, their own 0–99 jitter and their own radius in -240..240,
                    // then divide the product by 1024. They are independent, not one point on a
                    // circle, and x gets an extra 10. For example, a cos result of 512 and a
                    // radius of 200 give an x offset of 512*200/1024 + 10 = 110.
                    GameScene.addRing(77, source.x + MathUtil.cos(MathUtil.wrapAngle(delays[MathUtil.randomBelow(delays.length - 1)] + MathUtil.randomBelow(100))) * MathUtil.randomRange(-240, 240) / 1024 + 10, source.y + MathUtil.sin(MathUtil.wrapAngle(delays[MathUtil.randomBelow(delays.length - 1)] + MathUtil.randomBelow(100))) * MathUtil.randomRange(-240, 240) / 1024);
                    ++i;
                }
                EffectTrack track = new EffectTrack(128, item, targets, 0);
                GameScene.addTrack(track);
                // Writes the shared GameMap.frameCounter. Other cases write 2, 10, randomBelow(20)
                // or randomRange(5, 10) to it.
                GameMap.frameCounter = 6;
                SkillEffects.applyStatus(source, targets, true);
                break;
            }
            case 4: {
                int i = 0;
                // Unlike case 3, this case checks the caster before the loop, so with no caster
                // nothing at all is drawn.
                if (source == null) break;
                while (i < count) {
                    Entity t;
                    PacketItem it;
                    if ((it = (PacketItem) targets.get(i)) != null && (t = Entity.find(it.id, it.slot)) != null) {
                        // Each target gets two Curses of type 2: one from the caster with last
                        // argument 0, and one with last argument 15 that starts 100 past the
                        // target on the side away from the caster.
                        Curse packet = new Curse(2, source.x, source.y, t.x, t.y - t.height / 2, 15, 0);
                        packet.setSource(item, targets);
                        GameScene.addTrack(packet);
                        // Example: caster at x 50 and target at x 200 give a second start x of
                        // 300. A caster at or to the right of the target gives t.x - 100 instead.
                        // The second Curse keeps the caster's y.
                        if (source.x < t.x) {
                            Curse packet3 = new Curse(2, t.x + 100, source.y, t.x, t.y - t.height / 2, 15, 15);
                            packet3.setSource(item, targets);
                            GameScene.addTrack(packet3);
                        } else {
                            Curse packet4 = new Curse(2, t.x - 100, source.y, t.x, t.y - t.height / 2, 15, 15);
                            packet4.setSource(item, targets);
                            GameScene.addTrack(packet4);
                        }
                    }
                    ++i;
                }
                // No applyStatus call here. The Curses are given the caster item and the target
                // list through setSource instead.
                break;
            }
            case 45: {
                int i = 0;
                while (i < count) {
                    Entity t;
                    PacketItem it;
                    if ((it = (PacketItem) targets.get(i)) != null && (t = Entity.find(it.id, it.slot)) != null) {
                        GameScene.addEffectAt(20, t.x, t.y + 10, 0);
                    }
                    ++i;
                }
                SkillEffects.applyStatus(source, targets, true);
                break;
            }
            case 5: {
                int i = 0;
                while (i < count) {
                    Entity t;
                    PacketItem it;
                    if ((it = (PacketItem) targets.get(i)) != null && (t = Entity.find(it.id, it.slot)) != null) {
                        // The index times 5 staggers the effects. Resolved targets at positions 0,
                        // 1 and 2 get 0, 5 and 10.
                        GameScene.addEffectAt(17, t.x, t.y + 10, i * 5);
                    }
                    ++i;
                }
                EffectTrack track = new EffectTrack(23, item, targets, 0);
                GameScene.addTrack(track);
                SkillEffects.applyStatus(source, targets, true);
                break;
            }
            case 6: {
                int i = 0;
                if (source == null) break;
                while (i < count) {
                    Entity t;
                    PacketItem it;
                    if ((it = (PacketItem) targets.get(i)) != null && (t = Entity.find(it.id, it.slot)) != null) {
                        int j = 0;
                        // Two Curses of type 5 per target, with last arguments 0 and 5, both
                        // non-looping. Cases 31 and 32 repeat this with 3 and 5 Curses and their
                        // own sprites.
                        while (j < 2) {
                            Curse packet = new Curse(5, source.x, source.y, t.x, t.y, 12, j * 5);
                            packet.looping = false;
                            GameScene.addTrack(packet);
                            ++j;
                        }
                    }
                    ++i;
                }
                SkillEffects.applyStatus(source, targets, true);
                break;
            }
            case 32: {
                int i = 0;
                if (source == null) break;
                while (i < count) {
                    Entity t;
                    PacketItem it;
                    if ((it = (PacketItem) targets.get(i)) != null && (t = Entity.find(it.id, it.slot)) != null) {
                        int j = 0;
                        // Five Curses per target with last arguments 0, 5, 10, 15 and 20, each
                        // drawn with sprite 242.
                        while (j < 5) {
                            Curse packet = new Curse(5, source.x, source.y, t.x, t.y, 12, j * 5);
                            packet.looping = false;
                            packet.sprite = 242;
                            GameScene.addTrack(packet);
                            ++j;
                        }
                    }
                    ++i;
                }
                EffectTrack track = new EffectTrack(40, item, targets, 0);
                track.looping = false;
                GameScene.addTrack(track);
                SkillEffects.applyStatus(source, targets, true);
                break;
            }
            case 7: {
                int i = 0;
                if (source == null) break;
                // One Curse of type 6 per delays entry, six in all. Each starts at the caster with
                // target 0,0 and is given the entry as its offset, 0 through 300 in steps of 60.
                while (i < delays.length) {
                    Curse packet = new Curse(6, source.x, source.y, 0, 0, 12, 0);
                    packet.setOffset(delays[i]);
                    GameScene.addTrack(packet);
                    ++i;
                }
                GameScene.addSpriteEffect(68, source.x, source.y, 1);
                EffectTrack track = new EffectTrack(34, item, targets, 0);
                track.looping = false;
                GameScene.addTrack(track);
                SkillEffects.applyStatus(source, targets, true);
                break;
            }
            case 33: {
                int i = 0;
                if (source == null) break;
                while (i < delays.length) {
                    Curse packet = new Curse(6, source.x, source.y, 0, 0, 12, 0);
                    packet.setOffset(delays[i]);
                    packet.sprite = 244;
                    GameScene.addTrack(packet);
                    ++i;
                }
                // Cases 33 and 34 share this body with case 7 but change the sprite and add a
                // second non-looping EffectTrack of type 26.
                GameScene.addSpriteEffect(68, source.x, source.y, 1);
                EffectTrack track = new EffectTrack(34, item, targets, 0);
                track.looping = false;
                GameScene.addTrack(track);
                EffectTrack track2 = new EffectTrack(26, item, targets, 0);
                track2.looping = false;
                GameScene.addTrack(track2);
                SkillEffects.applyStatus(source, targets, true);
                break;
            }
            case 34: {
                int i = 0;
                if (source == null) break;
                while (i < delays.length) {
                    Curse packet = new Curse(6, source.x, source.y, 0, 0, 12, 0);
                    packet.setOffset(delays[i]);
                    packet.sprite = 245;
                    GameScene.addTrack(packet);
                    ++i;
                }
                GameScene.addSpriteEffect(68, source.x, source.y, 1);
                EffectTrack track = new EffectTrack(34, item, targets, 0);
                track.looping = false;
                GameScene.addTrack(track);
                EffectTrack track2 = new EffectTrack(26, item, targets, 0);
                track2.looping = false;
                GameScene.addTrack(track2);
                // Case 34 also adds sprite effect 84 at the caster, the only difference from case
                // 33 besides the Curse sprite.
                GameScene.addSpriteEffect(84, source.x, source.y, 0);
                SkillEffects.applyStatus(source, targets, true);
                break;
            }
            case 35: {
                int i = 0;
                while (i < count) {
                    Entity t;
                    PacketItem it;
                    if ((it = (PacketItem) targets.get(i)) != null && (t = Entity.find(it.id, it.slot)) != null) {
                        GameScene.addEffectAt(6, t.x, t.y + 10, 0);
                    }
                    ++i;
                }
                if (source == null) break;
                // The Curse aims at the primary target only, whatever the number of targets; the
                // per-target part is the effect-6 burst above.
                Curse packet = new Curse(7, source.x, source.y, target.x, target.y, 10, 0);
                packet.sprite = 246;
                packet.setSource(item, targets);
                GameScene.addTrack(packet);
                SkillEffects.applyStatus(source, targets, true);
                break;
            }
            case 36: {
                int i = 0;
                while (i < count) {
                    Entity t;
                    PacketItem it;
                    if ((it = (PacketItem) targets.get(i)) != null && (t = Entity.find(it.id, it.slot)) != null) {
                        GameScene.addEffectAt(6, t.x, t.y + 10, 0);
                    }
                    ++i;
                }
                if (source == null) break;
                Curse packet = new Curse(7, source.x, source.y, target.x, target.y, 10, 0);
                packet.sprite = 247;
                packet.setSource(item, targets);
                GameScene.addTrack(packet);
                SkillEffects.applyStatus(source, targets, true);
                // Same as case 35 apart from sprite 247 and this random frameCounter value, which
                // depends on the range rules of MathUtil.randomRange.
                GameMap.frameCounter = MathUtil.randomRange(5, 10);
                break;
            }
            case 37: {
                int i = 0;
                if (source == null) break;
                while (i < count) {
                    Entity t;
                    PacketItem it;
                    if ((it = (PacketItem) targets.get(i)) != null && (t = Entity.find(it.id, it.slot)) != null) {
                        // The Curse of type 9 gets the caster and target entities plus the loop
                        // index i, rather than coordinates. fromPlayer is set to true.
                        Curse packet = new Curse(9, source, t, i);
                        packet.fromPlayer = true;
                        packet.sprite = 237;
                        GameScene.addTrack(packet);
                    }
                    ++i;
                }
                EffectTrack track = new EffectTrack(65, item, targets, 0);
                track.looping = false;
                GameScene.addTrack(track);
                SkillEffects.applyStatus(source, targets, true);
                break;
            }
            case 38: {
                int i = 0;
                if (source == null) break;
                while (i < count) {
                    Entity t;
                    PacketItem it;
                    if ((it = (PacketItem) targets.get(i)) != null && (t = Entity.find(it.id, it.slot)) != null) {
                        Curse packet = new Curse(9, source, t, i);
                        packet.sprite = 238;
                        packet.fromPlayer = true;
                        GameScene.addTrack(packet);
                    }
                    ++i;
                }
                // Case 38 adds a sprite effect and a frameCounter write. It calls no applyStatus
                // and swaps the track's sprite to 239 through setSprite.
                GameScene.addSpriteEffect(84, source.x, source.y, 2);
                GameMap.frameCounter = MathUtil.randomRange(5, 10);
                EffectTrack track = new EffectTrack(65, item, targets, 0);
                track.looping = false;
                track.setSprite(239);
                GameScene.addTrack(track);
                break;
            }
            case 39: {
                // Cases 39 to 42 build only EffectTracks from the caster item and the full target
                // list, and need no resolved caster.
                EffectTrack track = new EffectTrack(64, item, targets, 0);
                track.looping = false;
                GameScene.addTrack(track);
                SkillEffects.applyStatus(source, targets, true);
                break;
            }
            case 40: {
                EffectTrack track = new EffectTrack(90, item, targets, 0);
                // This track has repeat on and offset 240, and is paired with a plain type 64
                // track.
                track.repeat = true;
                track.setOffset(240);
                track.looping = false;
                GameScene.addTrack(track);
                EffectTrack track3 = new EffectTrack(64, item, targets, 0);
                track3.looping = false;
                GameScene.addTrack(track3);
                SkillEffects.applyStatus(source, targets, true);
                break;
            }
            case 41: {
                EffectTrack track = new EffectTrack(93, item, targets, 0);
                track.looping = false;
                GameScene.addTrack(track);
                EffectTrack track4 = new EffectTrack(20, item, targets, 0);
                track4.looping = false;
                GameScene.addTrack(track4);
                SkillEffects.applyStatus(source, targets, true);
                break;
            }
            case 42: {
                EffectTrack track = new EffectTrack(20, item, targets, 0);
                track.looping = false;
                GameScene.addTrack(track);
                // Same pair of track types as case 41 in reverse order; the 93 track here has
                // repeat on and offset 241.
                EffectTrack track5 = new EffectTrack(93, item, targets, 0);
                track5.repeat = true;
                track5.looping = false;
                track5.setOffset(241);
                GameScene.addTrack(track5);
                int i = 0;
                while (i < count) {
                    Entity t;
                    PacketItem it;
                    if ((it = (PacketItem) targets.get(i)) != null && (t = Entity.find(it.id, it.slot)) != null) {
                        // Case 42 sends a Enemy of type 9 or 11 at each target's position
                        // without applying status.
                        Enemy packet = new Enemy(11, t.x, t.y, 0);
                        GameScene.addTrack(packet);
                    }
                    ++i;
                }
                break;
            }
            case 8: {
                if (source == null) break;
                // A single type 7 Curse from the caster to the primary target, plus a non-looping
                // type 21 track.
                Curse packet = new Curse(7, source.x, source.y, target.x, target.y, 10, 0);
                packet.setSource(item, targets);
                GameScene.addTrack(packet);
                EffectTrack track = new EffectTrack(21, item, targets, 0);
                track.looping = false;
                GameScene.addTrack(track);
                SkillEffects.applyStatus(source, targets, true);
                break;
            }
            case 9: {
                int i = 0;
                if (source == null) break;
                while (i < count) {
                    Entity t;
                    PacketItem it;
                    if ((it = (PacketItem) targets.get(i)) != null && (t = Entity.find(it.id, it.slot)) != null) {
                        // Same Curse as cases 37 and 38 with sprite 57, but fromPlayer is left at
                        // its default.
                        Curse packet = new Curse(9, source, t, i);
                        packet.sprite = 57;
                        GameScene.addTrack(packet);
                    }
                    ++i;
                }
                SkillEffects.applyStatus(source, targets, true);
                break;
            }
            case 46: {
                int i = 0;
                while (i < count) {
                    Entity t;
                    PacketItem it;
                    if ((it = (PacketItem) targets.get(i)) != null && (t = Entity.find(it.id, it.slot)) != null) {
                        // Wisp only needs the target position, so this case runs without a caster.
                        Wisp packet = new Wisp(t.x, t.y);
                        GameScene.addTrack(packet);
                    }
                    ++i;
                }
                SkillEffects.applyStatus(source, targets, true);
                break;
            }
            case 47: {
                int i = 0;
                if (source == null) break;
                while (i < count) {
                    Entity t;
                    PacketItem it;
                    if ((it = (PacketItem) targets.get(i)) != null && (t = Entity.find(it.id, it.slot)) != null) {
                        // Drain takes the target entity first and the caster's position second,
                        // the reverse order of Curse. Siphon, Wave and Lash below share this
                        // order.
                        Drain packet = new Drain(t, source.x, source.y);
                        GameScene.addTrack(packet);
                    }
                    ++i;
                }
                SkillEffects.applyStatus(source, targets, true);
                break;
            }
            case 48: {
                Strike strike;
                if (source == null) break;
                // One Strike from the caster to the primary target, whatever the number of
                // targets.
                GameScene.addTrack(strike = new Strike(source.x, source.y, target.x, target.y));
                SkillEffects.applyStatus(source, targets, true);
                break;
            }
            case 10: {
                // Cases 10, 11 and 13 queue tracks only, need no caster and leave status alone.
                // This track keeps its default looping but gets offset 15.
                EffectTrack track = new EffectTrack(90, item, targets, 0);
                track.setOffset(15);
                GameScene.addTrack(track);
                break;
            }
            case 11: {
                EffectTrack track = new EffectTrack(20, item, targets, 0);
                track.looping = false;
                GameScene.addTrack(track);
                break;
            }
            case 12: {
                int i = 0;
                while (i < count) {
                    Entity t;
                    PacketItem it;
                    if ((it = (PacketItem) targets.get(i)) != null && (t = Entity.find(it.id, it.slot)) != null) {
                        GameScene.addEffectAt(7, t.x, t.y + 10, i << 1);
                        GameScene.addRing(40, t.x, t.y + 12);
                        // The lead Curse of type 10 starts 100–149 left and 200–209 above the
                        // target (when randomBelow(n) ranges 0..n-1). It is staggered by 2 * i.
                        Curse packet = new Curse(10, t.x - (100 + MathUtil.randomBelow(50)), t.y - (200 + MathUtil.randomBelow(10)), t.x, t.y, 0, i << 1);
                        GameScene.addTrack(packet);
                        // Extra strikes per target depend on the raw list size: 5 for a single
                        // entry, 2 for more than five, and 3 otherwise. For 3 targets that gives 3
                        // * (1 + 3) = 12 Curses; for 6 targets, 6 * (1 + 2) = 18.
                        int k = 3;
                        if (targets.size() == 1) {
                            k = 5;
                        }
                        if (targets.size() > 5) {
                            k = 2;
                        }
                        int j = 0;
                        while (j < k) {
                            // Extra strikes start further out, with x offset 100 plus
                            // randomRange(50, 100), and land at random points within ±150 of the
                            // target. A ring marks each landing point 12 below it, and each strike
                            // is staggered by 3 * j.
                            int nx = t.x - (100 + MathUtil.randomRange(50, 100));
                            int ny = t.y - (200 + MathUtil.randomBelow(10));
                            int tx = t.x + MathUtil.randomRange(-150, 150);
                            int ty = t.y + MathUtil.randomRange(-150, 150);
                            GameScene.addRing(40, tx, ty + 12);
                            Curse packet2 = new Curse(10, nx, ny, tx, ty, 0, j * 3);
                            GameScene.addTrack(packet2);
                            ++j;
                        }
                    }
                    ++i;
                }
                SkillEffects.applyStatus(source, targets, true);
                break;
            }
            case 13: {
                GameScene.spawnAmbient((byte) 2, true, 50, 1);
                EffectTrack track = new EffectTrack(61, item, targets, 0);
                GameScene.addTrack(track);
                break;
            }
            case 14: {
                int i = 0;
                while (i < count) {
                    Entity t;
                    PacketItem it;
                    if ((it = (PacketItem) targets.get(i)) != null && (t = Entity.find(it.id, it.slot)) != null) {
                        Enemy s;
                        // Enemy is built here with three arguments, unlike the four used in cases
                        // 42 and 59. The effect-9 burst is staggered by 3 * i.
                        GameScene.addTrack(s = new Enemy(75, t.x, t.y));
                        GameScene.addEffectAt(9, t.x, t.y, i * 3);
                        GameScene.addSpriteEffect(76, t.x, t.y, 1);
                        GameScene.addSpriteEffect(64, t.x, t.y, 1);
                    }
                    ++i;
                }
                SkillEffects.applyStatus(source, targets, true);
                // frameCounter is written after applyStatus; the order has no effect on
                // applyStatus, which never reads it.
                GameMap.frameCounter = 10;
                break;
            }
            case 15: {
                int i = 0;
                if (source == null) break;
                while (i < count) {
                    Entity t;
                    PacketItem it;
                    if ((it = (PacketItem) targets.get(i)) != null && (t = Entity.find(it.id, it.slot)) != null) {
                        GameScene.addSpriteEffect(79, t.x, t.y, 1);
                        GameScene.addSpriteEffect(67, t.x, t.y + 15, 3);
                        GameScene.addRing(80, t.x, t.y + 15);
                        GameScene.addRing(9, t.x, t.y + 15);
                        int j = 0;
                        while (j < 5) {
                            Beam beam;
                            // Five Beams per target run back from the target to 15 above the
                            // caster, staggered 0, 5, 10, 15 and 20.
                            GameScene.addTrack(beam = new Beam(t.x, t.y, source.x, source.y - 15, j * 5));
                            ++j;
                        }
                    }
                    ++i;
                }
                SkillEffects.applyStatus(source, targets, true);
                // randomBelow(20) can give 0 here, unlike the fixed or randomRange values used in
                // other cases.
                GameMap.frameCounter = MathUtil.randomBelow(20);
                break;
            }
            case 16: {
                // The spark is added before the caster check, so it appears even when the caster
                // is missing.
                GameScene.addSpark(10, 3, 50);
                int i = 0;
                if (source == null) break;
                while (i < count) {
                    Entity t;
                    PacketItem it;
                    if ((it = (PacketItem) targets.get(i)) != null && (t = Entity.find(it.id, it.slot)) != null) {
                        // The arrow direction comes from MathUtil.angle of the target-minus-caster
                        // deltas. The deltas are narrowed to short first and the result is
                        // narrowed to short as well.
                        short h = (short) MathUtil.angle((short) (t.x - source.x), (short) (t.y - source.y));
                        GameScene.addArrow(81, source.x, source.y, h);
                    }
                    ++i;
                }
                EffectTrack track = new EffectTrack(77, item, targets, 0);
                GameScene.addTrack(track);
                break;
            }
            case 17: {
                if (source == null) break;
                // The caster check comes before any drawing, so with no caster this case adds
                // nothing.
                GameScene.addEffectAt(12, source.x, source.y + 10, 0);
                int i = 0;
                while (i < count) {
                    Entity t;
                    PacketItem it;
                    if ((it = (PacketItem) targets.get(i)) != null && (t = Entity.find(it.id, it.slot)) != null) {
                        GameScene.addEffectAt(13, t.x, t.y + 10, 0);
                        GameScene.addRing(9, t.x, t.y + 10);
                        GameScene.addRing(83, t.x, t.y + 15);
                    }
                    ++i;
                }
                EffectTrack track = new EffectTrack(12, item, targets, 0);
                GameScene.addTrack(track);
                break;
            }
            case 18: {
                ObjectList list = new ObjectList((byte) 0);
                int i = 0;
                while (i < count) {
                    PacketItem it;
                    // This loop only needs a non-null item, not a resolved entity, so targets that
                    // are not present locally still get tracks.
                    if ((it = (PacketItem) targets.get(i)) != null) {
                        list.add(it);
                        // The one list object is filled with a single target before each pair of
                        // tracks is built and emptied afterwards. Each pair is therefore built
                        // while the list holds only that target.
                        EffectTrack track = new EffectTrack(62, item, list, 0);
                        GameScene.addTrack(track);
                        EffectTrack track4 = new EffectTrack(51, item, list, 0);
                        GameScene.addTrack(track4);
                        list.clear();
                    }
                    ++i;
                }
                break;
            }
            case 19: {
                int i = 0;
                while (i < count) {
                    Entity t;
                    PacketItem it;
                    if ((it = (PacketItem) targets.get(i)) != null && (t = Entity.find(it.id, it.slot)) != null) {
                        // Charm with effectId 229; case 20 uses 230 and also sets secondary.
                        // Neither case calls applyStatus.
                        Charm packet = new Charm(t);
                        packet.effectId = 229;
                        GameScene.addTrack(packet);
                        GameScene.addEffectAt(21, t.x, t.y + 10, 0);
                    }
                    ++i;
                }
                EffectTrack track = new EffectTrack(47, item, targets, 0);
                GameScene.addTrack(track);
                break;
            }
            case 20: {
                int i = 0;
                while (i < count) {
                    Entity t;
                    PacketItem it;
                    if ((it = (PacketItem) targets.get(i)) != null && (t = Entity.find(it.id, it.slot)) != null) {
                        Charm packet = new Charm(t);
                        packet.effectId = 230;
                        packet.secondary = true;
                        GameScene.addTrack(packet);
                        GameScene.addEffectAt(22, t.x, t.y + 10, 0);
                    }
                    ++i;
                }
                EffectTrack track = new EffectTrack(47, item, targets, 0);
                GameScene.addTrack(track);
                GameMap.frameCounter = 6;
                break;
            }
            case 21: {
                int i = 0;
                while (i < count) {
                    Entity t;
                    PacketItem it;
                    if ((it = (PacketItem) targets.get(i)) != null && (t = Entity.find(it.id, it.slot)) != null) {
                        // Case 21 draws the per-target effect and ring only, with no track, status
                        // or frameCounter change.
                        GameScene.addEffectAt(23, t.x, t.y + 10, 0);
                        GameScene.addRing(63, t.x, t.y);
                    }
                    ++i;
                }
                break;
            }
            case 22: {
                int i = 0;
                while (i < count) {
                    Entity t;
                    PacketItem it;
                    if ((it = (PacketItem) targets.get(i)) != null && (t = Entity.find(it.id, it.slot)) != null) {
                        GameScene.addEffectAt(24, t.x, t.y + 10, 0);
                        GameScene.addRing(63, t.x, t.y);
                    }
                    ++i;
                }
                EffectTrack track = new EffectTrack(66, item, targets, 0);
                GameScene.addTrack(track);
                // Case 22 matches case 21's visuals plus a type 66 track and a random
                // frameCounter.
                GameMap.frameCounter = MathUtil.randomRange(5, 10);
                break;
            }
            case 23: {
                ObjectList list = new ObjectList((byte) 0);
                ObjectList entities = new ObjectList((byte) 0);
                int i = 0;
                while (i < count) {
                    Entity t;
                    PacketItem it;
                    if ((it = (PacketItem) targets.get(i)) != null && (t = Entity.find(it.id, it.slot)) != null) {
                        entities.add(t);
                        list.add(it);
                        // As in case 18, a reused single-item list gives each resolved target its
                        // own type 82 track. entities keeps every resolved target for the closing
                        // Curse.
                        EffectTrack track = new EffectTrack(82, item, list, 0);
                        GameScene.addTrack(track);
                        list.clear();
                        GameScene.addSpriteEffect(84, t.x, t.y, MathUtil.randomBelow(5));
                        int j = 0;
                        while (j < 3) {
                            // Three timed effects per target use delays[0..2] (0, 60, 120) plus
                            // 0–99 jitter as angles, with radius -50..50 divided by 1024. The x
                            // and y draw separate jitter and radius values.
                            int ix = MathUtil.cos(MathUtil.wrapAngle(delays[j] + MathUtil.randomBelow(100))) * MathUtil.randomRange(-50, 50) / 1024;
                            int iy = MathUtil.sin(MathUtil.wrapAngle(delays[j] + MathUtil.randomBelow(100))) * MathUtil.randomRange(-50, 50) / 1024;
                            GameScene.addEffectTimed(84, t.x + ix, t.y + iy, MathUtil.randomBelow(5), MathUtil.randomRange(5, 10));
                            ++j;
                        }
                    }
                    ++i;
                }
                if (source == null || target == null) break;
                Curse packet = new Curse(8, source.x, source.y, target.x);
                packet.sprite = 233;
                packet.setEntities(entities);
                GameScene.addTrack(packet);
                break;
            }
            case 24: {
                ObjectList list = new ObjectList((byte) 0);
                ObjectList entities = new ObjectList((byte) 0);
                int i = 0;
                while (i < count) {
                    Entity t;
                    PacketItem it;
                    if ((it = (PacketItem) targets.get(i)) != null && (t = Entity.find(it.id, it.slot)) != null) {
                        entities.add(t);
                        list.add(it);
                        EffectTrack track = new EffectTrack(82, item, list, 0);
                        GameScene.addTrack(track);
                        list.clear();
                        int j = 0;
                        while (j < 3) {
                            int ix = MathUtil.cos(MathUtil.wrapAngle(delays[j] + MathUtil.randomBelow(100))) * MathUtil.randomRange(-50, 50) / 1024;
                            int iy = MathUtil.sin(MathUtil.wrapAngle(delays[j] + MathUtil.randomBelow(100))) * MathUtil.randomRange(-50, 50) / 1024;
                            GameScene.addEffectTimed(84, t.x + ix, t.y + iy, MathUtil.randomBelow(5), MathUtil.randomRange(5, 10));
                            ++j;
                        }
                        j = 0;
                        // A second ring of four sprite effects of type 85 uses delays[0..3]. It
                        // reuses j, which was reset to 0 just above.
                        while (j < 4) {
                            int ix = MathUtil.cos(MathUtil.wrapAngle(delays[j] + MathUtil.randomBelow(100))) * MathUtil.randomRange(-50, 50) / 1024;
                            int iy = MathUtil.sin(MathUtil.wrapAngle(delays[j] + MathUtil.randomBelow(100))) * MathUtil.randomRange(-50, 50) / 1024;
                            GameScene.addSpriteEffect(85, t.x + ix, t.y + iy, MathUtil.randomBelow(4));
                            ++j;
                        }
                    }
                    ++i;
                }
                if (source == null || target == null) break;
                Curse packet = new Curse(8, source.x, source.y, target.x);
                // Same closing Curse as case 23, with sprite 234.
                packet.sprite = 234;
                packet.setEntities(entities);
                GameScene.addTrack(packet);
                break;
            }
            case 25: {
                int i = 0;
                while (i < count) {
                    Entity t;
                    PacketItem it;
                    if ((it = (PacketItem) targets.get(i)) != null && (t = Entity.find(it.id, it.slot)) != null) {
                        Flash fl = new Flash((short) t.x, (short) t.y);
                        GameScene.addSpriteEffect(65, t.x, t.y, 4);
                        GameScene.addTrack(fl);
                        GameScene.addEffectAt(16, t.x, t.y + 10, i * 5);
                    }
                    ++i;
                }
                i = 0;
                // Case 25 is case 3 plus an effect-16 burst per target staggered by 5 * i. As in
                // case 3, a missing caster skips everything after the per-target loop.
                if (source == null) break;
                while (i < 8) {
                    GameScene.addRing(77, source.x + MathUtil.cos(MathUtil.wrapAngle(delays[MathUtil.randomBelow(delays.length - 1)] + MathUtil.randomBelow(100))) * MathUtil.randomRange(-240, 240) / 1024 + 10, source.y + MathUtil.sin(MathUtil.wrapAngle(delays[MathUtil.randomBelow(delays.length - 1)] + MathUtil.randomBelow(100))) * MathUtil.randomRange(-240, 240) / 1024);
                    ++i;
                }
                EffectTrack track = new EffectTrack(128, item, targets, 0);
                GameScene.addTrack(track);
                GameMap.frameCounter = 6;
                SkillEffects.applyStatus(source, targets, true);
                break;
            }
            case 26: {
                int i = 0;
                while (i < count) {
                    Entity t;
                    PacketItem it;
                    if ((it = (PacketItem) targets.get(i)) != null && (t = Entity.find(it.id, it.slot)) != null) {
                        Flash fl = new Flash((short) t.x, (short) t.y);
                        GameScene.addSpriteEffect(65, t.x, t.y, 4);
                        GameScene.addTrack(fl);
                        GameScene.addEffectAt(16, t.x, t.y + 10, i * 5);
                    }
                    ++i;
                }
                // Case 26 has no caster check and no ring burst, so its track, frameCounter write
                // and applyStatus run even with no caster.
                EffectTrack track = new EffectTrack(128, item, targets, 0);
                GameScene.addTrack(track);
                GameMap.frameCounter = 6;
                SkillEffects.applyStatus(source, targets, true);
                break;
            }
            case 27: {
                int i = 0;
                if (source == null) break;
                while (i < count) {
                    Entity t;
                    PacketItem it;
                    if ((it = (PacketItem) targets.get(i)) != null && (t = Entity.find(it.id, it.slot)) != null) {
                        // Both Curses here pass 40 and 15 as their last arguments and set heavy,
                        // unlike case 4's 15 with 0 or 15. There is no applyStatus call; setSource
                        // passes the hit data on.
                        Curse packet = new Curse(2, source.x, source.y, t.x, t.y - t.height / 2, 40, 15);
                        packet.heavy = true;
                        packet.setSource(item, targets);
                        GameScene.addTrack(packet);
                        if (source.x < t.x) {
                            Curse packet5 = new Curse(2, t.x + 100, source.y, t.x, t.y - t.height / 2, 40, 15);
                            packet5.heavy = true;
                            packet5.setSource(item, targets);
                            GameScene.addTrack(packet5);
                        } else {
                            Curse packet6 = new Curse(2, t.x - 100, source.y, t.x, t.y - t.height / 2, 40, 15);
                            packet6.setSource(item, targets);
                            packet6.heavy = true;
                            GameScene.addTrack(packet6);
                        }
                    }
                    ++i;
                }
                break;
            }
            case 28: {
                int i = 0;
                if (source == null) break;
                while (i < count) {
                    Entity t;
                    PacketItem it;
                    if ((it = (PacketItem) targets.get(i)) != null && (t = Entity.find(it.id, it.slot)) != null) {
                        Curse packet = new Curse(2, source.x, source.y, t.x, t.y - t.height / 2, 40, 15);
                        packet.heavy = true;
                        packet.setSource(item, targets);
                        GameScene.addTrack(packet);
                        if (source.x < t.x) {
                            Curse packet7 = new Curse(2, t.x + 100, source.y, t.x, t.y - t.height / 2, 40, 15);
                            packet7.heavy = true;
                            packet7.setSource(item, targets);
                            GameScene.addTrack(packet7);
                        } else {
                            Curse packet8 = new Curse(2, t.x - 100, source.y, t.x, t.y - t.height / 2, 40, 15);
                            packet8.heavy = true;
                            packet8.setSource(item, targets);
                            GameScene.addTrack(packet8);
                        }
                    }
                    ++i;
                }
                // Case 28 is case 27 plus this non-looping type 54 track.
                EffectTrack track = new EffectTrack(54, item, targets, 0);
                track.looping = false;
                GameScene.addTrack(track);
                break;
            }
            case 29: {
                int i = 0;
                if (source == null) break;
                while (i < count) {
                    Entity t;
                    PacketItem it;
                    if ((it = (PacketItem) targets.get(i)) != null && (t = Entity.find(it.id, it.slot)) != null) {
                        GameScene.addEffectAt(17, t.x, t.y + 10, i * 5);
                        Leap leap;
                        // The Leap is given the target's position, the caster and the target, with
                        // mode argument 0; case 30 passes 2.
                        GameScene.addTrack(leap = new Leap(t.x, t.y, source, t, 0));
                    }
                    ++i;
                }
                GameScene.addEffectAt(18, source.x, source.y, 0);
                EffectTrack track = new EffectTrack(23, item, targets, 0);
                GameScene.addTrack(track);
                SkillEffects.applyStatus(source, targets, true);
                break;
            }
            case 30: {
                int i = 0;
                if (source == null) break;
                while (i < count) {
                    Entity t;
                    PacketItem it;
                    if ((it = (PacketItem) targets.get(i)) != null && (t = Entity.find(it.id, it.slot)) != null) {
                        GameScene.addEffectAt(17, t.x, t.y + 10, i * 5);
                        Leap leap;
                        GameScene.addTrack(leap = new Leap(t.x, t.y, source, t, 2));
                    }
                    ++i;
                }
                GameScene.addEffectAt(18, source.x, source.y, 0);
                EffectTrack track = new EffectTrack(23, item, targets, 0);
                GameScene.addTrack(track);
                i = 0;
                while (i < 3) {
                    // Three extra effect-17 bursts scatter around the caster, using the same
                    // independent x and y offset scheme as the ring burst in case 3, but with the
                    // extra 10 added to y instead of x.
                    GameScene.addEffectAt(17, source.x + MathUtil.cos(MathUtil.wrapAngle(delays[MathUtil.randomBelow(delays.length - 1)] + MathUtil.randomBelow(100))) * MathUtil.randomRange(-240, 240) / 1024, source.y + MathUtil.sin(MathUtil.wrapAngle(delays[MathUtil.randomBelow(delays.length - 1)] + MathUtil.randomBelow(100))) * MathUtil.randomRange(-240, 240) / 1024 + 10, i * 5);
                    ++i;
                }
                SkillEffects.applyStatus(source, targets, true);
                break;
            }
            case 31: {
                int i = 0;
                if (source == null) break;
                while (i < count) {
                    Entity t;
                    PacketItem it;
                    if ((it = (PacketItem) targets.get(i)) != null && (t = Entity.find(it.id, it.slot)) != null) {
                        int j = 0;
                        while (j < 3) {
                            // Three type 5 Curses per target with sprite 243, staggered 0, 5 and
                            // 10.
                            Curse packet = new Curse(5, source.x, source.y, t.x, t.y, 12, j * 5);
                            packet.looping = false;
                            packet.sprite = 243;
                            GameScene.addTrack(packet);
                            ++j;
                        }
                    }
                    ++i;
                }
                EffectTrack track = new EffectTrack(40, item, targets, 0);
                track.looping = false;
                GameScene.addTrack(track);
                SkillEffects.applyStatus(source, targets, true);
                break;
            }
            case 49: {
                int i = 0;
                if (source == null) break;
                while (i < count) {
                    Entity t;
                    PacketItem it;
                    if ((it = (PacketItem) targets.get(i)) != null && (t = Entity.find(it.id, it.slot)) != null) {
                        // Shock starts at the caster and is given the target entity; there is one
                        // per resolved target.
                        Shock packet = new Shock(source.x, source.y, t);
                        GameScene.addTrack(packet);
                    }
                    ++i;
                }
                SkillEffects.applyStatus(source, targets, true);
                break;
            }
            case 50: {
                int i = 0;
                while (i < count) {
                    Entity t;
                    PacketItem it;
                    if ((it = (PacketItem) targets.get(i)) != null && (t = Entity.find(it.id, it.slot)) != null) {
                        // Spark only needs the target's position, so this case runs without a
                        // caster.
                        Spark packet = new Spark(t.x, t.y);
                        GameScene.addTrack(packet);
                    }
                    ++i;
                }
                SkillEffects.applyStatus(source, targets, true);
                break;
            }
            case 53: {
                int i = 0;
                if (source == null) break;
                while (i < count) {
                    Entity t;
                    PacketItem it;
                    if ((it = (PacketItem) targets.get(i)) != null && (t = Entity.find(it.id, it.slot)) != null) {
                        Bolt packet = new Bolt(source.x, source.y, t.x, t.y);
                        GameScene.addTrack(packet);
                    }
                    ++i;
                }
                SkillEffects.applyStatus(source, targets, true);
                break;
            }
            case 55: {
                int i = 0;
                if (source == null) break;
                while (i < count) {
                    Entity t;
                    PacketItem it;
                    if ((it = (PacketItem) targets.get(i)) != null && (t = Entity.find(it.id, it.slot)) != null) {
                        // Sparkle is placed at the caster's position, not the target's. The loop
                        // still adds one per resolved target, so three targets stack three
                        // Sparkles on the caster.
                        Sparkle packet = new Sparkle(source.x, source.y);
                        GameScene.addTrack(packet);
                    }
                    ++i;
                }
                SkillEffects.applyStatus(source, targets, true);
                break;
            }
            case 51: {
                int i = 0;
                if (source == null) break;
                while (i < count) {
                    Entity t;
                    PacketItem it;
                    if ((it = (PacketItem) targets.get(i)) != null && (t = Entity.find(it.id, it.slot)) != null) {
                        int j = 0;
                        while (j < 4) {
                            // Four Arcs per target from caster to target, staggered 0, 5, 10 and
                            // 15.
                            Arc packet = new Arc(source.x, source.y, t.x, t.y, j * 5);
                            GameScene.addTrack(packet);
                            ++j;
                        }
                    }
                    ++i;
                }
                SkillEffects.applyStatus(source, targets, true);
                break;
            }
            case 52: {
                int i = 0;
                while (i < count) {
                    Entity t;
                    PacketItem it;
                    if ((it = (PacketItem) targets.get(i)) != null && (t = Entity.find(it.id, it.slot)) != null) {
                        Pulse packet = new Pulse(t.x, t.y);
                        GameScene.addTrack(packet);
                    }
                    ++i;
                }
                SkillEffects.applyStatus(source, targets, true);
                break;
            }
            case 56: {
                int i = 0;
                if (source == null) break;
                while (i < count) {
                    Entity t;
                    PacketItem it;
                    if ((it = (PacketItem) targets.get(i)) != null && (t = Entity.find(it.id, it.slot)) != null) {
                        // Siphon takes the target entity and the caster position, in the same
                        // order as Drain.
                        Siphon packet = new Siphon(t, source.x, source.y);
                        GameScene.addTrack(packet);
                    }
                    ++i;
                }
                SkillEffects.applyStatus(source, targets, true);
                break;
            }
            case 54: {
                int i = 0;
                while (i < count) {
                    Entity t;
                    PacketItem it;
                    if ((it = (PacketItem) targets.get(i)) != null && (t = Entity.find(it.id, it.slot)) != null) {
                        Ripple packet = new Ripple(t.x, t.y);
                        GameScene.addTrack(packet);
                    }
                    ++i;
                }
                SkillEffects.applyStatus(source, targets, true);
                break;
            }
            case 57: {
                int i = 0;
                if (source == null) break;
                while (i < count) {
                    Entity t;
                    PacketItem it;
                    if ((it = (PacketItem) targets.get(i)) != null && (t = Entity.find(it.id, it.slot)) != null) {
                        // Spray starts at the caster and is given the target entity.
                        Spray packet = new Spray(source.x, source.y, t);
                        GameScene.addTrack(packet);
                    }
                    ++i;
                }
                SkillEffects.applyStatus(source, targets, true);
                break;
            }
            case 43: {
                int i = 0;
                while (i < count) {
                    Entity t;
                    PacketItem it;
                    if ((it = (PacketItem) targets.get(i)) != null && (t = Entity.find(it.id, it.slot)) != null) {
                        GameScene.addEffectAt(15, t.x, t.y + 10, 0);
                    }
                    ++i;
                }
                i = 0;
                // The effect-15 bursts above are drawn even without a caster. The Waves and the
                // type 28 track below need one, and this case calls no applyStatus.
                if (source == null) break;
                while (i < count) {
                    Entity t;
                    PacketItem it;
                    if ((it = (PacketItem) targets.get(i)) != null && (t = Entity.find(it.id, it.slot)) != null) {
                        // Each Wave runs between target and caster with reversed set.
                        Wave packet = new Wave(t, source.x, source.y);
                        packet.reversed = true;
                        GameScene.addTrack(packet);
                    }
                    ++i;
                }
                EffectTrack track = new EffectTrack(28, item, targets, 0);
                GameScene.addTrack(track);
                break;
            }
            case 58: {
                int i = 0;
                if (source == null) break;
                while (i < count) {
                    Entity t;
                    PacketItem it;
                    if ((it = (PacketItem) targets.get(i)) != null && (t = Entity.find(it.id, it.slot)) != null) {
                        // Lash takes the target entity and the caster position, in the same order
                        // as Drain.
                        Lash packet = new Lash(t, source.x, source.y);
                        GameScene.addTrack(packet);
                    }
                    ++i;
                }
                SkillEffects.applyStatus(source, targets, true);
                break;
            }
            case 59: {
                int i = 0;
                while (i < count) {
                    Entity t;
                    PacketItem it;
                    if ((it = (PacketItem) targets.get(i)) != null && (t = Entity.find(it.id, it.slot)) != null) {
                        // Each resolved target gets an Enemy of type 9 at its position, built with
                        // four arguments like case 42.
                        Enemy packet = new Enemy(9, t.x, t.y, 0);
                        GameScene.addTrack(packet);
                    }
                    ++i;
                }
                // The last case sets frameCounter to 2 and applies status.
                GameMap.frameCounter = 2;
                SkillEffects.applyStatus(source, targets, true);
            }
        }
    }

    static {
        // Only indexes 1 to 5 are assigned; index 0 keeps Java's default 0. That gives six values
        // 60 apart, from 0 to 300.
        short[] sArray = new short[6];
        sArray[1] = 60;
        sArray[2] = 120;
        sArray[3] = 180;
        sArray[4] = 240;
        sArray[5] = 300;
        delays = sArray;
    }
}
