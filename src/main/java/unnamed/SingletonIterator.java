/*
 * Iterates over exactly one value: the first next returns it and sets consumed, after which
 * hasNext is false and next calls IteratorErrors.fail.
 */
package unnamed;

public final class SingletonIterator extends BaseIterator {
  public final Object value;
  public boolean consumed;

  public SingletonIterator(Object value) {
    this.value = value;
  }

  @Override
  public boolean hasNext() {
    return !consumed;
  }

  @Override
  public Object next() {
    if (hasNext()) {
      consumed = true;
      return value;
    }
    IteratorErrors.fail();
    return null;
  }
}
