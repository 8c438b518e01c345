package unnamed;

/**
 * The auto-pickup rule of the player: items of a monster tier at least minTier (-1 none, 4 bosses
 * only) and of kind typeFilter (0 any).
 */
public class Objective {

    /**
     * New rules start with minTier -1 (none) and typeFilter 0 (any kind).
     */
    public int minTier = -1;
    public int typeFilter;

    public Objective() {
    }
}
