package unnamed;

/**
 * What one game session has cached about the server's data. Cleared when a character enters the
 * world, so images asked for in an earlier session and never received are asked for again.
 */
public final class SessionCache {
    public static void clear() {
        // All three caches are emptied; nothing is kept from the previous session.
        NpcRegistry.clear();
        ImageStore.clear();
        Badge.clearPending();
    }
}
