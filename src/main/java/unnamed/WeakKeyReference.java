/*
 * Weakly holds a TrackedObject while strongly keeping a key, readable after collection.
 */
package unnamed;

import java.lang.ref.WeakReference;

public final class WeakKeyReference extends WeakReference {
  public final Object key;

  public WeakKeyReference(TrackedObject referent, Object key) {
    super(referent);
    this.key = key;
  }
}
