/*
 * When a transition ends, hides one view (GONE) and makes each view in the list VISIBLE. Cancel,
 * pause and resume do nothing, so a cancelled transition leaves all visibilities unchanged.
 */
package unnamed;

import android.view.View;

import java.util.ArrayList;

public final class VisibilityTransitionListener implements TransitionEventListener {
  public final View view;
  public final ArrayList<View> views;

  public VisibilityTransitionListener(View view, ArrayList<View> views) {
    this.view = view;
    this.views = views;
  }

  @Override
  public final void onTransitionCancel(ViewTransition transition) {
  }

  @Override
  public final void onTransitionPause() {
  }

  @Override
  public final void onTransitionResume() {
  }

  @Override
  public final void onTransitionEnd(ViewTransition transition) {
    // Unregisters itself first, so the swap runs once per registration even if the transition
    // fires again.
    transition.removeListener(this);
    this.view.setVisibility(8);
    ArrayList<View> arrayList = this.views;
    int size = arrayList.size();
    for (int i = 0; i < size; i++) {
      arrayList.get(i).setVisibility(0);
    }
  }

  @Override
  public final void onTransitionStart(ViewTransition transition) {
    // Removing before adding keeps this listener registered once, rather than adding a second
    // copy.
    transition.removeListener(this);
    transition.addListener(this);
  }
}
