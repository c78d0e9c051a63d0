/*
 * Holds a key together with dirty and running flags and an observer set. Equality and hash depend
 * on the key alone, so holders with equal keys are treated as duplicates in hash collections
 * whatever their flags. A null key makes equals and hashCode throw.
 */
package unnamed;

public final class KeyHolder {
  public final Object key;
  public boolean isDirty;
  public boolean isRunning;
  public ObserverSet observers;

  @Override
  public final boolean equals(Object other) {
    if (this == other) return true;
    if (other == null || getClass() != other.getClass()) return false;
    KeyHolder that = (KeyHolder) other;
    return key.equals(that.key);
  }

  @Override
  public final int hashCode() {
    return key.hashCode();
  }

  public KeyHolder(Object obj) {
    key = obj;
    observers = new ObserverSet(3);
  }
}
