/*
 * Pairs an array of entries with an int index, both fixed at construction.
 */
package unnamed;

public final class IndexedArray {
    public final ArrayEntry[] items;

    public final int index;

    public IndexedArray(int index, ArrayEntry[] items) {
        this.index = index;
        this.items = items;
    }
}
