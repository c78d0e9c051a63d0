/*
 * When attached, finds the first direct child that is a ScrollView or NestedScrollView and hands
 * it to the nearest NestedScrollableHost ancestor. hasRegistered allows this once per attachment,
 * and detaching clears it.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ScrollView;

import androidx.core.widget.NestedScrollView;

public final class ScrollViewMarker extends ViewGroupBase {
  public boolean hasRegistered;

  @Override
  public final void onAttachedToWindow() {
    super.onAttachedToWindow();
    // Repeated attach calls without a detach in between do nothing.
    if (this.hasRegistered) {
      return;
    }
    int i = 0;
    NestedScrollableHost nestedScrollableHost;
    View childAt;
    while (true) {
      int childCount = getChildCount();
      nestedScrollableHost = null;
      if (i >= childCount) {
        childAt = null;
        break;
      }
      int i2 = i + 1;
      childAt = getChildAt(i);
      // Any index below getChildCount() should yield a child, so a null child is reported as an
      // out-of-range index.
      if (childAt == null) {
        throw new IndexOutOfBoundsException();
      }
      if ((childAt instanceof ScrollView) || (childAt instanceof NestedScrollView)) {
        break;
      }
      i = i2;
    }
    if (childAt != null) {
      ViewGroup scrollView = (ViewGroup) childAt;
      // Walks up the whole parent chain and stops at the first host found.
      for (ViewParent parent = getParent(); parent != null; parent = parent.getParent()) {
        if (parent instanceof NestedScrollableHost) {
          nestedScrollableHost = (NestedScrollableHost) parent;
          break;
        }
      }
      // With no host ancestor, the marker still counts as registered and does not search again
      // until it is detached.
      if (nestedScrollableHost != null) {
        nestedScrollableHost.attachScrollView(this, scrollView);
      }
      this.hasRegistered = true;
      return;
    }
    // No supported scroll child: the marker stays unregistered, so the next attach searches again.
    Logger.log("[RNScreens] Failed to find supported type of ScrollView in children of ScrollViewMarker");
  }

  @Override
  public final void onDetachedFromWindow() {
    // Cleared so that re-attaching the marker repeats the lookup.
    this.hasRegistered = false;
    super.onDetachedFromWindow();
  }

  public ScrollViewMarker(Context context) {
    super(context);
  }
}
