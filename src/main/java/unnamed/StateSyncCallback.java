package unnamed;

import androidx.media3.common.Player;

import fun.upup.musicfree.audio.AudioEngine;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;

/** Keeps the widgets in step with the engine's player. */
public final class StateSyncCallback implements Player.Listener {
  @Override
  public final void onEvents(Player player, Player.Events events) {
    Player.Events flags = events;
    boolean trackChanged = false;
    // Track bookkeeping runs only when event flag 1 is set.
    if (flags.contains(1)) {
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
      TimestampedMap timestampedMap = PlaybackWidgetUpdater.titleCache;
      // The current item is added so its cache entry survives even before it appears among the
      // active keys.
      LinkedHashSet liveKeys = new LinkedHashSet<>(PlaybackWidgetUpdater.getActiveTrackKeys());
      if (currentItem != null) liveKeys.add(currentItem);
      // drop cached entries for tracks that are no longer active
      ((LinkedHashMap) timestampedMap.map).keySet().retainAll(liveKeys);
      if (isNewTrack) {
        trackChanged = true;
      }
    }
    int[] compactIds = PlaybackWidgetUpdater.compactTypeIds;
    // Receives a copy, so the shared id array is not passed out.
    if (flags.containsAny(Arrays.copyOf(compactIds, compactIds.length))) {
      PlaybackWidgetUpdater.firstRun = true;
    }
    // If the track changed in this same batch, flag 14 does not mark the cover tracker as pending.
    if (flags.contains(14) && !trackChanged) {
      PlaybackWidgetUpdater.coverTracker.pending = true;
    }
    int[] fullIds = PlaybackWidgetUpdater.fullTypeIds;
    if (flags.containsAny(Arrays.copyOf(fullIds, fullIds.length))) {
      PlaybackWidgetUpdater.requestRefreshAll();
    }
  }
}
