/*
 * A monster that wanders, chases the player or follows a leader entity, driven each tick by
 * update. update tracks the leader's position into homeX/Y and leaderX/Y, then runs the handler
 * picked by followMode; the handlers switch between each other through setMode. While following,
 * the leader's path is kept as a queue of Markers in route, spaced more than 40 apart, and the
 * unit steers to its head. Attacks are two-step: setAction stores actionType and raises
 * needsUpdate, and fireAttack then plays performAttack once for the hit results in pending. The
 * static create methods pick the subclass from Badge.unitTypes.
 */
package unnamed;

public class Structure extends Monster
{
    /**
     * When true, animateSway leaves swayOffset and the facing unchanged.
     */
    public  boolean   frozen;
    protected  int         waypointY;
    protected  int         leaderX;
    protected  int         leaderY;
   public  int         swayOffset;
    /**
     * Sign flip at the bounds makes swayOffset bounce: from 0 with step 6 it climbs to 42, since
     * 42+6 reaches 48, then falls to -48, since -48-6 is below -48, then climbs again.
     */
    private     int         swayStep    = 6;
   /**
    * Grows by 3 per tick in update for variants 1 and 2 while mode is not 0. It stops once it is
    * at least 50, so from 0 it ends at 51 (48 plus 3).
    */
   public  short     fury;
   public  byte      variant;
    /**
     * Queue of leader positions. updateFollow appends to it and steers to its head, and update
     * removes the head once the unit is within 10 of its target.
     */
    protected ObjectList  route     = new ObjectList((byte)0);
    protected Entity      leader;
    private     boolean     hasTarget;
    protected boolean     needsRest;
    protected byte        level;
    /**
     * Chooses the branch run by update: 0 wander, 1 follow the route, 2 wait for needsRest, 3 walk
     * to the leader, 4 hold position, 6 chase the player. Any other value runs no branch.
     */
    protected byte        followMode;
    protected byte        lastMode;
    /**
     * Selects the branch played by performAttack.
     */
    protected byte        actionType;
    /**
     * Reset by setAction. Each performAttack branch that plays something adds one, except 10.
     */
    protected int         attackCount;
    protected int         waypointX;
    /** Running since the pet was made. */
    public Timer2 timer;
    /**
     * Six width and height pairs, each a multiple of GameMap.tileSize.
     */
    protected Marker[]    frameSizes = { new Marker(18*GameMap.tileSize,
          18*GameMap.tileSize),
             new Marker(13*GameMap.tileSize,
          17*GameMap.tileSize),
             new Marker(22*GameMap.tileSize,
          14*GameMap.tileSize),
             new Marker(17*GameMap.tileSize,
          18*GameMap.tileSize),
             new Marker(24*GameMap.tileSize,
          14*GameMap.tileSize),
             new Marker(23*GameMap.tileSize,
          18*GameMap.tileSize) };
/**
 * Runs only when followMode is not 3 and the leader faces direction 0 or 1. It adds swayStep to
 * swayOffset and faces 3 while moving up and 2 while moving down.
 */
public final void animateSway() {
		super.animateSway();
		if (this.followMode != 3 && this.leader != null) {
			if (((this.leader.directions == 1) || (this.leader.directions == 0))
					&& !this.frozen) {
				this.swayOffset += this.swayStep;
				if (this.swayStep > 0) {
					this.directions = 3;
				}
				if (this.swayStep < 0) {
					this.directions = 2;
				}
				if (((this.swayOffset + this.swayStep >= 48) && (this.swayStep > 0))
						|| ((this.swayOffset + this.swayStep < -48) && (this.swayStep < 0))) {
					this.swayStep = (-this.swayStep);
				}
			}
		}
	}

    /**
     * Besides storing the action, stamps spawnTime with the current frame time and clears
     * attackCount and hasTarget. Any exception is swallowed.
     */
    public final void setAction(byte newType) {
        try {
            this.actionType = newType;
            this.needsUpdate = true;
            this.spawnTime = GameMain.frameTime;
            this.attackCount = 0;
            this.hasTarget = false;
    } catch(Exception ex) {
        }
    }

	public static Structure create(short unitId, int spawnPointIndex,
			byte tileId, byte unitType) {
		Structure unit=null;
		byte typeTemplate;
		// Template 0 gives a Grunt, 1 or 2 an Archer and 3 a Brute. Any other value returns null,
		// and a unitId outside Badge.unitTypes throws ArrayIndexOutOfBoundsException.
		switch (typeTemplate=Badge.unitTypes[unitId]) {
		case 0:
			unit = new Grunt(unitId, spawnPointIndex, tileId, unitType, typeTemplate);
			break;
		case 1:
       case 2:
			unit = new Archer(unitId, spawnPointIndex, tileId, unitType, typeTemplate);
			break;
		case 3:
			unit = new Brute(unitId, spawnPointIndex, tileId, unitType, typeTemplate);
			break;
		}
		return unit;
	}
    public Structure() {}

