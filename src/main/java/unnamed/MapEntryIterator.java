/*
 * Walks an ArrayBackedMap by position and acts as its own Map.Entry: next returns this same
 * object, so key, value and setValue always refer to the current index. next sets entryValid and
 * remove clears it, and the entry methods report a failure through ContinuationChecks.fail while
 * it is false. After a remove, index and end both step back, so iteration goes on at the element
 * that moved into the freed slot.
 */
package unnamed;

import java.util.Iterator;
import java.util.Map;

public final class MapEntryIterator implements Iterator, Map.Entry {

    /**
     * Last index to visit. It starts at size minus one and drops on each remove, so the bound
     * follows the shrinking map.
     */
    public int end;
    public final ArrayBackedMap map;
    /**
     * Current position. It starts at -1 so that the first call to next lands on index 0.
     */
    public int index;
    public boolean entryValid;

    public MapEntryIterator(ArrayBackedMap map) {
        this.map = map;
        this.end = map.size - 1;
        this.index = -1;
    }

    @Override
    public final boolean equals(Object obj) {
        if (!this.entryValid) {
            ContinuationChecks.fail("This container does not support retaining Map.Entry objects");
            return false;
        } else if (!(obj instanceof Map.Entry)) {
            return false;
        } else {
            Map.Entry entry = (Map.Entry) obj;
            return ObjectEquality.areEqual(entry.getKey(), this.map.keyAt(this.index)) && ObjectEquality.areEqual(entry.getValue(), this.map.valueAt(this.index));
        }
    }

    @Override
    public final Object getKey() {
        if (this.entryValid) {
            return this.map.keyAt(this.index);
        }
        ContinuationChecks.fail("This container does not support retaining Map.Entry objects");
        return null;
    }

    @Override
    public final Object getValue() {
        if (this.entryValid) {
            return this.map.valueAt(this.index);
        }
        ContinuationChecks.fail("This container does not support retaining Map.Entry objects");
        return null;
    }

    @Override
    public final boolean hasNext() {
        return this.index < this.end;
    }

    @Override
    public final int hashCode() {
        if (!this.entryValid) {
            ContinuationChecks.fail("This container does not support retaining Map.Entry objects");
            return 0;
        }
        Object key = this.map.keyAt(this.index);
        Object value = this.map.valueAt(this.index);
        // Follows the Map.Entry contract: the key hash XOR the value hash, with a null key or
        // value counting as 0.
        return (key == null ? 0 : key.hashCode()) ^ (value != null ? value.hashCode() : 0);
    }

    @Override
    public final Object next() {
        if (!hasNext()) {
            IterationErrors.noMoreElements();
            return null;
        }
        this.index++;
        this.entryValid = true;
        return this;
    }

    @Override
    public final void remove() {
        if (!this.entryValid) {
            StateChecks.failIllegalState();
            return;
        }
        this.map.removeAt(this.index);
        // With three entries, end starts at 2. Removing at index 0 leaves index -1 and end 1, so
        // the next call lands on index 0, which now holds the former second entry.
        this.index--;
        this.end--;
        this.entryValid = false;
    }

    @Override
    public final Object setValue(Object obj) {
        if (this.entryValid) {
            return this.map.setValueAt(this.index, obj);
        }
        ContinuationChecks.fail("This container does not support retaining Map.Entry objects");
        return null;
    }

    public final String toString() {
        return getKey() + "=" + getValue();
    }
}
