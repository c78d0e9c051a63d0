/*
 * Abstract ComponentBase subclass that adds only the constant defaultValue, 0.
 */
package unnamed;

public abstract class ModuleBase extends ComponentBase {
    public static final int defaultValue = 0;
}
