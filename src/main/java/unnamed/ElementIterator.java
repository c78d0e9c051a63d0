/*
 * Walks a source by index up to a stored size, reading each element in one of three ways chosen by
 * kind, and can remove the last returned element. remove steps the index back and shrinks size, so
 * iteration continues with the element that slid into the removed slot.
 */
package unnamed;

import java.util.Iterator;

public final class ElementIterator
implements Iterator,
IteratorMarker {
    public boolean canRemove;
    public int index;
    /**
     * 0 reads through getElement, 1 through getAlternate, and any other value reads the
     * ArraySource items array directly.
     */
    public int kind;
    public Object source;
    /**
     * Taken from the source count at construction; only remove changes it afterwards.
     */
    public int size;

    public ElementIterator(IndexedSource indexedSource, int kind) {
        this(indexedSource.count);
        this.kind = kind;
        this.source = indexedSource;
    }

    public ElementIterator(ArraySource arraySource) {
        this(arraySource.count);
        this.kind = 2;
        this.source = arraySource;
    }

    public ElementIterator(int size) {
        this.size = size;
    }

    public final boolean hasNext() {
        if (this.index < this.size) {
            return true;
        }
        return false;
    }

    public final Object next() {
        if (this.hasNext()) {
            Object element;
            int position = this.index;
            Object source = this.source;
            switch (this.kind) {
                default: {
                    element = ((ArraySource)source).items[position];
                    break;
                }
                case 1: {
                    element = ((IndexedSource)source).getAlternate(position);
                    break;
                }
                case 0: {
                    element = ((IndexedSource)source).getElement(position);
                    break;
                }
            }
            this.index = position + 1;
            this.canRemove = true;
            return element;
        }
        Exceptions.throwNoSuchElement();
        return null;
    }

    public final void remove() {
        if (this.canRemove) {
            // Example: after next returns position 2, index is 3; remove deletes position 2 and
            // sets index back to 2, so the next call reads the element that shifted down.
            int position = this.index - 1;
            this.index = position;
            Object source = this.source;
            switch (this.kind) {
                default: {
                    ((ArraySource)source).removeAt(position);
                    break;
                }
                case 1: 
                case 0: {
                    ((IndexedSource)source).removeAt(position);
                }
            }
            --this.size;
            this.canRemove = false;
            return;
        }
        // Reached when remove is called before any next or twice after one next.
        ContinuationChecks.checkState("Call next() before removing an element.");
    }
}
