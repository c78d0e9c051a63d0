package unnamed;

import android.content.Context;
import android.os.SystemClock;

import androidx.media3.common.MediaItem;
import androidx.media3.common.MediaMetadata;
import androidx.media3.common.PlaybackException;
import androidx.media3.common.Player;

import fun.upup.musicfree.audio.AudioEngine;
import fun.upup.musicfree.audio.NativeAudioEngineModule;

import java.util.Iterator;

/**
 * Turns player callbacks into changes on PlaybackController's shared static state and forwards
 * events to the engine module when one is set.
 */
public final class PlayerEventListener implements Player.Listener {
    @Override
    public final void onPositionDiscontinuity(Player.PositionInfo oldPosition, Player.PositionInfo newPosition, int reason) {
        // Only reasons 1 and 2 resync through handleSeek; other discontinuities are ignored.
        if (reason == 1 || reason == 2) {
            Player player = AudioEngine.player;
            if (player != null) {
                AudioEngine.sendProgress(player);
            }
        }
    }

    @Override
    public final void onMediaMetadataChanged(MediaMetadata holder) {
        byte[] artwork = holder.artworkData;
        if (artwork == null) {
            return;
        }
        ResolveSlotInfo firstItem = AudioEngine.queue.isEmpty() ? null : AudioEngine.queue.get(0);
        if (firstItem == null || !firstItem.extractEmbeddedArtwork) {
            return;
        }
        // Items that already have a non-blank url are skipped; only resolvable items without one
        // get artwork styling.
        if (firstItem.artwork != null && !firstItem.artwork.isBlank()) {
            return;
        }
        // Runs at most once per queue head, because lastProgressId stops repeated chunks for the
        // same id.
        if (firstItem.slotId != AudioEngine.lastProgressId) {
            Player player = AudioEngine.player;
            MediaItem currentMediaItem = player != null ? player.getCurrentMediaItem() : null;
            MediaItem.LocalConfiguration source = currentMediaItem != null ? currentMediaItem.localConfiguration : null;
            Object tag = source != null ? source.tag : null;
            // The player's current tag must be a Long equal to the head id; otherwise the artwork
            // belongs to a different item and is dropped.
            Long trackIdValue = tag instanceof Long ? (Long) tag : null;
            if (trackIdValue == null || firstItem.slotId != trackIdValue.longValue()) {
                return;
            }
            // Returning here leaves lastProgressId unchanged, so a later chunk for the same item
            // can still start the task.
            Context context = AudioEngine.context;
            if (context == null) {
                return;
            }
            // Recorded before queuing, so chunks that arrive while the task is pending do not
            // queue another task.
            AudioEngine.lastProgressId = firstItem.slotId;
            AudioEngine.executor.execute(new BackgroundStyleTask(context, artwork, firstItem, 0));
        }
    }

    @Override
    public final void onIsPlayingChanged(boolean isPlaying) {
        if (isPlaying) {
            // Long.MAX_VALUE while playing; on stop it becomes uptime plus one second, for example
            // 51000 at uptime 50000 ms.
            AudioEngine.lastStartedId = Long.MAX_VALUE;
            // ended is never cleared here, so eventFilter is posted only on the first start.
            if (!AudioEngine.ended) {
                AudioEngine.ended = true;
                AudioEngine.mainHandler.post(AudioEngine.eventFilter);
            }
            AudioEngine.notifyTrackStartedInternal();
        } else {
            AudioEngine.lastStartedId = SystemClock.uptimeMillis() + 1000;
        }
        AudioEngine.notifyStateChanged();
    }

    @Override
    public final void onPlayWhenReadyChanged(boolean playWhenReady, int reason) {
        // A pause whose reason is in pauseRequestIds reaches the engine as a remote "pause"; other
        // pauses only refresh state.
        if (!playWhenReady && AudioEngine.supportedTypes.contains(reason)) {
            fun.upup.musicfree.audio.NativeAudioEngineModule module = AudioEngine.engineModule;
            if (module != null) {
                module.onRemote("pause");
            }
        }
        AudioEngine.notifyStateChanged();
    }

    @Override
    public final void onMediaItemTransition(MediaItem mediaItem, int reason) {
        // Only reason 1 advances the queue; other transitions return without any state
        // notification.
        if (reason != 1) {
            return;
        }
        ResolveSlotInfo previous = AudioEngine.queue.isEmpty() ? null : AudioEngine.queue.get(0);
        // The queue head is the playing item. previous and next are read around the drop so
        // onAudioEnd receives both.
        AudioEngine.queue = AudioEngine.queue.isEmpty() ? AudioEngine.queue
            : AudioEngine.queue.subList(1, AudioEngine.queue.size());
        ResolveSlotInfo next = AudioEngine.queue.isEmpty() ? null : AudioEngine.queue.get(0);
        Player player = AudioEngine.player;
        boolean ready = false;
        // Only state 3 counts as ready; any other state, or no player, leaves loading true.
        if (player != null && player.getPlaybackState() == 3) {
            ready = true;
        }
        AudioEngine.loading = !ready;
        AudioEngine.mainHandler.post(new ClearWidgetTask(0));
        if (previous != null) {
            NativeAudioEngineModule module = AudioEngine.engineModule;
            if (module != null) {
                module.onAudioEnd(previous, next);
            }
        }
        AudioEngine.notifyTrackStartedInternal();
        AudioEngine.notifyStateChanged();
    }

