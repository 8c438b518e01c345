package unnamed;

/** One level of a skill (ItemEntry2.levels): its cost, timing, reach and effects. */
public class SkillLevel {
    public short mpCost;
    public short iconId;
    public int cooldownMs;
    public int duration;
    public byte maxTargets;
    public short radius;
    public short range;
    public short minLevel;
    public Item2[] effects;
    public byte hitCount;
    public short power;

    /** Milliseconds before the skill can be used again. */
    public int cooldown() {
        // The value is milliseconds, not frames, and is returned unchanged.
        return this.cooldownMs;
    }
}
