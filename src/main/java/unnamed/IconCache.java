package unnamed;

/** Icons made for labels and lists, by key; dropped every few seconds to keep memory low. */
public final class IconCache {

    public static StringMap icons = new StringMap();

    public static void clear() {
        // Drops every key, so the next lookup finds nothing.
        icons.clear();
    }
}
