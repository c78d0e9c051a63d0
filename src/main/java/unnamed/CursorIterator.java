/*
 * Adapts an Android Cursor to Iterator by moving it one row per element and returning the same
 * cursor object each time, positioned on the current row. hasNext moves the cursor ahead and
 * caches the result, so a following next does not move it again.
 */
package unnamed;

import android.database.Cursor;

import java.util.Iterator;

public final class CursorIterator
implements Iterator,
IteratorMarker {
    /**
     * True when hasNext has already moved the cursor and next has not yet consumed that row.
     */
    public boolean advancePending;
    public final Cursor cursor;
    public boolean hasMoreRows;

    public CursorIterator(Cursor cursor) {
        this.cursor = cursor;
    }

    public final boolean hasNext() {
        if (!this.advancePending) {
            this.hasMoreRows = this.cursor.moveToNext();
            this.advancePending = true;
        }
        return this.hasMoreRows;
    }

    public final Object next() {
        // Without a prior hasNext, next moves the cursor itself.
        if (this.advancePending ? this.hasMoreRows : this.cursor.moveToNext()) {
            this.advancePending = false;
            return this.cursor;
        }
        Exceptions.throwNoSuchElement();
        return null;
    }

    public final void remove() {
        throw new UnsupportedOperationException("Operation is not supported for read-only collection");
    }
}
