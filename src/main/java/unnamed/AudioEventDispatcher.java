/*
 * Holds an optional handler and listener. Each notify call wraps its event, together with this
 * dispatcher, in a runnable and posts it to the handler's thread, so it runs later and not inside
 * the caller. A dispatcher without a handler never posts anything.
 */
package unnamed;

import android.os.Handler;

import java.util.Objects;

public final class AudioEventDispatcher {
  public final Handler handler;

  public final AudioEventListener listener;

    /**
     * In mode 1 a listener requires a handler, and a missing listener drops the handler so that
     * nothing is posted. Other modes keep both as given.
     */
    public AudioEventDispatcher(Handler eventHandler, AudioEventListener eventListener, int mode) {
        switch (mode) {
            case 1:
                // A handler is only kept when there is a listener to notify.
                if (eventListener != null) {
                    // In mode 1, a listener without a handler throws NullPointerException here, at
                    // construction, and not later when an event is posted.
                    Objects.requireNonNull(eventHandler);
                } else {
                    eventHandler = null;
                }
                handler = eventHandler;
                listener = eventListener;
                return;
            default:
                handler = eventHandler;
                listener = eventListener;
                return;
        }
    }

  public void notifyEnabled(LoadEvent counters) {
    synchronized (counters) {}
    // Without a handler, notifications are silently dropped.
    if (handler != null) {
      handler.post(new TaskRunnable(9, this, counters));
    }
  }

  public void notifyVideoSize(VideoSizeEvent event) {
    if (handler != null) {
      // The event object is handed to the runnable as it is and is read only when the handler's
      // looper runs it.
      handler.post(new DispatchRunnable(9, this, event));
    }
  }
}
