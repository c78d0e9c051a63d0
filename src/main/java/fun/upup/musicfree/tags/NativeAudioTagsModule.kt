/*
 * Exposes cover extraction and single, batch and write tag operations to JavaScript, and runs
 * every call on a fixed thread pool that resolves or rejects the caller's promise. Cover
 * extraction takes a striped lock keyed by the canonical location, classifies the location as a
 * file, URI or unsupported source, reads the cover natively and writes it to destPath through a
 * temporary file and a rename. Tag reads and writes go to the store from TagCache.getInstance, and
 * their results become maps whose missing values default to empty or zero. Patches from JavaScript
 * are unmarshalled first, and a malformed patch yields status 5 without reaching the store.
 */
package `fun`.upup.musicfree.tags

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReadableArray
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.bridge.WritableMap
import com.facebook.react.module.annotations.ReactModule

import `fun`.upup.musicfree.audiotags.TagLibNative
import `fun`.upup.musicfree.specs.NativeAudioTagsSpec

import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.util.concurrent.Executors
import kotlin.math.max

import unnamed.CoverData
import unnamed.CoverOutcome
import unnamed.FileSource
import unnamed.KeepCover
import unnamed.Logger
import unnamed.RemoveCover
import unnamed.ReplaceCover
import unnamed.TagCache
import unnamed.TagEdit
import unnamed.TagReadResult
import unnamed.UnsupportedSource
import unnamed.UriSource

/**
 * Bridge module: marshals arguments and results and runs all work off the
 * main thread. Caching and tag I/O live in [TagCache].
 */
