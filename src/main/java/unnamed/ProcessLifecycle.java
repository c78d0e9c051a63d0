/*
 * Process-wide singleton that counts started and created components and owns a lifecycle registry.
 * When the started count rises from 0 to 1, it calls registry.d with ON_RESUME the first time and
 * cancels a pending delayedPause on later transitions. The handler must be assigned before the
 * second such transition.
 */
package unnamed;

import android.os.Handler;

public final class ProcessLifecycle implements CreationExtrasOwner {

    public static final ProcessLifecycle INSTANCE = new ProcessLifecycle();
    public int startedCount;
    public int createdCount;
    public boolean paused = true;

    public boolean firstResume = true;
    public final androidx.lifecycle.a registry =
            new androidx.lifecycle.a(this);

    public final IndexedRunnable delayedPause = new IndexedRunnable(5, this);

    public final IndexedCallback delayedStop = new IndexedCallback(21, this);
    public Handler handler;

    public final void onStart() {
        startedCount++;
        // Only the transition from 0 to 1 acts. Further starts only increment the count.
        if (startedCount == 1) {
            if (firstResume) {
                registry.d(LifecycleEvent.ON_RESUME);
                firstResume = false;
            } else {
                handler.removeCallbacks(delayedPause);
            }
        }
    }

    @Override
    public final androidx.lifecycle.a getCreationExtras() {
        return registry;
    }
}
