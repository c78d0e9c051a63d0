/*
 * Gives JavaScript control of a browsable media library held by MediaLibraryTree and relays that
 * library's play requests to JavaScript. initialize registers this module together with two
 * callbacks, and those callbacks turn play requests and cancellations into JS events. setList
 * sends parsed entries for a list id, and completePlayRequest answers a request with the chosen
 * slot. Every call goes through MediaLibraryTree.runOnMain, and invalidate posts a teardown task
 * before the superclass cleanup.
 */
package `fun`.upup.musicfree.audio

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReadableArray
import com.facebook.react.module.annotations.ReactModule
import `fun`.upup.musicfree.specs.NativeMediaLibrarySpec
import unnamed.MediaLibraryBinding
import unnamed.MediaLibraryEntry
import unnamed.MediaLibraryPlayDone
import unnamed.MediaLibraryTree
import unnamed.MediaLibraryTeardown
import unnamed.PlayRequest

@ReactModule(name = NativeMediaLibraryModule.NAME)
class NativeMediaLibraryModule(reactContext: ReactApplicationContext) :
  NativeMediaLibrarySpec(reactContext) {

  companion object {
    const val NAME = "NativeMediaLibrary"
  }

  override fun initialize() {
    super.initialize()
    // The numeric request fields are sent as doubles so JS receives plain numbers.
    val onPlayRequest = { request: PlayRequest ->
      val map = Arguments.createMap()
      map.putInt("requestId", request.requestId)
      map.putString("listId", request.listId)
      map.putString("key", request.key)
      map.putDouble("deadlineMs", request.deadlineMs.toDouble())
      map.putDouble("startPositionMs", request.startPositionMs.toDouble())
      emitOnPlayRequest(map)
    }
    val onPlayRequestCancel = { requestId: Int ->
      val map = Arguments.createMap()
      map.putInt("requestId", requestId)
      emitOnPlayRequestCancel(map)
    }
    MediaLibraryTree.runOnMain(MediaLibraryBinding(this, onPlayRequest, onPlayRequestCancel, 1))
  }

  override fun setList(listId: String, entries: ReadableArray) {
    val parsed = parseEntries(entries)
    MediaLibraryTree.runOnMain(MediaLibraryBinding(this, listId, parsed, 0))
  }

  /**
   * requestId is truncated to an Int and slotId to a Long before posting.
   */
  override fun completePlayRequest(requestId: Double, slotId: Double) {
    MediaLibraryTree.runOnMain(MediaLibraryPlayDone(this, requestId.toInt(), slotId.toLong()))
  }

  override fun invalidate() {
    MediaLibraryTree.runOnMain(MediaLibraryTeardown(0, this))
    super.invalidate()
  }

  private fun parseEntries(entries: ReadableArray): List<MediaLibraryEntry> {
    val out = mutableListOf<MediaLibraryEntry>()
    // At most the first 200 entries are read. Non-map entries and entries without a non-empty key
    // are skipped, so positions in the result may not match the input.
    for (i in 0 until entries.size().coerceAtMost(200)) {
      val map = entries.getMap(i) ?: continue
      val key = map.getString("key")?.takeIf { it.isNotEmpty() } ?: continue
      val dur = if (map.hasKey("duration")) map.getDouble("duration") else 0.0
      // The duration arrives in seconds and becomes milliseconds, so 215.5 gives 215500. A value
      // that is missing, zero, negative or non-finite becomes null.
      val durMs = if (dur.isFinite() && dur > 0.0) (dur * 1000.0).toLong() else null

      out.add(
        MediaLibraryEntry(
          key = key,
          title = map.getString("title") ?: "",
          artist = map.getString("artist")?.takeIf { it.isNotEmpty() },
          album = map.getString("album")?.takeIf { it.isNotEmpty() },
          durationMs = durMs,
          artwork = map.getString("artwork")?.takeIf { it.isNotEmpty() }
        )
      )
    }
    return out
  }
}
