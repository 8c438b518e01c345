package unnamed;

/**
 * A timed status on a unit (Entity.effects): its type (4 for server-timed stuns), code, start and
 * duration in milliseconds, and the stat bonuses it grants (type/value pairs). The list holding
 * it drops it after remove().
 */
public class Building {
    /** Unit the status is on, when known. */
    public Entity owner;
    public int type;
    public int code;
    /**
     * Counts from the frame the status was created in unless changed.
     */
    public long startTime = GameMain.frameTime;
    public int duration;
    public Item2[] effects;
    public boolean ended;

    public boolean isExpired() {
        // Ends through remove() or when duration ms have passed. Started at 1000 with 500 ms, it
        // expires at frame time 1500.
        return this.ended || GameMain.frameTime - this.startTime >= this.duration;
    }

    /** Ends the status; a server stun (type 4) no longer holds its unit. */
    public void remove() {
        this.ended = true;
        // Bonuses are dropped so an ended status grants nothing while its list still holds it.
        this.effects = null;
        if (this.type == 4 && this.owner != null) {
            this.owner.stunned = false;
        }
    }

    /** The local player's running status with this code and type, or null. */
    public static Building find(int code, int type) {
        if (GameScene.player == null) {
            return null;
        }
        ObjectList statuses = GameScene.player.effects;
        for (int i = 0; i < statuses.size(); ++i) {
            Building status = (Building) statuses.elementAt(i);
            // Skips null slots and ended statuses that are still in the list.
            if (status != null && !status.ended && status.code == code && status.type == type) {
                return status;
            }
        }
        return null;
    }
}
