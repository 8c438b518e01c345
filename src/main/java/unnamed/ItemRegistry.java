package unnamed;

import java.util.Hashtable;

/**
 * Icon lookup over the image caches that opcode -51 fills (PacketDispatcher). Each cache holds
 * the images of one id range: the reply's id minus the range base is the key. A missing icon is
 * requested once (op -51 with the range id) and an empty placeholder stands in its place until
 * the image arrives, so callers always get an entry back.
 */
public final class ItemRegistry {
    /** Range ids requested and not yet answered. */
    private static Hashtable requested = new Hashtable();

    /** General images by id (NPCs, monsters, slot and quest marks): range 2000. */
    public static Item3 get(short id) {
        return lookup(InventoryItem.cacheMain, id, 2000);
    }

    /** Type 3 (equipment) and type 6 icons by sprite id: range 4000. */
    public static Item3 getForType3(short id) {
        return lookup(InventoryItem.cacheAux, id, 4000);
    }

    /** Type 4 (potions and materials): range 5000. */
    public static Item3 getForType4(short id) {
        return lookup(InventoryItem.spriteCache, id, 5000);
    }

    /** Type 5: range 7000. */
    public static Item3 getForType5(short id) {
        return lookup(InventoryItem.textureCache, id, 7000);
    }

    /** Type 7 (catalog items): range 9500. */
    public static Item3 getForType7(short id) {
        return lookup(InventoryItem.rareCache, id, 9500);
    }

    /** Type 8, by item id: range 10000. */
    public static Item3 getForType8(short id) {
        return lookup(InventoryItem.soundCache, id, 10000);
    }

    /** Type 9 (characters and pets): range 11100. */
    public static Item3 getForType9(short id) {
        return lookup(InventoryItem.modelCache, id, 11100);
    }

    /** True for an image id that this registry asked for. */
    public static boolean isRegistered(short id) {
        return requested.containsKey(String.valueOf(id));
    }

    private static Item3 lookup(CacheMap cache, short id, int base) {
        String key = String.valueOf(id);
        Object cached = cache.get(key);
        // A placeholder counts as a hit, so each image is asked for at most once until
        // clearPending.
        if (cached != null) {
            return (Item3) cached;
        }

        Item3 placeholder = new Item3();
        // Cached before the request goes out, so calls made during the wait return this same
        // object.
        cache.put(key, placeholder);
        // Negative ids get a placeholder but no request.
        if (id >= 0) {
            // The wire id is the range base plus the id: type-4 id 25 goes out as 5025.
            short wireId = (short) (id + base);
            // Keyed by wire id, which is what isRegistered checks.
            requested.put(String.valueOf(wireId), placeholder);
            PacketSender.getInstance().sendShortCode(wireId);
        }

        return placeholder;
    }

    /** Drops the placeholders of images that never came, so they are asked for again. */
    public static void clearPending(CacheMap cache) {
        java.util.Enumeration keys = cache.table.keys();
        while (keys.hasMoreElements()) {
            Object key = keys.nextElement();
            Object value = cache.table.get(key);
            // Only placeholders are dropped; loaded images stay.
            if (value instanceof Item3 && ((Item3) value).sprite == null) {
                cache.table.remove(key);
            }
        }
        // This clears the pending requests of every range, not only those of this cache.
        requested.clear();
    }
}
