/*
 * Connects JavaScript calls to the native audio engine and sends engine callbacks back to
 * JavaScript as events. Each command turns its ReadableMap or numeric arguments into a task object
 * and posts it through AudioEngine.runOnMainThread. Most commands resolve their promise as soon as
 * the task is posted. Queries, keepIntent setAudio, cache and equalizer calls instead pass a
 * callback that settles the promise when the engine runs it. Tracks travel as ResolveSlotInfo,
 * built from JS maps by toSlotItem and turned back into maps by slotItemToMap for the on* event
 * methods. setup posts a listener task carrying this module, and invalidate posts another one
 * before the bridge tears the module down.
 */
package `fun`.upup.musicfree.audio

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.bridge.WritableMap
import com.facebook.react.module.annotations.ReactModule
import `fun`.upup.musicfree.specs.NativeAudioEngineSpec
import unnamed.AckProgressTask
import unnamed.BackgroundTask
import unnamed.ButtonSpec
import unnamed.CacheTask
import unnamed.CallbackTask
import unnamed.ContextTask
import unnamed.DetachedCallback
import unnamed.EqBandTask
import unnamed.EqEnabledTask
import unnamed.EqualizerBand
import unnamed.IntervalTask
import unnamed.MetaTask
import unnamed.MixTask
import unnamed.ModuleListenerTask
import unnamed.RateTask
import unnamed.ResolveSlotInfo
import unnamed.SeekTask
import unnamed.SetAudioTask