    public Structure(final short unitId, final byte spawnPointIndex, final byte tileId, final byte unitType) {
        this.scale = spawnPointIndex;
        this.level = tileId;
        this.needsRest = false;
      
        this.timer = new Timer2();
        this.variant = unitType;
        // A variant other than 0, 1 or 2 leaves walkMap as it was.
        switch (this.variant) {
        case 0:
            this.walkMap = Badge.walkMapFirst;
            return;
        case 1:
            this.walkMap = Badge.walkMapSecond;
            return;
        case 2:
            this.walkMap = Badge.walkMapThird;
            return;
        }
    }

    public final void clearRoute() {
        this.route.clear();
    }

    public final void setMode(final byte newMode) {
        this.followMode = newMode;
    }

    protected void updateIdle2() {
        this.stepSize = 1;
        // Walking (mode 1) stops on running out of patience, on a 1 in 16 chance, or when the next
        // step would leave sightRange of home. Standing (mode 0) starts walking after half the
        // patience or on a 1 in 12 chance.
        if (this.mode == 1) {
            if (this.aiTimer > this.patience || MathUtil.randomBelow(16) == 0 || Unit.distance(this.x + this.velX, this.y + this.velY, this.homeX, this.homeY) >= this.sightRange) {
                this.aiTimer = 0;
                this.mode = 0;
                this.velX = 0;
                this.velY = 0;
            }
        }
        else if (this.mode == 0) {
            this.velX = 0;
            this.velY = 0;
            if (this.aiTimer > this.patience / 2 || MathUtil.randomBelow(12) == 0) {
                this.aiTimer = 0;
                this.mode = 1;
                this.directions = MathUtil.randomBelow(4);
                // Passes speed, which was just set to 1, as the mode, so this call switches a
                // unit with a leader into follow mode.
                if (this.leader != null) {
                    this.setMode((byte) this.stepSize);
                }
            }
        }
        if (this.leader != null) {
            // Distances are measured to the leader's position copied this tick. The leader walking
            // and the unit more than 40 away switches to follow. The leader standing and the unit
            // beyond twice sightRange (96 with place's 48) switches to returning.
            if (this.leader.mode == 1 && Unit.distance(this.x, this.y, this.leaderX, this.leaderY) > 40) {
                this.setMode((byte)1);
            }
            if (this.leader.mode == 0 && Unit.distance(this.x, this.y, this.leaderX, this.leaderY) > this.sightRange << 1) {
                this.setMode((byte)3);
            }
        }
        else {
            final int dist;
            // Without a leader, the player strictly between 40 and 80 away gives a 1 in 6 chance
            // per tick to start chasing.
            if ((dist = Unit.distance(this.x, this.y, GameScene.player.x, GameScene.player.y)) < 80 && dist > 40 && MathUtil.randomBelow(6) == 0) {
                this.setMode((byte)6);
            }
        }
    }

    /**
     * Same template mapping as the other create, for a unit that follows newLeader.
     */
    public static Structure create(final Entity newLeader, final short unitId, final byte spawnPointIndex, final byte tileId) {
        Structure unit = null;
        byte typeTemplate;
        switch (typeTemplate = Badge.unitTypes[unitId]) {
        case 0:
            unit = new Grunt(newLeader, unitId, spawnPointIndex, tileId, typeTemplate);
            break;
        case 1:
       case 2:
            unit = new Archer(newLeader, unitId, spawnPointIndex, tileId, typeTemplate);
            break;
        case 3:
            unit = new Brute(newLeader, unitId, spawnPointIndex, tileId, typeTemplate);
            break;
        }
        return unit;
    }

    protected void updateFollow() {
        this.stepSize = this.leader.stepSize;
        this.mode = 1;
        // A waypoint is added only once the leader is more than 40 from the last one. For example,
        // waypoint (0,0) and leader at (50,0) queues (50,0).
        if (Unit.distance(this.waypointX, this.waypointY, this.leaderX, this.leaderY) > 40) {
            final Marker marker = new Marker(this.leaderX, this.leaderY);
            this.waypointX = this.leaderX;
            this.waypointY = this.leaderY;
            this.route.add(marker);
        }
        else if (Unit.distance(this.x, this.y, this.homeX, this.homeY) < 40) {
            this.route.clear();
            this.setMode((byte)4);
        }
        if (this.route.get(0) != null) {
            this.targetX = ((Marker)this.route.get(0)).markX;
            this.targetY = ((Marker)this.route.get(0)).markY;
            this.animateSway();
        }
    }

