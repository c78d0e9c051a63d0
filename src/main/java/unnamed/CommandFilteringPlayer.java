/*
 * Wraps a Media3 player so that controllers see a fixed playlist and a fixed command set. Next,
 * previous, play, pause and stop are reported to controller as the strings "next", "prev", "play",
 * "pause" and "stop", the playlist-editing overrides do nothing, and seeks by index only act on
 * the current item. Starting playback goes through isPlaybackAllowed, which consults playbackGate
 * unless bypassGate is set. Each listener is wrapped once in a DecoratedPlayerListener, built with
 * decorate and getAvailableCommands and kept in decoratedListeners so removal finds the same
 * wrapper.
 */
package unnamed;

import androidx.media3.common.ForwardingPlayer;
import androidx.media3.common.MediaItem;
import androidx.media3.common.MediaMetadata;
import androidx.media3.common.Player;

import fun.upup.musicfree.audio.EngineTask;
import fun.upup.musicfree.audio.RemoteCommand;

import java.util.IdentityHashMap;
import java.util.List;

import kotlin.jvm.functions.Function1;

public final class CommandFilteringPlayer extends ForwardingPlayer {

    // Commands that are always reported as available.
    public static final int[] seekCommands = {
        Player.COMMAND_SEEK_TO_NEXT, Player.COMMAND_SEEK_TO_NEXT_MEDIA_ITEM,
        Player.COMMAND_SEEK_TO_PREVIOUS, Player.COMMAND_SEEK_TO_PREVIOUS_MEDIA_ITEM,
    };
    // Commands that are never reported as available.
    public static final int[] excludedCommands = {
        Player.COMMAND_SEEK_TO_MEDIA_ITEM, Player.COMMAND_CHANGE_MEDIA_ITEMS,
    };
    public final RemoteCommand controller;
    /**
     * When true, isPlaybackAllowed returns true without consulting playbackGate.
     */
    public boolean bypassGate;
    /**
     * Keyed by identity, not equals, so each listener object maps to its own wrapper; every access
     * synchronizes on the map.
     */
    public final IdentityHashMap<Player.Listener, DecoratedPlayerListener> decoratedListeners;
    /**
     * Null means no gate; otherwise its result is cast to Boolean and false blocks starting
     * playback.
     */
    public EngineTask playbackGate;
    /**
     * Null leaves metadata unchanged; decorate reads it on each call, so a new mapper applies
     * without re-wrapping listeners.
     */
    public Function1<MediaMetadata, MediaMetadata> metadataMapper;

    public CommandFilteringPlayer(Player player, RemoteCommand controller) {
        super(player);
        this.controller = controller;
        this.decoratedListeners = new IdentityHashMap<>();
    }

    @Override
    public final void seekToNext() {
        // The wrapped player is not moved; controller alone handles "next", as in
        // seekToNextMediaItem, and "prev" likewise in the previous-item methods.
        this.controller.invoke("next");
    }

    @Override
    public final MediaMetadata getMediaMetadata() {
        // When metadataMapper is set, the wrapped player's metadata passes through it before being
        // returned.
        return decorate(getWrappedPlayer().getMediaMetadata());
    }

    public final MediaMetadata decorate(MediaMetadata metadata) {
        Function1<MediaMetadata, MediaMetadata> mapper = this.metadataMapper;
        if (mapper != null) {
            return mapper.invoke(metadata);
        }
        return metadata;
    }

    /** Tells every listener that the metadata changed, after metadataMapper changed. */
    public final void refreshMetadata() {
        MediaMetadata metadata = getWrappedPlayer().getMediaMetadata();
        // Iterating under the lock keeps a concurrent addListener or removeListener from changing
        // the map mid-loop.
        synchronized (this.decoratedListeners) {
            for (DecoratedPlayerListener listener : this.decoratedListeners.values()) {
                listener.onMediaMetadataChanged(metadata);
                // A one-flag Events set carrying EVENT_MEDIA_METADATA_CHANGED reaches listeners
                // that react only through onEvents.
                listener.onEvents(this, new Player.Events(new androidx.media3.common.FlagSet.Builder()
                    .add(Player.EVENT_MEDIA_METADATA_CHANGED).build()));
            }
        }
    }

    /**
     * Empty, like every other playlist-editing override here, so the wrapped player's items cannot
     * be changed through this wrapper.
     */
    @Override
    public final void setMediaItems(List<MediaItem> mediaItems) {
    }

    @Override
    public final void replaceMediaItems(int fromIndex, int toIndex, List<MediaItem> mediaItems) {
    }

    @Override
    public final void removeMediaItem(int index) {
    }

    @Override
    public final void removeMediaItems(int fromIndex, int toIndex) {
    }

    /**
     * Seek commands always win and excluded commands always lose. Only other commands reach the
     * wrapped player.
     */
    @Override
    public final boolean isCommandAvailable(int command) {
        // E.g. COMMAND_SEEK_TO_NEXT stops the first loop at index 0 and returns true;
        // COMMAND_SEEK_TO_MEDIA_ITEM leaves index -1, the second loop sets excludedIndex 0 and
        // returns false; COMMAND_PLAY_PAUSE matches neither and is asked of the wrapped player.
        int index = 0;
        int excludedIndex;
        while (true) {
            excludedIndex = -1;
            if (index >= seekCommands.length) {
                index = -1;
                break;
            }
            if (command == seekCommands[index]) {
                break;
            }
            index++;
        }
        if (index >= 0) {
            return true;
        }
        for (int j = 0; j < excludedCommands.length; j++) {
            if (command == excludedCommands[j]) {
                excludedIndex = j;
                break;
            }
        }
        if (excludedIndex >= 0) {
            return false;
        }
        return getWrappedPlayer().isCommandAvailable(command);
    }

