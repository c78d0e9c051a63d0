/*
 * Tracks display vsync timing through Choreographer vsync callbacks. start listens for display
 * changes and requests a vsync callback. onVsync records the frame time and an estimated frame
 * duration, then posts a delayed task on the handler. stop undoes all three and resets both
 * timings.
 */
package unnamed;

import android.hardware.display.DisplayManager;
import android.os.Handler;
import android.view.Choreographer;

public final class VsyncFrameCallback extends DisplayVsyncTracker implements Choreographer.VsyncCallback {
    public final Handler handler = HandlerUtils.createHandler(null);

    public VsyncFrameCallback(Choreographer choreographer, DisplayManager displayManager) {
        super(choreographer, displayManager);
    }

    @Override
    public void start() {
        // Display events arrive on a separate handler, so stop clearing this.handler does not
        // affect them; they end only through unregisterDisplayListener.
        Handler listenerHandler = HandlerUtils.createHandler(null);
        this.displayManager.registerDisplayListener(this, listenerHandler);
        this.choreographer.postVsyncCallback(this);
    }

    @Override
    public void stop() {
        this.displayManager.unregisterDisplayListener(this);
        this.handler.removeCallbacksAndMessages(null);
        this.choreographer.removeVsyncCallback(this);
        this.vsyncTimeNanos = -9223372036854775807L;
        this.vsyncDurationNanos = -9223372036854775807L;
    }

    @Override
    public void onDisplayChanged(int displayId) {
        // Only display 0 triggers a new vsync request; changes on other displays are ignored.
        if (displayId == 0) {
            this.choreographer.postVsyncCallback(this);
        }
    }

    @Override
    public void onVsync(Choreographer.FrameData data) {
        this.vsyncTimeNanos = data.getFrameTimeNanos();
        Choreographer.FrameTimeline[] frameTimelines = data.getFrameTimelines();
        long duration = -9223372036854775807L;
        // The frame duration is the gap between the first two expected presentation times.
        if (frameTimelines.length >= 2) {
            // At 60 Hz the timelines are about 16,666,667 ns apart, and that gap becomes the
            // duration. A zero gap, or fewer than two timelines, leaves the same value that stop
            // writes.
            long interval = frameTimelines[1].getExpectedPresentationTimeNanos() - frameTimelines[0].getExpectedPresentationTimeNanos();
            if (interval != 0) {
                duration = interval;
            }
        }
        this.vsyncDurationNanos = duration;
        this.handler.postDelayed(new IndexedRunnable(24, this), 500L);
    }
}
