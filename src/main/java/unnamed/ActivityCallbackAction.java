/*
 * Wraps calls on an androidx.activity.a target as a no-argument action returning Unit: mode 1
 * calls c(), while mode 0 and any other mode call d().
 */
package unnamed;

import kotlin.Unit;

public final class ActivityCallbackAction implements Action {
  public final int mode;
  public final androidx.activity.a target;

  public ActivityCallbackAction(androidx.activity.a target, int mode) {
    this.mode = mode;
    this.target = target;
  }

  @Override
  public final Object invoke() {
    switch (mode) {
      default:
        this.target.d();
        return Unit.INSTANCE;
      case 1:
        this.target.c();
        return Unit.INSTANCE;
      case 0:
        this.target.d();
        return Unit.INSTANCE;
    }
  }
}
