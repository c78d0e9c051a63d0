/*
 * Holds a value and lets subclasses react to writes: setValue captures the old value, calls
 * beforeChange, stores the new value, then calls afterChange with both.
 */
package unnamed;

public abstract class ObservableProperty {
  public Object value;

  public ObservableProperty(Object initialValue) {
    this.value = initialValue;
  }

  public void afterChange(PropertyReference keyMapping, Object oldValue, Object newValue) {
    // The default hooks only null-check the property reference.
    keyMapping.getClass();
  }

  public void beforeChange(PropertyReference keyMapping) {
    keyMapping.getClass();
  }

  public final void setValue(PropertyReference keyMapping, Object value) {
    keyMapping.getClass();
    Object oldValue = this.value;
    beforeChange(keyMapping);
    this.value = value;
    afterChange(keyMapping, oldValue, value);
  }

  @Override
  public final String toString() {
    return "ObservableProperty(value=" + value + ")";
  }
}
