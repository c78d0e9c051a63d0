/*
 * Abstract range of start and count with indexed item lookup; static helpers build slices of
 * second argument 1.
 */
package unnamed;

public abstract class IndexRange {
  public final int start;
  public final int count;

  public IndexRange(int start, int count) {
    this.start = start;
    this.count = count;
  }

  public static IndexSlice sliceEnd(IndexRange input) {
    // Example: start 3, count 4 yields IndexSlice(7, 1).
    int end = input.start + input.count;

    return new IndexSlice(end, 1);
  }

  public static IndexSlice empty() {
    return new IndexSlice(0, 1);
  }

  public abstract Object getItem(int index);
}
