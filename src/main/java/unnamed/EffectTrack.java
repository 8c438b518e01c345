package unnamed;

/**
 * A sprite animation tied to units, in three forms:
 * - a skill track: from a caster (PacketItem) to a list of targets. A missile of the track's sprite
 *   flies from the caster to every target, then the sprite plays at each target;
 * - a timed aura: plays at x, y (following its owner entity, if any) for duration ms. Status
 *   codes 94 and 100-107 keep the owner's status flag set while they last; mount codes 85 and 87
 *   take an animation id instead of a time and last until removed;
 * - a wave: the sprite slides from one point to another (skill 124).
 */
public class EffectTrack extends Actor {
    /** Frame size {width, height} of each server-sent effect image, by image id. */
    public static byte[][] frames;

    private static final int FORM_TRACK = 0;
    private static final int FORM_AURA = 1;
    private static final int FORM_WAVE = 2;
    /** Ticks a missile needs from the caster to a target. */
    private static final int TRAVEL = 6;
    /** Lifetime of a looping track that was given no duration. */
    private static final int DEFAULT_DURATION = 800;

    public PacketItem source;
    public ObjectList targets;
    /** Skill level (or variant) the track was created with. */
    public int level;
    /** True: the animation repeats until the duration is over; false: it plays once. */
    public boolean looping = true;
    /** The impact sprite (setOffset) replays at every target on each loop instead of once. */
    public boolean repeat;
    public short skillId;
    public byte skillLevel;

    private int form;
    private int spriteId;
    /**
     * -1: no impact sprite until setOffset names one.
     */
    private int impactId = -1;
    private Sprite sprite;
    private Sprite impactSprite;
    private int delay;
    private long startTime;
    private short ownerId;
    private byte ownerKind;
    private int startX, startY, endX, endY;
    private int transform;

    public EffectTrack(int type, PacketItem source, ObjectList targets, int level) {
        this.form = FORM_TRACK;
        this.type = type;
        this.source = source;
        // The caller may reuse and clear its list right after, so the entries are copied.
        this.targets = new ObjectList((byte) 0);
        if (targets != null) {
            for (int i = 0; i < targets.size(); i++) {
                this.targets.addElement(targets.elementAt(i));
            }
        }
        this.level = level;
        // A track plays the sprite with its own code unless setSprite changes it.
        this.spriteId = type;
        // Layer -1, as for the wave. GameScene.addTrack reads it to pick the front or back list.
        this.layer = -1;
        // Starts on the caster if it is present. Otherwise x and y stay at their initial values
        // until update finds it.
        Entity caster = source != null ? Entity.find(source.id, source.slot) : null;
        if (caster != null) {
            this.x = caster.x;
            this.y = caster.y;
        }
    }

    public EffectTrack(int type, int x, int y, int value, short ownerId, byte ownerKind) {
        this.form = FORM_AURA;
        this.type = type;
        this.x = x;
        this.y = y;
        this.ownerId = ownerId;
        this.ownerKind = ownerKind;
        // An owner id of 0 or less leaves the aura fixed at x, y.
        if (ownerId > 0) {
            this.owner = Entity.find(ownerId, ownerKind);
        }
        if (type == 85 || type == 87) {
            // Mount effects: the value names the animation, the effect lasts until it is ended.
            this.spriteId = value;
            // Duration 0 never times out, so the mount effect lasts until it is ended.
            this.duration = 0;
        } else {
            this.spriteId = type;
            this.duration = value;
        }
    }

    public EffectTrack(int startX, int startY, int endX, int endY, byte direction) {
        this.form = FORM_WAVE;
        this.type = 124;
        this.spriteId = 124;
        this.startX = this.x = startX;
        this.startY = this.y = startY;
        this.endX = endX;
        this.endY = endY;
        // Direction 1 draws the wave mirrored.
        this.transform = direction == 1 ? 2 : 0;
        this.layer = -1;
    }