    /**
     * Waits until update sets needsRest at the end of a mode 2 or 3 animation, then holds
     * position.
     */
    protected void resumeFromRest() {
        if (this.needsRest) {
            this.needsRest = false;
            this.setMode((byte)4);
        }
    }

    protected void updateReturn() {
        this.stepSize = this.leader.stepSize;
        this.targetX = this.leader.x;
        this.targetY = this.leader.y;
        this.animateSway();
        // Heads straight for the leader's current position and goes back to wandering within 40 of
        // it, unless the leader's mode is 2.
        if (Unit.distance(this.x, this.y, this.homeX, this.homeY) < 40 && this.leader.mode != 2) {
            this.setMode((byte)0);
        }
    }

    protected final void updateGuard() {
        this.velX = 0;
        this.velY = 0;
        // Velocity is zeroed, so variants 1 and 2 play the walking animation on the spot.
        if (this.variant == 1 || this.variant == 2) {
            this.mode = 1;
        }
        else {
            this.mode = 0;
        }
        if (this.leader != null) {
            // An idle leader sends the unit back to wandering. A walking leader more than 40 away
            // starts a fresh route.
            if (this.leader.mode == 0) {
                this.route.clear();
                this.setMode((byte)0);
            }
            else if (this.leader.mode == 1 && Unit.distance(this.x, this.y, this.homeX, this.homeY) > 40) {
                this.route.clear();
                this.setMode((byte)1);
            }
        }
    }

   /**
    * Each pending item is a hit result. Its target is looked up by id and slot, and only positive
    * damage gets a "-n" label above the target's body. Branches 0 and 1 also play a per-hit
    * effect, branches 2 to 4 hand the whole pending list to one effect, and branch 5 only shows a
    * target effect.
    */
   public final void performAttack() {
	if (this.pending != null) {
           if (this.pending.size() > 0) {
              switch (this.actionType) {
                 case 10: {
				final int count = this.pending.size();
				for (int i = 0; i < count; ++i) {
					final PacketItem hit = (PacketItem) this.pending.get(i);
					Entity target = Entity.find(hit.id,
							hit.slot);
					if (target != null) {
                                             if (hit.damage > 0) {
                                                GameScene.addDamageLabel("-" + hit.damage, target.x,target.y - target.bodyHeight, 0, this.leader.ownerId);
						}
					}
				}
				break;
                 }
                 case 0: {
                 GameScene.addRing(10, this.x, this.y);
                  final int count = this.pending.size();
                  for (int i = 0; i < count; ++i) {
                  final PacketItem hit = (PacketItem) this.pending.get(i);
     Entity target = Entity.find(hit.id,hit.slot);
     if (target != null) {
        if (hit.damage > 0) {
            GameScene.addDamageLabel("-" + hit.damage, target.x,
            target.y - target.bodyHeight, 0,
            this.leader.ownerId);
		}
	}
	// Wrapping the single hit in its own list makes effect 89 play once per target.
	final ObjectList data = new ObjectList((byte) 0);
	data.add(hit);
	SkillEffects.playEffect(89,this.leader.ownerId,this.leader.ownerType,data);
	}
     this.attackCount +=1;
    return;
                 }

                 case 1: {
                  GameScene.addRing(51, this.x, this.y - 8);
				final int count = this.pending.size();
				for (int i = 0; i < count; ++i) {
					final PacketItem hit = (PacketItem) this.pending.get(i);
					Entity target = Entity.find(hit.id,
							hit.slot);
					if (target != null) {
                                             if (hit.damage > 0) {
                                                GameScene.addDamageLabel("-" + hit.damage, target.x,target.y - target.bodyHeight, 0, this.leader.ownerId);
						}
					}
					final ObjectList data = new ObjectList((byte) 0);
					data.add(hit);
					SkillEffects.playEffect(92,this.leader.ownerId,this.leader.ownerType,data);
				}
     this.attackCount +=1;
    return;
                 }

       case 2:
     // This branch passes the fixed owner type 9, not ownerType.
     SkillEffects.playEffect(50, this.ownerId, (byte)9, this.pending);
     this.attackCount +=1;
    return;

                 case 3: 
                  
SkillEffects.playEffect(91, this.ownerId, this.ownerType, this.pending);
     this.attackCount +=1;
    return;

                 case 4:
                  
SkillEffects.playEffect(90, this.ownerId, this.ownerType, this.pending);
attackCount+= 1; return;

                 case 5: 
                  
GameScene.addTargetEffect(81,this.x, this.y - 20, 200, (short) 0,  (byte) 0);
     this.attackCount +=1;
    return;

             default: return;
             }
          }
       }
   }
public void update() {
        try {
	super.update();
    this.frameIndex += 1;
    // Directions above 2 share row 2 of the walk map. The end of a mode 2 or 3 animation returns
    // the unit to standing still and sets needsRest for resumeFromRest.
    if (this.frameIndex > 
        this.walkMap[this.mode][
                (this.directions>2)?2:this.directions].length - 1) {
        this.frameIndex = 0;
        if ((this.mode == 3) || (this.mode == 2)) {
            this.mode = 0;
            this.velX=0;this.velY=0;
            this.needsRest = true;
        }
    }
    final int tile = GameMain.playerManager.tileAt(this.x + this.velX, this.y + this.velY);
    this.applyTerrain(this.ticks, tile);
    if (this.leader != null) {
        // The route head is dropped once the unit is within 10 of its target. The leader's
        // position is then copied, so every handler below sees where the leader is this tick.
        if (Unit.distance(this.x, this.y, this.targetX, this.targetY) <= 10) {
            this.route.remove(0);
        }
        this.homeX = this.leader.x;
        this.homeY = this.leader.y;
        
        this.leaderX = this.leader.x;
        this.leaderY = this.leader.y;
    }
    ++this.aiTimer;
    if ((this.variant == 1 || this.variant == 2) && this.mode != 0 && this.fury < 50) {
        this.fury += 3;
    }
    // Runs after the position updates above. An exception anywhere in the tick is swallowed and
    // skips the steps after it.
    switch (this.followMode) {
    case 0:
        this.updateIdle2();
        break;
    case 1:
        this.updateFollow();
        break;
    case 2:
        this.resumeFromRest();
        break;
    case 3:
        this.updateReturn();
        break;
    case 4:
        this.updateGuard();
        break;
        case 6:
        // chase the player
        this.stepSize = 3;
        this.mode = 1;
        this.targetX = GameScene.player.x;
        this.targetY = GameScene.player.y;
        this.animateSway();
        if (Unit.distance(this.x, this.y, this.targetX, this.targetY) < 40) {
            this.setMode((byte)0);
        }
        break;
    }
    if (this.followMode != this.lastMode) {
	this.lastMode = this.followMode;
    }
    } catch(Exception ex) {
        }
    }
   public final boolean isLeaderOf(Entity unitToCheck) {
   return leader.equals(unitToCheck);
}
 
