/*
 * Runs one engine operation chosen by classId against the static state held on AudioEngine: its
 * player, queue, media session, equalizer and executor. Most cases read that state and report it
 * once, synchronously, to a Kotlin callback. Cases 4 and 11 only hand work to
 * AudioEngine.executor. Case 12 returns a Boolean and case 13 rewrites the upcoming part of the
 * queue. Callers must build each task with the target type its case expects. Any throwable escapes
 * unwrapped through sneakyThrow, and an unknown classId does nothing.
 */
package fun.upup.musicfree.audio;

import android.content.Context;
import android.media.audiofx.Equalizer;
import android.os.SystemClock;

import androidx.media3.common.PlaybackParameters;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.source.MediaSource;
import androidx.media3.session.MediaLibraryService.MediaLibrarySession;
import androidx.media3.session.MediaSession;


import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function3;

import unnamed.EqualizerBand;
import unnamed.ContextTask;
import unnamed.CallbackTask;
import unnamed.RateLimiter;
import unnamed.ResolveSlotInfo;

/**
 * One Action whose work is chosen by classId. The target must have the type that case casts it to,
 * or a ClassCastException is thrown. The engine's steps are classIds 4 to 13.
 */
public final class EngineTask implements Function0<Object> {
    /**
     * Selects the switch case in invoke. Any value outside 4 to 13 reaches the default branch and
     * only returns Unit.
     */
    public final int classId;
    /**
     * Holds a callback, a RateLimiter or a ResolveSlotInfo, depending on classId. Only case 13
     * checks for null. Cases 5 to 10 and 12 dereference the target, so a null target there throws
     * NullPointerException.
     */
    public final Object target;

    public EngineTask(int classId, Object target) {
        this.classId = classId;
        this.target = target;
    }

