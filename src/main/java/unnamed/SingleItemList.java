/*
 * Fixed-size, read-only list holding one Element tied to a stored index. get returns the item only
 * for that exact index and null for every other position, size is always 1, and set always throws
 * IllegalStateException.
 */
package unnamed;

import java.util.Iterator;

public final class SingleItemList
extends AbstractItemList {
    public final Element item;
    public final int index;

    public SingleItemList(int index, Element element) {
        this.item = element;
        this.index = index;
    }

    @Override
    public final int size() {
        return 1;
    }

    @Override
    public final Object get(int position) {
        if (position == this.index) {
            return this.item;
        }
        return null;
    }

    @Override
    public final void set(int position, Element element) {
        throw new IllegalStateException();
    }

    @Override
    public final Iterator iterator() {
        return new ItemIterator(2, this);
    }
}