    /** Sets the action state (0 idle, 1 walk, 2 busy, 3 attack) and restarts its animation. */
    public final void setState(byte state) {
        this.mode = state;
        // Restarting at frame 0 makes update's wrap check run the full animation for the new
        // state.
        this.frameIndex = 0;
        if (state != 1) {
            this.velX = 0;
            this.velY = 0;
        }
    }

    /** After a teleport: forget the route and start again from the current position. */
    public void refresh() {
        super.refresh();
        // Setting every anchor to the current position means updateFollow adds no waypoint until
        // the leader has moved more than 40 away.
        this.route.clear();
        this.homeX = this.x;
        this.homeY = this.y;
        this.targetX = this.x;
        this.targetY = this.y;
        this.waypointX = this.x;
        this.waypointY = this.y;
        this.leaderX = this.x;
        this.leaderY = this.y;
        this.velX = 0;
        this.velY = 0;
        this.setMode((byte) 0);
    }

    /**
     * Places a new pet: its entity id (a follower has its owner's id), kind 9, position and home,
     * and the unit it follows, if any. template is the kind from Badge.unitTypes.
     */
    protected final void place(int id, Entity leader, byte template) {
        this.id = id;
        this.kind = 9;
        this.typeId = template;
        this.leader = leader;
        // With patience 80, wandering starts walking after 40 ticks at the latest. Without a
        // leader, followMode keeps its current value.
        this.sightRange = 48;
        this.patience = 80;
        if (leader != null) {
            this.ownerId = leader.id;
            this.x = leader.x;
            this.y = leader.y;
            this.setMode((byte) 4);
        }
        this.homeX = this.x;
        this.homeY = this.y;
        this.targetX = this.x;
        this.targetY = this.y;
        this.waypointX = this.x;
        this.waypointY = this.y;
        // The anchors are set after the copy from the leader, so a follower starts with every
        // anchor on the leader.
        this.leaderX = this.x;
        this.leaderY = this.y;
    }

    /** Plays the attack the server set with setAction, once per new action. */
    protected final void fireAttack() {
        // The flag is cleared before playing, so later calls do nothing until the next setAction.
        if (this.needsUpdate) {
            this.needsUpdate = false;
            this.performAttack();
        }
    }
}
