/*
 * Constant wrapping a long, compared by value: equals matches only another LongValue with the same
 * long, and hashCode uses Long.hashCode consistently.
 */
package unnamed;

public final class LongValue extends ConstantValue {
  public final long value;
  public LongValue(long value) {
    this.value = value;
  }

  @Override
  public final Object getValue() {
    // Autoboxes to a Long.
    return value;
  }

  @Override
  public final boolean equals(Object other) {
    if (this == other)
      return true;
    if (!(other instanceof LongValue))
      return false;
    long otherValue = ((LongValue) other).value;
    return this.value == otherValue;
  }

  @Override
  public final int hashCode() {
    return Long.hashCode(this.value);
  }
}
