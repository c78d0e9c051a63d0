/*
 * A Map.Entry view of one slot in a BuilderMap's parallel keysArray and valuesArray. The entry
 * records the map's modCount when it is created. Every getKey, getValue and setValue call checks
 * it and throws ConcurrentModificationException once the map has changed. setValue writes straight
 * into the map's values array, creating that array first if it is missing.
 */
package unnamed;

import java.util.ConcurrentModificationException;
import java.util.Map;

public final class HashMapEntry implements Map.Entry, MutableMapEntry {
    public final BuilderMap map;
    public final int index;
    public final int expectedModCount;

    public HashMapEntry(BuilderMap map, int index) {
        this.map = map;
        this.index = index;
        this.expectedModCount = map.modCount;
    }

    public final void checkForComodification() {
        if (map.modCount != expectedModCount) {
            throw new ConcurrentModificationException("The backing map has been modified after this entry was obtained.");
        }
    }

    @Override
    public final boolean equals(Object other) {
        if (other instanceof Map.Entry) {
            Map.Entry entry = (Map.Entry) other;
            // Equality and hashCode follow the Map.Entry contract. Key and value must both match,
            // and the hash is the XOR of their hashes, with null counting as 0.
            if (ObjectEquality.areEqual(entry.getKey(), getKey())
                    && ObjectEquality.areEqual(entry.getValue(), getValue())) {
                return true;
            }
        }

        return false;
    }

    @Override
    public final Object getKey() {
        checkForComodification();
        return map.keysArray[index];
    }

    @Override
    public final Object getValue() {
        checkForComodification();
        Object[] values = map.valuesArray;
        return values[index];
    }

    @Override
    public final int hashCode() {

        Object key = getKey();
        int hashCode = (key != null) ? key.hashCode() : 0;
        key = getValue();
        return hashCode
                ^
                ((key != null) ? key.hashCode() : 0);

    }

    @Override
    public final Object setValue(Object newValue) {
        checkForComodification();
        BuilderMap builder = map;
        // The map must still be mutable before any write.
        builder.ensureMutable();
        Object[] values = builder.valuesArray;
        // The values array is created on the first write, sized to match keysArray, so every key
        // index has a slot.
        if (values == null) {
            int capacity = builder.keysArray.length;
            if (capacity < 0) {
                Failures.illegalArgument("capacity must be non-negative.");
                return null;
            }
            values = new Object[capacity];
            builder.valuesArray = values;
        }

        Object oldValue = values[index];
        values[index] = newValue;

        return oldValue;
    }

    @Override
    public final String toString() {
        return getKey() + "=" + getValue();
    }

}
