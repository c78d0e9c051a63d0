/*
 * Resets a ScreenDummyLayoutHelper when one specific activity is destroyed. It is registered as
 * application-wide lifecycle callbacks, ignores every event except onActivityDestroyed for the
 * activity it was built with, and then clears the helper's state under the helper's own lock.
 */
package unnamed;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.swmansion.rnscreens.utils.ScreenDummyLayoutHelper;

public final class ActivityCleanupCallbacks implements Application.ActivityLifecycleCallbacks {
    public final Activity activity;
    public final ScreenDummyLayoutHelper helper;

    public ActivityCleanupCallbacks(Activity activity, ScreenDummyLayoutHelper helper) {
        this.activity = activity;
        this.helper = helper;
    }

    @Override
    public final void onActivityCreated(Activity activity, Bundle bundle) {
    }

    @Override
    public final void onActivityDestroyed(Activity activity) {
        // Callbacks fire for every activity in the application, so this identity check limits the
        // reset to the captured activity.
        if (activity == this.activity) {
            ScreenDummyLayoutHelper helper = this.helper;
            Application application = activity.getApplication();
            LayoutHelperCompanion companion = ScreenDummyLayoutHelper.A;
            // Locking on the helper keeps the reset from interleaving with other code that
            // synchronizes on the same helper.
            synchronized (helper) {
                helper.r = null;
                helper.s = null;
                helper.t = null;
                helper.w = DefaultValues.DEFAULT;
                helper.z = false;
                // Setting y to null after unregistering means a later reset skips this step.
                if (helper.y != null) {
                    application.unregisterActivityLifecycleCallbacks(helper.y);
                    helper.y = null;
                }
            }
        }
    }

    @Override
    public final void onActivityPaused(Activity activity) {
    }

    @Override
    public final void onActivityResumed(Activity activity) {
    }

    @Override
    public final void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public final void onActivityStarted(Activity activity) {
    }

    @Override
    public final void onActivityStopped(Activity activity) {
    }
}
