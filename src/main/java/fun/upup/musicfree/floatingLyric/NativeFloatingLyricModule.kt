/*
 * Bridges a React Native spec to a floating lyric overlay. Each call from JavaScript is turned
 * into a LyricState or a direct view update and posted to the UI thread. One
 * FloatingWindowController is created lazily on the first show, and its callbacks send events back
 * to JavaScript. Calls to update, setLine and setPlaying do nothing until show has created the
 * window. invalidate detaches the controller's listeners and drops it.
 */
package `fun`.upup.musicfree.floatingLyric

import android.content.Intent

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.bridge.UiThreadUtil
import com.facebook.react.module.annotations.ReactModule

import `fun`.upup.musicfree.MainActivity
import `fun`.upup.musicfree.specs.NativeFloatingLyricSpec

import kotlin.math.roundToInt

import unnamed.FloatingWindowController
import unnamed.LyricLabels
import unnamed.LyricState
import unnamed.WindowMode

@ReactModule(name = NativeFloatingLyricModule.NAME)
class NativeFloatingLyricModule(reactContext: ReactApplicationContext) :
  NativeFloatingLyricSpec(reactContext) {

  /**
   * Null until the first show and again after invalidate. It is read and written only inside
   * UI-thread blocks, so it needs no locking.
   */
  private var window: FloatingWindowController? = null

  /**
   * Returns the cached controller if there is one; otherwise it builds one and caches it. The
   * lambdas are positional arguments, so their order must match the constructor's parameter order.
   */
  private fun ensureWindow(): FloatingWindowController {
    val existing = window
    if (existing != null) return existing
    return FloatingWindowController(
      reactApplicationContext,
      { emitOnRequestClose() },
      { emitOnRequestLock() },
      { emitOnRequestOpenSettings() },
      {
        // Brings the activity forward before the event is sent, so JavaScript gets the event after
        // the launch was attempted.
        bringAppToFront()
        emitOnRequestOpenApp()
      },
      { emitOnRequestPlayToggle() },
      { emitOnRequestSkipToNext() },
      { emitOnRequestSkipToPrevious() },
      { sp ->
        val map = Arguments.createMap().apply { putDouble("sp", sp.toDouble()) }
        // Values are stored as doubles because JavaScript numbers are doubles. For example, a size
        // of 20 arrives as 20.0.
        emitOnFontSizeChange(map)
      },
      { hex ->
        val map = Arguments.createMap().apply { putString("hex", hex) }
        emitOnTextColorChange(map)
      },
      { y ->
        val map = Arguments.createMap().apply { putDouble("y", y.toDouble()) }
        emitOnPositionChange(map)
      },
    ).also { window = it }
  }

  private fun bringAppToFront() {
    // FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from the application
    // context, not from an activity.
    val intent = Intent(reactApplicationContext, MainActivity::class.java)
      .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    // Launch failures are swallowed, so the open-app event is still emitted.
    try {
      reactApplicationContext.startActivity(intent)
    } catch (_: Throwable) {
      // Ignore launch failures.
    }
  }

  // MARK: - NativeFloatingLyricSpec overrides

  override fun show(config: ReadableMap, promise: Promise) {
    // Parsing happens on the calling thread, so only the finished LyricState is handed to the UI
    // thread.
    val state = parseConfig(config)
    UiThreadUtil.runOnUiThread {
      try {
        ensureWindow().show(state)
        promise.resolve(null)
      } catch (e: Exception) {
        promise.reject("floating_lyric_show_failed", e)
      }
    }
  }

  override fun update(config: ReadableMap, promise: Promise) {
    val state = parseConfig(config)
    UiThreadUtil.runOnUiThread {
      try {
        // If there is no window yet, the promise still resolves and nothing changes.
        window?.update(state)
        promise.resolve(null)
      } catch (e: Exception) {
        promise.reject("floating_lyric_update_failed", e)
      }
    }
  }

  /**
   * There is no promise here; the call is silently dropped before the first show.
   */
  override fun setLine(original: String, translation: String?) {
    UiThreadUtil.runOnUiThread {
      window?.let { w ->
        w.title = original
        w.artist = translation
        w.currentView.showLyrics(original, translation)
      }
    }
  }

  override fun setPlaying(playing: Boolean) {
    UiThreadUtil.runOnUiThread {
      window?.let { w ->
        w.playing = playing
        w.currentView.setPlaying(playing)
      }
    }
  }

  override fun hide(promise: Promise) {
    UiThreadUtil.runOnUiThread {
      try {
        // Only resets the controller, keeping it cached so a later show reuses it.
        window?.reset()
        promise.resolve(null)
      } catch (e: Exception) {
        promise.reject("floating_lyric_hide_failed", e)
      }
    }
  }

  /**
   * Removes the pending relayout task, the layout listener, the animations and the component
   * callbacks before reset, so nothing fires on a discarded window. Reset errors are ignored so
   * that window is always cleared. super.invalidate runs right away, before the posted block.
   */
  override fun invalidate() {
    UiThreadUtil.runOnUiThread {
      window?.let { w ->
        w.mainHandler.removeCallbacks(w.relayoutTask)
        w.container.removeOnLayoutChangeListener(w.layoutChangeListener)
        w.currentView.stopAnimations()
        w.context.unregisterComponentCallbacks(w)
        try {
          w.reset()
        } catch (_: Throwable) {}
      }
      window = null
    }
    super.invalidate()
  }

  // MARK: - Helpers

  private fun parseConfig(config: ReadableMap): LyricState {
    // Any other value, or a missing key, selects Desktop.
    val mode = if (config.getString("mode") == "statusBar") {
      WindowMode.StatusBar
    } else {
      WindowMode.Desktop
    }
    val fontSizeSp = if (config.hasKey("fontSize")) {
      // Rounded to the nearest integer; for example, 17.6 becomes 18.
      config.getDouble("fontSize").roundToInt()
    } else {
      DEFAULT_FONT_SIZE
    }
    val fontSizeSteps = readIntList(config, "fontSizeSteps")
    val textColorHex = config.getString("textColor") ?: DEFAULT_TEXT_COLOR
    val textColorOptions = readStringList(config, "textColorOptions")
    val backgroundOpacity = if (config.hasKey("backgroundOpacity")) {
      config.getDouble("backgroundOpacity")
    } else {
      DEFAULT_BACKGROUND_OPACITY
    }
    // A missing key counts as false, and the same holds for locked.
    val showTranslation = config.hasKey("showTranslation") && config.getBoolean("showTranslation")
    val locked = config.hasKey("locked") && config.getBoolean("locked")
    val positionY = if (config.hasKey("positionY")) {
      config.getDouble("positionY").toFloat()
    } else {
      DEFAULT_POSITION_Y
    }
    // If the map is absent, every label becomes an empty string.
    val labels = parseLabels(config.getMap("labels"))

    return LyricState(
      mode = mode,
      fontSizeSp = fontSizeSp,
      fontSizeSteps = fontSizeSteps,
      textColorHex = textColorHex,
      textColorOptions = textColorOptions,
      backgroundOpacity = backgroundOpacity,
      showTranslation = showTranslation,
      locked = locked,
      positionY = positionY,
      labels = labels,
    )
  }

  private fun parseLabels(map: ReadableMap?): LyricLabels = LyricLabels(
    openApp = map?.getString("openApp") ?: "",
    close = map?.getString("close") ?: "",
    lock = map?.getString("lock") ?: "",
    settings = map?.getString("settings") ?: "",
    play = map?.getString("play") ?: "",
    pause = map?.getString("pause") ?: "",
    previous = map?.getString("previous") ?: "",
    next = map?.getString("next") ?: "",
    textColor = map?.getString("textColor") ?: "",
    fontSize = map?.getString("fontSize") ?: "",
    fontSmaller = map?.getString("fontSmaller") ?: "",
    fontLarger = map?.getString("fontLarger") ?: "",
    lockedHint = map?.getString("lockedHint") ?: "",
  )

  private fun readIntList(map: ReadableMap, key: String): List<Int> {
    val array = map.getArray(key) ?: return emptyList()
    // Each entry is read as a double and rounded; for example, [13.4, 20.5] becomes [13, 21]. A
    // missing array gives an empty list.
    return (0 until array.size()).map { array.getDouble(it).roundToInt() }
  }

  private fun readStringList(map: ReadableMap, key: String): List<String> {
    val array = map.getArray(key) ?: return emptyList()
    // Null entries are skipped, so the list can be shorter than the array.
    return (0 until array.size()).mapNotNull { array.getString(it) }
  }

  /**
   * These defaults apply when the config omits the matching key.
   */
  companion object {
    const val NAME = "NativeFloatingLyric"

    private const val DEFAULT_FONT_SIZE = 18
    private const val DEFAULT_TEXT_COLOR = "#FFFFFF"
    private const val DEFAULT_BACKGROUND_OPACITY = 0.55
    private const val DEFAULT_POSITION_Y = 0.18f
  }
}
