package unnamed;

/**
 * Casts attacks and skills of a unit. For the local player a cast is sent to the server (opcode 6
 * for player targets, 9 for the others), at most once per tickMillis, and starts the skill's
 * cooldown; for every caster it starts the attack pose, the skill's effect track and the skill's
 * effect (SkillEffects).
 */
public class ChannelHelper {
    /** Shortest time between two casts sent by the player, in ms. */
    public static long tickMillis = 500L;
    /**
     * Starts at 0, so the first isReady is true: the current time minus 0 is far above tickMillis.
     */
    private static long lastCastTime;

    /** Attack power of the player's current cast, sent along by the auto-cast logic. */
    public int power;
    private Entity caster;
    private ObjectList targets;
    private int skillId = -1;

    public static boolean isReady() {
        // Example: tickMillis 500 and a cast sent at 10,000 ms make this true again from 10,500
        // ms.
        return System.currentTimeMillis() - lastCastTime >= tickMillis;
    }

    /** Marks that a cast was just sent. */
    public static void refresh() {
        lastCastTime = System.currentTimeMillis();
    }

    /**
     * targets holds PacketItem (id, kind) entries, the first being the main target. level is the
     * skill level of the effect, -1 for the default.
     */
    public void cast(Entity caster, ObjectList targets, int skillId, byte level) {
        // With no target there is nothing to face or send, so the state of the previous cast is
        // left as it was.
        if (caster == null || targets == null || targets.size() == 0) {
            return;
        }
        this.caster = caster;
        this.targets = targets;
        this.skillId = skillId;
        // The hits of an attack the server told of (the caster's hitList) leave each target with
        // the hp the server sent.
        if (targets == caster.hitList) {
            // This is an identity test: another list holding the same entries skips the hp update.
            for (int i = 0; i < targets.size(); i++) {
                PacketItem hit = (PacketItem) targets.elementAt(i);
                Entity hitUnit = Entity.find(hit.id, hit.slot);
                if (hitUnit != null) {
                    hitUnit.hp = hit.newHp;
                }
            }
        }
        PacketItem first = (PacketItem) targets.elementAt(0);
        Entity target;
        // A caster that is its own first target does not turn.
        if ((target = Entity.find(first.id, first.slot)) != null && target != caster) {
            caster.faceTowards(target.x, target.y);
        }
        caster.mode = 3;
        caster.animFrame = 0;
        caster.isAttacking = true;
        if (caster == GameScene.player) {
            // The main target's slot picks the message form: slot 0 uses the byte list, any other
            // slot the target list.
            if (first.slot == 0) {
                PacketSender.getInstance().sendItemListByte(targets, (byte) skillId);
            } else {
                PacketSender.getInstance().sendTargetList(targets, (byte) skillId);
            }
            // Only the player's sends start the wait; casts of other units never touch
            // lastCastTime.
            refresh();
            // The skill's cooldown starts and its mp is spent (canUseSkill then refuses it).
            if (skillId >= 0 && skillId < PlayerCharacter.skillIds.length && GameTables.findEntry(skillId) != null) {
                GameScene.player.onSkillUsed(PlayerCharacter.skillIds[skillId], skillId);
            }
        }
        // A negative level (the default) goes out as 0.
        GameScene.sendSkill(skillId, caster.id, caster.kind, targets, level < 0 ? (byte) 0 : level);
        // The skill's own effect on its targets (SkillEffects: by the skill's number).
        SkillEffects.playEffect(skillId, caster.id, caster.kind, targets);
    }

    /** Drops the cast in progress; the caster leaves its attack pose. */
    public void cancel() {
        // The pose is reset only while the caster is still in attack mode 3; a caster that has
        // since switched mode keeps it.
        if (this.caster != null && this.caster.mode == 3) {
            this.caster.mode = 0;
            this.caster.isAttacking = false;
        }
        this.caster = null;
        this.targets = null;
        this.skillId = -1;
    }
}