    /**
     * Whether a skill track with this code is played as one track per target. The codes from 80 up
     * are auras that follow one unit each; the lower codes draw all their targets in one track.
     */
    public static boolean isSplit(int type) {
        // Codes from 80 up, e.g. 85, give one track per target. 79 and below give one shared
        // track.
        return type >= 80;
    }

    /**
     * Applies the extra effects of a hit: each code is a status aura started on the target for the
     * matching value in ms.
     */
    public static void apply(int[] types, Entity attacker, Entity target, int[] values) {
        if (types == null || values == null || target == null) {
            return;
        }
        for (int i = 0; i < types.length && i < values.length; i++) {
            // Zero or negative codes or values are skipped. Pairs past the shorter array are
            // ignored.
            if (types[i] > 0 && values[i] > 0) {
                GameScene.addEffectTimed(types[i], target.x, target.y, values[i], (short) target.id, target.kind, (short) 0, false);
            }
        }
    }

    /** Waits this many frames before starting. */
    public void setDelay(int delay) {
        // While counting down, update and draw do nothing. The tick and the clock start only
        // after.
        this.delay = delay;
    }

    public void setSkill(short skillId, byte skillLevel) {
        this.skillId = skillId;
        this.skillLevel = skillLevel;
    }

    /** Restarts the lifetime: the effect now lasts duration ms from this moment. */
    public void setDuration(short duration) {
        this.duration = duration;
        // If this runs before the first live update, that update resets startTime again, so the
        // lifetime counts from the first frame.
        this.startTime = Clock.now();
    }

    /** Sprite played at each target after the main one. */
    public void setOffset(int impactId) {
        this.impactId = impactId;
        // The cached sprite is dropped so the next draw builds the new one.
        this.impactSprite = null;
    }

    public void setSprite(int spriteId) {
        this.spriteId = spriteId;
        this.sprite = null;
    }

    private Sprite sprite() {
        // An id of 0 or less means no sprite, and draw skips the effect.
        if (this.sprite == null && this.spriteId > 0) {
            this.sprite = new Sprite(this.spriteId);
        }
        return this.sprite;
    }

    private Sprite impactSprite() {
        if (this.impactSprite == null && this.impactId > 0) {
            this.impactSprite = new Sprite(this.impactId);
        }
        return this.impactSprite;
    }

    private int frameCount() {
        Sprite s = this.sprite();
        // At least 1, so a sprite with no frames still ends one tick after the missile lands.
        return s != null && s.frameCount > 0 ? s.frameCount : 1;
    }

    public void update() {
        if (this.delay > 0) {
            --this.delay;
            return;
        }
        // The clock starts at the first live tick, after any delay, so delays do not eat into the
        // duration.
        if (this.tick == 0) {
            this.startTime = Clock.now();
        }
        ++this.tick;
        long age = Clock.now() - this.startTime;
        if (this.form == FORM_AURA) {
            if (this.ownerId > 0) {
                // Looked up again every frame. The aura ends, with its flag cleared, once the
                // owner is gone or removed.
                this.owner = Entity.find(this.ownerId, this.ownerKind);
                if (this.owner == null || this.owner.removed) {
                    this.end();
                    return;
                }
                this.x = this.owner.x;
                this.y = this.owner.y;
            }
            // Set again every frame the aura runs.
            this.setStatus(true);
            // Duration 0 never ends here. Only a missing owner does.
            if (this.duration > 0 && age >= this.duration) {
                this.end();
            }
            return;
        }
        if (this.form == FORM_WAVE) {
            // Twelve equal steps. From x 0 to 120 the wave moves 10 px per tick and ends on tick
            // 12.
            this.x = this.startX + (this.endX - this.startX) * this.tick / 12;
            this.y = this.startY + (this.endY - this.startY) * this.tick / 12;
            if (this.tick >= 12) {
                this.end();
            }
            return;
        }
        Entity caster = this.source != null ? Entity.find(this.source.id, this.source.slot) : null;
        if (caster != null) {
            this.x = caster.x;
            this.y = caster.y;
        }
        // Ticks since the missile landed. It is negative during the flight.
        int played = this.tick - TRAVEL;
        // Ending rules: a set duration wins. A looping track without one plays at least 800 ms and
        // one full pass. A one-shot track ends after one pass.
        if (this.duration > 0) {
            if (age >= this.duration) {
                this.end();
            }
        } else if (this.looping) {
            // With 10 frames, tick 16 has played one pass, but the track also waits for 800 ms to
            // go by.
            if (age >= DEFAULT_DURATION && played >= this.frameCount()) {
                this.end();
            }
        } else if (played >= this.frameCount()) {
            this.end();
        }
    }

