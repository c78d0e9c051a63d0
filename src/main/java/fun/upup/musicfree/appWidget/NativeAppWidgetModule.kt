/*
 * Bridges the JavaScript side to the playback home-screen widgets through the shared
 * `PlaybackWidgetUpdater` state. Calls from JavaScript switch to the UI thread, write lyric lines,
 * favorite flags or the background style into that shared state, then ask for widget refreshes.
 * Events go the other way through two listeners that the constructor installs and `invalidate`
 * clears. Those listeners turn widget events into JavaScript events that carry maps.
 */
package `fun`.upup.musicfree.appWidget

import android.content.SharedPreferences
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.UiThreadUtil
import com.facebook.react.bridge.WritableMap
import com.facebook.react.module.annotations.ReactModule
import `fun`.upup.musicfree.specs.NativeAppWidgetSpec
import java.util.EnumSet
import unnamed.BackgroundStyle
import unnamed.MusicItemId
import unnamed.NowPlayingState
import unnamed.PlaybackWidgetUpdater
import unnamed.WidgetStyle

@ReactModule(name = NativeAppWidgetModule.NAME)
class NativeAppWidgetModule(reactContext: ReactApplicationContext) :
  NativeAppWidgetSpec(reactContext) {

  /**
   * Registration happens on the UI thread, the same thread as every other write to the listeners.
   * This keeps it ordered with the clearing in `invalidate`.
   */
  init {
    UiThreadUtil.runOnUiThread {
      initWidgetCallbacks(this)
    }
  }

  override fun consumeNowPlayingRequest(promise: Promise) {
    // `getAndSet(false)` reads and clears the flag in one atomic step. Each pending request is
    // therefore reported once, and a second call resolves false.
    promise.resolve(NowPlayingState.pendingRequest.getAndSet(false))
  }

  override fun setLyricLines(platform: String, id: String, current: String, next: String) {
    UiThreadUtil.runOnUiThread {
      val key = MusicItemId(platform, id)
      val lines = Pair(current, next)
      val cache = PlaybackWidgetUpdater.titleCache
      // `Pair` equality compares both strings. If the cached current and next lines already match,
      // the call returns early and no refresh is requested.
      if ((cache.map as LinkedHashMap<*, *>)[key] == lines) return@runOnUiThread
      cache.put(key, lines, PlaybackWidgetUpdater.activeTrackKeys)
      // Only lyric-style widgets are refreshed for a lyric change.
      PlaybackWidgetUpdater.requestRefresh(EnumSet.of(WidgetStyle.LYRIC))
    }
  }

  override fun setFavorite(platform: String, id: String, favorited: Boolean) {
    UiThreadUtil.runOnUiThread {
      applyFavorite(platform, id, favorited)
    }
  }

  override fun setBackgroundStyle(style: String, promise: Promise) {
    // The style string is checked before switching threads. An unknown value rejects with
    // `E_INVALID_STYLE`, and nothing is stored or refreshed.
    val bgStyle = BackgroundStyle.entries.firstOrNull { it.value == style }
    if (bgStyle == null) {
      promise.reject("E_INVALID_STYLE", "unknown background style: $style")
      return
    }
    UiThreadUtil.runOnUiThread {
      // If no store exists after initialization, the preference is not saved. The caches are still
      // cleared, the refresh still runs, and the promise still resolves.
      PlaybackWidgetUpdater.ensureInitialized(reactApplicationContext)
      val store = PlaybackWidgetUpdater.widgetStore
      if (store != null) {
        (store.prefs as SharedPreferences).edit().putString("background_style", bgStyle.value).apply()
      }
      // Drop cached states so the changed style takes effect.
      PlaybackWidgetUpdater.cachedStates.clear()
      PlaybackWidgetUpdater.requestRefreshAll()
      promise.resolve(null)
    }
  }

  override fun getBackgroundStyle(promise: Promise) {
    UiThreadUtil.runOnUiThread {
      PlaybackWidgetUpdater.ensureInitialized(reactApplicationContext)
      // Falls back to `SYSTEM` when there is no store.
      promise.resolve((PlaybackWidgetUpdater.widgetStore?.backgroundStyle() ?: BackgroundStyle.SYSTEM).value)
    }
  }

  override fun hasLyricWidget(promise: Promise) {
    UiThreadUtil.runOnUiThread {
      val context = reactApplicationContext
      PlaybackWidgetUpdater.ensureInitialized(context)
      var ids = PlaybackWidgetUpdater.widgetIdsByType
      // Widget ids are queried only when nothing is cached yet, and the result is stored for later
      // calls.
      if (ids == null) {
        ids = PlaybackWidgetUpdater.queryWidgetIds(context)
        PlaybackWidgetUpdater.widgetIdsByType = ids
      }
      val widgetIds = ids[WidgetStyle.LYRIC]
      // Resolves true only when the lyric entry exists and holds at least one widget id.
      promise.resolve(widgetIds != null && widgetIds.isNotEmpty())
    }
  }

  override fun invalidate() {
    // Unregister widget callbacks on the UI thread.
    UiThreadUtil.runOnUiThread {
      PlaybackWidgetUpdater.lyricsAvailableListener = null
      PlaybackWidgetUpdater.stateListener = null
    }
    super.invalidate()
  }

  companion object {
    const val NAME = "NativeAppWidget"

    private fun initWidgetCallbacks(module: NativeAppWidgetModule) {
      // Both lambdas capture this module, so events go to whichever instance last ran its
      // constructor callback.
      PlaybackWidgetUpdater.lyricsAvailableListener = { present: Boolean ->
        emitLyricWidgetPresence(module, present)
      }
      PlaybackWidgetUpdater.stateListener = { key: MusicItemId ->
        emitFavoriteRequest(module, key)
      }
    }

    private fun emitLyricWidgetPresence(module: NativeAppWidgetModule, present: Boolean) {
      val writableMap: WritableMap = Arguments.createMap()
      writableMap.putBoolean("present", present)
      module.emitOnLyricWidgetPresenceChange(writableMap)
    }

    private fun emitFavoriteRequest(module: NativeAppWidgetModule, key: MusicItemId) {
      val writableMap: WritableMap = Arguments.createMap()
      writableMap.putString("platform", key.platform)
      writableMap.putString("id", key.id)
      module.emitOnFavoriteRequest(writableMap)
    }

    private fun applyFavorite(platform: String, id: String, favorited: Boolean) {
      val key = MusicItemId(platform, id)
      val favorites = PlaybackWidgetUpdater.favoritedByTrack
      // An unchanged favorite value returns early. A change refreshes every widget, not only the
      // lyric ones.
      if ((favorites.map as LinkedHashMap<*, *>)[key] == favorited) return
      favorites.put(key, favorited, PlaybackWidgetUpdater.activeTrackKeys)
      PlaybackWidgetUpdater.requestRefreshAll()
    }
  }
}
