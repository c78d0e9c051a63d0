/*
 * Abstract callback receiving a selected index and a pair of range values.
 */
package unnamed;

public abstract class SelectionListener {
    public abstract void onSelected(int i);

    public abstract void onRangeChanged(int i, int i2);
}
