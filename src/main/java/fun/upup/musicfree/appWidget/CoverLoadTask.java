/*
 * Runs three steps of the cover pipeline as one Runnable type, chosen by kind. target and argument
 * are read differently per kind. Each step builds the next task with its own argument order: kind
 * 22 runs on whatever thread executes it and may block there, kind 23 is handed to
 * PlaybackWidgetUpdater.backgroundExecutor, and kind 24 is posted to
 * PlaybackWidgetUpdater.mainHandler. The callback ends up with either a BitmapResult or null.
 */
package fun.upup.musicfree.appWidget;

import android.graphics.Bitmap;
import android.os.Handler;

import java.util.concurrent.Future;

import kotlin.jvm.functions.Function1;

import unnamed.BitmapResult;
import unnamed.PlaybackWidgetUpdater;

/**
 * The widget's cover pipeline: 22 waits for the cover bitmap, 23 turns it into cover art on the
 * background executor, 24 hands the art to the callback on the main thread.
 */
public final class CoverLoadTask implements Runnable {

    /**
     * Selects the step; any kind other than 22, 23 or 24 makes run return without doing anything.
     */
    public final int kind;
    /**
     * The callback for kinds 22 and 24, the Bitmap for kind 23.
     */
    public final Object target;
    /**
     * The bitmap Future for kind 22, the callback for kind 23, the cover-art result for kind 24.
     */
    public final Object argument;

    public CoverLoadTask(int kind, Object target, Object argument) {
        this.kind = kind;
        this.target = target;
        this.argument = argument;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 22: {
                Function1 callback = (Function1) target;
                Future future = (Future) argument;
                Object outcome;
                try {
                    // Blocks the current thread until the future completes; any failure, including
                    // cancellation, is treated as no bitmap.
                    outcome = (Bitmap) future.get();
                } catch (Throwable th) {
                    outcome = null;
                }
                Bitmap bitmap = (Bitmap) outcome;
                if (bitmap == null) {
                    // The failure path invokes the callback right here on this thread, not on the
                    // main handler.
                    callback.invoke(null);
                } else {
                    // Cover art is built on the background executor, then handed back through the
                    // main handler by kind 24.
                    PlaybackWidgetUpdater.backgroundExecutor.execute(new CoverLoadTask(23, bitmap, callback));
                }
                return;
            }
            case 23: {
                Bitmap bitmap = (Bitmap) target;
                Function1 callback2 = (Function1) argument;
                Handler mainHandler2 = PlaybackWidgetUpdater.mainHandler;
                Object outcome;
                try {
                    outcome = PlaybackWidgetUpdater.createCoverArt(bitmap, null);
                } catch (Throwable th2) {
                    outcome = null;
                }
                // A failed cover-art build still posts, so the callback always receives a value,
                // null on failure.
                BitmapResult coverArt = (BitmapResult) outcome;
                PlaybackWidgetUpdater.mainHandler.post(new CoverLoadTask(24, callback2, coverArt));
                return;
            }
            case 24: {
                BitmapResult coverArt = (BitmapResult) argument;
                Function1 callback3 = (Function1) target;
                // Runs on the main looper, because the shown code creates kind 24 only inside a
                // mainHandler.post.
                callback3.invoke(coverArt);
                return;
            }
            default:
                return;
        }
    }
}
