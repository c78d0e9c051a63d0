/*
 * Stands between a player and one Player.Listener and forwards every callback unchanged, with two
 * exceptions. onMediaMetadataChanged passes the metadata through mapper first.
 * onAvailableCommandsChanged ignores its argument and sends whatever commands() returns at that
 * moment. The deprecation suppressions let it override the older callbacks too (onLoadingChanged,
 * onPlayerStateChanged, the one-argument onPositionDiscontinuity and onCues with a list), so a
 * wrapped listener that still implements them keeps receiving them. Nothing is cached: mapper and
 * commands run once for each callback.
 */
package unnamed

import androidx.media3.common.AudioAttributes
import androidx.media3.common.DeviceInfo
import androidx.media3.common.MediaItem
import androidx.media3.common.MediaMetadata
import androidx.media3.common.Metadata
import androidx.media3.common.PlaybackException
import androidx.media3.common.PlaybackParameters
import androidx.media3.common.Player
import androidx.media3.common.Timeline
import androidx.media3.common.TrackSelectionParameters
import androidx.media3.common.Tracks
import androidx.media3.common.VideoSize
import androidx.media3.common.text.Cue
import androidx.media3.common.text.CueGroup

/** Passes every callback on to listener, with the media metadata mapped first and the wrapper's own commands. */
@Suppress("DEPRECATION", "OVERRIDE_DEPRECATION")
class DecoratedPlayerListener(
    private val listener: Player.Listener,
    private val mapper: (MediaMetadata) -> MediaMetadata,
    private val commands: () -> Player.Commands,
) : Player.Listener {
    /**
     * The wrapped listener only ever sees mapped metadata. mapper runs again on every change and
     * must return a MediaMetadata.
     */
    override fun onMediaMetadataChanged(mediaMetadata: MediaMetadata) = listener.onMediaMetadataChanged(mapper(mediaMetadata))
    /**
     * Both the player and the events pass through untouched, so anything the listener reads from
     * that player directly does not go through mapper or commands here.
     */
    override fun onEvents(player: Player, events: Player.Events) = listener.onEvents(player, events)
    override fun onTimelineChanged(timeline: Timeline, reason: Int) = listener.onTimelineChanged(timeline, reason)
    override fun onMediaItemTransition(mediaItem: MediaItem?, reason: Int) = listener.onMediaItemTransition(mediaItem, reason)
    override fun onTracksChanged(tracks: Tracks) = listener.onTracksChanged(tracks)
    /**
     * Playlist metadata is forwarded unmapped, because mapper applies only to the item metadata in
     * onMediaMetadataChanged.
     */
    override fun onPlaylistMetadataChanged(mediaMetadata: MediaMetadata) = listener.onPlaylistMetadataChanged(mediaMetadata)
    override fun onIsLoadingChanged(isLoading: Boolean) = listener.onIsLoadingChanged(isLoading)
    /**
     * The deprecated and current loading callbacks are each forwarded separately, so a listener
     * that implements both gets both calls.
     */
    override fun onLoadingChanged(isLoading: Boolean) = listener.onLoadingChanged(isLoading)
    /**
     * The reported commands are replaced, not filtered. If the player offers play and seek but
     * commands() returns only play, the listener is told play only.
     */
    override fun onAvailableCommandsChanged(availableCommands: Player.Commands) = listener.onAvailableCommandsChanged(commands())
    override fun onTrackSelectionParametersChanged(parameters: TrackSelectionParameters) = listener.onTrackSelectionParametersChanged(parameters)
    /**
     * Deprecated combined form of the two callbacks that follow, passed through for listeners that
     * still use it.
     */
    override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) = listener.onPlayerStateChanged(playWhenReady, playbackState)
    override fun onPlaybackStateChanged(playbackState: Int) = listener.onPlaybackStateChanged(playbackState)
    override fun onPlayWhenReadyChanged(playWhenReady: Boolean, reason: Int) = listener.onPlayWhenReadyChanged(playWhenReady, reason)
    override fun onPlaybackSuppressionReasonChanged(reason: Int) = listener.onPlaybackSuppressionReasonChanged(reason)
    override fun onIsPlayingChanged(isPlaying: Boolean) = listener.onIsPlayingChanged(isPlaying)
    override fun onRepeatModeChanged(repeatMode: Int) = listener.onRepeatModeChanged(repeatMode)
    override fun onShuffleModeEnabledChanged(enabled: Boolean) = listener.onShuffleModeEnabledChanged(enabled)
    override fun onPlayerError(error: PlaybackException) = listener.onPlayerError(error)
    /**
     * Unlike onPlayerError, this one can carry null when the error clears, and the null is passed
     * through.
     */
    override fun onPlayerErrorChanged(error: PlaybackException?) = listener.onPlayerErrorChanged(error)
    override fun onPositionDiscontinuity(reason: Int) = listener.onPositionDiscontinuity(reason)
    /**
     * Both discontinuity overloads are forwarded, so the listener sees each discontinuity through
     * whichever form it overrides.
     */
    override fun onPositionDiscontinuity(oldPosition: Player.PositionInfo, newPosition: Player.PositionInfo, reason: Int) =
        listener.onPositionDiscontinuity(oldPosition, newPosition, reason)
    override fun onPlaybackParametersChanged(parameters: PlaybackParameters) = listener.onPlaybackParametersChanged(parameters)
    override fun onSeekBackIncrementChanged(ms: Long) = listener.onSeekBackIncrementChanged(ms)
    override fun onSeekForwardIncrementChanged(ms: Long) = listener.onSeekForwardIncrementChanged(ms)
    override fun onMaxSeekToPreviousPositionChanged(ms: Long) = listener.onMaxSeekToPreviousPositionChanged(ms)
    override fun onAudioSessionIdChanged(audioSessionId: Int) = listener.onAudioSessionIdChanged(audioSessionId)
    override fun onAudioAttributesChanged(audioAttributes: AudioAttributes) = listener.onAudioAttributesChanged(audioAttributes)
    override fun onVolumeChanged(volume: Float) = listener.onVolumeChanged(volume)
    override fun onSkipSilenceEnabledChanged(enabled: Boolean) = listener.onSkipSilenceEnabledChanged(enabled)
    override fun onDeviceInfoChanged(deviceInfo: DeviceInfo) = listener.onDeviceInfoChanged(deviceInfo)
    override fun onDeviceVolumeChanged(volume: Int, muted: Boolean) = listener.onDeviceVolumeChanged(volume, muted)
    override fun onVideoSizeChanged(videoSize: VideoSize) = listener.onVideoSizeChanged(videoSize)
    override fun onSurfaceSizeChanged(width: Int, height: Int) = listener.onSurfaceSizeChanged(width, height)
    override fun onRenderedFirstFrame() = listener.onRenderedFirstFrame()
    /**
     * The list form and the CueGroup form below are forwarded independently.
     */
    override fun onCues(cues: List<Cue>) = listener.onCues(cues)
    override fun onCues(cueGroup: CueGroup) = listener.onCues(cueGroup)
    /**
     * Timed stream Metadata is not MediaMetadata, so mapper never touches it.
     */
    override fun onMetadata(metadata: Metadata) = listener.onMetadata(metadata)
}