@ReactModule(name = NativeAudioEngineModule.NAME)
class NativeAudioEngineModule(reactContext: ReactApplicationContext) :
  NativeAudioEngineSpec(reactContext) {

  /**
   * Kept as a property so setup can hand the context to the engine in a ContextTask.
   */
  private val reactContext = reactContext

  /**
   * The E_ codes are the rejection codes JS sees; getEngineVersion joins ENGINE_NAME and
   * ENGINE_VERSION with a slash.
   */
  companion object {
    const val NAME = "NativeAudioEngine"
    private const val ENGINE_NAME = "MusicFreeAudio"
    private const val ENGINE_VERSION = "1.0.0"
    private const val ERR_BAD_ITEM = "E_BAD_ITEM"
    private const val ERR_STOPPED = "E_STOPPED"
    private const val ERR_EQ_ARG = "E_EQ_ARG"
    private const val ERR_EQ_WRITE = "E_EQ_WRITE"
  }

  // ---- Lifecycle ---------------------------------------------------------

  override fun getEngineVersion(): String = "$ENGINE_NAME/$ENGINE_VERSION"

  /**
   * Tasks are posted in this order: listener, context, mix, optional interval, cache, then a
   * progress tick. A missing mixWithOthers counts as false.
   */
  override fun setup(options: ReadableMap, promise: Promise) {
    AudioEngine.runOnMainThread(
      ModuleListenerTask(this, 0)
    )
    AudioEngine.runOnMainThread(ContextTask(reactContext, 1))
    AudioEngine.runOnMainThread(MixTask(0, options.hasKey("mixWithOthers") && options.getBoolean("mixWithOthers")))

    if (options.hasKey("progressIntervalMs")) {
      val ms = options.getDouble("progressIntervalMs")
      // A non-finite interval is ignored rather than sent; a finite one is truncated, so 250.9
      // becomes 250.
      if (ms.isFinite()) {
        AudioEngine.runOnMainThread(IntervalTask(ms.toLong()))
      }
    }

    val cacheEnabled = options.hasKey("cacheEnabled") && options.getBoolean("cacheEnabled")
    // A missing maxCacheBytes becomes 0; a present value is truncated to a Long, so 1.5e9 becomes
    // 1500000000.
    val maxCacheBytes = if (options.hasKey("maxCacheBytes")) {
      options.getDouble("maxCacheBytes").toLong()
    } else {
      0L
    }
    AudioEngine.runOnMainThread(CacheTask(maxCacheBytes, cacheEnabled))

    AudioEngine.postProgressTick()
    // This resolves once the tasks are posted, not when the engine has applied them.
    promise.resolve(null)
  }

  // ---- Source assignment -------------------------------------------------

  override fun setAudio(
    item: ReadableMap,
    autoPlay: Boolean,
    next: ReadableMap?,
    keepIntent: Boolean,
    promise: Promise
  ) {
    // Both item and next are validated before anything is posted, so a bad next rejects with
    // nothing queued.
    val slotItem = toSlotItem(item)
    if (slotItem == null) {
      promise.reject(ERR_BAD_ITEM, "item requires platform + id")
      return
    }
    val nextItem = next?.let {
      val parsed = toSlotItem(it)
      if (parsed == null) {
        promise.reject(ERR_BAD_ITEM, "next requires platform + id")
        // Since let is inline, this return leaves setAudio itself, not just the lambda.
        return
      }
      parsed
    }

    // Without keepIntent the promise resolves right after posting, so a later engine failure
    // cannot reject it.
    if (!keepIntent) {
      AudioEngine.runOnMainThread(
        SetAudioTask(DetachedCallback(3), false, autoPlay, slotItem, nextItem)
      )
      promise.resolve(null)
      return
    }

    // With keepIntent the promise settles once the engine reports the outcome.
    AudioEngine.runOnMainThread(
      SetAudioTask({ rebuilt: Boolean ->
        if (rebuilt) promise.resolve(null)
        else promise.reject(ERR_STOPPED, "engine is stopped; rebuild skipped")
      }, true, autoPlay, slotItem, nextItem)
    )
  }

  override fun setNext(next: ReadableMap?, promise: Promise) {
    // A null next is not rejected; it is posted to the same task as null.
    if (next == null) {
      AudioEngine.runOnMainThread(EngineTask(13, null))
      promise.resolve(null)
      return
    }
    val slotItem = toSlotItem(next)
    if (slotItem == null) {
      promise.reject(ERR_BAD_ITEM, "next requires platform + id")
      return
    }
    AudioEngine.runOnMainThread(EngineTask(13, slotItem))
    promise.resolve(null)
  }

  // ---- Transport ---------------------------------------------------------

  override fun play(promise: Promise) {
    // Like the other transport calls, this resolves once the task is queued, not after playback
    // has changed.
    AudioEngine.runOnMainThread(TransportTask(2))
    promise.resolve(null)
  }

  override fun pause(promise: Promise) {
    AudioEngine.runOnMainThread(TransportTask(5))
    promise.resolve(null)
  }

  override fun stop(promise: Promise) {
    AudioEngine.runOnMainThread(TransportTask(1))
    promise.resolve(null)
  }

  override fun reset(promise: Promise) {
    AudioEngine.runOnMainThread(TransportTask(6))
    promise.resolve(null)
  }

  override fun seekTo(seconds: Double, promise: Promise) {
    AudioEngine.runOnMainThread(SeekTask(seconds))
    promise.resolve(null)
  }

  override fun setVolume(volume: Double, promise: Promise) {
    // Volume and rate share RateTask and differ only in its second argument; the Double is
    // narrowed to Float.
    AudioEngine.runOnMainThread(RateTask(volume.toFloat(), 1))
    promise.resolve(null)
  }

  override fun setRate(rate: Double, promise: Promise) {
    AudioEngine.runOnMainThread(RateTask(rate.toFloat(), 0))
    promise.resolve(null)
  }

  override fun setMixWithOthers(enabled: Boolean) {
    AudioEngine.runOnMainThread(MixTask(0, enabled))
  }

  /**
   * Unlike setAudio, the item is not checked with toSlotItem; each string is forwarded exactly as
   * read.
   */
  override fun updateMeta(item: ReadableMap, promise: Promise) {
    val platform = item.getString("platform")
    val id = item.getString("id")
    val title = item.getString("title")
    val artist = item.getString("artist")
    val artwork = item.getString("artwork")
    AudioEngine.runOnMainThread(
      MetaTask(platform, id, title, artist, artwork)
    )
    promise.resolve(null)
  }

  // ---- Queries -----------------------------------------------------------

  override fun getState(promise: Promise) {
    // The promise settles only when the engine runs the callback on the main thread and hands over
    // the state string.
    AudioEngine.runOnMainThread(
      EngineTask(10) { stateString: String ->
        promise.resolve(stateString)
      }
    )
  }

  override fun getPlayWhenReady(promise: Promise) {
    AudioEngine.runOnMainThread(
      EngineTask(5) { playWhenReady: Boolean ->
        promise.resolve(playWhenReady)
      }
    )
  }

  override fun getRate(promise: Promise) {
    AudioEngine.runOnMainThread(
      EngineTask(8) { rate: Float ->
        promise.resolve(rate.toDouble())
      }
    )
  }

  /**
   * The three values from the engine are packed into one map, so JS gets a single object.
   */
  override fun getProgress(promise: Promise) {
    AudioEngine.runOnMainThread(
      EngineTask(6) { position: Double, duration: Double, buffered: Double ->
        val result = Arguments.createMap()
        result.putDouble("position", position)
        result.putDouble("duration", duration)
        result.putDouble("buffered", buffered)
        promise.resolve(result)
      }
    )
  }

  // ---- Notification buttons ----------------------------------------------

  override fun setCustomNotificationButtons(buttons: ReadableMap) {
    val specs = mutableListOf<ButtonSpec>()
    // Only the favorite and lyric keys are read. A button without a map, state or title is
    // dropped, and the task is still posted if the list ends up empty.
    listOf("favorite", "lyric").forEach { name ->
      val opts = buttons.getMap(name)
      val button = opts?.let {
        val state = it.getString("state") ?: return@let null
        val title = it.getString("title") ?: return@let null
        ButtonSpec(name, state, title)
      }
      if (button != null) {
        specs.add(button)
      }
    }
    AudioEngine.runOnMainThread(
      BackgroundTask(0, specs)
    )
  }

  // ---- Cache -------------------------------------------------------------

  override fun getCacheSize(promise: Promise) {
    AudioEngine.runOnMainThread(
      EngineTask(11) { size: Double ->
        promise.resolve(size)
      }
    )
  }

  override fun clearCache(promise: Promise) {
    AudioEngine.runOnMainThread(
      EngineTask(4) {
        promise.resolve(null)
      }
    )
  }

  override fun removeCache(item: ReadableMap, promise: Promise) {
    val slotItem = toSlotItem(item)
    if (slotItem == null) {
      promise.reject(ERR_BAD_ITEM, "item requires platform + id")
      return
    }
    // The key comes from toSlotItem, so an item without cacheKey uses platform_id, for example
    // platform "a" and id "1" give "a_1".
    val key = slotItem.cacheKey
    AudioEngine.runOnMainThread(
      CallbackTask(2, key) {
        promise.resolve(null)
      }
    )
  }

  // ---- EQ extension -------------------------------------------------------

  override fun eqGetBands(promise: Promise) {
    AudioEngine.runOnMainThread(
      EngineTask(9) { bands: List<EqualizerBand> ->
        val array = Arguments.createArray()
        // Each band becomes a map of its five integer fields, in the order the engine lists them.
        bands.forEach { band ->
          val map = Arguments.createMap()
          map.putInt("index", band.index)
          map.putInt("centerFreq", band.centerFreq)
          map.putInt("gain", band.gain)
          map.putInt("minGain", band.minGain)
          map.putInt("maxGain", band.maxGain)
          array.pushMap(map)
        }
        promise.resolve(array)
      }
    )
  }

  override fun eqSetEnabled(enabled: Boolean, promise: Promise) {
    AudioEngine.runOnMainThread(EqEnabledTask(enabled) { promise.resolve(null) })
  }

  override fun eqSetBandGain(index: Double, millibel: Double, promise: Promise) {
    // This rejects a non-finite, negative or fractional index and a non-finite gain; an index of
    // 2.5 fails because 2.5 % 1.0 is 0.5.
    if (!index.isFinite() || index < 0 || index % 1.0 != 0.0 || !millibel.isFinite()) {
      promise.reject(ERR_EQ_ARG, "invalid equalizer band $index / gain $millibel")
      return
    }
    // The gain is truncated toward zero, so -300.9 becomes -300. A false result from the engine
    // rejects with E_EQ_WRITE.
    AudioEngine.runOnMainThread(EqBandTask(index.toInt(), millibel.toInt()) { ok: Boolean ->
      if (ok) promise.resolve(null)
      else promise.reject(ERR_EQ_WRITE, "equalizer band $index not written")
    })
  }

  override fun eqUsePreset(name: String, promise: Promise) {
    AudioEngine.runOnMainThread(CallbackTask(1, { promise.resolve(null) }, name))
  }

  override fun eqGetPresets(promise: Promise) {
    AudioEngine.runOnMainThread(
      EngineTask(7) { presets: List<String> ->
        val array = Arguments.createArray()
        presets.forEach { array.pushString(it) }
        promise.resolve(array)
      }
    )
  }

  /**
   * A non-finite id is ignored; a finite one is truncated to an Int.
   */
  override fun ackProgress(deliveryId: Double) {
    if (deliveryId.isFinite()) {
      AudioEngine.runOnMainThread(
        AckProgressTask(deliveryId.toInt())
      )
    }
  }

  /**
   * This answers a request that onResolveSource sent to JS, identified by the same requestId. A
   * null source completes it with no url, no headers and true as the last argument.
   */
  override fun provideSource(
    requestId: Double,
    source: ReadableMap?
  ) {
    val id = requestId.toInt()
    val empty = emptyMap<String, String>()
    try {
      if (source == null) {
        AudioEngine.completeRequest(id, null, empty, true)
        return
      }
      val url = source.getString("url")
      val headersMap = source.getMap("headers")
      // Header values that are not strings are dropped by readStringMap; a missing headers map
      // gives an empty one.
      val headers = headersMap?.let { map ->
        readStringMap(map)
      } ?: empty
      // The last argument takes cacheByKey when it is present and not null, and defaults to true.
      val canError = if (source.hasKey("cacheByKey") && !source.isNull("cacheByKey")) {
        source.getBoolean("cacheByKey")
      } else true
      AudioEngine.completeRequest(id, url, headers, canError)
    } catch (e: RuntimeException) {
      // If reading the map throws a RuntimeException, the request is still completed, with the
      // same values as a null source.
      AudioEngine.completeRequest(id, null, empty, true)
    }
  }

  /**
   * The listener task is posted before super.invalidate runs.
   */
  override fun invalidate() {
    AudioEngine.runOnMainThread(
      ModuleListenerTask(this, 1)
    )
    super.invalidate()
  }

  // ---- Events to JS ------------------------------------------------------

  fun onStarted(item: ResolveSlotInfo) {
    // The on* methods are called by the engine; each wraps its arguments in a fresh map and emits
    // the matching JS event.
    emitOnStarted(
      Arguments.createMap().apply {
        putMap("item", slotItemToMap(item))
      }
    )
  }

  fun onAudioEnd(ended: ResolveSlotInfo, promoted: ResolveSlotInfo?) {
    // The promoted key is written only when a next item took over, so JS can test for its absence.
    emitOnAudioEnd(
      Arguments.createMap().apply {
        putMap("ended", slotItemToMap(ended))
        if (promoted != null) {
          putMap("promoted", slotItemToMap(promoted))
        }
      }
    )
  }

  fun onError(item: ResolveSlotInfo?, slot: String, code: String, message: String) {
    emitOnError(
      Arguments.createMap().apply {
        // With a null item the event carries only slot, code and message.
        item?.let { putMap("item", slotItemToMap(it)) }
        putString("slot", slot)
        putString("code", code)
        putString("message", message)
      }
    )
  }

  fun onStateChanged(state: String) {
    emitOnStateChange(
      Arguments.createMap().apply {
        putString("state", state)
      }
    )
  }

  fun onProgress(
    deliveryId: Int,
    positionSec: Double,
    durationSec: Double,
    bufferedSec: Double,
    slotId: Long
  ) {
    // The integer ids are sent as doubles because JS numbers are doubles; a Long slotId stays
    // exact only up to 2^53.
    val map = Arguments.createMap()
    map.putDouble("deliveryId", deliveryId.toDouble())
    map.putDouble("position", positionSec)
    map.putDouble("duration", durationSec)
    map.putDouble("buffered", bufferedSec)
    map.putDouble("slotId", slotId.toDouble())
    emitOnProgress(map)
  }

  fun onRemote(command: String) {
    emitOnRemote(
      Arguments.createMap().apply {
        putString("command", command)
      }
    )
  }

  fun onCustomNotificationButton(button: String) {
    emitOnCustomNotificationButton(
      Arguments.createMap().apply {
        putString("button", button)
      }
    )
  }

  fun onResolveSource(requestId: Int, item: ResolveSlotInfo) {
    emitOnResolveSource(
      Arguments.createMap().apply {
        putInt("requestId", requestId)
        putMap("item", slotItemToMap(item))
      }
    )
  }

  fun onEmbeddedArtwork(item: ResolveSlotInfo, uri: String) {
    emitOnEmbeddedArtwork(
      Arguments.createMap().apply {
        putMap("item", slotItemToMap(item))
        putString("uri", uri)
      }
    )
  }

  // ---- Conversions -------------------------------------------------------

  private fun slotItemToMap(item: ResolveSlotInfo): WritableMap =
    Arguments.createMap().apply {
      // slotId is written as a double, and optional fields are left out when null instead of being
      // written as null.
      putString("platform", item.platform)
      putString("id", item.id)
      putDouble("slotId", item.slotId.toDouble())
      putString("cacheKey", item.cacheKey)
      item.streamType?.let { putString("streamType", it) }
      item.title?.let { putString("title", it) }
      item.artist?.let { putString("artist", it) }
      item.album?.let { putString("album", it) }
      item.artwork?.let { putString("artwork", it) }
      item.duration?.let { putDouble("duration", it) }
    }

  /**
   * This returns null when platform or id is missing, or when any read throws a RuntimeException,
   * for example a key holding the wrong type.
   */
  private fun toSlotItem(map: ReadableMap): ResolveSlotInfo? {
    try {
      val platform = map.getString("platform")
      val id = map.getString("id")
      if (platform == null || id == null) return null

      // A missing or null slotId becomes -1, and toLong truncates a fractional value.
      val slotId = if (map.hasKey("slotId") && !map.isNull("slotId")) {
        map.getDouble("slotId").toLong()
      } else -1L
      val cacheKey = map.getString("cacheKey") ?: "${platform}_${id}"

      return ResolveSlotInfo(
        platform = platform,
        id = id,
        slotId = slotId,
        cacheKey = cacheKey,
        streamType = map.getString("streamType"),
        title = map.getString("title"),
        artist = map.getString("artist"),
        album = map.getString("album"),
        artwork = map.getString("artwork"),
        duration = if (map.hasKey("duration") && !map.isNull("duration")) map.getDouble("duration") else null,
        extractEmbeddedArtwork = if (map.hasKey("extractEmbeddedArtwork") && !map.isNull("extractEmbeddedArtwork")) {
          // Embedded artwork extraction stays on unless JS sends an explicit false.
          map.getBoolean("extractEmbeddedArtwork")
        } else true
      )
    } catch (e: RuntimeException) {
      return null
    }
  }

  /**
   * A key whose getString returns null is skipped, so the result may have fewer keys than the
   * input.
   */
  private fun readStringMap(map: ReadableMap): Map<String, String> {
    val out = mutableMapOf<String, String>()
    val keys = map.keySetIterator()
    while (keys.hasNextKey()) {
      val key = keys.nextKey()
      val value = map.getString(key)
      if (value != null) out[key] = value
    }
    return out
  }
}
