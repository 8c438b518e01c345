package unnamed;

/**
 * Data blocks pushed by the server (opcode 55): kinds 0 to 2 are the client data the character
 * saved (see load); any other is effect animation data: the block for one effect id is kept in
 * the record store as "data_eff" + id and in EffectSprite's cache, where effect sprites that are
 * waiting for it pick it up.
 */
public final class EffectData {

    public static void load(byte id, byte[] data) {
        // Null or empty blocks are ignored, whatever their id.
        if (data == null || data.length == 0) {
            return;
        }
        // Kinds 0 to 2 are the client data the character saved (MathUtil.send): 0 the skill bars,
        // 1 the tutorial's stage and step, 2 the tutorial reset (nothing to restore).
        if (id == 0) {
            ItemMenu2.loadGrid(data);
            return;
        }
        if (id == 1) {
            // Fewer than two bytes restores nothing.
            if (data.length >= 2) {
                GameScene.arrowSprite.restore(data[0], data[1]);
            }
            return;
        }
        if (id == 2) {
            return;
        }
        // Stored first so the block survives a restart, then handed to the cache.
        MathUtil.saveRecord("data_eff" + id, data);
        CacheEntry entry = (CacheEntry) EffectSprite.cache.get("" + id);
        // No sprite has asked for this id yet. A new entry keeps the data for the first one that
        // does.
        if (entry == null) {
            entry = new CacheEntry(id);
            EffectSprite.cache.put("" + id, entry);
        }
        entry.setData(data);
    }
}
