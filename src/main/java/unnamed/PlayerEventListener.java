/*
 * Reacts to Media3 Player callbacks by updating AudioEngine's static fields. These are queue,
 * loading, errored, progressUntil, progressTicking and lastArtworkId. End, pause and error events
 * go to AudioEngine.engineModule when it is non-null. The queue head is treated as the current
 * track: an automatic transition drops it, and artwork and error targeting compare slotId with the
 * Long tag on the player's current media item. The listener keeps no state of its own, reads
 * AudioEngine.player afresh in each handler and tolerates it being null.
 */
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
 * Turns player callbacks into changes on AudioEngine's shared static state and forwards
 * events to the engine module when one is set.
 */
public final class PlayerEventListener implements Player.Listener {
    @Override
    public final void onPositionDiscontinuity(Player.PositionInfo oldPosition, Player.PositionInfo newPosition, int reason) {
        // Only seeks resync the progress; other discontinuities are ignored.
        if (reason == Player.DISCONTINUITY_REASON_SEEK || reason == Player.DISCONTINUITY_REASON_SEEK_ADJUSTMENT) {
            // Progress is sent only if a player is installed.
            Player player = AudioEngine.player;
            if (player != null) {
                AudioEngine.sendProgress(player);
            }
        }
    }

    @Override
    public final void onMediaMetadataChanged(MediaMetadata mediaMetadata) {
        // Only callbacks that carry embedded artwork bytes are handled.
        byte[] artwork = mediaMetadata.artworkData;
        if (artwork == null) {
            return;
        }
        ResolveSlotInfo firstItem = AudioEngine.queue.isEmpty() ? null : AudioEngine.queue.get(0);
        // Artwork extraction is limited to a non-empty queue whose head has requested it.
        if (firstItem == null || !firstItem.extractEmbeddedArtwork) {
            return;
        }
        // Artwork already set on the item wins. A null or blank value counts as missing.
        if (firstItem.artwork != null && !firstItem.artwork.isBlank()) {
            return;
        }
        // Runs at most once per queue head, because lastArtworkId stops repeated chunks for the
        // same id.
        if (firstItem.slotId != AudioEngine.lastArtworkId) {
            Player player = AudioEngine.player;
            MediaItem currentMediaItem = player != null ? player.getCurrentMediaItem() : null;
            MediaItem.LocalConfiguration source = currentMediaItem != null ? currentMediaItem.localConfiguration : null;
            Object tag = source != null ? source.tag : null;
            Long trackIdValue = tag instanceof Long ? (Long) tag : null;
            // The metadata must belong to the queue head, so the player's current item tag must be
            // a Long equal to slotId.
            if (trackIdValue == null || firstItem.slotId != trackIdValue.longValue()) {
                return;
            }
            // Returning here leaves lastArtworkId unchanged, so a later chunk for the same item
            // can still start the task.
            Context context = AudioEngine.context;
            if (context == null) {
                return;
            }
            // lastArtworkId is set before the task is queued, so later chunks for this slot are
            // skipped while the task runs.
            AudioEngine.lastArtworkId = firstItem.slotId;
            AudioEngine.executor.execute(new BackgroundStyleTask(context, artwork, firstItem, 0));
        }
    }

    @Override
    public final void onIsPlayingChanged(boolean isPlaying) {
        if (isPlaying) {
            // While playing, progressUntil has no limit. On pause it becomes uptime plus 1000 ms;
            // for example, uptime 50000 gives 51000.
            AudioEngine.progressUntil = Long.MAX_VALUE;
            // progressTicking is cleared only when the ticker stops, so it is posted once per run.
            if (!AudioEngine.progressTicking) {
                AudioEngine.progressTicking = true;
                AudioEngine.mainHandler.post(AudioEngine.progressTicker);
            }
            // This is called on every change to playing, including resumes after a pause.
            AudioEngine.notifyTrackStartedInternal();
        } else {
            AudioEngine.progressUntil = SystemClock.uptimeMillis() + 1000;
        }
        AudioEngine.notifyStateChanged();
    }

