/*
 * Finishes a view's animated transition when its animator ends. It releases the view from the
 * container, may call ik4.a for the view, then calls c on the operation held by the effect info,
 * with a verbose log.
 */
package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

public final class TransitionEndListener extends AnimatorListenerAdapter {

   public final ViewGroup container;

   public final View view;
   
   public final boolean isPop;

   public final eu4 operation;

   public final ho0 specialEffectsInfo;

   public TransitionEndListener(ViewGroup container, View view, boolean isPop, eu4 operation, ho0 specialEffectsInfo) {
      this.container = container;
      this.view = view;
      this.isPop = isPop;
      this.operation = operation;
      this.specialEffectsInfo = specialEffectsInfo;
   }

   @Override
   public final void onAnimationEnd(Animator animation) {
      ViewGroup group = this.container;
      View animatedView = this.view;
      // Lets the container stop keeping the view as an in-progress transition.
      group.endViewTransition(animatedView);
      // Runs only for a pop or when the operation's a field is 3.
      if (this.isPop || this.operation.a == 3) {
         ik4.a(this.operation.a, animatedView, group);
      }

      ((eu4) this.specialEffectsInfo.c.r).c(this.specialEffectsInfo);
      if (mk1.M(2)) {
         Log.v("FragmentManager", "Animator from operation " + this.operation + " has ended.");
      }

   }
}
