package unnamed;

/** The on-screen name labels that the server sends (GameScene.labelEntries). */
public final class LabelTable {
    public static boolean isLoaded() {
        // A null list and an empty one both count as not loaded.
        return GameScene.labelEntries != null && GameScene.labelEntries.size() > 0;
    }
}
