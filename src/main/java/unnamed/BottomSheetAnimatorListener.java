/*
 * Finishes a bottom sheet's present or dismiss transition when its animator set ends. Both paths
 * clear the host's animating flag. They drop the presenter's current animator only if it is still
 * this set, so an end event from a replaced animation does not clear a newer one. The state
 * advances, and the listener and onTransitionFinished run, only when the presenter is still in the
 * matching in-progress state.
 */
package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.view.View;
import android.view.ViewParent;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

public final class BottomSheetAnimatorListener extends AnimatorListenerAdapter {
    // 0 handles the end of the present animation, anything else the end of the dismiss animation.
    public final int variant;
    public final AnimatorSet animatorSet;
    public final BottomSheetPresenter sheet;

    public BottomSheetAnimatorListener(BottomSheetPresenter presenter, AnimatorSet animatorSet, int variant) {
        super();
        this.variant = variant;
        this.sheet = presenter;
        this.animatorSet = animatorSet;
    }

    private void onPresentAnimationEnd(BottomSheetPresenter presenter, AnimatorSet animatorSet) {
        presenter.host.animating = false;
        if (ObjectEquality.areEqual(presenter.currentAnimator, animatorSet)) {
            presenter.currentAnimator = null;
        }
        // If the state moved on during the animation, for example to DISMISSING, it is not set to
        // PRESENTED and no callback runs.
        if (presenter.state == SheetState.PRESENTING) {
            presenter.state = SheetState.PRESENTED;
            SheetStateListener listener = presenter.listener;
            if (listener != null) {
                listener.onPresented();
            }
            presenter.onTransitionFinished();
        }
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        switch (this.variant) {
            case 0:
                onPresentAnimationEnd(this.sheet, this.animatorSet);
                break;
            default:
                BottomSheetPresenter presenter = this.sheet;
                presenter.host.animating = false;
                if (ObjectEquality.areEqual(presenter.currentAnimator, this.animatorSet)) {
                    presenter.currentAnimator = null;
                }
                View view = presenter.sheetView;
                BottomSheetBehavior behavior = BottomSheetBehavior.from(view);
                ViewParent parent = view.getParent();
                View parentView = parent instanceof View ? (View) parent : null;
                // Moves the sheet so its top sits at the parent's bottom edge, or at its own
                // height when there is no View parent. With a parent height of 1000 and a top of
                // 400, the offset is 600.
                view.offsetTopAndBottom((parentView != null ? parentView.getHeight() : view.getHeight()) - view.getTop());
                behavior.P(5);
                // The dialog is dismissed whatever the state; only the state change and the
                // callbacks depend on DISMISSING.
                presenter.dialog.dismiss();
                if (presenter.state == SheetState.DISMISSING) {
                    presenter.state = SheetState.DISMISSED;
                    SheetStateListener listener = presenter.listener;
                    if (listener != null) {
                        listener.onDismissed();
                    }
                    presenter.onTransitionFinished();
                }
                break;
        }
    }
}
