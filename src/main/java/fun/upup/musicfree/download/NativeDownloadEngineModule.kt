/*
 * Each JS method maps onto one DownloadEngine call. setup initializes the engine and registers
 * this module as its listener, so engine events reach this module only after setup runs. start
 * checks every request field before the engine sees it and turns failures into promise rejections
 * coded invalidRequest, capacity or systemLimit. Each listener callback copies its arguments into
 * a fresh bridge map and emits it to JS. Orphan cleanup runs on maintenanceExecutor rather than
 * the calling thread, and invalidate detaches the listener and shuts that executor down.
 */
package `fun`.upup.musicfree.download

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReadableArray
import com.facebook.react.bridge.ReadableMap

import com.facebook.react.module.annotations.ReactModule
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull

import `fun`.upup.musicfree.specs.NativeDownloadEngineSpec

import java.io.File
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * 下载桥：校验 JS 入参后交给 [DownloadEngine]，并把引擎事件转发给 JS。
 */
@ReactModule(name = NativeDownloadEngineModule.NAME)
class NativeDownloadEngineModule(private val reactContext: ReactApplicationContext) :
  NativeDownloadEngineSpec(reactContext), DownloadEngine.Listener {

  companion object {
    const val NAME = "NativeDownloadEngine"
  }

  // 孤儿清理在单独的单线程池中执行。
  private val maintenanceExecutor: ExecutorService = Executors.newSingleThreadExecutor()

  override fun getName(): String = NAME

  override fun setup(options: ReadableMap, promise: Promise) {
    val engine = DownloadEngine
    // setup may be called again; every call re-runs initialize and re-registers this module as the
    // listener.
    engine.initialize(reactContext)
    engine.setListener(this)
    if (options.hasKey("progressIntervalMs")) {
      val interval = options.getDouble("progressIntervalMs")
      // This check fails for NaN and both infinities, so only finite values pass. toLong
      // truncates, so 250.7 becomes 250, and negative values are not filtered here.
      if (kotlin.math.abs(interval) <= Double.MAX_VALUE) {
        engine.setProgressIntervalMs(interval.toLong())
      }
    }
    promise.resolve(null)
  }

  override fun start(request: ReadableMap, promise: Promise) {
    try {
      val taskId = request.getString("taskId")
      val contentKey = request.getString("contentKey")
      val url = request.getString("url")
      val destDir = request.getString("destDir")
      val stagingKey = request.getString("stagingKey")
      val fileName = request.getString("finalName")
      // Each require throws IllegalArgumentException, which the RuntimeException handler below
      // turns into an invalidRequest rejection carrying the message.
      require(taskId != null && taskId.isNotEmpty()) { "missing required field" }
      require(contentKey != null && contentKey.isNotEmpty()) { "missing required field" }
      require(url != null && url.isNotEmpty()) { "missing required field" }
      require(destDir != null && destDir.isNotEmpty()) { "missing required field" }
      require(stagingKey != null && stagingKey.isNotEmpty()) { "missing required field" }
      require(fileName != null && fileName.isNotEmpty()) { "missing required field" }
      if (!request.hasKey("attemptId")) {
        promise.reject("invalidRequest", "attemptId required")
        return
      }
      val attemptDouble = request.getDouble("attemptId")
      // JS numbers arrive as doubles, so this rejects non-finite, negative, above Int.MAX_VALUE
      // and fractional values. For example, 3.0 becomes 3, while 2.5 fails because floor gives 2.0
      // and 2147483648.0 fails the range check. NaN passes the first three tests but fails here,
      // because NaN never equals its own floor.
      if (kotlin.math.abs(attemptDouble) > Double.MAX_VALUE || attemptDouble < 0.0 ||
        attemptDouble > Int.MAX_VALUE.toDouble() || attemptDouble != kotlin.math.floor(attemptDouble)
      ) {
        promise.reject("invalidRequest", "attemptId must be a non-negative integer")
        return
      }
      val attemptId = attemptDouble.toInt()
      require(url.toHttpUrlOrNull() != null) { "url must be a valid http(s) url" }
      // A relative directory such as "downloads" fails here, before any engine call.
      if (!File(destDir).isAbsolute) {
        promise.reject("invalidRequest", "destDir must be absolute")
        return
      }
      // contentKey and url are not checked here; only these three must be single path components.
      require(isSafeName(taskId) && isSafeName(stagingKey) && isSafeName(fileName)) {
        "unsafe file name"
      }

      // Headers are optional, and a non-string header value throws inside readStringMap, which
      // ends as an invalidRequest rejection.
      val headers = request.getMap("headers")?.let { readStringMap(it) } ?: emptyMap()
      val tags = parseTags(request.getMap("tags"))
      // A missing conflictStrategy maps to FAIL, while an unknown one throws and ends as
      // invalidRequest.
      val conflictStrategy = parseConflictStrategy(request.getString("conflictStrategy"))

      val existingBytes = DownloadEngine.start(
        taskId = taskId,
        attemptId = attemptId,
        contentKey = contentKey,
        url = url,
        headers = headers,
        destDir = destDir,
        stagingKey = stagingKey,
        fileName = fileName,
        tags = tags,
        conflictStrategy = conflictStrategy,
      )
      val result = Arguments.createMap()
      result.putString("taskId", taskId)
      result.putInt("attemptId", attemptId)
      // Bridge maps have no 64-bit integer type, so the byte count goes out as a double, exact up
      // to 2^53.
      result.putDouble("existingBytes", existingBytes.toDouble())
      promise.resolve(result)
    } catch (TaskAlreadyActive: DownloadEngine.TaskAlreadyActiveException) {
      promise.reject("invalidRequest", "task already active")
    } catch (Capacity: DownloadEngine.CapacityExceededException) {
      promise.reject("capacity", "too many active downloads")
    } catch (SystemLimit: DownloadEngine.ForegroundStartNotAllowedException) {
      promise.reject("systemLimit", "cannot start foreground service in background")
    } catch (Invalid: RuntimeException) {
      promise.reject("invalidRequest", Invalid.message ?: "bad request")
    }
  }

  override fun pause(taskId: String, promise: Promise) {
    // The promise resolves as soon as the engine call returns; it carries no state and waits for
    // no event.
    DownloadEngine.pause(taskId)
    promise.resolve(null)
  }

  override fun cancel(taskId: String, promise: Promise) {
    DownloadEngine.cancel(taskId)
    promise.resolve(null)
  }

  override fun ackCompletion(taskId: String) {
    DownloadEngine.ackCompletion(taskId)
  }

  override fun getUnackedCompletions(promise: Promise) {
    val array = Arguments.createArray()
    // Rows carry the same fields as an onComplete event except attemptId.
    for (item in DownloadEngine.unackedCompletions()) {
      val row = Arguments.createMap()
      row.putString("taskId", item.taskId)
      row.putString("contentKey", item.contentKey)
      row.putString("path", item.path)
      row.putString("extension", item.extension)
      row.putDouble("sizeBytes", item.sizeBytes.toDouble())
      row.putBoolean("taggedOk", item.taggedOk)
      array.pushMap(row)
    }
    promise.resolve(array)
  }

  override fun getActiveTasks(promise: Promise) {
    val array = Arguments.createArray()
    for (item in DownloadEngine.activeTasks()) {
      val row = Arguments.createMap()
      row.putString("taskId", item.taskId)
      row.putInt("attemptId", item.attemptId)
      row.putString("state", item.state)
      row.putDouble("downloadedBytes", item.downloadedBytes.toDouble())
      row.putDouble("totalBytes", item.totalBytes.toDouble())
      array.pushMap(row)
    }
    promise.resolve(array)
  }

  override fun setNotificationContext(context: ReadableMap) {}

  override fun cleanupOrphans(
    downloadRoot: String,
    liveStagingKeys: ReadableArray,
    promise: Promise,
  ) {
    // A relative root is rejected at once, before any work is queued.
    if (!File(downloadRoot).isAbsolute) {
      promise.reject("invalidRequest", "downloadRoot must be absolute")
      return
    }
    // The keys are copied into a plain set on the calling thread, so the worker never touches the
    // bridge array; null entries are dropped.
    val liveSet = HashSet<String>(liveStagingKeys.size())
    for (i in 0 until liveStagingKeys.size()) {
      // null 元素直接跳过。
      val value = liveStagingKeys.getString(i)
      if (value != null) {
        liveSet.add(value)
      }
    }
    // The executor has a single thread, so cleanups run one at a time in submission order.
    maintenanceExecutor.execute {
      // Any failure resolves -1 instead of rejecting, so JS must treat a negative count as an
      // error.
      val deleted = try {
        DownloadEngine.cleanupOrphans(downloadRoot, liveSet).toDouble()
      } catch (_: Throwable) {
        -1.0
      }
      promise.resolve(deleted)
    }
  }

  // 以下把引擎事件转发给 JS。
  override fun onProgress(taskId: String, attemptId: Int, downloadedBytes: Long, totalBytes: Long) {
    // As in start, 64-bit byte counts go out as doubles; each event builds a new map because a
    // bridge map is consumed when emitted.
    val map = Arguments.createMap()
    map.putString("taskId", taskId)
    map.putInt("attemptId", attemptId)
    map.putDouble("downloadedBytes", downloadedBytes.toDouble())
    map.putDouble("totalBytes", totalBytes.toDouble())
    emitOnProgress(map)
  }

  override fun onBegin(taskId: String, attemptId: Int, disposition: String, totalBytes: Long) {
    val map = Arguments.createMap()
    map.putString("taskId", taskId)
    map.putInt("attemptId", attemptId)
    // disposition goes to JS unchanged, with no check on its value.
    map.putString("disposition", disposition)
    map.putDouble("totalBytes", totalBytes.toDouble())
    emitOnBegin(map)
  }

  override fun onFinalizing(taskId: String, attemptId: Int) {
    val map = Arguments.createMap()
    map.putString("taskId", taskId)
    map.putInt("attemptId", attemptId)
    emitOnFinalizing(map)
  }

  override fun onComplete(
    taskId: String,
    attemptId: Int,
    contentKey: String,
    path: String,
    extension: String,
    sizeBytes: Long,
    taggedOk: Boolean,
  ) {
    val map = Arguments.createMap()
    map.putString("taskId", taskId)
    map.putInt("attemptId", attemptId)
    map.putString("contentKey", contentKey)
    map.putString("path", path)
    map.putString("extension", extension)
    map.putDouble("sizeBytes", sizeBytes.toDouble())
    map.putBoolean("taggedOk", taggedOk)
    emitOnComplete(map)
  }

  override fun onError(
    taskId: String,
    attemptId: Int,
    code: String,
    phase: String,
    httpStatus: Int,
    retryable: Boolean,
    partialRetained: Boolean,
    message: String,
  ) {
    val map = Arguments.createMap()
    map.putString("taskId", taskId)
    map.putInt("attemptId", attemptId)
    map.putString("code", code)
    map.putString("phase", phase)
    // httpStatus is forwarded as given, with no check on its value.
    map.putInt("httpStatus", httpStatus)
    map.putBoolean("retryable", retryable)
    map.putBoolean("partialRetained", partialRetained)
    map.putString("message", message)
    emitOnError(map)
  }

  override fun onPaused(taskId: String, attemptId: Int) {
    val map = Arguments.createMap()
    map.putString("taskId", taskId)
    map.putInt("attemptId", attemptId)
    emitOnPaused(map)
  }

  override fun onCanceled(taskId: String, attemptId: Int) {
    val map = Arguments.createMap()
    map.putString("taskId", taskId)
    map.putInt("attemptId", attemptId)
    emitOnCanceled(map)
  }

  override fun invalidate() {
    // The listener is removed first, so engine events stop reaching this module before it tears
    // down. shutdown still lets an already queued cleanup finish and resolve.
    DownloadEngine.removeListener(this)
    maintenanceExecutor.shutdown()
    super.invalidate()
  }

  /**
   * Accepts only one path component: "song.mp3" passes, while "a/b", "a\b", "..", "." and names
   * with control characters below 0x20 fail.
   */
  private fun isSafeName(name: String): Boolean {
    if (name.isEmpty()) return false
    for (ch in name) {
      if (ch == '/' || ch == '\\' || ch.code < 0x20) return false
    }
    return name != "." && name != ".."
  }

  /**
   * A null tags map means no tagging request. Once tags is given, fields must be a map of string
   * arrays, and coverUrl and coverHeaders stay optional.
   */
  private fun parseTags(map: ReadableMap?): DownloadEngine.TagRequest? {
    if (map == null) return null
    val fieldsMap = map.getMap("fields")
      ?: throw IllegalArgumentException("tags.fields required")
    val fields = HashMap<String, Collection<String>>()
    val keys = fieldsMap.keySetIterator()
    while (keys.hasNextKey()) {
      val key = keys.nextKey()
      val array = fieldsMap.getArray(key) ?: throw IllegalArgumentException("field must be an array")
      val values = ArrayList<String>()
      for (i in 0 until array.size()) {
        // A null array element throws instead of being skipped, unlike the staging key list in
        // cleanupOrphans.
        values.add(array.getString(i) ?: throw IllegalArgumentException("field value must be string"))
      }
      fields[key] = values
    }
    val coverHeaders = map.getMap("coverHeaders")?.let { readStringMap(it) } ?: emptyMap()
    return DownloadEngine.TagRequest(fields, map.getString("coverUrl"), coverHeaders)
  }

  /**
   * Matching is exact and case-sensitive, so "Rename" throws just like any unknown value.
   */
  private fun parseConflictStrategy(raw: String?): DownloadEngine.ConflictStrategy = when (raw) {
    null, "fail" -> DownloadEngine.ConflictStrategy.FAIL
    "overwrite" -> DownloadEngine.ConflictStrategy.OVERWRITE
    "rename" -> DownloadEngine.ConflictStrategy.RENAME
    else -> throw IllegalArgumentException("invalid conflictStrategy")
  }

  /**
   * Serves both request headers and coverHeaders, so the "header" message appears for either; a
   * later duplicate key cannot occur because map keys are unique.
   */
  private fun readStringMap(map: ReadableMap): Map<String, String> {
    val result = HashMap<String, String>()
    val iterator = map.keySetIterator()
    while (iterator.hasNextKey()) {
      val key = iterator.nextKey()
      result[key] = map.getString(key) ?: throw IllegalArgumentException("header must be string")
    }
    return result
  }
}