    @Override
    public final void onPlayWhenReadyChanged(boolean playWhenReady, int reason) {
        // A pause whose reason is in involuntaryPauseReasons reaches the engine as a remote "pause"; other
        // pauses only refresh state.
        if (!playWhenReady && AudioEngine.involuntaryPauseReasons.contains(reason)) {
            // Without an engine module, the pause only updates state.
            NativeAudioEngineModule module = AudioEngine.engineModule;
            if (module != null) {
                module.onRemote("pause");
            }
        }
        AudioEngine.notifyStateChanged();
    }

    @Override
    public final void onMediaItemTransition(MediaItem mediaItem, int reason) {
        // Only an automatic transition advances the queue; other transitions return without any state
        // notification.
        if (reason != Player.MEDIA_ITEM_TRANSITION_REASON_AUTO) {
            return;
        }
        // Advancing by a subList view of the old list drops the head. For example, [A, B, C] gives
        // previous A, queue [B, C] and next B. An empty queue stays empty, with both values null.
        ResolveSlotInfo previous = AudioEngine.queue.isEmpty() ? null : AudioEngine.queue.get(0);
        AudioEngine.queue = AudioEngine.queue.isEmpty() ? AudioEngine.queue
            : AudioEngine.queue.subList(1, AudioEngine.queue.size());
        ResolveSlotInfo next = AudioEngine.queue.isEmpty() ? null : AudioEngine.queue.get(0);
        Player player = AudioEngine.player;
        boolean ready = false;
        // Only STATE_READY counts as ready; any other state, or no player, leaves loading true.
        if (player != null && player.getPlaybackState() == Player.STATE_READY) {
            ready = true;
        }
        AudioEngine.loading = !ready;
        AudioEngine.mainHandler.post(new ClearWidgetTask(0));
        // onAudioEnd fires only if there was a head. next is null when the queue has just emptied.
        if (previous != null) {
            NativeAudioEngineModule module = AudioEngine.engineModule;
            if (module != null) {
                module.onAudioEnd(previous, next);
            }
        }
        // The started notification comes before the state notification, so state readers see the
        // new head.
        AudioEngine.notifyTrackStartedInternal();
        AudioEngine.notifyStateChanged();
    }

