package unnamed;

/** Names of the maps seen so far, indexed by map id (filled from the map-change message). */
public class MapNames {
    public static String[] names;

    public static void put(int mapId, String name) {
        if (mapId < 0) {
            return;
        }
        // Grows to exactly mapId + 1 slots. Skipped ids get empty strings, so no slot below mapId
        // is null. Negative ids are ignored.
        if (names == null || mapId >= names.length) {
            String[] grown = new String[mapId + 1];
            int known = names == null ? 0 : names.length;
            if (names != null) {
                System.arraycopy(names, 0, grown, 0, known);
            }
            for (int i = known; i < mapId; ++i) {
                grown[i] = "";
            }
            names = grown;
        }
        names[mapId] = name;
    }
}
