package unnamed;

import java.util.HashMap;

/*
 * Keeps a key index of the entries so that lookups do not walk the linked entries.
 */
public final class KeyedCache extends EntryMap {
    public final HashMap cache = new HashMap();

    @Override
    public final MapEntry get(Object key) {
        // Lookups use only the index, so an entry missing from it reads as null.
        return (MapEntry) this.cache.get(key);
    }

    @Override
    public final MapEntry put(Object key, Object value) {
        MapEntry entry = super.put(key, value);
        // Every entry that the put path stores goes into the index too, so that get finds it.
        this.cache.put(key, entry);
        return entry;
    }

    @Override
    public final Object remove(Object key) {
        Object removed = super.remove(key);
        // The index entry is dropped as well so a later get cannot return the removed entry.
        this.cache.remove(key);
        return removed;
    }
}
