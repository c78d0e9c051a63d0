/*
 * Fills, once at class load, an array indexed by ImageFormat ordinal: PNG gets 1, JPG gets 2, any
 * other constant stays 0. Each assignment catches NoSuchFieldError, so an absent constant leaves
 * its slot unset.
 */
package unnamed;

import expo.modules.clipboard.ImageFormat;

public abstract class ImageFormatSwitchMap {

    // Maps each ImageFormat ordinal to its switch case number.
    public static final int[] $SwitchMap$expo$modules$clipboard$ImageFormat;

    static {
        int[] ordinals = new int[ImageFormat.values().length];
        try {
            ordinals[ImageFormat.PNG.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            ordinals[ImageFormat.JPG.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$expo$modules$clipboard$ImageFormat = ordinals;
    }
}
