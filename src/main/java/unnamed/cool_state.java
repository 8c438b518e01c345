package unnamed;

/**
 * Cooldown of one skill or item group: remaining counts down in ms by the real time passed since
 * startTime (PlayerCharacter.update moves startTime along), total is the full length for the
 * HUD's cooldown bar.
 */
public class cool_state {
    public int remaining;
    /**
     * Kept at the full length so remaining against total gives the bar's fill.
     */
    public int total;
    public long startTime;
    /** Cleared by PlayerCharacter.resetCooldowns (type-0 skills only). */
    public boolean resettable;
}
