package unnamed;

/**
 * Per tile-set settings applied when a map is loaded: whether the set is the indoor one (tile set
 * 15, drawn over water) and the backdrop colour shown around and under the map.
 */
public class TileSetConfig {
    public static int current = -1;
    public static boolean indoor;
    public static int backdropColor;

    /**
     * Overwrites all three fields; every set except 15 counts as outdoors.
     */
    public static void apply(int tileSetId) {
        current = tileSetId;
        indoor = tileSetId == 15;
        // Indoors the gaps between floor tiles show water; elsewhere the backdrop is black.
        backdropColor = indoor ? 0x10284A : 0;
    }
}
