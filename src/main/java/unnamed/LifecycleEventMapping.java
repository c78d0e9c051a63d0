/*
 * Maps each LifecycleEvent ordinal to a case number from 1 to 7, for switch statements over the
 * enum; ordinals of constants not listed keep 0.
 */
package unnamed;

public abstract class LifecycleEventMapping
{
    public static final int[] $SwitchMap$unnamed$LifecycleEvent;

    static {
        final int[] ordinals = new int[LifecycleEvent.values().length];
        // Each assignment has its own try, so a constant missing at run time leaves its slot 0
        // without skipping the ones after it.
        try {
            ordinals[LifecycleEvent.ON_START.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            ordinals[LifecycleEvent.ON_RESUME.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            ordinals[LifecycleEvent.ON_PAUSE.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            ordinals[LifecycleEvent.ON_STOP.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            ordinals[LifecycleEvent.ON_DESTROY.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
        try {
            ordinals[LifecycleEvent.ON_CREATE.ordinal()] = 6;
        } catch (NoSuchFieldError e) {}
        try {
            ordinals[LifecycleEvent.ON_ANY.ordinal()] = 7;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$unnamed$LifecycleEvent = ordinals;
    }
}
