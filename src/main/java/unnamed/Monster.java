/*
 * Monster holds one monster's spawn, AI, animation, death and respawn state on top of Entity.
 * spawnPacket looks up a SpawnInfo in spawnList by id and adds a unit class chosen by its type to
 * GameScene. Each frame, update reacts to death, follows any path, runs the walk and expiry
 * timers, then hands over to the base update. The AI routines (chase, think, updateIdle, wander)
 * pick a mode (0 idle, 1 walk, 2 busy, 3 attack, 4 dead) and set startX/startY as the step target,
 * which moveTowardTarget turns into velX/velY. tickState advances frameIndex through walkMap,
 * animateDeath runs knockback, death particles and the respawn timer, and drawSprite draws the
 * body from the template item's image.
 */
package unnamed;

public class Monster extends Entity {
    public static CacheMap table        = new CacheMap();
    /**
     * SpawnInfo templates that findSpawn scans in order; null entries are skipped.
     */
    public static ObjectList spawnList  = new ObjectList((byte)0);
    /**
     * Keyed by itemId as a decimal string; updateNameFlag sets hasName when an entry exists, so
     * itemId 305 is looked up as "305".
     */
    public static CacheMap nameTable    = new CacheMap();
    /**
     * Compared with GameMain.frameTime in think; once the gap exceeds timeout, the queued action
     * fires whatever the range.
     */
    public long     startTime;
    /**
     * Number of frames stacked vertically in the template image; the constructor sets 1, and
     * drawSprite treats 0 or less as 1.
     */
    int             frameCount;
    /**
     * Icon crop size that drawIcon works out on first use and caps at 26; 0 means not worked out
     * yet.
     */
    private int     boxWidth; 
    private int     boxHeight;
    /**
     * Frames spent in death mode 4; once it reaches moveLimit, animateDeath flags the unit dead.
     * respawn resets it to 0.
     */
    private int     moveCounter;  
    /**
     * Set by knockBack to the number of death-mode frames before dead is flagged; respawn puts it
     * back to 5.
     */
    private int     moveLimit;   
    /**
     * Current bounce height of a knockback; each new bounce in animateDeath is 2 lower.
     */
    private int     knockbackMax;
    /**
     * Knockback slide velocity, kept apart from the walk velocity velX/velY and applied only by
     * animateDeath.
     */
    private int     velocityX;
    private int     velocityY;
    /**
     * Loops left of the busy animation (mode 2) while the monster holds an item; startWander sets
     * it from MathUtil.randomRange(3, 5).
     */
    private byte    lives;
    /**
     * Frames counted after death for action types 3 and 4; past 600 the unit is flagged removed.
     */
    private int     idleTicks;
    /**
     * Limit for frameTime - startTime in think, in the units of GameMain.frameTime.
     */
    public int      timeout;
    
