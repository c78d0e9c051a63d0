/*
 * Turns remote media commands and custom notification button presses into changes to the engine's
 * shared state, and passes each one on to the JS-facing engine module. An instance is made with
 * variant 4 or 5 and used where a Kotlin one-argument function is expected; invoke dispatches on
 * the variant. Remote events change AudioEngine's stopped, errored and loading flags, the wake
 * locks and the progress tick, then reach engineModule.onRemote. "stop" is handed to TransportTask
 * case 1 on the main thread. Any other variant does nothing and returns Unit.
 */
package fun.upup.musicfree.audio;

import android.os.PowerManager;

import androidx.media3.common.Player;
import androidx.media3.exoplayer.ExoPlayer;


import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import unnamed.WakeLockHelper;

/**
 * A single Function1 whose behaviour is picked by variant: 4 handles a remote command, 5 a custom
 * notification button. Each case casts its argument to a String.
 */
public final class RemoteCommand implements Function1 {
    /**
     * Set once in the constructor; only 4 and 5 do anything.
     */
    public final int variant;

    public RemoteCommand(int variant) {
        this.variant = variant;
    }

    @Override
    public final Object invoke(Object argument) {
        // Every exception, checked or not, leaves invoke unchanged through rethrow instead of
        // being wrapped.
        try {
            switch (this.variant) {
                case 4: {
                    // A non-String argument throws ClassCastException here, and a null event
                    // throws NullPointerException at the switch below.
                    String event = (String) argument;
                    // Local state is updated per event first; every event, unknown ones included,
                    // is then forwarded to the engine module below.
                    switch (event) {
                        case "play": {
                            // Posted first, whether or not a player exists.
                            AudioEngine.postProgressTick();
                            ExoPlayer player = AudioEngine.player;
                            if (player != null) {
                                // Only a stopped or errored session is reset here, and not while
                                // the player is idle; loading stays true unless it is ready.
                                if ((AudioEngine.stopped || AudioEngine.errored)
                                        && player.getPlaybackState() != Player.STATE_IDLE) {
                                    AudioEngine.stopped = false;
                                    AudioEngine.errored = false;
                                    // For example, a stopped session whose player is buffering
                                    // comes back with loading true, and one already ready comes
                                    // back with loading false.
                                    AudioEngine.loading = player.getPlaybackState() != Player.STATE_READY;
                                }
                                // Listeners are notified on every play that finds a player, even
                                // when no flag changed.
                                AudioEngine.notifyStateChanged();
                                WakeLockHelper.refresh();
                            }
                            break;
                        }
                        case "stop":
                            // The stop is not done here; it is queued on the main thread, where
                            // TransportTask case 1 resets the flags and releases both wake locks.
                            AudioEngine.runOnMainThread(new TransportTask(1));
                            break;
                        case "next":
                        case "prev": {
                            PowerManager.WakeLock lock = AudioEngine.wakeLock;
                            if (lock != null) {
                                // Holds the wake lock for at most 10000 ms (10 s) during the track
                                // change; the timed acquire releases on its own.
                                lock.acquire(10000L);
                            }
                            // next and prev get the same local handling; only the engine module
                            // below tells them apart.
                            AudioEngine.postProgressTick();
                            break;
                        }
                        default:
                            break;
                    }
                    NativeAudioEngineModule engineModule = AudioEngine.engineModule;
                    // Forwarding is silently skipped while no engine module is set.
                    if (engineModule != null) {
                        engineModule.onRemote(event);
                    }
                    return Unit.INSTANCE;
                }
                case 5: {
                    // The button id is passed on as is; nothing changes locally.
                    String id = (String) argument;
                    NativeAudioEngineModule engineModule = AudioEngine.engineModule;
                    if (engineModule != null) {
                        engineModule.onCustomNotificationButton(id);
                    }
                    return Unit.INSTANCE;
                }
                default:
                    return Unit.INSTANCE;
            }
        } catch (Throwable ex) {
            // rethrow always throws, so this throw statement never runs; it only tells Java that
            // the branch ends here.
            throw rethrow(ex);
        }
    }

    /**
     * The unchecked generic cast lets a checked exception pass through invoke, which declares
     * none.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable ex) throws T { throw (T)ex; }
}