    private void end() {
        // The flag is cleared before removal, while the owner is still known.
        this.setStatus(false);
        this.removed = true;
    }

    /** Status auras keep their flag on the owner while they run. */
    private void setStatus(boolean on) {
        Entity e = this.owner;
        // Only auras touch flags. Tracks and waves leave the owner as it is.
        if (e == null || this.form != FORM_AURA) {
            return;
        }
        // Any other code sets no flag.
        switch (this.type) {
            case 101:
                e.frozen = on;
                break;
            case 102:
                e.burning = on;
                break;
            case 103:
                e.bleeding = on;
                break;
            case 107:
                e.poisoned = on;
                break;
            case 94:
            case 100:
                e.stunned = on;
                break;
            default:
                break;
        }
    }

    public void draw(Canvas g) {
        if (this.delay > 0) {
            return;
        }
        Sprite s = this.sprite();
        if (s == null || s.frameCount <= 0) {
            return;
        }
        int count = s.frameCount;
        // Auras and waves draw one sprite at x, y. A track draws at each of its targets.
        if (this.form != FORM_TRACK) {
            s.drawFrame(this.tick % count, this.x, this.y, this.transform, 3, g);
            return;
        }
        Entity caster = this.source != null ? Entity.find(this.source.id, this.source.slot) : null;
        int size = this.targets.size();
        for (int i = 0; i < size; i++) {
            PacketItem item = (PacketItem) this.targets.elementAt(i);
            Entity target = item != null ? Entity.find(item.id, item.slot) : null;
            if (target == null) {
                continue;
            }
            int tx = target.x;
            int ty = target.y - target.height / 2;
            // With no caster, or a caster that is its own target, there is no flight, and the
            // sprite plays at the target from tick 0.
            if (this.tick < TRAVEL && caster != null && caster != target) {
                // The missile: first frame of the sprite on its way from the caster.
                int mx = caster.x + (tx - caster.x) * this.tick / TRAVEL;
                // A straight line from the caster's mid-body to the target's. At tick 3 of 6 it is
                // halfway.
                int my = caster.y - caster.height / 2 + (ty - caster.y + caster.height / 2) * this.tick / TRAVEL;
                s.drawFrame(0, mx, my, 0, 3, g);
                continue;
            }
            // The flight ticks are not counted. Tick 10 is frame 4 of the play at the target.
            int played = this.tick < TRAVEL ? this.tick : this.tick - TRAVEL;
            // A one-shot track holds its last frame until update ends it.
            int frame = this.looping ? played % count : (played < count ? played : count - 1);
            s.drawFrame(frame, tx, ty, 0, 3, g);
            Sprite impact = this.impactSprite();
            // The impact plays once, unless repeat makes it start over every time its frames run
            // out.
            if (impact != null && impact.frameCount > 0 && (this.repeat || played < impact.frameCount)) {
                // The impact sits at the target's feet, while the main sprite sits at mid-body.
                impact.drawFrame(played % impact.frameCount, target.x, target.y, 0, 3, g);
            }
        }
    }
}