    @Override
    public final void seekToPrevious() {
        this.controller.invoke("prev");
    }

    @Override
    public final void setMediaItems(List<MediaItem> mediaItems, int startIndex, long startPositionMs) {
    }

    @Override
    public final void setPlayWhenReady(boolean playWhenReady) {
        // Only a request to start is gated; false always passes, so pausing cannot be blocked. A
        // veto forwards nothing and tells controller nothing.
        if (playWhenReady && !isPlaybackAllowed()) {
            return;
        }
        super.setPlayWhenReady(playWhenReady);
        this.controller.invoke(playWhenReady ? "play" : "pause");
    }

    @Override
    public final void seekToDefaultPosition(int index) {
        // E.g. with current index 2, index 2 seeks to the default position and index 3 is dropped
        // silently, since other items cannot be reached.
        if (index == getWrappedPlayer().getCurrentMediaItemIndex()) {
            seekToDefaultPosition();
        }
    }

    @Override
    public final void addMediaItems(int index, List<MediaItem> mediaItems) {
    }

    @Override
    public final void seekToNextMediaItem() {
        this.controller.invoke("next");
    }

    public final boolean isPlaybackAllowed() {
        if (!this.bypassGate) {
            EngineTask gate = this.playbackGate;
            if (gate != null && !(Boolean) gate.invoke()) {
                return false;
            }
        }
        return true;
    }

    @Override
    public final void prepare() {
        // Gated like play, so a blocked start does not prepare media either.
        if (!isPlaybackAllowed()) {
            return;
        }
        super.prepare();
    }

    @Override
    public final void play() {
        if (!isPlaybackAllowed()) {
            return;
        }
        // The wrapped player starts before controller hears "play".
        super.play();
        this.controller.invoke("play");
    }

    @Override
    public final void seekTo(int index, long positionMs) {
        // Same rule as seekToDefaultPosition(int): other indices are ignored.
        if (index == getWrappedPlayer().getCurrentMediaItemIndex()) {
            seekTo(positionMs);
        }
    }

    @Override
    public final void setMediaItem(MediaItem mediaItem) {
    }

    @Override
    public final Player.Commands getAvailableCommands() {
        // Same result as isCommandAvailable: removal runs after the seek commands are added, so an
        // excluded command stays out even when the wrapped player offers it.
        Player.Commands available = getWrappedPlayer().getAvailableCommands();
        Player.Commands.Builder builder = new Player.Commands.Builder();
        builder.addAll(available);
        builder.addAll(seekCommands);
        builder.removeAll(excludedCommands);
        return builder.build();
    }

    @Override
    public final void moveMediaItem(int currentIndex, int newIndex) {
    }

    @Override
    public final void setMediaItem(MediaItem mediaItem, long startPositionMs) {
    }

    @Override
    public final void moveMediaItems(int fromIndex, int toIndex, int newIndex) {
    }

    @Override
    public final void pause() {
        // Unlike play, pause is never gated.
        super.pause();
        this.controller.invoke("pause");
    }

    @Override
    public final void clearMediaItems() {
    }

    @Override
    public final void setMediaItems(List<MediaItem> mediaItems, boolean resetPosition) {
    }

    @Override
    public final void setMediaItem(MediaItem mediaItem, boolean resetPosition) {
    }

    @Override
    public final void replaceMediaItem(int index, MediaItem mediaItem) {
    }

    @Override
    public final void addMediaItems(List<MediaItem> mediaItems) {
    }

    @Override
    public final void stop() {
        // Only controller is told; the wrapped player's stop is not called.
        this.controller.invoke("stop");
    }

    @Override
    public final void addMediaItem(int index, MediaItem mediaItem) {
    }

    @Override
    public final void addListener(Player.Listener listener) {
        DecoratedPlayerListener decorated;
        synchronized (this.decoratedListeners) {
            // Reusing an existing wrapper means adding the same listener twice hands super the
            // same object, and one map entry serves removeListener.
            decorated = this.decoratedListeners.get(listener);
            if (decorated == null) {
                decorated = new DecoratedPlayerListener(listener, this::decorate, this::getAvailableCommands);
                this.decoratedListeners.put(listener, decorated);
            }
        }
        super.addListener(decorated);
    }

    @Override
    public final void removeListener(Player.Listener listener) {
        DecoratedPlayerListener decorated;
        synchronized (this.decoratedListeners) {
            decorated = this.decoratedListeners.remove(listener);
        }
        // A listener never wrapped here is passed on unchanged.
        super.removeListener(decorated != null ? decorated : listener);
    }

    @Override
    public final void addMediaItem(MediaItem mediaItem) {
    }

    @Override
    public final void seekToPreviousMediaItem() {
        this.controller.invoke("prev");
    }
}