@ReactModule(name = NativeAudioTagsModule.NAME)
class NativeAudioTagsModule(reactContext: ReactApplicationContext) :
  NativeAudioTagsSpec(reactContext) {

  private val store = TagCache.getInstance(reactContext)
  // At least two worker threads.
  private val executor = Executors.newFixedThreadPool(max(2, store.parallelism))

  // ── Off-main dispatch ─────────────────────────────────────────────────────

  private fun dispatch(promise: Promise, block: () -> Any?) {
    // The block's return value resolves the promise; any Exception it throws rejects with code
    // "E_TAG" and the exception's message.
    executor.execute {
      try {
        promise.resolve(block())
      } catch (e: Exception) {
        promise.reject("E_TAG", e.message, e)
      }
    }
  }

  // ── TurboModule surface (all non-blocking) ────────────────────────────────

  override fun extractPrimaryCover(
    fileLocation: String,
    destPath: String,
    promise: Promise
  ) {
    dispatch(promise) {
      // Striped lock chosen by the normalized location
      val key = TagCache.canonicalPathOf(fileLocation)
      val locks = store.locks
      // Masking clears the sign bit so a negative hashCode still gives a non-negative index, and
      // one canonical location always maps to the same lock, though different locations may share
      // one.
      val lock = locks[(key.hashCode() and 0x7fffffff) % locks.size]
      lock.lock()
      val outcome = try {
        // The labeled run lets each early exit produce a CoverOutcome while the outer finally
        // still unlocks.
        run locked@{
          val source = TagCache.resolveSource(fileLocation)
          // Self-overwrite guard: refuse when the source file is destPath itself
          if (source is FileSource) {
            // canonicalPath can throw an IOException, so a failure falls back to comparing
            // absolute paths.
            val sameCanonical = runCatching {
              source.file.canonicalPath == File(destPath).canonicalPath
            }.getOrElse { source.file.absolutePath == File(destPath).absolutePath }
            if (sameCanonical) return@locked CoverOutcome(5, null)
          }
          val raw = when (source) {
            is FileSource -> {
              // A missing or non-regular file gives 100, a SecurityException gives 101 and any
              // other read failure gives 4.
              if (!source.file.isFile) return@locked CoverOutcome(100, null)
              try {
                TagLibNative.readPrimaryCover(TagCache.openFd(source.file))
              } catch (e: SecurityException) {
                return@locked CoverOutcome(101, null)
              } catch (e: Exception) {
                return@locked CoverOutcome(4, null)
              }
            }
            is UriSource -> {
              // URI content is copied to a local temp file so the native reader can be given a
              // descriptor opened on a file, and the finally deletes it on every exit, early
              // returns included.
              val tmp = store.createTempFile("cover")
              try {
                val copied = try {
                  store.copyUriToFile(source.uri, tmp)
                } catch (e: SecurityException) {
                  return@locked CoverOutcome(101, null)
                } catch (e: FileNotFoundException) {
                  return@locked CoverOutcome(100, null)
                } catch (e: Exception) {
                  return@locked CoverOutcome(4, null)
                }
                // A copy that reports false is treated like a missing source.
                if (!copied) return@locked CoverOutcome(100, null)
                TagLibNative.readPrimaryCover(TagCache.openFd(tmp))
              } finally {
                tmp.delete()
              }
            }
            // Unsupported address = part of the result. No exception, no native call, no tmp.
            is UnsupportedSource -> return@locked CoverOutcome(5, null)
          }

          // A non-zero native error code is passed through as the status; a null cover with no
          // error returns status 0 and no data.
          if (raw.errorCode != 0) return@locked CoverOutcome(raw.errorCode, null)
          val cover = raw.cover ?: return@locked CoverOutcome(0, null)
          // Write to a hidden temp file next to destPath, then rename it into place
          val destFile = File(destPath)
          // The nanoTime suffix keeps two concurrent writes to the same destination on different
          // temp files.
          val tmp = File(destFile.parentFile, ".${destFile.name}.${System.nanoTime()}.tmp")
          try {
            FileOutputStream(tmp).use { it.write(cover.data) }
            if (!tmp.renameTo(destFile)) {
              return@locked CoverOutcome(4, null)
            }
          } catch (e: Exception) {
            return@locked CoverOutcome(4, null)
          } finally {
            // After a successful rename the temp file no longer exists, so this only removes a
            // partial file left by a failed write or rename.
            tmp.delete()
          }
          CoverOutcome(0, CoverData(destPath, cover.mime, cover.data.size))
        }
      } finally {
        lock.unlock()
      }
      // The map is built after unlocking, and a missing CoverData still fills every key, with ""
      // and 0.
      Arguments.createMap().apply {
        putInt("status", outcome.status)
        outcome.data?.let {
          putString("path", it.path)
          putString("mime", it.mime)
          putInt("byteCount", it.byteCount)
        } ?: run {
          putString("path", "")
          putString("mime", "")
          putInt("byteCount", 0)
        }
      }
    }
  }

  override fun readTags(fileLocation: String, promise: Promise) {
    dispatch(promise) {
      val result = store.readTagsLocked(fileLocation)
      snapshotMap(result.status, result) // Fill the map off main
    }
  }

  override fun readTagsBatch(fileLocations: ReadableArray, promise: Promise) {
    dispatch(promise) {
      // Results are pushed in the order the store returns them, and null entries in the input
      // array become "".
      val snaps = store.readTagsBatch(fileLocations.toStringArray().toList())
      val arr = Arguments.createArray()
      snaps.forEach { arr.pushMap(snapshotMap(it.status, it)) }
      arr
    }
  }

  override fun writeTags(fileLocation: String, patch: ReadableMap, promise: Promise) {
    dispatch(promise) {
      // A parse exception and a null patch both return status 5 with an empty snapshot, and the
      // store is not called.
      val tagPatch = try {
        patch.toPatch()
      } catch (e: Exception) {
        return@dispatch snapshotMap(5, null)
      } ?: return@dispatch snapshotMap(5, null)
      val outcome = store.saveTags(fileLocation, tagPatch)
      snapshotMap(outcome.status, outcome.result)
    }
  }

  override fun invalidate() {
    // shutdown lets queued calls finish but accepts no new tasks.
    executor.shutdown()
    super.invalidate()
  }

  // ── Marshal to TurboModule container ──────────────────────────────────────

  private fun snapshotMap(status: Int, result: TagReadResult?): WritableMap =
    Arguments.createMap().apply {
      putInt("status", status)
      val fields = Arguments.createMap()
      // Each key keeps all of its values as a string array.
      result?.fields?.forEach { (key, values) ->
        val arr = Arguments.createArray()
        values.forEach(arr::pushString)
        fields.putArray(key, arr)
      }
      putMap("fields", fields)
      val audio = result?.audio
      // A null result or null audio values become 0, so the status is what tells a failed read
      // from an empty one.
      putDouble("durationMs",    audio?.durationMs?.toDouble() ?: 0.0)
      putDouble("bitrateKbps",   audio?.bitrateKbps?.toDouble() ?: 0.0)
      putDouble("sampleRateHz",  audio?.sampleRateHz?.toDouble() ?: 0.0)
      putInt("channels",         audio?.channels ?: 0)
      putBoolean("hasCoverArt",  result?.hasCoverArt ?: false)
    }

  /**
   * Unmarshal from TurboModule container
   */
  private fun ReadableMap.toPatch(): TagEdit? {
    // An absent setFields or removeFields gives an empty map or array; an absent cover map or op
    // keeps the cover.
    val fields = HashMap<String, Array<String>>()
    getMap("setFields")?.let { m ->
      val keys = m.keySetIterator()
      while (keys.hasNextKey()) {
        val key = keys.nextKey()
        fields[key] = m.getArray(key).toStringArray()
      }
    }
    val remove = getArray("removeFields").toStringArray()
    val cover = when (getMap("cover")?.getString("op")) {
      "replace" -> {
        // For example {cover:{op:"replace"}} with no imagePath logs a warning and returns null,
        // which writeTags reports as status 5.
        val imagePath = getMap("cover")?.getString("imagePath")
          ?: run { Logger.warn("cover replace requires imagePath"); return null }
        ReplaceCover(imagePath)
      }
      "remove"    -> RemoveCover
      "unchanged", null -> KeepCover
      else -> { Logger.warn("unknown cover op: ${getMap("cover")?.getString("op")}"); return null }
    }
    return TagEdit(fields, remove, cover)
  }

  private fun ReadableArray?.toStringArray(): Array<String> {
    if (this == null) return emptyArray()
    // Null elements become "" so the array keeps the input's size.
    Array(size()) { getString(it) ?: "" }.let { return it }
  }

  companion object {
    const val NAME = "NativeAudioTags"
  }
}