    /**
     * Indexed [mode][direction row][step]; tickState loops frameIndex over the chosen row, so each
     * row's length sets that animation's length.
     */
    byte[][][]      walkMap;  
    public byte     facing       = 0;
    /**
     * -1 means no rank icon; applyRank sets it.
     */
    public byte     eliteLevel   = -1;
    /**
     * Written by applyTerrain: how many frames in a row the unit has been held up, 0 once it can
     * move.
     */
    public int      ticks;          
    /**
     * AI timer threshold: idle turns into a walk after aiTimer passes patience / 2, and a walk
     * stops after it passes patience.
     */
    public int      patience;        
    /**
     * In think, a target within this distance stops the approach; the constructor sets 46.
     */
    public int      hearRange;       
    /**
     * Counted down by one per tickState down to 0; think sets it to 20 on a 1-in-30 roll.
     */
    public int      cooldown;        
    /**
     * Spawn point: chase keeps the unit near it, resetToHome returns it there and respawn scatters
     * around it.
     */
    public int      homeX;           
    public int      homeY;           
    public boolean  hasName;        
    /**
     * Key for ItemRegistry (sprite), Constants.heldItemIds (busy loops) and nameTable (hasName).
     */
    public int      itemId;
    /**
     * Queued PacketItem actions; only entry 0 is read, and dropPending sends it and drops the
     * whole list.
     */
    public ObjectList pending;
    /**
     * Phase 0 or below gives -1, phase 1 gives 0 and phase 3 gives 2.
     */
    public void applyRank(int phase) {
        // Rank 0 is a plain monster; ranks 1.. show rank icon rows 0.. over the health bar.
        this.eliteLevel = (byte) (phase > 0 ? phase - 1 : -1);
    }

    
    /**
     * Linear scan of Constants.heldItemIds for itemId; tickState uses the answer to decide whether
     * the busy animation loops.
     */
    public final boolean isHoldingItem() {
        int n = (byte)Constants.heldItemIds.length;
        for (int i = 0; i < n; ++i) {
            if (this.itemId == Constants.heldItemIds[i]) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * updateMovement removes the monster once Clock.now() passes this value; 0 turns the check
     * off.
     */
    public void setExpireTime(final long n) {
        this.expireTime = n;
    }
    
    // Creates the unit class matching the spawn entry's type and adds it to the scene.
    public static void spawnPacket(final int n, final int n2, final int n3, final int n4) {
        // n4 must be an id in spawnList: findSpawn returns null otherwise, and then spawn.type
        // cannot be read.
        final SpawnInfo spawn = findSpawn(n4);
        // Each case adds exactly one unit and returns. Most types build PacketA, and the default
        // case passes type 0 instead of spawn.type.
        switch (spawn.type) {
            case 7: {
                GameScene.addUnit(new PacketC(n, spawn.id, spawn.type, spawn.name, n2, n3, spawn.level, spawn.attributes, spawn.behavior));
                return;
            }
            case 18: {
                GameScene.addUnit(new PacketA(n, spawn.id, 18, spawn.name, n2, n3, spawn.level, spawn.attributes, spawn.behavior));
                return;
            }
            case 14: {
                GameScene.addUnit(new PacketF(n, spawn.id, 14, spawn.name, n2, n3, spawn.level, spawn.attributes, spawn.behavior));
                return;
            }
            case 16: {
                GameScene.addUnit(new PacketA(n, spawn.id, 16, spawn.name, n2, n3, spawn.level, spawn.attributes, spawn.behavior));
                return;
            }
            case 17: {
                GameScene.addUnit(new PacketA(n, spawn.id, 17, spawn.name, n2, n3, spawn.level, spawn.attributes, spawn.behavior));
                return;
            }
            case 12: {
                GameScene.addUnit(new PacketA(n, spawn.id, 12, spawn.name, n2, n3, spawn.level, spawn.attributes, spawn.behavior));
                return;
            }
            case 0:
            case 1:
            case 2:
            case 4: {
                GameScene.addUnit(new PacketA(n, spawn.id, spawn.type, spawn.name, n2, n3, spawn.level, spawn.attributes, spawn.behavior));
                return;
            }
            case 13: {
                // Type 13 splits on template id: id 110 builds PacketD, any other id builds
                // PacketE.
                if (spawn.id == 110) {
                    GameScene.addUnit(new PacketD(n, spawn.id, 13, spawn.name, n2, n3, spawn.level, spawn.attributes, spawn.behavior));
                }
                else {
                    GameScene.addUnit(new PacketE(n, spawn.id, 13, spawn.name, n2, n3, spawn.level, spawn.attributes, spawn.behavior));
                }
                return;
            }
            case 15: {
                // Type 15 builds PacketG but passes 14 as the type argument.
                GameScene.addUnit(new PacketG(n, spawn.id, 14, spawn.name, n2, n3, spawn.level, spawn.attributes, spawn.behavior));
                return;
            }
            case 3:
            case 5:
            case 8:
            case 10:
            case 19:
            case 20: {
                GameScene.addUnit(new Unit(n, spawn.id, spawn.type, spawn.name, n2, n3, spawn.level, spawn.attributes, spawn.behavior));
                return;
            }
            case 6:
            case 9: {
                GameScene.addUnit(new PacketA(n, spawn.id, spawn.type, spawn.name, n2, n3, spawn.level, spawn.attributes, spawn.behavior));
                return;
            }
            default: {
                GameScene.addUnit(new PacketA(n, spawn.id, 0, spawn.name, n2, n3, spawn.level, spawn.attributes, spawn.behavior));
                return;
            }
        }
    }
    
    @Override
    public void update() {
        // The mode != 4 guard stamps deathTime only once, on the first frame after death;
        // animateDeath's respawn timer counts from that stamp.
        if (this.dead && this.mode != 4) {
            this.mode = 4;
            this.deathTime = GameMain.frameTime;
        }
        // moveTowardTarget clears hasPath on arrival, which stops this path following.
        if (this.isActive && this.hasPath) {
            this.moveTowardTarget();
        }
        // Walk timer, expiry and combat timeout are handled before the base class update runs.
        this.updateMovement();
        super.update();
    }
    
    @Override
    public void render(final Canvas graphics) {
        // Back effects go down first so the body is drawn over them.
        this.renderBody(graphics);
        this.drawSprite(graphics, this.x, this.y);
    }
    
    @Override
    public void tickState() {
        // A frozen unit skips the whole tick: no frame advance, no cooldown countdown and no
        // death-removal count.
        if (this.frozen) {
            return;
        }
        ++this.frameIndex;
        // The row is directions capped at 2, so right (3) shares the side row with left (2); mode
        // picks the first index, so it must stay within walkMap's five mode rows.
        if (this.frameIndex > this.walkMap[this.mode][this.directions > 2 ? 2 : this.directions].length - 1) {
            this.frameIndex = 0;
            // An attack plays its row once, then the unit stands idle.
            if (this.mode == 3) {
                this.mode = 0;
                this.velX = 0;
                this.velY = 0;
            }
            // Without a held item the busy row plays once. With one it loops until lives runs out:
            // lives 3 becomes 2, 1, then 0 and stops after the third loop, and lives 0 stops after
            // a single loop.
            if (this.mode == 2) {
                if (!this.isHoldingItem()) {
                    this.mode = 0;
                    this.velX = 0;
                    this.velY = 0;
                }
                else {
                    if (this.lives >= 0) {
                        --this.lives;
                    }
                    if (this.lives <= 0) {
                        this.mode = 0;
                        this.velX = 0;
                        this.velY = 0;
                    }
                }
            }
        }
        // Walk mode with no velocity drops to idle, so the walk frames never play in place.
        if (this.mode == 1 && this.velX == 0 && this.velY == 0) {
            this.mode = 0;
            this.frameIndex = 0;
        }
        if (this.cooldown > 0) {
            --this.cooldown;
        }
        // Applies once the unit is dead or in death mode; other action types stay until something
        // else removes them.
        if (this.dead || this.mode == 4) {
            if (this.actionType == 4 || this.actionType == 3) {
                ++this.idleTicks;
                if (this.idleTicks > 600) {
                    this.removed = true;
                }
            }
        }
    }
    
    /**
     * Enters busy mode 2 with 3 to 5 loops. The onStartWander hook (which stops walking by
     * default) runs before the animation restarts at step 0.
     */
    public final void startWander() {
        this.mode = 2;
        this.lives = (byte)MathUtil.randomRange(3, 5);
        this.onStartWander();
        this.frameIndex = 0;
    }
    
    /**
     * Type ids 17, 18 and 19 count as flying.
     */
    public final boolean isFlying() {
        return this.typeId == 17 || this.typeId == 19 || this.typeId == 18;
    }
    
    /**
     * First match wins when ids repeat; returns null when no entry has id n.
     */
    public static SpawnInfo findSpawn(final int n) {
        for (int size = spawnList.size(), i = 0; i < size; ++i) {
            SpawnInfo spawnInfo;
            if ((spawnInfo = (SpawnInfo)Monster.spawnList.get(i)) != null && spawnInfo.id == n) {
                return spawnInfo;
            }
        }
        return null;
    }
    
    /**
     * Puts the unit back at home in idle mode and drops its target, so the next step target is
     * home too.
     */
    public final void resetToHome() {
        this.mode = 0;
        this.hasTarget = false;
        this.targetEntity = null;
        this.x = this.homeX;
        this.y = this.homeY;
        this.startX = this.homeX;
        this.startY = this.homeY;
    }
    
    /**
     * Leashed roaming for monsters without an update of their own. Type 5 never moves and any held
     * state skips the call. Types 3 and 4 walk to targetX/targetY and burst there. Every other
     * type is walked back or jumped home when too far, and runs the wander state machine while
     * blocked or its home is occupied.
     */
    public final void chase() {
        if (this.actionType == 5) {
            return;
        }
        if (this.isSlowed() || this.isStunned() || this.blocked || this.paused || this.inactive || this.disabled || this.locked || this.frozen) {
            return;
        }
        if (this.actionType == 3 || this.actionType == 4) {
            this.startX = this.targetX;
            this.startY = this.targetY;
            this.moveTowardTarget();
            // Arrival is within half a tile of the target. firePath must still be true, so the
            // burst fires once and the unit is removed.
            if (Entity.distance(this.x, this.y, this.startX, this.startY) <= GameMap.tileSize / 2 && this.firePath) {
                if (this.actionType == 3) {
                    GameScene.addRing(36, this.x, this.y - this.spriteHeight / 2);
                    GameMap.frameCounter = 103;
                }
                else if (this.actionType == 4) {
                    for (int n = 0; n < 3; ++n) {
                        final int spriteHeight = this.spriteHeight;
                        int spriteWidth = this.spriteWidth;
                        // A sprite size of 1 or less falls back to 40, so randomSpan gets a usable
                        // span before the sprite has been measured by drawSprite.
                        final int n2 = (spriteHeight > 1) ? this.spriteHeight : 40;
                        if (spriteWidth <= 1) {
                            spriteWidth = 40;
                        }
                        GameScene.addRing(36, this.x + MathUtil.randomSpan(spriteWidth / 2), this.y - this.spriteHeight / 2 + MathUtil.randomSpan(n2 / 2));
                    }
                    GameMap.frameCounter = 110;
                }
                // Removing the unit and clearing firePath together end the type 3 and 4 run.
                this.removed = true;
                this.firePath = false;
            }
            return;
        }
        // Too far from home: walk back if the way is blocked, otherwise jump straight home.
        if (Entity.distance(this.x, this.y, this.homeX, this.homeY) > this.sightRange + 1) {
            if (Entity.isBlocked(this) || Entity.isOccupied(this.homeX, this.homeY, this.spriteWidth, this.spriteHeight)) {
                this.startX = this.homeX;
                this.startY = this.homeY;
                this.moveTowardTarget();
            }
            else {
                this.x = this.homeX;
                this.y = this.homeY;
                this.startX = this.homeX;
                this.startY = this.homeY;
            }
            return;
        }
        // The wander state machine below runs only while Entity.isBlocked(this) or the home cell
        // is occupied; otherwise the end of the method places the unit at home.
        if (Entity.isBlocked(this) || Entity.isOccupied(this.homeX, this.homeY, this.spriteWidth, this.spriteHeight)) {
            ++this.aiTimer;
            if (this.mode != 4) {
                // While retreatTicks is positive the unit stands idle, counting down one per call
                // with aiTimer held at 0.
                if (this.retreatTicks > 0) {
                    this.aiTimer = 0;
                    this.mode = 0;
                    this.velX = 0;
                    this.velY = 0;
                    --this.retreatTicks;
                }
                else if (Entity.distance(this.x + this.velX, this.y + this.velY, GameScene.player.x, GameScene.player.y) < 48) {
                    if (this.mode == 1) {
                        // A walk near the player stops after patience / 2, on a 1-in-12 roll, or
                        // when the next step reaches the leash edge. With sightRange 48 and
                        // wanderRadius 12, that edge is 36 from home. The unit then faces the
                        // player: left (2) if it stands right of the player.
                        if (this.aiTimer > this.patience / 2 || MathUtil.randomBelow(12) == 0 || Entity.distance(this.x + this.velX, this.y + this.velY, this.homeX, this.homeY) >= this.sightRange - this.wanderRadius) {
                            this.aiTimer = 0;
                            this.mode = 0;
                            this.velX = 0;
                            this.velY = 0;
                            if (this.x > GameScene.player.x) {
                                this.directions = 2;
                            }
                            else {
                                this.directions = 3;
                            }
                        }
                    }
                    else if (this.mode == 0 || MathUtil.randomBelow(30) == 0) {
                        this.velX = 0;
                        this.velY = 0;
                        if (this.aiTimer > this.patience) {
                            this.aiTimer = 0;
                            this.mode = 1;
                            this.directions = MathUtil.randomBelow(4);
                            this.walkFor(this.wanderRadius - 2);
                        }
                        if (this.x > GameScene.player.x) {
                            this.directions = 2;
                        }
                        else {
                            this.directions = 3;
                        }
                    }
                }
                else if (this.mode == 1) {
                    // Away from the player a walk ends after patience, on a 1-in-16 roll, or at
                    // the leash edge.
                    if (this.aiTimer > this.patience || MathUtil.randomBelow(16) == 0 || Entity.distance(this.x + this.velX, this.y + this.velY, this.homeX, this.homeY) >= this.sightRange - this.wanderRadius) {
                        this.aiTimer = 0;
                        this.mode = 0;
                        this.velX = 0;
                        this.velY = 0;
                    }
                }
                else if (this.mode == 0) {
                    this.velX = 0;
                    this.velY = 0;
                    // Idle away from the player: after patience / 2 or on a 1-in-12 roll, walk
                    // wanderRadius ticks in a random direction.
                    if (this.aiTimer > this.patience / 2 || MathUtil.randomBelow(12) == 0) {
                        this.aiTimer = 0;
                        this.mode = 1;
                        this.directions = MathUtil.randomBelow(4);
                        this.walkFor(this.wanderRadius);
                    }
                }
                // Past sightRange this overrides the choice above and walks home along the longer
                // axis. At x 100, y 50 with home 40, 45, |60| beats |5| and x > homeX, so the
                // direction is 2 (left).
                if (Entity.distance(this.x, this.y, this.homeX, this.homeY) > this.sightRange) {
                    if (MathUtil.abs(this.x - this.homeX) > MathUtil.abs(this.y - this.homeY)) {
                        if (this.x > this.homeX) {
                            this.directions = 2;
                        }
                        else {
                            this.directions = 3;
                        }
                    }
                    else if (this.y > this.homeY) {
                        this.directions = 1;
                    }
                    else {
                        this.directions = 0;
                    }
                    this.walkFor(this.wanderRadius);
                }
            }
            return;
        }
        // Not blocked and home free: the unit is placed at home and its step target reset there.
        this.x = this.homeX;
        this.y = this.homeY;
        this.startX = this.homeX;
        this.startY = this.homeY;
    }
    
    /**
     * The crop is worked out on the first call only, measuring the sprite from the image if
     * spriteWidth is negative. It is centred horizontally: spriteWidth 40 and boxWidth 26 give a
     * source x of 20 - 13 = 7. Anchor 3 is HCENTER | VCENTER in the lcdui constants, so the icon
     * is centred on (n, n2).
     */
    public final void drawIcon(final Canvas graphics, final int n, final int n2) {
        final Item3 item;
        if ((item = ItemRegistry.get((short)this.itemId)).sprite != null) {
            if (this.boxWidth <= 0) {
                if (this.spriteWidth < 0) {
                    this.spriteHeight = ImageUtil.getHeight(item.sprite.image) / this.frameCount;
                    this.spriteWidth = ImageUtil.getWidth(item.sprite.image);
                }
                this.boxWidth = this.spriteWidth;
                this.boxHeight = this.spriteHeight;
                if (this.boxWidth > 26) {
                    this.boxWidth = 26;
                }
                if (this.boxHeight > 26) {
                    this.boxHeight = 26;
                }
            }
            graphics.drawRegion(item.sprite, this.spriteWidth / 2 - this.boxWidth / 2, 0, this.boxWidth, this.boxHeight, 0, n, n2, 3);
        }
    }
    
    /**
     * Call after itemId changes; the constructor calls it last for that reason.
     */
    public final void updateNameFlag() {
        if (Monster.nameTable != null) {
            this.hasName = (Monster.nameTable.get(String.valueOf(this.itemId)) != null);
        }
    }
    
    /**
     * Steps a monster that has a target. With a queued action it approaches until the action's
     * reach or the timeout, then starts the busy animation and sends it. Without one it follows
     * targetId and stops within hearRange.
     */
    public void think() {
        if (this.actionType == 5) {
            return;
        }
        if (this.paused) {
            return;
        }
        if (this.inactive) {
            return;
        }
        if (this.pending != null && this.pending.size() > 0) {
            final PacketItem packetItem = (PacketItem)this.pending.get(0);
            // Giving up after the timeout swaps the queued skill for hitSkill before sending. With
            // startTime 1000 and timeout 3000, it fires at frameTime 4001.
            if (GameMain.frameTime - this.startTime > this.timeout) {
                this.targetId = packetItem.id;
                packetItem.skill = this.hitSkill;
                this.startWander();
                this.dropPending();
                return;
            }
            final Entity unit;
            // The target is found by id and the queued slot; if it is gone, hasTarget is cleared
            // and the queue is kept for later calls.
            if ((unit = Entity.find(packetItem.id, packetItem.slot)) == null) {
                this.hasTarget = false;
                return;
            }
            this.startX = unit.x;
            this.startY = unit.y;
            final int range;
            // The skill's value is the reach, measured from the next position. Reach 30 with the
            // target 25 away fires at once.
            if ((range = packetItem.skill.value) >= Entity.distance(this.x + this.velX, this.y + this.velY, unit.x, unit.y)) {
                this.targetId = packetItem.id;
                this.startWander();
                this.dropPending();
                return;
            }
            // A new path is set only when the target is 4 or more away on either axis; with dx 3
            // and dy 3 the current movement stands.
            if (MathUtil.abs(this.x - this.startX) >= 4 || MathUtil.abs(this.y - this.startY) >= 4) {
                this.recalcPath();
            }
        }
        else {
            final Entity unit2;
            // With no queue the target is looked up as kind 0.
            if ((unit2 = Entity.find(this.targetId, (byte)0)) == null) {
                this.hasTarget = false;
                return;
            }
            this.startX = unit2.x;
            this.startY = unit2.y;
            // Within hearRange the unit stops and sets its step target to itself, so update's path
            // following has nowhere to go. It turns left or right toward the target.
            if (this.hearRange >= Entity.distance(this.x + this.velX, this.y + this.velY, unit2.x, unit2.y)) {
                this.velX = 0;
                this.velY = 0;
                this.mode = 0;
                this.startX = this.x;
                this.startY = this.y;
                if (MathUtil.randomBelow(30) == 0) {
                    this.cooldown = 20;
                }
                if (this.x > unit2.x) {
                    this.directions = 2;
                }
                else {
                    this.directions = 3;
                }
                return;
            }
            if (MathUtil.abs(this.x - this.startX) >= 4 || MathUtil.abs(this.y - this.startY) >= 4) {
                this.recalcPath();
            }
        }
    }
    
    /**
     * Restores a dead monster to spawn state. Type 7 returns exactly home; others try random spots
     * within randomSpan(48) of home, rejecting walk-grid cells 1 and -1.
     */
    public final void respawn() {
        final Monster monster = this;
        int i=0;
        if (monster.typeId == 7) {
            monster.x = monster.homeX;
            monster.y = monster.homeY;
        }
        else {
            // Pick a random free tile near home; after 16 tries fall back to home itself.
            boolean placed;
            do {
                monster.x = monster.homeX + MathUtil.randomSpan(48);
                monster.y = monster.homeY + MathUtil.randomSpan(48);
                final int tile = GameMain.playerManager.tileAt(monster.x, monster.y);
                placed = (tile != 1 && tile != -1);
                // The try count is checked after the tile test, so on the 16th pass home is used
                // even if that pass found a free cell; only passes 1 to 15 can keep a random spot.
                if (++ i > 15) {
                    placed = true;
                    monster.x = monster.homeX;
                    monster.y = monster.homeY;
                }
            } while (!placed);
        }
        // Path, timers, knockback and death flags go back to spawn values, and hp is refilled to
        // maxHp.
        this.hasTarget = false;
        this.clearPath();
        this.moveCounter = 0;
        this.cooldown = 0;
		moveLimit=5;
        this.frameIndex = 0;
        this.mode = 0;
        this.aiTimer = 0;
        this.dead = false;
        this.velocityX = 0;
        this.velocityY = 0;
        this.hp = this.maxHp;
       // Each non-null effect has remove() called on it before the list is emptied.
       for (int j = this.effects.size() - 1; j >= 0; --j) {
			Building skill;
            if ((skill = (Building)this.effects.get(j)) != null) {
                skill.remove();
            }
        }this.effects.clear();
        this.knockbackMax = 0;
        this.knockback = 0;
    }
    
    /**
     * Runs the dead state. In mode 4 it counts frames, slides any knockback, flags dead after
     * moveLimit frames, plays the held-unit particle burst and checks the respawn timer. Outside
     * mode 4 it only moves a unit whose hp reached 0 into death mode.
     */
    public void animateDeath() {
        if (this.mode == 4) {
            ++this.moveCounter;
            // Checked every 10th frame. Whole seconds since deathTime must exceed maxDeathSeconds:
            // with 5, respawn comes once at least 6000 frameTime units have passed.
            if (GameMain.frameCounter % 10 == 0 && this.maxDeathSeconds >= 0 && this.dead && (GameMain.frameTime - this.deathTime) / 1000L > this.maxDeathSeconds) {
                this.respawn();
            }
            if (!this.dead) {
                this.x += this.velocityX;
                this.y += this.velocityY;
                // knockback falls by 3 per frame, and each bounce starts 2 lower while
                // knockbackMax is over 2. n = 8 goes 8, 5, 2, -1, then 6, 3, 0, then 4, 1, -2,
                // then 2, -1, where it stops. Each rebound also cuts each velocity axis by 1
                // toward zero.
                if (this.knockback > 0) {
                    this.knockback -= 3;
                    if (this.knockback <= 0 && this.knockbackMax > 2) {
                        this.knockbackMax -= 2;
                        this.knockback = this.knockbackMax;
                        if (MathUtil.abs(this.velocityX) > 1) {
                            this.velocityX -= this.velocityX / MathUtil.abs(this.velocityX);
                        }
                        if (MathUtil.abs(this.velocityY) > 1) {
                            this.velocityY -= this.velocityY / MathUtil.abs(this.velocityY);
                        }
                    }
                }
                else {
                    // Arithmetic shift: positive speeds halve down to 0, while negative ones stop
                    // at -1 (-3, -2, -1, -1).
                    this.velocityX >>= 1;
                    this.velocityY >>= 1;
                }
                if (this.moveCounter >= this.moveLimit) {
                    GameScene.addRing(11, this.x, this.y - this.spriteHeight / 4);
                    // A unit both slowed and stunned is flagged dead only once deathCountdown has
                    // gone below -10, which needs more than 80 frames from the starting value of
                    // 70.
                    if (this.isSlowed() && this.isStunned()) {
                        if (this.deathCountdown < -10) {
                            this.dead = true;
                        }
                    }
                    else {
                        this.dead = true;
                    }
                }
            }
            // Rooted, frozen, stunned or type 16 units count deathCountdown down each frame in
            // mode 4.
            if (this.isSlowed() || this.isStunned() || this.typeId == 16) {
                --this.deathCountdown;
                // The particle burst runs for at most 70 frames while deathCountdown is not
                // negative. On the 70th frame a final burst of six rings is added, and the unit is
                // flagged for removal instead of waiting for respawn.
                if (this.deathCountdown >= 0 && this.deathFrames < 70) {
                    ++this.deathFrames;
                    // On about one frame in three, 1 to 3 type-36 rings appear around the body,
                    // each with a 1-in-3 extra type-9 ring.
                    if (MathUtil.randomBelow(3) == 1) {
                        if (MathUtil.randomBelow(2) == 1) {
                            GameMap.frameCounter = 103;
                        }
                        for (int randomBetween = MathUtil.randomRange(1, 3), i = 0; i < randomBetween; ++i) {
                            final int randomSymmetric = MathUtil.randomSpan(25);
                            final int randomSymmetric2 = MathUtil.randomSpan(30);
                            GameScene.addRing(36, this.x + randomSymmetric, this.y + randomSymmetric2 - this.spriteHeight / 3 + 10);
                            if (MathUtil.randomBelow(3) == 1) {
                                GameScene.addRing(9, this.x + randomSymmetric, this.y + randomSymmetric2 - this.spriteHeight / 3 + 10);
                            }
                        }
                    }
                    if (this.deathFrames >= 70) {
                        for (int j = 0; j < 6; ++j) {
                            final int randomSymmetric3 = MathUtil.randomSpan(25);
                            final int randomSymmetric4 = MathUtil.randomSpan(30);
                            GameScene.addRing(36, this.x + randomSymmetric3, this.y + randomSymmetric4 - this.spriteHeight / 3 + 10);
                            if (MathUtil.randomBelow(3) == 1) {
                                GameScene.addRing(9, this.x + randomSymmetric3, this.y + randomSymmetric4 - this.spriteHeight / 2 + 10);
                            }
                        }
                        this.removed = true;
                        return;
                    }
                }
            }
        }
        else if (this.hp <= 0) {
            // Entering death mode here stamps deathTime for the respawn timer and drops any path.
            this.hp = 0;
            this.mode = 4;
            this.deathTime = GameMain.frameTime;
            this.clearPath();
        }
    }
    
    /**
     * Enters death mode with dead false, so animateDeath slides the unit by (velocityX,
     * velocityY), bounces with height n and flags it dead after moveLimit frames. Held units
     * (rooted, frozen, stunned or type 16) get no slide or bounce.
     */
    public final void knockBack(final int velocityX, final int velocityY, final int moveLimit, final int n) {
        this.deathTime = GameMain.frameTime;
        this.mode = 4;
        this.velX = 0;
        this.velY = 0;
        this.velocityX = velocityX;
        this.velocityY = velocityY;
        this.knockback = n;
        this.knockbackMax = n;
        this.moveLimit = moveLimit;
        this.dead = false;
        if (this.isSlowed() || this.isStunned() || this.typeId == 16) {
            this.velocityX = 0;
            this.velocityY = 0;
            this.knockback = 0;
            this.knockbackMax = 0;
        }
    }
    
    /**
     * Plain roaming with no home leash: a walk ends after patience or on a 1-in-16 roll, turning
     * left or right toward the target if it can be found. Idle starts a random walk of
     * wanderRadius ticks after patience / 2 or on a 1-in-12 roll. Dead units only count aiTimer.
     */
    public final void updateIdle() {
        if (this.actionType == 5) {
            return;
        }
        ++this.aiTimer;
        if (this.mode != 4) {
            if (this.mode == 1) {
                if (this.aiTimer > this.patience || MathUtil.randomBelow(16) == 0) {
                    this.aiTimer = 0;
                    this.mode = 0;
                    this.velX = 0;
                    this.velY = 0;
                    final Entity unit;
                    if ((unit = Entity.find(this.targetId, (byte)0)) != null) {
                        if (this.x > unit.x) {
                            this.directions = 2;
                        }
                        else {
                            this.directions = 3;
                        }
                    }
                }
            }
            else if (this.mode == 0) {
                this.velX = 0;
                this.velY = 0;
                if (this.aiTimer > this.patience / 2 || MathUtil.randomBelow(12) == 0) {
                    this.aiTimer = 0;
                    this.mode = 1;
                    this.directions = MathUtil.randomBelow(4);
                    this.walkFor(this.wanderRadius);
                }
            }
        }
    }
    
    /**
     * An empty list is left in place. Otherwise the list is dropped after entry 0 is sent, or
     * unsent if that entry or its skill is null.
     */
    public final void dropPending() {
        if (this.pending == null) {
            return;
        }
        if (this.pending.size() > 0) {
            final PacketItem packetItem;
            if ((packetItem = (PacketItem)this.pending.get(0)) != null && packetItem.skill != null) {
                // Skill 124 is sent without the pending list.
                if (packetItem.skill.id == 124) {
                    GameScene.sendAttack(this.id, (byte)1);
                }
                else {
                    GameScene.sendSkill(packetItem.skill.id, this.id, (byte)1, this.pending, (byte) packetItem.skill.minLevel);
                }
            }
            this.pending = null;
        }
    }

    // ---- AI state ----
    /** What the monster does: 1..2 server-driven, 3 and 4 walk to targetX/Y and burst there, 5 stands still. */
    public byte     actionType;
    /** Ticks since the last AI decision. */
    public int      aiTimer;
    /** Ticks a wander walk lasts; walking also stops this close to the edge of sightRange. */
    public int      wanderRadius = 12;
    /**
     * Ticks of standing still that chase counts down before the unit may roam again.
     */
    public int      retreatTicks;
    /** Ticks left of a wander walk started by walkFor. */
    private int     walkTicks;
    /**
     * Starts at 70; the particle burst runs only while it is 0 or more.
     */
    public int      deathCountdown = 70;
    /**
     * Frames of particle burst played so far; reaching 70 removes the unit.
     */
    public int      deathFrames;
    /** Seconds a dead monster waits before it respawns; negative never. */
    public int      maxDeathSeconds = 5;
    /** Types 3 and 4 fire their burst once, on arrival. */
    public boolean  firePath = true;
    /**
     * update follows a path only while this is set.
     */
    public boolean  isActive = true;
    /** A step target (startX/Y) was set by recalcPath. */
    public boolean  hasPath;
    public boolean  hasTarget;
    public Entity   targetEntity;
    /**
     * Any of these four flags stops chase; think checks only paused and inactive.
     */
    public boolean  paused;
    public boolean  inactive;
    public boolean  disabled;
    public boolean  blocked;
    /** Set by a subclass that drew the body itself this frame. */
    public boolean  drawnImage;
    public int      scale;

    // ---- server combat state ----
    public PropertyBag hitEffect;
    /**
     * updateMovement clears it once hitDuration has passed since hitStartTime on
     * GameMain.frameTime.
     */
    public boolean  inCombat;
    public int      hitDuration;
    public long     hitStartTime;
    public byte     attackMode;
    public ItemInfo tag;
    /** Skill sent instead of the queued one when the chase times out; none sends nothing. */
    public ItemEntry2 hitSkill;
    public byte     extraFlag;
    /** Server time after which the monster is gone; 0 never. */
    public long     expireTime;

    /**
     * walkMap stays null here until set, and tickState indexes it.
     */
    public Monster() {
    }

    /** A monster of a spawn template (spawnPacket): id, template item, type, name, home, hp, level, facing. */
    public Monster(int id, int itemId, int typeId, String name, int x, int y, int maxHp, int level, byte facing) {
        this.id = id;
        this.itemId = itemId;
        this.typeId = typeId;
        this.kind = 1;
        this.name = name;
        this.homeX = x;
        this.homeY = y;
        this.x = x;
        this.y = y;
        this.startX = x;
        this.startY = y;
        this.maxHp = maxHp;
        this.hp = maxHp;
        this.level = (short) level;
        this.facing = facing;
        // One frame means the whole template image is a single frame.
        this.frameCount = 1;
        this.sightRange = 48;
        this.hearRange = 46;
        // Each monster draws its own patience, so monsters that spawn together make their AI
        // choices at different times.
        this.patience = MathUtil.randomRange(60, 85);
        this.walkMap = Monster.defaultWalkMap;
        this.updateNameFlag();
    }

    /**
     * Idle, walk, busy, attack and dead rows (by direction down, up, side) of four steps each, for
     * monsters drawn from a plain strip: drawSprite shows step % frameCount.
     */
    public static byte[][][] defaultWalkMap = {
        {{0, 1, 2, 3}, {0, 1, 2, 3}, {0, 1, 2, 3}}, {{0, 1, 2, 3}, {0, 1, 2, 3}, {0, 1, 2, 3}},
        {{0, 1, 2, 3}, {0, 1, 2, 3}, {0, 1, 2, 3}}, {{0, 1, 2, 3}, {0, 1, 2, 3}, {0, 1, 2, 3}},
        {{0, 1, 2, 3}, {0, 1, 2, 3}, {0, 1, 2, 3}}
    };

    /**
     * One AI step of the monsters without an update of their own: while in view and alive it
     * animates and, unless busy, attacking or held, roams about its home.
     */
    protected final void wander() {
        // Units not visible do nothing here, not even animate.
        if (Entity.isVisible(this) && !this.dead) {
            this.tickState();
            // chase runs only in idle or walk mode and never while rooted or stunned.
            if (this.mode != 4 && this.mode != 3 && this.mode != 2 && !this.rooted && !this.stunned) {
                this.chase();
            }
        }
    }

    /**
     * Rooted or frozen.
     */
    public boolean isSlowed() {
        return this.rooted || this.frozen;
    }

    public boolean isStunned() {
        return this.stunned;
    }

    /** Rank shown as an icon and a name colour: a monster of rank 1 or more. */
    public boolean isBoss() {
        // rank 0 or below is a plain monster.
        return this.rank > 0;
    }

    /** Hook called when a busy animation starts. */
    public void onStartWander() {
        // Stops the walk, so a busy animation plays in place.
        this.velX = 0;
        this.velY = 0;
    }

    /** Walks on in the current direction for the given number of ticks. */
    public final void walkFor(int ticks) {
        // With stepSize 2, direction 2 gives velX -2 and direction 0 gives velY 2. A direction
        // outside 0..3 gives no velocity, and tickState then turns the walk back into idle.
        this.walkTicks = ticks;
        this.mode = 1;
        int step = this.stepSize;
        this.velX = this.directions == 2 ? -step : (this.directions == 3 ? step : 0);
        this.velY = this.directions == 1 ? -step : (this.directions == 0 ? step : 0);
    }

    /** Heads for startX/startY: one step per tick along the longer axis, facing that way. */
    public final void moveTowardTarget() {
        // Within one step on both axes the unit moves the exact remainder and the path ends,
        // without changing mode. Otherwise it steps along the longer axis, vertically on ties: dx
        // 10, dy -3, step 2 gives velX 2 and direction 3.
        int dx = this.startX - this.x;
        int dy = this.startY - this.y;
        int step = this.stepSize;
        if (MathUtil.abs(dx) <= step && MathUtil.abs(dy) <= step) {
            this.velX = dx;
            this.velY = dy;
            this.hasPath = false;
            return;
        }
        this.mode = 1;
        if (MathUtil.abs(dx) > MathUtil.abs(dy)) {
            this.velX = dx < 0 ? -step : step;
            this.velY = 0;
            this.directions = dx < 0 ? 2 : 3;
        } else {
            this.velX = 0;
            this.velY = dy < 0 ? -step : step;
            this.directions = dy < 0 ? 1 : 0;
        }
    }

    /** Sets up a walk toward the current step target (startX/startY). */
    public final void recalcPath() {
        // Sets both flags before moving, so update keeps following the step target next frame.
        this.hasPath = true;
        this.hasTarget = true;
        this.moveTowardTarget();
    }

    /** Ends a wander walk when its ticks run out, and removes an expired monster. */
    public void updateMovement() {
        // walkTicks is decremented only when positive. The walk ends only on the tick it reaches
        // 0, in walk mode and with no path being followed.
        if (this.walkTicks > 0 && --this.walkTicks == 0 && this.mode == 1 && !this.hasPath) {
            this.velX = 0;
            this.velY = 0;
            this.mode = 0;
        }
        // Compares against Clock.now(), not GameMain.frameTime.
        if (this.expireTime > 0 && Clock.now() > this.expireTime) {
            this.removed = true;
        }
        if (this.inCombat && GameMain.frameTime - this.hitStartTime > this.hitDuration) {
            this.inCombat = false;
        }
    }

    /**
     * Applies the walk grid under the unit's next step: a blocked cell (1) or a step off the map
     * (-1) stops the walk. ticks counts the frames the unit has been held up.
     */
    public final void applyTerrain(int ticks, int tile) {
        // A caller passing the unit's own ticks gets a running count: 0, 1, 2 while held, and back
        // to 0 once the cell is free.
        if (tile == 1 || tile == -1) {
            this.velX = 0;
            this.velY = 0;
            if (this.mode == 1) {
                this.mode = 0;
            }
            this.ticks = ticks + 1;
        } else {
            this.ticks = 0;
        }
    }

    /** Sways in place while following (the pet subclass adds its side-to-side walk). */
    public void animateSway() {
        // An idle unit whose target spot differs from its position switches to walking before
        // heading there.
        if (this.mode == 0 && (this.targetX != this.x || this.targetY != this.y)) {
            this.mode = 1;
        }
        this.startX = this.targetX;
        this.startY = this.targetY;
        this.moveTowardTarget();
    }

    /** Turns toward the unit it attacks. */
    public final void faceTarget() {
        // The target kind comes from the first queued action's slot, otherwise 0.
        byte targetKind = 0;
        if (this.pending != null && this.pending.size() > 0) {
            targetKind = ((PacketItem) this.pending.get(0)).slot;
        }
        Entity target = Entity.find(this.targetId, targetKind);
        if (target != null) {
            this.faceTowards(target.x, target.y);
        }
    }

    /** Starts one attack animation in place. */
    public final void playAttack() {
        // Restarts the attack row at step 0; tickState returns to idle when the row ends.
        this.velX = 0;
        this.velY = 0;
        this.mode = 3;
        this.frameIndex = 0;
    }

    /** The server ended the attack: the hits are done and the unit goes back to idle. */
    public final void endAttack() {
        this.pending = null;
        // Only attack and busy modes go back to idle; a walking or dead unit keeps its mode.
        if (this.mode == 3 || this.mode == 2) {
            this.mode = 0;
            this.frameIndex = 0;
        }
    }

    /** Faces the direction the server sent (0 down, 1 up, 2 left, 3 right) and heads for startX/startY. */
    public final void applyDirection(int direction) {
        // Masking keeps 0..3: a value of 6 becomes 2 (left). A new path is set only when the step
        // target differs from the position.
        this.directions = direction & 3;
        if (this.x != this.startX || this.y != this.startY) {
            this.recalcPath();
        }
    }

    /** Draws the unit's effect sprites that sit behind the body. */
    public void renderBody(Canvas canvas) {
        // Each non-null back effect is drawn at the unit's position; null entries are skipped.
        for (int i = 0; i < this.backEffects.size(); i++) {
            EffectSprite effect = (EffectSprite) this.backEffects.elementAt(i);
            if (effect != null) {
                effect.drawAt(canvas, this.x, this.y);
            }
        }
    }

    /**
     * Draws the body from the template's image, a vertical strip of frameCount frames, with its
     * bottom centre at (px, py), then the health bar, front effects and name; a subclass that drew
     * its body itself (drawnImage) draws those itself too.
     */
    public void drawSprite(Canvas canvas, int px, int py) {
        // frameIndex is taken modulo frameCount, so a one-frame image always shows frame 0.
        // Transform 2 is the mirror transform in MIDP's Sprite constants and is used when facing
        // right. A positive knockback lifts the body by that much. spriteWidth and spriteHeight
        // are refreshed here, and chase and drawIcon use them.
        if (!this.drawnImage && !this.hidden) {
            Item3 item = ItemRegistry.get((short) this.itemId);
            if (item != null && item.sprite != null && item.sprite.image != null) {
                int count = this.frameCount > 0 ? this.frameCount : 1;
                int width = ImageUtil.getWidth(item.sprite.image);
                int height = ImageUtil.getHeight(item.sprite.image) / count;
                this.spriteWidth = width;
                this.spriteHeight = height;
                int frame = this.frameIndex % count;
                canvas.drawRegion(item.sprite, 0, frame * height, width, height, this.directions == 3 ? 2 : 0, px, py - this.knockback,
                        javax.microedition.lcdui.Graphics.BOTTOM | javax.microedition.lcdui.Graphics.HCENTER);
            }
            // The overlay is drawn even when the template item has no image.
            this.drawOverlay(canvas);
        }
    }
}
