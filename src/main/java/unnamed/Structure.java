package unnamed;

public class Structure extends MenuData
{
    public  boolean   frozen;
    protected  int         waypointY;
    protected  int         leaderX;
    protected  int         leaderY;
   public  int         swayOffset;
    private     int         swayStep    = 6;
   public  short     fury;
   public  byte      variant;
    protected ObjectList  route     = new ObjectList((byte)0);
    protected Unit        leader;
    private     boolean     hasTarget;
    protected boolean     needsRest;
    protected byte        level;
    protected byte        mode;
    protected byte        lastMode;
    protected byte        actionType;
    protected int         attackCount;
    protected int         waypointX;
    protected Marker[]    frameSizes = { new Marker(18*GameState.tileSize,
          18*GameState.tileSize),
             new Marker(13*GameState.tileSize,
          17*GameState.tileSize),
             new Marker(22*GameState.tileSize,
          14*GameState.tileSize),
             new Marker(17*GameState.tileSize,
          18*GameState.tileSize),
             new Marker(24*GameState.tileSize,
          14*GameState.tileSize),
             new Marker(23*GameState.tileSize,
          18*GameState.tileSize) };
/**
 * Sways only when mode is not 3 and the leader's dir is 0 or 1. swayOffset moves by swayStep each
 * call and swayStep flips before the next step would reach 48 or go below -48. With step 6 from 0
 * the offset climbs 6, 12 ... 42, then flips at 42 because 42+6 reaches 48, so it stays roughly
 * within -48..48.
 */
public final void animateSway() {
		super.animateSway();
		if (this.mode != 3) {
			if (((this.leader.dir == 1) || (this.leader.dir == 0))
					&& !this.frozen) {
				this.swayOffset += this.swayStep;
				if (this.swayStep > 0) {
					// A positive step faces dir 3 and a negative one faces dir 2. When the step is
					// 0, dir is left unchanged.
					this.dir = 3;
				}
				if (this.swayStep < 0) {
					this.dir = 2;
				}
				// The check uses the next offset, so the bound is never crossed. The >= on the
				// upper side and < on the lower side make the range lopsided by one step.
				if (((this.swayOffset + this.swayStep >= 48) && (this.swayStep > 0))
						|| ((this.swayOffset + this.swayStep < -48) && (this.swayStep < 0))) {
					this.swayStep = (-this.swayStep);
				}
			}
		}
	}

    /**
     * Changing the action resets the attack counter and the target flag and stamps spawnFrame with
     * the current frame time. Any exception is swallowed, so the assignments made before it still
     * stand.
     */
    public final void setActionType(byte newType) {
        try {
            this.actionType = newType;
            this.needsUpdate = true;
            this.spawnFrame = Game.frameTime;
            this.attackCount = 0;
            this.hasTarget = false;
    } catch(Exception ex) {
        }
    }

