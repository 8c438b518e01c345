package unnamed;

import java.util.Hashtable;

/** A cache keyed by strings (ids written as text, or "type_id"). */
public class CacheMap {
    public Hashtable table = new Hashtable();

    public Object get(String key) {
        return this.table.get(key);
    }

    public void put(String key, Object value) {
        // Null keys and values are skipped, as Hashtable rejects both.
        if (key != null && value != null) {
            this.table.put(key, value);
        }
    }

    /** Keeps an entry under its own label. */
    public void put(CacheEntry entry) {
        // An entry without a label is not stored.
        this.put(entry.label, entry);
    }

    public void clear() {
        this.table.clear();
    }

    public void remove(String key) {
        this.table.remove(key);
    }

    public void markUsed(CacheEntry entry) {
        entry.lastAccess = GameMain.frameTime;
    }
}
