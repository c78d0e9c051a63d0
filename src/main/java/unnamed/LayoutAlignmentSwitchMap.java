/*
 * Maps android.text.Layout.Alignment ordinals to switch cases 1 to 3, reading each ordinal from
 * the platform enum instead of fixing it.
 */
package unnamed;

import android.text.Layout;

// Class: LayoutAlignmentSwitchMap
public abstract class LayoutAlignmentSwitchMap {
    public static final int[] $SwitchMap$android$text$Layout$Alignment;

    static {
        int[] alignments = new int[Layout.Alignment.values().length];
        try {
            // The handler matters here: a constant missing at run time throws NoSuchFieldError,
            // leaving its slot 0.
            alignments[Layout.Alignment.ALIGN_NORMAL.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            alignments[Layout.Alignment.ALIGN_OPPOSITE.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            alignments[Layout.Alignment.ALIGN_CENTER.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
        $SwitchMap$android$text$Layout$Alignment = alignments;
        // Table for TextLayoutKind; built but not kept.
        int[] layoutKinds = new int[TextLayoutKind.values().length];
        try {
            // Writing starts at slot 1, so ordinal 0 matches no case.
            layoutKinds[1] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            layoutKinds[2] = 2;
        } catch (NoSuchFieldError e) {
        }
    }
}
