package unnamed;

/** Scene data kept across deaths: the saved view settings and the revive menu lists. */
public class Eye {
    /** View settings, saved with the other stores every autosave. */
    public static StringMap data = new StringMap();
    /** Screens opened from the revive menu, closed when the scene resets. */
    public static ObjectList openList = new ObjectList((byte)0);
    /**
     * Static like the other lists, so it lives as long as the class, across deaths.
     */
    public static ObjectList history = new ObjectList((byte)0);
    /** Entries of the revive menu tab. */
    public static ObjectList reviveOptions = new ObjectList((byte)0);
}