	/**
	 * Picks the subclass from Badge.unitTypes[unitId]. Types 1 and 2 both give an Archer. Any
	 * other type returns null, so callers must check for null. An out-of-range unitId throws.
	 */
	public static Structure spawn(short unitId, int spawnPointIndex,
			byte tileId, byte unitType) {
		Structure unit=null;
		byte typeTemplate;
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

    /**
     * spawnPointIndex is stored as scale. A variant outside 0..2 leaves walkMap unset, and
     * update() then fails on it; that failure is swallowed by its catch.
     */
    public Structure(final short unitId, final byte spawnPointIndex, final byte tileId, final byte unitType) {
        this.scale = spawnPointIndex;
        this.level = tileId;
        this.needsRest = false;
      
        this.timer = new Timer2();
        this.variant = unitType;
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
        this.mode = newMode;
    }

    protected void updateIdle2() {
        this.speed = 1;
        if (this.state == 1) {
            // While walking (state 1), the unit stops when patience runs out, on a 1-in-16 roll,
            // or once it strays sightRange or more from home.
            if (this.stateTicks > this.patience || MathUtil.random(16) == 0 || Unit.distance(this.posX + this.offX, this.posY + this.offY, this.homeX, this.homeY) >= this.sightRange) {
                this.stateTicks = 0;
                this.state = 0;
                this.offX = 0;
                this.offY = 0;
            }
        }
        else if (this.state == 0) {
            this.offX = 0;
            this.offY = 0;
            // While idle, the unit starts walking after half the patience or on a 1-in-12 roll.
            if (this.stateTicks > this.patience / 2 || MathUtil.random(12) == 0) {
                this.stateTicks = 0;
                this.state = 1;
                this.dir = MathUtil.random(4);
                // Passes speed, which was just set to 1, as the mode, so this call switches the
                // unit into follow mode.
                this.setMode(this.speed);
            }
        }
        if (this.leader != null) {
            if (this.leader.state == 1 && Unit.distance(this.posX, this.posY, this.leaderX, this.leaderY) > 40) {
                this.setMode((byte)1);
            }
            // sightRange << 1 is twice sightRange, so a stopped leader pulls the unit back into
            // return mode only from further away.
            if (this.leader.state == 0 && Unit.distance(this.posX, this.posY, this.leaderX, this.leaderY) > this.sightRange << 1) {
                this.setMode((byte)3);
            }
        }
        else {
            final int dist;
            // With no leader, the unit chases the player only from the 40..80 ring and only on a
            // 1-in-6 roll per tick.
            if ((dist = Unit.distance(this.posX, this.posY, Effects.player.posX, Effects.player.posY)) < 80 && dist > 40 && MathUtil.random(6) == 0) {
                this.setMode((byte)6);
            }
        }
    }

    public static Structure spawnFollower(final Unit newLeader, final short unitId, final byte spawnPointIndex, final byte tileId) {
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
        this.speed = this.leader.speed;
        this.state = 1;
        // A new waypoint is queued only after the leader has moved more than 40 from the last
        // queued one. This keeps the route short.
        if (Unit.distance(this.waypointX, this.waypointY, this.leaderX, this.leaderY) > 40) {
            final Marker marker = new Marker(this.leaderX, this.leaderY);
            this.waypointX = this.leaderX;
            this.waypointY = this.leaderY;
            this.route.add(marker);
        }
        else if (Unit.distance(this.posX, this.posY, this.homeX, this.homeY) < 40) {
            this.route.clear();
            this.setMode((byte)4);
        }
        // Reads the route head without a size check. This relies on get(0) returning null on an
        // empty list rather than throwing.
        if (this.route.get(0) != null) {
            this.targetX = ((Marker)this.route.get(0)).markX;
            this.targetY = ((Marker)this.route.get(0)).markY;
            this.animateSway();
        }
    }

    protected void resumeFromRest() {
        if (this.needsRest) {
            this.needsRest = false;
            this.setMode((byte)4);
        }
    }

    protected void updateReturn() {
        this.speed = this.leader.speed;
        this.targetX = this.leader.posX;
        this.targetY = this.leader.posY;
        this.animateSway();
        // Return mode ends only near home and while the leader is not in state 2.
        if (Unit.distance(this.posX, this.posY, this.homeX, this.homeY) < 40 && this.leader.state != 2) {
            this.setMode((byte)0);
        }
    }

    protected final void updateGuard() {
        this.offX = 0;
        this.offY = 0;
        // Variants 1 and 2 guard in state 1 (walking); the others stand in state 0.
        if (this.variant == 1 || this.variant == 2) {
            this.state = 1;
        }
        else {
            this.state = 0;
        }
        if (this.leader != null) {
            if (this.leader.state == 0) {
                this.route.clear();
                this.setMode((byte)0);
            }
            else if (this.leader.state == 1 && Unit.distance(this.posX, this.posY, this.homeX, this.homeY) > 40) {
                this.route.clear();
                this.setMode((byte)1);
            }
        }
    }

   /**
    * Each branch that shows output increments attackCount. Case 10 only shows damage text and
    * leaves the count as it is. Hits with zero or negative damage show no text but are still sent
    * over the network.
    */
   public final void performAttack() {
	if (this.pending != null) {
           if (this.pending.size() > 0) {
              switch (this.actionType) {
                 case 10: {
				final int count = this.pending.size();
				for (int i = 0; i < count; ++i) {
					final Hit hit = (Hit) this.pending.get(i);
					Unit target = Unit.find(hit.targetId,
							hit.targetType);
					if (target != null) {
                                             if (hit.damage > 0) {
                                                Effects.showText("-" + hit.damage, target.posX,target.posY - target.bodyHeight, 0, this.leader.ownerId);
						}
					}
				}
				break;
                 }
                 case 0: {
                 Effects.spawnEffect(10, this.posX, this.posY);
                  final int count = this.pending.size();
                  for (int i = 0; i < count; ++i) {
                  final Hit hit = (Hit) this.pending.get(i);
     Unit target = Unit.find(hit.targetId,hit.targetType);
     if (target != null) {
        if (hit.damage > 0) {
            Effects.showText("-" + hit.damage, target.posX,
            target.posY - target.bodyHeight, 0,
            this.leader.ownerId);
		}
	}
	// Each hit is sent in its own one-element list, so the effect is sent once per hit.
	final ObjectList data = new ObjectList((byte) 0);
	data.add(hit);
	Network2.playEffect(89,this.leader.ownerId,this.leader.ownerType,data);
	}
     this.attackCount +=1;
    return;
                 }

                 case 1: {
                  Effects.spawnEffect(51, this.posX, this.posY - 8);
				final int count = this.pending.size();
				for (int i = 0; i < count; ++i) {
					final Hit hit = (Hit) this.pending.get(i);
					Unit target = Unit.find(hit.targetId,
							hit.targetType);
					if (target != null) {
                                             if (hit.damage > 0) {
                                                Effects.showText("-" + hit.damage, target.posX,target.posY - target.bodyHeight, 0, this.leader.ownerId);
						}
					}
					final ObjectList data = new ObjectList((byte) 0);
					data.add(hit);
					Network2.playEffect(92,this.leader.ownerId,this.leader.ownerType,data);
				}
     this.attackCount +=1;
    return;
                 }

       case 2:
     // This case sends the whole pending list at once, with owner type fixed to 9 instead of this
     // unit's ownerType.
     Network2.playEffect(50, this.ownerId, (byte)9, this.pending);
     this.attackCount +=1;
    return;

                 case 3: 
                  
Network2.playEffect(91, this.ownerId, this.ownerType, this.pending);
     this.attackCount +=1;
    return;

                 case 4:
                  
Network2.playEffect(90, this.ownerId, this.ownerType, this.pending);
attackCount+= 1; return;

                 case 5: 
                  
Effects.spawnTimedEffect(81,this.posX, this.posY - 20, 200, (short) 0,  (byte) 0);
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
    this.frameTick += 1;
    // dir is clamped to 2 because walkMap has no column for dir 3. When the frame index passes the
    // last frame, the animation wraps. Attack states 2 and 3 then fall back to idle and raise
    // needsRest.
    if (this.frameTick > 
        this.walkMap[this.state][
                (this.dir>2)?2:this.dir].length - 1) {
        this.frameTick = 0;
        if ((this.state == 3) || (this.state == 2)) {
            this.state = 0;
            this.offX=0;this.offY=0;
            this.needsRest = true;
        }
    }
    final int tile = Game.playerManager.tileAt(this.posX + this.offX, this.posY + this.offY);
    this.applyTile(this.ticks, tile);
    if (this.leader != null) {
        // Within 10 of the current target, the route head is dropped. Home and the leader's
        // position are then refreshed every tick, so homeX/homeY follow the leader.
        if (Unit.distance(this.posX, this.posY, this.targetX, this.targetY) <= 10) {
            this.route.remove(0);
        }
        this.homeX = this.leader.posX;
        this.homeY = this.leader.posY;
        
        this.leaderX = this.leader.posX;
        this.leaderY = this.leader.posY;
    }
    ++this.stateTicks;
    // Fury grows by 3 per active tick for variants 1 and 2 until it reaches 50. From 48 it can
    // reach 51.
    if ((this.variant == 1 || this.variant == 2) && this.state != 0 && this.fury < 50) {
        this.fury += 3;
    }
    switch (this.mode) {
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
        // Mode 5 has no handler, so a unit in that mode does nothing until another call changes
        // its mode.
        case 6:
        // chase the player
        this.speed = 3;
        this.state = 1;
        this.targetX = Effects.player.posX;
        this.targetY = Effects.player.posY;
        this.animateSway();
        if (Unit.distance(this.posX, this.posY, this.targetX, this.targetY) < 40) {
            this.setMode((byte)0);
        }
        break;
    }
    if (this.mode != this.lastMode) {
	this.lastMode = this.mode;
    }
    } catch(Exception ex) {
        }
    }
   public final boolean isLeaderOf(Unit unitToCheck) {
   // Throws if leader is null; call this only on followers.
   return leader.equals(unitToCheck);
}
 }
