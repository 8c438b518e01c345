package unnamed;

/**
 * A skill projectile drawn with an effect sprite, in several flight types:
 * 1 from the caster to a target's chest, 2 a bolt (a second one may come from beside the target),
 * 4 and 10 fall from the sky onto a point, 5 one of a volley, 6 flies outward along an angle,
 * 7 a single shot, 8 jumps from target to target (setEntities), 9 one link of a chain from a caster
 * to a target, started later the further down the chain it is.
 */
public class Curse extends Missile {
    /** Effect sprite id. */
    public int sprite = 57;
    /** The sprite animation loops during the flight; otherwise it stops on its last frame. */
    public boolean looping = true;
    /** Ends in an impact burst at the end point. */
    public boolean flag;
    /** A heavy hit: bigger impact and the screen shakes. */
    public boolean heavy;
    /** A chain link leaves from the caster's hands instead of its feet. */
    public boolean fromPlayer;

    /**
     * Built on the first drawn frame, after the start delay, from whatever sprite id is set by
     * then.
     */
    private Sprite image;
    private PacketItem caster;
    private ObjectList hitTargets;
    private ObjectList entities;
    private int entityIndex;
    private Entity chainSource;
    private Entity chainTarget;

    public Curse(int type, int startX, int startY, int targetX, int targetY, int speed, int delay) {
        // Types 4 and 10 fall from the sky and always fly at speed 20, whatever speed is passed.
        super(startX, startY, targetX, targetY, type == 4 || type == 10 ? 20 : speed, delay);
        this.type = type;
    }

    /** Type 8: starts at the caster and jumps through the entities given by setEntities. */
    public Curse(int type, int startX, int startY, int targetX) {
        // Flies level (targetY = startY) at speed 16, with no delay, until setEntities re-aims it
        // at the first live entity.
        super(startX, startY, targetX, startY, 16, 0);
        this.type = type;
    }

    /** Type 9: a link from source to target, the index-th of its chain. */
    public Curse(int type, Entity source, Entity target, int index) {
        // Aims at mid-body of the target. Each link waits 3 more than the one before, so link 0
        // waits 0 and link 2 waits 6.
        super(source.x, source.y, target.x, target.y - target.height / 2, 14, index * 3);
        this.type = type;
        this.chainSource = source;
        this.chainTarget = target;
    }

    /** The impact also lands on every target of the hit list. */
    public void setSource(PacketItem caster, ObjectList targets) {
        this.caster = caster;
        // The entries are copied into a list of its own, so the caller may reuse or clear its list
        // afterwards.
        this.hitTargets = new ObjectList((byte) 0);
        for (int i = 0; i < targets.size(); i++) {
            this.hitTargets.addElement(targets.elementAt(i));
        }
    }

    public void setEntities(ObjectList entities) {
        this.entities = entities;
        this.entityIndex = 0;
        this.aimAtEntity();
    }

    /** Type 6: flies from the start point along this angle (degrees). */
    public void setOffset(short angle) {
        // The >> 10 takes the product back from a 1024 scale, which puts the end point about 120
        // px out along the angle.
        this.targetX = this.startX + (MathUtil.cos(angle) * 120 >> 10);
        this.targetY = this.startY + (MathUtil.sin(angle) * 120 >> 10);
    }

    /**
     * Skips null and removed entries. Returns false, leaving the aim as it was, once the list is
     * used up or was never set.
     */
    private boolean aimAtEntity() {
        while (this.entities != null && this.entityIndex < this.entities.size()) {
            Entity e = (Entity) this.entities.elementAt(this.entityIndex);
            if (e != null && !e.removed) {
                // Each jump starts where the last leg ended, not at the caster.
                this.startX = this.x;
                this.startY = this.y;
                this.targetX = e.x;
                this.targetY = e.y - e.height / 2;
                // Resets the flight state so the new leg plays from its start.
                this.progress = 0;
                this.arrived = false;
                return true;
            }
            ++this.entityIndex;
        }
        return false;
    }

    public void update() {
        // Only once started, so a link that is still waiting keeps its first ends.
        if (this.type == 9 && this.started() && this.chainSource != null && this.chainTarget != null) {
            // A link follows both ends while they move.
            this.startX = this.chainSource.x;
            // fromPlayer lifts the start to mid-body. Otherwise the link leaves from the source's
            // feet.
            this.startY = this.fromPlayer ? this.chainSource.y - this.chainSource.height / 2 : this.chainSource.y;
            this.targetX = this.chainTarget.x;
            this.targetY = this.chainTarget.y - this.chainTarget.height / 2;
        }
        super.update();
    }

    protected void arrive() {
        if (this.heavy) {
            // The counter is set, not added to, so heavy hits landing together do not stack.
            GameMap.frameCounter = 8;
        }
        // Falling types 4 and 10 always burst, even without flag or heavy.
        if (this.flag || this.heavy || this.type == 4 || this.type == 10) {
            GameScene.addRing(63, this.x, this.y);
        }
        if (this.hitTargets != null) {
            for (int i = 0; i < this.hitTargets.size(); i++) {
                PacketItem item = (PacketItem) this.hitTargets.elementAt(i);
                // Targets are looked up again at impact. One that has left is skipped without
                // error.
                Entity t = item != null ? Entity.find(item.id, item.slot) : null;
                if (t != null) {
                    GameScene.addRing(9, t.x, t.y);
                }
            }
        }
        if (this.type == 8) {
            // Type 8 is removed only when no live entity remains further down the list.
            ++this.entityIndex;
            if (this.aimAtEntity()) {
                return;
            }
        }
        this.removed = true;
    }

    public void draw(Canvas g) {
        if (!this.started()) {
            return;
        }
        if (this.image == null) {
            this.image = new Sprite(this.sprite);
        }
        int count = this.image.frameCount;
        // A sprite with no frames falls back to a coloured streak: wider and orange for heavy
        // hits.
        if (count <= 0) {
            this.drawStreak(g, this.heavy ? 0xFF6020 : 0xC040FF, this.heavy ? 14 : 8);
            return;
        }
        // A non-looping sprite holds its last frame. With 5 frames, tick 9 shows frame 4.
        int frame = this.looping ? this.tick % count : (this.tick < count ? this.tick : count - 1);
        // Mirrored (transform 2) when flying leftwards.
        this.image.drawFrame(frame, this.x, this.y, this.targetX < this.startX ? 2 : 0, 3, g);
    }
}