    /**
     * Every case returns Unit.INSTANCE except case 12, which returns an autoboxed Boolean. A
     * caller reading the result must therefore know which case it built.
     */
    @Override
    public final Object invoke() {
        // The try covers the callbacks too, so an exception thrown inside a callback also reaches
        // the catch below and is rethrown unchanged.
        try {
            switch (this.classId) {
                case 4: {
                    Function0 command = (Function0) this.target;
                    Context context = AudioEngine.context;
                    // Only queues the command on the engine executor with the context, so this
                    // returns before the command runs.
                    AudioEngine.executor.execute(new ContextTask(5, context, command));
                    return Unit.INSTANCE;
                }
                case 5: {
                    Function1 callback = (Function1) this.target;
                    ExoPlayer player = AudioEngine.player;
                    boolean playing;
                    if (player != null) {
                        // A player that is playing while the engine is suspended counts as not
                        // playing. No player also gives false.
                        playing = player.isPlaying() && !AudioEngine.suspended;
                    } else {
                        playing = false;
                    }
                    callback.invoke(playing);
                    return Unit.INSTANCE;
                }
                case 6: {
                    Function3 callback = (Function3) this.target;
                    // With no player, position, duration and buffered position are all reported as
                    // zero.
                    Double zero = 0.0;
                    ExoPlayer player = AudioEngine.player;
                    if (player == null) {
                        callback.invoke(zero, zero, zero);
                    } else {
                        // Arguments go in the order current position, duration, buffered position,
                        // each a player millisecond value converted by AudioEngine.toSeconds.
                        // getDuration can be C.TIME_UNSET while the length is unknown, and it is
                        // passed on without a check.
                        callback.invoke(AudioEngine.toSeconds(player.getCurrentPosition()),
                                AudioEngine.toSeconds(player.getDuration()),
                                AudioEngine.toSeconds(player.getBufferedPosition()));
                    }
                    return Unit.INSTANCE;
                }
                case 7: {
                    Function1 callback = (Function1) this.target;
                    // Stays empty if there is no equalizer or any preset lookup throws, so a
                    // partial list is never sent.
                    Object presets = Collections.emptyList();
                    // Fetched again on every call, and a null result skips the lookup entirely.
                    Equalizer equalizer = AudioEngine.getEqualizer();
                    if (equalizer != null) {
                        try {
                            // Preset indices run from 0 up to, but not including, the count. Each
                            // index is cast to short for the platform call.
                            int count = equalizer.getNumberOfPresets();
                            ArrayList names = new ArrayList<>(count);
                            for (int index = 0; index < count; index++) {
                                names.add(equalizer.getPresetName((short) index));
                            }
                            presets = names;
                        } catch (Exception e) {
                            // Falls back to the empty list
                        }
                    }
                    // Reached on every path, so the callback runs exactly once, with either the
                    // full list of preset names or the empty list.
                    callback.invoke(presets);
                    return Unit.INSTANCE;
                }
                case 8: {
                    Function1 callback = (Function1) this.target;
                    ExoPlayer player = AudioEngine.player;
                    PlaybackParameters parameters;
                    float speed;
                    // Falls back to normal speed 1.0 when there is no player or it reports no
                    // speed.
                    if (player != null && (parameters = player.getPlaybackParameters()) != null) {
                        // For example, a player running at 1.5x reports 1.5 here.
                        speed = parameters.speed;
                    } else {
                        speed = 1.0F;
                    }
                    callback.invoke(speed);
                    return Unit.INSTANCE;
                }
                case 9: {
                    Function1 callback = (Function1) this.target;
                    Object bands = Collections.emptyList();
                    Equalizer equalizer = AudioEngine.getEqualizer();
                    if (equalizer != null) {
                        try {
                            // Index 0 holds the lowest level and index 1 the highest. The same
                            // pair goes into every band.
                            short[] bandLevelRange = equalizer.getBandLevelRange();
                            short minLevel = bandLevelRange[0];
                            short maxLevel = bandLevelRange[1];
                            int count = equalizer.getNumberOfBands();
                            // Each band index is used both as the int id stored in EqualizerBand
                            // and as the short required by the platform calls.
                            ArrayList list = new ArrayList<>(count);
                            for (int band = 0; band < count; band++) {
                                short bandIndex = (short) band;
                                // The platform reports milliHertz, so this gives whole hertz with
                                // truncation. For example, 60000 becomes 60 and 999 becomes 0.
                                int centerFreq = equalizer.getCenterFreq(bandIndex) / 1000;
                                short bandLevel = equalizer.getBandLevel(bandIndex);
                                // The current level, like the shared minimum and maximum, is in
                                // the platform's millibel units and is passed on without
                                // conversion.
                                list.add(new EqualizerBand(band, centerFreq, bandLevel, minLevel, maxLevel));
                            }
                            bands = list;
                        } catch (Exception e) {
                            // Falls back to the empty list
                        }
                    }
                    callback.invoke(bands);
                    return Unit.INSTANCE;
                }
                case 10: {
                    Function1 callback = (Function1) this.target;
                    // Whatever AudioEngine.getPlaybackState returns at this moment is passed
                    // straight on, and is computed on the calling thread.
                    callback.invoke(AudioEngine.getPlaybackState());
                    return Unit.INSTANCE;
                }
                case 11: {
                    Function1 callback = (Function1) this.target;
                    // Hands the callback to the executor, so it is invoked later, not before this
                    // returns.
                    AudioEngine.executor.execute(new CallbackTask(6, callback));
                    return Unit.INSTANCE;
                }
                case 12: {
                    // Answers whether an action is allowed now. If a session item is current, that
                    // item's key must have no live expiry. Otherwise nextAllowedTime must have
                    // been reached.
                    RateLimiter limiter = (RateLimiter) this.target;
                    Object key = null;
                    // With no session, or no controller behind the current request, key stays null
                    // and only the global nextAllowedTime rule applies.
                    MediaLibrarySession session = AudioEngine.mediaSession;
                    if (session != null) {
                        MediaSession.ControllerInfo controller = session.getControllerForCurrentRequest();
                        if (controller != null) {
                            // The requesting app's package name becomes the key, so each app is
                            // limited separately in expiries.
                            key = controller.getPackageName();
                        }
                    }
                    // Expiries are compared with uptimeMillis, so they must be recorded on the
                    // same clock. That clock stops during deep sleep.
                    long uptimeMillis = SystemClock.uptimeMillis();
                    // The map on the limiter is pruned in place here, so the removals are seen by
                    // every later check against the same limiter.
                    HashMap expiries = limiter.expiries;
                    // Drops entries whose time has passed
                    Iterator iterator = expiries.values().iterator();
                    while (iterator.hasNext()) {
                        Long expiry = (Long) iterator.next();
                        // An expiry equal to now already counts as passed. Pruning runs on every
                        // call, even when no key is checked.
                        if (expiry <= uptimeMillis) {
                            iterator.remove();
                        }
                    }
                    // Worked example without a key: with nextAllowedTime 5000, uptime 4999 gives
                    // false and 5000 gives true. With a key whose expiry is 6000, uptime 5000
                    // gives false because the entry survives pruning. At 6000 the entry is pruned
                    // and the result is true.
                    return key == null ? uptimeMillis >= limiter.nextAllowedTime : !expiries.containsKey(key);
                }
                case 13: {
                    // next may be null. The player is then still trimmed after the current item,
                    // but nothing is inserted.
                    ResolveSlotInfo next = (ResolveSlotInfo) this.target;
                    ExoPlayer player = AudioEngine.player;
                    // Without a player or a track at the head of the queue, nothing changes.
                    if (player == null) {
                        return Unit.INSTANCE;
                    }
                    ResolveSlotInfo current = AudioEngine.queue.isEmpty() ? null : AudioEngine.queue.get(0);
                    if (current == null) {
                        return Unit.INSTANCE;
                    }
                    MediaSource mediaSource = null;
                    // The source is built before the queue or the player is touched, so a failed
                    // build can still be handled before anything changes.
                    if (next != null) {
                        mediaSource = AudioEngine.createMediaSource(next);
                    }
                    // A track that yields no media source is reported and left out of both queues.
                    if (next != null && mediaSource == null) {
                        // Unsupported stream: keep only the current track and report the error
                        AudioEngine.queue = Collections.singletonList(current);
                        // Called after the queue is replaced and before the player is trimmed, the
                        // same order used on the success path below.
                        AudioEngine.pruneRequests();
                        // Removes from the end so the indices of earlier items stay valid. Stops
                        // once the current item is last.
                        while (player.getMediaItemCount() > player.getCurrentMediaItemIndex() + 1) {
                            player.removeMediaItem(player.getMediaItemCount() - 1);
                        }
                        NativeAudioEngineModule module = AudioEngine.engineModule;
                        if (module != null) {
                            // The error is reported only after the trim, so the player already
                            // ends at the current item when the module sees it. With no module,
                            // the failure is not reported at all.
                            module.onError(next, "next", "E_UNSUPPORTED", "unsupported streamType: " + next.streamType);
                        }
                        return Unit.INSTANCE;
                    }
                    // The queue never holds more than the current entry and the one after it. Both
                    // list forms are fixed-size, so other code must replace AudioEngine.queue
                    // rather than add to it.
                    AudioEngine.queue = next != null ? Arrays.asList(current, next) : Collections.singletonList(current);
                    AudioEngine.pruneRequests();
                    // Worked example: with 5 items and current index 1, this removes indices 4, 3
                    // and 2, leaving 2 items with the current one last.
                    while (player.getMediaItemCount() > player.getCurrentMediaItemIndex() + 1) {
                        player.removeMediaItem(player.getMediaItemCount() - 1);
                    }
                    if (mediaSource != null) {
                        List<MediaSource> items = Collections.singletonList(mediaSource);
                        // Inserts at the end of the item list, which after the trim above is
                        // directly after the current item.
                        player.addMediaSources(player.getMediaItemCount(), items);
                    }
                    return Unit.INSTANCE;
                }
                default:
                    return Unit.INSTANCE;
            }
        } catch (Throwable thrown) {
            // sneakyThrow always throws, and the throw here only ends the path.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions unchanged without declaring them
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the original throwable is thrown as it is, with
        // no ClassCastException. The call site infers T as RuntimeException, so no throws clause
        // is needed.
        throw (T) thrown;
    }
}
