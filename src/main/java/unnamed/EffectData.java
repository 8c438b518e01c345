package unnamed;

/**
 * Effect animation data pushed by the server (opcode 55): the block for one effect id is kept in
 * the record store as "data_eff" + id and in EffectSprite's cache, where effect sprites that are
 * waiting for it pick it up.
 */
public final class EffectData {

    public static void load(byte id, byte[] data) {
        if (data == null || data.length == 0) {
            return;
        }
        MathUtil.saveRecord("data_eff" + id, data);
        CacheEntry entry = (CacheEntry) EffectSprite.cache.get("" + id);
        if (entry == null) {
            entry = new CacheEntry(id);
            EffectSprite.cache.put("" + id, entry);
        }
        entry.setData(data);
    }
}
