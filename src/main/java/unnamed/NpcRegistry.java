package unnamed;

import java.util.Hashtable;

/** Ids of named monsters (type 7 in message 7) and the kind they were registered with. */
public final class NpcRegistry {
    public static Hashtable kinds = new Hashtable();

    public static void register(int id, byte kind) {
        // Keyed by the id as text; registering an id again replaces its kind.
        kinds.put(String.valueOf(id), new Byte(kind));
    }

    public static void clear() {
        kinds.clear();
    }
}
