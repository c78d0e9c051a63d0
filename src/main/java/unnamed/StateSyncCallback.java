package unnamed;

import androidx.media3.common.Player;

import fun.upup.musicfree.audio.AudioEngine;

import java.util.LinkedHashSet;

/** Keeps the widgets in step with the engine's player. */
public final class StateSyncCallback implements Player.Listener {
  @Override
  public final void onEvents(Player player, Player.Events events) {
    boolean trackChanged = false;
    // Track bookkeeping runs only on a media item transition.
    if (events.contains(Player.EVENT_MEDIA_ITEM_TRANSITION)) {
      ResolveSlotInfo resolved = AudioEngine.getCurrentTrack();
      Long lastPosition = null;
      MusicItemId currentItem;
      if (resolved != null) {
        currentItem = new MusicItemId(resolved.platform, resolved.id);
      } else {
        currentItem = null;
      }
      boolean isNewTrack;
      if (resolved != null && currentItem != null) {
        TrackState currentState = PlaybackWidgetUpdater.nowPlaying;
        MusicItemId lastItem;
        if (currentState != null) {
          lastItem = currentState.item;
        } else {
          lastItem = null;
        }
        if (currentState != null) {
          lastPosition = currentState.position;
        }
        long position = resolved.slotId;
        // The track counts as new when there was no previous item, the item differs, or the stored
        // position differs from the resolved one.
        isNewTrack = lastItem == null || !lastItem.equals(currentItem) || lastPosition == null || lastPosition.longValue() != position;
      } else {
        isNewTrack = false;
      }
      if (isNewTrack) {
        // isNewTrack is only true when resolved is non-null, so this dereference holds.
        PlaybackWidgetUpdater.beginPendingTrack(resolved.slotId, currentItem);
      }
      // The current item is added so its cache entry survives even before it appears among the
      // active keys.
      LinkedHashSet liveKeys = new LinkedHashSet<>(PlaybackWidgetUpdater.getActiveTrackKeys());
      if (currentItem != null) liveKeys.add(currentItem);
      // drop cached entries for tracks that are no longer active
      PlaybackWidgetUpdater.titleCache.map.keySet().retainAll(liveKeys);
      if (isNewTrack) {
        trackChanged = true;
      }
    }
    if (events.containsAny(PlaybackWidgetUpdater.compactTypeIds)) {
      PlaybackWidgetUpdater.firstRun = true;
    }
    // If the track changed in this same batch, a metadata change does not mark the cover tracker as pending.
    if (events.contains(Player.EVENT_MEDIA_METADATA_CHANGED) && !trackChanged) {
      PlaybackWidgetUpdater.coverTracker.pending = true;
    }
    if (events.containsAny(PlaybackWidgetUpdater.fullTypeIds)) {
      PlaybackWidgetUpdater.requestRefreshAll();
    }
  }
}
