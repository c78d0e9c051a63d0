/*
 * Moves a view so that its top sits topAndBottomOffset below initialTop and its left returns to
 * initialLeft. The initial fields start at 0 and must be set before offsets mean anything.
 */
package unnamed;

import android.view.View;

import java.util.WeakHashMap;

public final class ViewOffsetHelper {
    public int initialTop;
    public int initialLeft;
    public int topAndBottomOffset;
    public final View view;

    public ViewOffsetHelper(View view) {
        this.view = view;
    }

    public final void applyOffsets() {
        View view = this.view;
        // Example: initialTop 100, current top 110, offset 30 gives a delta of 30 − 10 = 20, which
        // moves the top to 130.
        int topDelta = this.topAndBottomOffset - (view.getTop() - this.initialTop);
        WeakHashMap viewMap = ViewCompatSupport.viewMap;
        view.offsetTopAndBottom(topDelta);
        view.offsetLeftAndRight(0 - (view.getLeft() - this.initialLeft));
    }

    /**
     * Returns whether the offset changed. Setting the same value skips the layout move.
     */
    public final boolean setTopAndBottomOffset(int offset) {
        if (this.topAndBottomOffset != offset) {
            this.topAndBottomOffset = offset;
            applyOffsets();
            return true;
        }
        return false;
    }
}
