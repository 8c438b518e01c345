package unnamed;

/**
 * Auto-play settings: the hp and mp percentages under which a potion is used, and the skills
 * used automatically ({skill id, enabled}).
 */
public final class AutoSettings {

    /**
     * Index 0 is hp and index 1 mp: a potion at 30% hp or 20% mp.
     */
    public static int[] potionThresholds = new int[]{30, 20};
    public static int[][] skillRules = new int[5][2];
}
