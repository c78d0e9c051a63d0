/*
 * Runs on every layout change of the view it is registered on and ignores the coordinates. It
 * marks the shared LayoutChangeHandler as changed, then calls update with the StackScreen that the
 * fragment's X() returns.
 */
package unnamed;

import android.view.View;

import com.swmansion.rnscreens.ScreenStackFragment;

public final class ScreenStackLayoutListener implements View.OnLayoutChangeListener {
  public final LayoutChangeHandler state;
  public final ScreenStackFragment fragment;

  public ScreenStackLayoutListener(LayoutChangeHandler state, ScreenStackFragment screenStackFragment) {
    this.state = state;
    this.fragment = screenStackFragment;
  }

  @Override
  public final void onLayoutChange(View layoutView, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
    StackScreen screen = this.fragment.X();
    // Set before update so that update sees the change flag for this layout pass.
    this.state.layoutChanged = true;
    this.state.update(screen);
  }
}
