/*
 * Carries out the audio engine's transport steps, each one picked by the case index given at
 * construction, and reads one engine value. An instance is run directly, posted with
 * AudioEngine.runOnMainThread (as RemoteCommand does for stop), or created inside the controller
 * listener. Cases 1, 2, 5 and 6 act on AudioEngine.player and the shared stopped, errored and
 * loading flags. Cases 3 and 4 open and release a MediaController to MusicFreeAudioService, with
 * AudioEngine.controllerFuture as the only record of a connection. Case 7 returns
 * AudioEngine.ready; every other case returns Unit.INSTANCE.
 */
package fun.upup.musicfree.audio;

import android.content.ComponentName;
import android.content.Context;
import android.os.PowerManager;

import androidx.core.content.ContextCompat;
import androidx.media3.common.Player;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.session.MediaController;
import androidx.media3.session.SessionToken;

import com.google.common.util.concurrent.ListenableFuture;


import java.util.Collections;
import java.util.concurrent.Executor;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import unnamed.WakeLockHelper;

// Supplies a value or runs an action chosen by caseIndex.
public final class TransportTask implements Function0<Object> {

    /**
     * Fixed at construction: the engine's steps are cases 1 to 7.
     */
    public final int caseIndex;

    @Override
    public final Object invoke() {
        switch (this.caseIndex) {
            // Stop. With no player nothing changes. The flags are set before stop(), and seekTo(0)
            // makes the next play start from the beginning.
            case 1:
                final ExoPlayer audioPlayer = AudioEngine.player;
                if (audioPlayer == null) {
                    return Unit.INSTANCE;
                }
                AudioEngine.stopped = true;
                AudioEngine.errored = false;
                AudioEngine.loading = false;
                audioPlayer.stop();
                audioPlayer.seekTo(0L);
                AudioEngine.afterStop();
                PowerManager.WakeLock wakeLock = AudioEngine.wakeLock;
                // The isHeld check keeps release from being called on a lock that is not held,
                // which a reference-counted WakeLock rejects with an exception.
                if (wakeLock != null && wakeLock.isHeld()) {
                    wakeLock.release();
                }
                // Play refreshes WakeLockHelper's lock and next or prev acquire
                // AudioEngine.wakeLock, so stop lets go of both.
                WakeLockHelper.release();
                return Unit.INSTANCE;
            
            // Play. beforePlay and stopped=false run before the state check, so they apply even
            // when STATE_IDLE returns early for lack of a current item.
            case 2:
                final ExoPlayer audioPlayer2 = AudioEngine.player;
                if (audioPlayer2 == null) {
                    return Unit.INSTANCE;
                }
                AudioEngine.beforePlay();
                AudioEngine.stopped = false;
                // For example, a player that finished its item is at STATE_ENDED and takes the
                // rewind branch below.
                int mediaState = audioPlayer2.getPlaybackState();
                switch (mediaState) {
                    // Only STATE_IDLE calls prepare, and only with a current item; loading is set
                    // true first.
                    case Player.STATE_IDLE:
                        // Idle with no item leaves nothing to prepare, so play changes only
                        // stopped and whatever beforePlay did.
                        if (audioPlayer2.getCurrentMediaItem() == null) {
                            return Unit.INSTANCE;
                        }
                        AudioEngine.errored = false;
                        AudioEngine.loading = true;
                        audioPlayer2.prepare();
                        // playWhenReady is set together with prepare, so playback starts once
                        // loading finishes without a second call.
                        audioPlayer2.setPlayWhenReady(true);
                        return Unit.INSTANCE;
                    
                    case Player.STATE_BUFFERING:
                    case Player.STATE_READY:
                        // A buffering or ready player only needs playWhenReady.
                        audioPlayer2.setPlayWhenReady(true);
                        return Unit.INSTANCE;
                    
                    // STATE_ENDED rewinds to zero before resuming, so play restarts the item.
                    case Player.STATE_ENDED:
                        audioPlayer2.seekTo(0L);
                        audioPlayer2.setPlayWhenReady(true);
                        return Unit.INSTANCE;
                    
                    default:
                        // Any other state value is handled like buffering or ready.
                        audioPlayer2.setPlayWhenReady(true);
                        return Unit.INSTANCE;
                }
            
            // Connect. Skipped with no context or when a controller future already exists, so at most one
            // connection is live until case 4 clears it.
            case 3:
                final Context context = AudioEngine.context;
                if (context == null) {
                    return Unit.INSTANCE;
                }
                if (AudioEngine.controllerFuture != null) {
                    return Unit.INSTANCE;
                }
                // suspended is cleared before the connection exists, so it follows the request
                // rather than its result.
                AudioEngine.suspended = false;
                final ComponentName componentName = new ComponentName(context, MusicFreeAudioService.class);
                // A controller that loses the service clears the connection, so the next call
                // connects again.
                final ListenableFuture<MediaController> controllerFuture =
                    new MediaController.Builder(context, new SessionToken(context, componentName))
                        .setListener(new MediaController.Listener() {
                            @Override
                            public void onDisconnected(MediaController controller) {
                                // Runs case 4 directly on the listener's thread rather than
                                // posting it, so suspended is set and the future released at once.
                                new TransportTask(4).invoke();
                            }
                        })
                        .buildAsync();
                // Set here so a later call returns at the guard above.
                AudioEngine.controllerFuture = controllerFuture;
                // The completion check below runs on the main thread.
                final Executor executor = ContextCompat.getMainExecutor(context);
                controllerFuture.addListener(() -> {
                    // A connection that failed is dropped like a lost one.
                    if (AudioEngine.controllerFuture == controllerFuture && !connected(controllerFuture)) {
                        AudioEngine.controllerFuture = null;
                    }
                }, executor);
                return Unit.INSTANCE;
            
            // Disconnect. The controller future is cleared even when none was set, so case 3 can connect
            // again.
            case 4:
                // suspended is set even when there is nothing to release.
                AudioEngine.suspended = true;
                ListenableFuture<MediaController> previousFuture = AudioEngine.controllerFuture;
                if (previousFuture != null) {
                    // releaseFuture releases the controller if it connected, or cancels the
                    // connection if it is still pending.
                    MediaController.releaseFuture(previousFuture);
                }
                AudioEngine.controllerFuture = null;
                return Unit.INSTANCE;
            
            // Pause only; with no player this does nothing.
            case 5:
                ExoPlayer audioPlayer3 = AudioEngine.player;
                if (audioPlayer3 != null) {
                    // Only playWhenReady is cleared; the flags, position and wake locks stay as
                    // they are.
                    audioPlayer3.setPlayWhenReady(false);
                }
                return Unit.INSTANCE;
            
            // Full reset. Unlike case 1 it leaves stopped false. It also empties the queue and the
            // player items.
            case 6:
                ExoPlayer audioPlayer4 = AudioEngine.player;
                if (audioPlayer4 == null) {
                    return Unit.INSTANCE;
                }
                AudioEngine.stopped = false;
                AudioEngine.errored = false;
                AudioEngine.loading = false;
                // The queue is replaced with an immutable empty list rather than having the old
                // list cleared.
                AudioEngine.queue = Collections.emptyList();
                AudioEngine.pruneRequests();
                audioPlayer4.clearMediaItems();
                AudioEngine.afterStop();
                PowerManager.WakeLock wakeLock2 = AudioEngine.wakeLock;
                if (wakeLock2 != null && wakeLock2.isHeld()) {
                    wakeLock2.release();
                }
                WakeLockHelper.release();
                return Unit.INSTANCE;
            
            case 7:
                // The only case whose result is not Unit.INSTANCE.
                return AudioEngine.ready;
            
            default:
                // Indexes outside 1 to 7 do nothing.
                return Unit.INSTANCE;
        }
    }

    /**
     * True when the future completed with a controller; a failed or cancelled future throws from
     * get and gives false. It is called only from the completion listener, so get does not wait.
     */
    private static boolean connected(ListenableFuture<MediaController> future) {
        try {
            future.get();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Any int is accepted; see caseIndex.
     */
    public TransportTask(int caseIndex) {
        this.caseIndex = caseIndex;
    }
}