    @Override
    public final void onPlaybackStateChanged(int playbackState) {
        // STATE_READY clears loading. STATE_ENDED reports the head as ended with a null successor and
        // leaves the queue as it is.
        if (playbackState == Player.STATE_READY) {
            AudioEngine.loading = false;
        }
        if (playbackState == Player.STATE_ENDED) {
            // On STATE_ENDED, the queue head, if any, is the track being reported as ended.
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
        // The fallback order for text is the message of the last PlaybackSourceException, then the
        // deepest non-null message in the chain, then "playback error".
        String message = error.getMessage();
        boolean resolveFailed = false;
        boolean sourceFailed = false;
        ResolveSlotInfo failedItem = null;
        String resolveMessage = null;
        // Walks the whole cause chain. message ends up as the deepest non-null message, and the
        // last PlaybackSourceException in the chain supplies the item and text.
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
        // A ResolveException anywhere in the chain suppresses everything below. It leaves errored
        // unset, sends no onError, sends no state notification and does not release the wake lock.
        if (resolveFailed) {
            return;
        }
        AudioEngine.errored = true;
        AudioEngine.loading = false;
        ResolveSlotInfo target = null;
        if (sourceFailed) {
            // A source failure names its own item directly. That item may be null.
            target = failedItem;
        } else {
            Player player = AudioEngine.player;
            MediaItem currentMediaItem = player != null ? player.getCurrentMediaItem() : null;
            MediaItem.LocalConfiguration source = currentMediaItem != null ? currentMediaItem.localConfiguration : null;
            Object tag = source != null ? source.tag : null;
            Long trackIdValue = tag instanceof Long ? (Long) tag : null;
            // Otherwise the item whose slotId matches the current media item's Long tag is
            // targeted. The queue head is the fallback when no item matches or the tag is missing.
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
        // The slot is "current" only when target has the head's slotId. A null target or any later
        // item reports "next".
        String slot = "next";
        if (target != null) {
            ResolveSlotInfo first = AudioEngine.queue.isEmpty() ? null : AudioEngine.queue.get(0);
            if (first != null && target.slotId == first.slotId) {
                slot = "current";
            }
        }
        String code;
        // Going by the codes listed in the switch below, 2000–2008 are IO errors and map to
        // E_SOURCE. Parsing (3001–3004) and decoder (4001–4006) codes map to E_DECODE, so 4003
        // gives E_DECODE. Audio track, DRM and other codes, for example 5001, give E_UNKNOWN.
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
        if (resolveMessage == null) {
            if (msg == null) {
                msg = "playback error";
            }
        } else {
            msg = resolveMessage;
        }
        NativeAudioEngineModule module = AudioEngine.engineModule;
        if (module != null) {
            int errorCode = error.errorCode;
            String codeName;
            // The numeric code becomes the name of the matching PlaybackException constant.
            // Unknown values of 1000000 or more are labelled "custom error code", and all others
            // "invalid error code".
            switch (errorCode) {
                case -110:
                    codeName = "ERROR_CODE_CONTENT_ALREADY_PLAYING";
                    break;
                case -109:
                    codeName = "ERROR_CODE_END_OF_PLAYLIST";
                    break;
                case -108:
                    codeName = "ERROR_CODE_SETUP_REQUIRED";
                    break;
                case -107:
                    codeName = "ERROR_CODE_SKIP_LIMIT_REACHED";
                    break;
                case -106:
                    codeName = "ERROR_CODE_NOT_AVAILABLE_IN_REGION";
                    break;
                case -105:
                    codeName = "ERROR_CODE_PARENTAL_CONTROL_RESTRICTED";
                    break;
                case -104:
                    codeName = "ERROR_CODE_CONCURRENT_STREAM_LIMIT";
                    break;
                case -103:
                    codeName = "ERROR_CODE_PREMIUM_ACCOUNT_REQUIRED";
                    break;
                case -102:
                    codeName = "ERROR_CODE_AUTHENTICATION_EXPIRED";
                    break;
                case -100:
                    codeName = "ERROR_CODE_DISCONNECTED";
                    break;
                case -6:
                    codeName = "ERROR_CODE_NOT_SUPPORTED";
                    break;
                case -4:
                    codeName = "ERROR_CODE_PERMISSION_DENIED";
                    break;
                case -3:
                    codeName = "ERROR_CODE_BAD_VALUE";
                    break;
                case -2:
                    codeName = "ERROR_CODE_INVALID_STATE";
                    break;
                case 1000:
                    codeName = "ERROR_CODE_UNSPECIFIED";
                    break;
                case 1001:
                    codeName = "ERROR_CODE_REMOTE_ERROR";
                    break;
                case 1002:
                    codeName = "ERROR_CODE_BEHIND_LIVE_WINDOW";
                    break;
                case 1003:
                    codeName = "ERROR_CODE_TIMEOUT";
                    break;
                case 1004:
                    codeName = "ERROR_CODE_FAILED_RUNTIME_CHECK";
                    break;
                case 2000:
                    codeName = "ERROR_CODE_IO_UNSPECIFIED";
                    break;
                case 2001:
                    codeName = "ERROR_CODE_IO_NETWORK_CONNECTION_FAILED";
                    break;
                case 2002:
                    codeName = "ERROR_CODE_IO_NETWORK_CONNECTION_TIMEOUT";
                    break;
                case 2003:
                    codeName = "ERROR_CODE_IO_INVALID_HTTP_CONTENT_TYPE";
                    break;
                case 2004:
                    codeName = "ERROR_CODE_IO_BAD_HTTP_STATUS";
                    break;
                case 2005:
                    codeName = "ERROR_CODE_IO_FILE_NOT_FOUND";
                    break;
                case 2006:
                    codeName = "ERROR_CODE_IO_NO_PERMISSION";
                    break;
                case 2007:
                    codeName = "ERROR_CODE_IO_CLEARTEXT_NOT_PERMITTED";
                    break;
                case 2008:
                    codeName = "ERROR_CODE_IO_READ_POSITION_OUT_OF_RANGE";
                    break;
                case 3001:
                    codeName = "ERROR_CODE_PARSING_CONTAINER_MALFORMED";
                    break;
                case 3002:
                    codeName = "ERROR_CODE_PARSING_MANIFEST_MALFORMED";
                    break;
                case 3003:
                    codeName = "ERROR_CODE_PARSING_CONTAINER_UNSUPPORTED";
                    break;
                case 3004:
                    codeName = "ERROR_CODE_PARSING_MANIFEST_UNSUPPORTED";
                    break;
                case 4001:
                    codeName = "ERROR_CODE_DECODER_INIT_FAILED";
                    break;
                case 4002:
                    codeName = "ERROR_CODE_DECODER_QUERY_FAILED";
                    break;
                case 4003:
                    codeName = "ERROR_CODE_DECODING_FAILED";
                    break;
                case 4004:
                    codeName = "ERROR_CODE_DECODING_FORMAT_EXCEEDS_CAPABILITIES";
                    break;
                case 4005:
                    codeName = "ERROR_CODE_DECODING_FORMAT_UNSUPPORTED";
                    break;
                case 4006:
                    codeName = "ERROR_CODE_DECODING_RESOURCES_RECLAIMED";
                    break;
                case 5001:
                    codeName = "ERROR_CODE_AUDIO_TRACK_INIT_FAILED";
                    break;
                case 5002:
                    codeName = "ERROR_CODE_AUDIO_TRACK_WRITE_FAILED";
                    break;
                case 5003:
                    codeName = "ERROR_CODE_AUDIO_TRACK_OFFLOAD_WRITE_FAILED";
                    break;
                case 5004:
                    codeName = "ERROR_CODE_AUDIO_TRACK_OFFLOAD_INIT_FAILED";
                    break;
                case 6000:
                    codeName = "ERROR_CODE_DRM_UNSPECIFIED";
                    break;
                case 6001:
                    codeName = "ERROR_CODE_DRM_SCHEME_UNSUPPORTED";
                    break;
                case 6002:
                    codeName = "ERROR_CODE_DRM_PROVISIONING_FAILED";
                    break;
                case 6003:
                    codeName = "ERROR_CODE_DRM_CONTENT_ERROR";
                    break;
                case 6004:
                    codeName = "ERROR_CODE_DRM_LICENSE_ACQUISITION_FAILED";
                    break;
                case 6005:
                    codeName = "ERROR_CODE_DRM_DISALLOWED_OPERATION";
                    break;
                case 6006:
                    codeName = "ERROR_CODE_DRM_SYSTEM_ERROR";
                    break;
                case 6007:
                    codeName = "ERROR_CODE_DRM_DEVICE_REVOKED";
                    break;
                case 6008:
                    codeName = "ERROR_CODE_DRM_LICENSE_EXPIRED";
                    break;
                case 7000:
                    codeName = "ERROR_CODE_VIDEO_FRAME_PROCESSOR_INIT_FAILED";
                    break;
                case 7001:
                    codeName = "ERROR_CODE_VIDEO_FRAME_PROCESSING_FAILED";
                    break;
                default:
                    codeName = errorCode >= 1000000 ? "custom error code" : "invalid error code";
                    break;
            }
            // The message takes the form "name: text". For example, code 1003 with text "x" gives
            // "ERROR_CODE_TIMEOUT: x".
            module.onError(target, slot, code, codeName + ": " + msg);
        }
        // State is notified and the wake lock released even when no engine module is set.
        AudioEngine.notifyStateChanged();
        WakeLockHelper.release();
    }
}