    @Override
    public final void onPlaybackStateChanged(int playbackState) {
        // State 3 clears loading. State 4 reports the head as ended with a null successor and
        // leaves the queue as it is.
        if (playbackState == 3) {
            AudioEngine.loading = false;
        }
        if (playbackState == 4) {
            ResolveSlotInfo last = AudioEngine.queue.isEmpty() ? null : AudioEngine.queue.get(0);
            if (last != null) {
                NativeAudioEngineModule module = AudioEngine.engineModule;
                if (module != null) {
                    module.onAudioEnd(last, null);
                }
            }
        }
        AudioEngine.notifyStateChanged();
    }

    @Override
    public final void onPlayerError(PlaybackException error) {
        String message = error.getMessage();
        boolean resolveFailed = false;
        boolean sourceFailed = false;
        ResolveSlotInfo failedItem = null;
        String resolveMessage = null;
        // Walks the whole cause chain. message ends up as the deepest non-null message, and the
        // last ResolveFailedException in the chain supplies the item and text.
        for (Throwable current = error; current != null; current = current.getCause()) {
            if (current instanceof ResolveException) {
                resolveFailed = true;
            } else if (current instanceof PlaybackSourceException) {
                sourceFailed = true;
                resolveMessage = ((PlaybackSourceException) current).getMessage();
                failedItem = ((PlaybackSourceException) current).item;
            }
            String msg = current.getMessage();
            if (msg != null) {
                message = msg;
            }
        }
        // A ResolveException anywhere in the chain suppresses everything, including the errored
        // flag, the notification and the wake lock release.
        if (resolveFailed) {
            return;
        }
        AudioEngine.errored = true;
        AudioEngine.loading = false;
        ResolveSlotInfo target = null;
        if (sourceFailed) {
            target = failedItem;
        } else {
            // Looks for the queue item whose id equals the player's current tag, and falls back to
            // the queue head.
            Player player = AudioEngine.player;
            MediaItem currentMediaItem = player != null ? player.getCurrentMediaItem() : null;
            MediaItem.LocalConfiguration source = currentMediaItem != null ? currentMediaItem.localConfiguration : null;
            Object tag = source != null ? source.tag : null;
            Long trackIdValue = tag instanceof Long ? (Long) tag : null;
            Iterator<ResolveSlotInfo> iterator = AudioEngine.queue.iterator();
            while (iterator.hasNext()) {
                ResolveSlotInfo element = iterator.next();
                if (trackIdValue != null && element.slotId == trackIdValue.longValue()) {
                    target = element;
                    break;
                }
            }
            if (target == null) {
                target = AudioEngine.queue.isEmpty() ? null : AudioEngine.queue.get(0);
            }
        }
        // "current" only when the target is the queue head; a null target stays "next".
        String slot = "next";
        if (target != null) {
            ResolveSlotInfo first = AudioEngine.queue.isEmpty() ? null : AudioEngine.queue.get(0);
            if (first != null && target.slotId == first.slotId) {
                slot = "current";
            }
        }
        String code;
        // E_RESOLVE takes precedence over the code ranges. Otherwise 2000–2999 is source and
        // 3000–4999 is decode: 4003 gives E_DECODE and 5001 gives E_UNKNOWN.
        if (sourceFailed) {
            code = "E_RESOLVE";
        } else {
            int exErr = error.errorCode;
            if (2000 <= exErr && exErr < 3000) {
                code = "E_SOURCE";
            } else if (3000 <= exErr && exErr < 5000) {
                code = "E_DECODE";
            } else {
                code = "E_UNKNOWN";
            }
        }
        String msg = message;
        // The resolve message wins over any cause message. "playback error" is used only when both
        // are null.
        if (resolveMessage == null) {
            if (msg == null) {
                msg = "playback error";
            }
        } else {
            msg = resolveMessage;
        }
        NativeAudioEngineModule module = AudioEngine.engineModule;
        if (module != null) {
            String codeName = PlaybackException.getErrorCodeName(error.errorCode);
            module.onError(target, slot, code, codeName + ": " + msg);
        }
        AudioEngine.notifyStateChanged();
        // The wake lock is released even when no engine module is set.
        WakeLockHelper.release();
    }
}
