/*
 * Scans directory trees on a background thread for audio files, reads their tags in batches and
 * streams the results to JavaScript as progress, complete and error events. startScan parses the
 * options, cancels any earlier task, stores the new id in activeScanId and submits runScan to a
 * single-thread executor. runScan walks the roots with enumerate, reuses files whose mtime:size
 * fingerprint is unchanged, reads tags through tagStore for the rest, and finally reports known
 * paths that have vanished. The worker polls activeScanId between steps, and each event is posted
 * to the main looper and re-checked there, so cancelScan or invalidate silence a scan quickly.
 */
package `fun`.upup.musicfree.mediaScanner

import android.os.Environment
import android.os.Handler
import android.os.Looper

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReadableArray
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.bridge.WritableArray
import com.facebook.react.bridge.WritableMap
import com.facebook.react.module.annotations.ReactModule

import `fun`.upup.musicfree.specs.NativeMediaScannerSpec

import java.io.File
import java.nio.charset.Charset
import java.nio.charset.StandardCharsets
import java.security.MessageDigest
import java.util.concurrent.Executors
import java.util.concurrent.Future
import java.util.concurrent.atomic.AtomicInteger

import kotlin.math.min

import org.json.JSONObject

import unnamed.EnumerationResult
import unnamed.ScanCandidate
import unnamed.TagCache
import unnamed.TagReadResult

@ReactModule(name = NativeMediaScannerModule.NAME)
class NativeMediaScannerModule(reactContext: ReactApplicationContext) :
  NativeMediaScannerSpec(reactContext) {

  companion object {
    const val NAME = "NativeMediaScanner"
    /**
     * Upper bound applied to the caller's batchSize in startScan.
     */
    private const val MAX_BATCH = 500
    private const val NOMEDIA_MARKER = ".nomedia"
  }

  private val tagStore = TagCache.getInstance(reactContext)
  /**
   * One worker thread, so a new scan waits until a cancelled one notices its id is no longer
   * active and returns.
   */
  private val scanExecutor = Executors.newSingleThreadExecutor()
  private val mainHandler = Handler(Looper.getMainLooper())
  /**
   * Holds the id of the only scan allowed to continue and emit; -1 means none.
   */
  private val activeScanId = AtomicInteger(-1)
  @Volatile private var currentTask: Future<*>? = null
  @Volatile private var destroyed = false

  /** 仅当模块未销毁且 scanId 仍为活跃任务时才允许发事件。 */
  private fun canEmit(scanId: Int): Boolean =
    !destroyed && isActive(scanId)

  /**
   * Returns null when resolving the canonical path throws; callers either fall back to another
   * path or skip the file.
   */
  private fun canonicalPathOrNull(file: File): String? =
    try {
      file.canonicalPath
    } catch (_: Exception) {
      null
    }

  private fun emitComplete(
    scanId: Int,
    removedPaths: WritableArray,
    failedPaths: WritableArray,
    tagsRead: Int,
    reused: Int,
  ) {
    val payload = Arguments.createMap()
    payload.putDouble("scanId", scanId.toDouble())
    payload.putArray("removedPaths", removedPaths)
    payload.putArray("failedPaths", failedPaths)
    payload.putDouble("tagsRead", tagsRead.toDouble())
    payload.putDouble("reused", reused.toDouble())
    // The id is checked when the runnable runs, not when it is posted, so a cancel in between
    // still drops the event.
    mainHandler.post { if (canEmit(scanId)) emitOnScanComplete(payload) }
  }

  private fun emitError(scanId: Int, code: String, message: String) {
    val payload = Arguments.createMap()
    payload.putDouble("scanId", scanId.toDouble())
    payload.putString("code", code)
    payload.putString("message", message)
    mainHandler.post { if (canEmit(scanId)) emitOnScanError(payload) }
  }

  private fun emitProgress(
    scanId: Int,
    batch: WritableArray,
    processed: Int,
    total: Int,
    currentPath: String?,
  ) {
    val payload = Arguments.createMap()
    payload.putDouble("scanId", scanId.toDouble())
    payload.putArray("batch", batch)
    payload.putDouble("processed", processed.toDouble())
    payload.putDouble("total", total.toDouble())
    payload.putString("currentPath", currentPath)
    mainHandler.post { if (canEmit(scanId)) emitOnScanProgress(payload) }
  }

  /**
   * Walks depth-first because entries are taken from the end of the deque. Each directory carries
   * its root's canonical path so it is checked against that root's exclusions.
   */
  private fun enumerate(
    scanId: Int,
    roots: List<String>,
    excludedDirs: List<String>,
    extensions: Set<String>,
    minSizeBytes: Long,
  ): EnumerationResult {
    val kept = ArrayList<ScanCandidate>()
    val visitedDirs = HashSet<String>()
    val failed = ArrayList<String>()
    // 作为扫描根的目录：本身不受 .nomedia 影响
    val ignoreMarked = HashSet<String>()

    // 显式栈遍历目录树，避免递归过深。
    // 元素是 (目录, 该目录所属 root 的 canonicalPath)。
    val queue = ArrayDeque<Pair<File, String>>()
    // Maps each root to the exclusions strictly below it: for root /sdcard/Music,
    // /sdcard/Music/Rec is kept, while /sdcard/Download and /sdcard/Music itself are not.
    val excludedPathCache = HashMap<String, List<String>>()
    // An exclusion whose canonical path cannot be resolved is compared in its raw form.
    val canonicalExcludedDirs = excludedDirs.map { canonicalPathOrNull(File(it)) ?: it }
    for (root in roots) {
      val rootFile = File(root)
      val rootCanonicalPath = canonicalPathOrNull(rootFile) ?: rootFile.absolutePath
      if (rootFile.isDirectory) {
        ignoreMarked.add(rootCanonicalPath)
        queue.addLast(rootFile to rootCanonicalPath)
        excludedPathCache[rootCanonicalPath] = canonicalExcludedDirs.filter { it.startsWith("$rootCanonicalPath/") }
      } else if (!rootFile.exists() && isMissingSubdirOnMountedVolume(rootFile)) {
        // 所在卷已挂载但目录本身不存在：不算失败，按已扫描的根处理
        ignoreMarked.add(rootCanonicalPath)
      } else {
        // A root that is a plain file, or is missing where the volume check fails, counts as a
        // failed path.
        failed.add(rootCanonicalPath)
      }
    }

    while (queue.isNotEmpty()) {
      // On cancellation the partial result is returned with no trusted roots, and runScan discards
      // it.
      if (!isActive(scanId)) return EnumerationResult(kept, failed, ignoredRoots = emptySet())
      val (dir, markerOwner) = queue.removeLast()
      // 用 canonicalPath 作去重键：符号链接等把同一目录暴露为多个路径时只扫描一次
      val canonicalDirPath = try {
        dir.canonicalPath
      } catch (_: Exception) {
        dir.absolutePath
      }
      // Set.add returns false for a directory already seen, which also stops loops created by
      // symlinks.
      if (!visitedDirs.add(canonicalDirPath)) continue
      if (isExcluded(canonicalDirPath, excludedPathCache[markerOwner] ?: emptyList())) continue
      // listFiles gives null on I/O or permission errors; the directory is recorded as failed so
      // its known files are not reported as removed.
      val children = dir.listFiles()
      if (children == null) {
        failed.add(canonicalDirPath)
        continue
      }
      // 非扫描根的目录含 .nomedia 时跳过整棵子树
      if (!ignoreMarked.contains(canonicalDirPath) && children.any { it.name == NOMEDIA_MARKER }) continue

      for (child in children) {
        if (child.isDirectory) {
          // Subdirectories inherit the root of their parent, which decides which exclusions apply
          // to them.
          queue.addLast(child to markerOwner)
        } else {
          val rawName = child.name
          // "Song.MP3" gives "mp3"; a name without a dot gives "", which passes only if "" is in
          // the extension set.
          val ext = rawName.substringAfterLast('.', "").lowercase()
          if (!extensions.contains(ext)) continue
          if (child.length() < minSizeBytes) continue
          // A file whose canonical path cannot be resolved is silently left out.
          val canonicalChildPath = canonicalPathOrNull(child) ?: continue
          val mtimeMs = child.lastModified()
          val sizeBytes = child.length()
          kept.add(
            ScanCandidate(
              path = canonicalChildPath,
              folderPath = canonicalDirPath,
              mtimeMs = mtimeMs,
              sizeBytes = sizeBytes,
              extension = ext,
              file = child,
            )
          )
        }
      }
    }

    // 扫描根中剔除列目录失败的部分
    val failedSet = HashSet(failed)
    // Roots that were listed successfully, or were accepted as missing on a mounted volume, stay
    // trusted; a root whose own listing failed is dropped.
    val ignoredRoots = ignoreMarked.filterTo(HashSet()) { !failedSet.contains(it) }

    return EnumerationResult(
      files = kept,
      failedPaths = failed,
      ignoredRoots = ignoredRoots,
    )
  }

  /**
   * First value stored under the key, or "" when the key is absent or has no values.
   */
  private fun field(result: TagReadResult, key: String): String =
    result.fields[key]?.firstOrNull().orEmpty()

  private fun fileToMap(
    candidate: ScanCandidate,
    result: TagReadResult,
    durationMs: Long,
    legacyTagCharset: String,
  ): WritableMap {
    // 仅对 mp3 做旧编码标签修正，其它格式的标签按原样使用
    val tagCharset = if (candidate.extension == "mp3") legacyTagCharset else ""
    val path = candidate.path
    val artist = text(result, "ARTIST", tagCharset)
    return Arguments.createMap().apply {
      // The id is the MD5 of the canonical path, so the same file keeps the same id across scans.
      putString("id", md5(path))
      putString("path", path)
      // 标题兜底：没有标题标签时用「文件名去扩展名」
      val tagTitle = text(result, "TITLE", tagCharset)
      val title = tagTitle.ifEmpty {
        val fileName = candidate.file.name
        val dot = fileName.lastIndexOf(".")
        // "a.b.flac" gives "a.b"; ".hidden" has its dot at index 0 and gives an empty title.
        if (dot != -1) fileName.substring(0, dot) else fileName
      }
      putString("title", title)
      putString("artist", artist)
      putString("album", text(result, "ALBUM", tagCharset))
      val albumArtist = text(result, "ALBUMARTIST", tagCharset)
      putString("albumArtist", albumArtist.ifEmpty { artist })
      putDouble("durationMs", durationMs.toDouble())
      putDouble("sizeBytes", candidate.sizeBytes.toDouble())
      putDouble("mtimeMs", candidate.mtimeMs.toDouble())
      putString("folderPath", candidate.folderPath)
      putString("extension", candidate.extension)
      // Read with field rather than text, so this value never goes through charset correction.
      putString("mfMusicItem", field(result, "MF_MUSICITEM"))
      putBoolean("hasCoverArt", result.hasCoverArt)
    }
  }

  private fun isActive(scanId: Int): Boolean = activeScanId.get() == scanId

  /**
   * Matching requires an exact path or one followed by a slash, so excluding /a/b does not exclude
   * /a/bc.
   */
  private fun isExcluded(path: String, excludedDirs: List<String>): Boolean =
    excludedDirs.any { excluded -> path == excluded || path.startsWith("$excluded/") }

  /**
   * 父目录所在卷已挂载且父目录可列出，但该目录本身不存在。
   */
  private fun isMissingSubdirOnMountedVolume(file: File): Boolean {
    // Only the immediate parent is tested; a missing parent or any exception gives false.
    return try {
      val parent = file.parentFile ?: return false
      Environment.getExternalStorageState(parent) == Environment.MEDIA_MOUNTED &&
        parent.listFiles() != null
    } catch (_: Exception) {
      false
    }
  }

  /**
   * 路径落在某个不可信前缀下，且没有比该前缀更长的可信根覆盖它时返回 true。
   */
  private fun isUnderUntrusted(
    path: String,
    untrustedPrefixes: List<String>,
    trustedRoots: Set<String>,
  ): Boolean {
    // Example: failed prefix /sdcard (length 7) and trusted root /sdcard/Music (length 13).
    // /sdcard/Music/a.mp3 gives 7 < 13, false; /sdcard/Other/b.mp3 gives 7 >= -1, true.
    val excludedLen = untrustedPrefixes
      .filter { prefix -> path == prefix || path.startsWith("$prefix/") }
      .maxOfOrNull { it.length } ?: return false

    val approvedLen = trustedRoots
      .filter { root -> path == root || path.startsWith("$root/") }
      .maxOfOrNull { it.length } ?: -1

    // When the lengths are equal, the failed prefix wins.
    return excludedLen >= approvedLen
  }

  private fun md5(value: String): String {
    val bytes = MessageDigest.getInstance("MD5").digest(value.toByteArray(Charsets.UTF_8))
    // %02x turns each byte, including negative ones, into two lowercase hex digits, giving 32
    // characters.
    return bytes.joinToString(separator = "") { "%02x".format(it) }
  }

  private fun parseFingerprints(json: String?): Map<String, String> {
    // With no fingerprints, every file goes through tag reading and nothing can be reported as
    // removed.
    if (json.isNullOrEmpty()) return emptyMap()
    return try {
      val obj = JSONObject(json)
      val out = HashMap<String, String>(obj.length())
      val keys = obj.keys()
      while (keys.hasNext()) {
        val k = keys.next()
        out[k] = obj.getString(k)
      }
      out
    } catch (_: Exception) {
      emptyMap()
    }
  }

  private fun runScan(
    scanId: Int,
    roots: List<String>,
    excludedDirs: List<String>,
    extensions: Set<String>,
    minDurationMs: Long,
    minSizeBytes: Long,
    knownJson: String?,
    batchSize: Int,
    legacyTagCharset: String,
  ) {
    try {
      if (roots.isEmpty()) {
        emitError(scanId, "E_IO", "no scan roots")
        return
      }

      val known = parseFingerprints(knownJson)
      val enumeration = enumerate(scanId, roots, excludedDirs, extensions, minSizeBytes)
      // Checked right after enumeration, because an early-return result has no trusted roots and
      // must not be used.
      if (!isActive(scanId)) return

      val files = enumeration.files
      // 列目录失败的路径：其下的已知文件不判为已删除
      val failedPathsSet = enumeration.failedPaths
      // 成功扫描的根：可覆盖较短的失败前缀
      val ignoredRootsSet = enumeration.ignoredRoots

      val todo = ArrayList<ScanCandidate>()
      // 本轮确认仍存在的路径（复用的和重新上报的）
      val emittedPaths = HashSet<String>(files.size)
      var reused = 0
      // 指纹（mtime:size）未变的文件直接复用，不再读标签
      for (candidate in files) {
        // The fingerprint must equal the string "mtimeMs:sizeBytes", for example "12345:678".
        if (known[candidate.path] == "${candidate.mtimeMs}:${candidate.sizeBytes}") {
          reused += 1
          emittedPaths.add(candidate.path)
          continue
        }
        todo.add(candidate)
      }
      val total = todo.size
      // 读标签失败的路径：上报为 failedPaths，且不计入 removedPaths
      val failedTagPaths = HashSet<String>()
      var processed = 0
      // 标签读取成功的文件数（含被时长过滤丢弃的）
      var tagsRead = 0

      var index = 0
      while (index < todo.size) {
        if (!isActive(scanId)) return
        // With 1200 files and batchSize 500, the chunks are [0,500), [500,1000) and [1000,1200),
        // giving progress events with processed values of 500, 1000 and 1200.
        val end = min(index + batchSize, todo.size)
        val chunk = todo.subList(index, end)
        // Results are matched to the chunk by position, so readTagsBatch must return them in input
        // order.
        val results = tagStore.readTagsBatch(chunk.map { it.path })
        if (!isActive(scanId)) return

        val batch = Arguments.createArray()
        for ((i, candidate) in chunk.withIndex()) {
          val path = candidate.path
          val result = results[i]
          when (result.status) {
            0 -> {
              tagsRead += 1
              val durationMs = result.audio.durationMs
              // 时长未知（<= 0）的文件不按最短时长过滤
              if (minDurationMs > 0 && durationMs > 0 && durationMs < minDurationMs) {
                continue
              }
              emittedPaths.add(path)
              batch.pushMap(fileToMap(candidate, result, durationMs, legacyTagCharset))
            }
            2 -> {
              // 不计入 tagsRead，时长按 0 上报
              emittedPaths.add(path)
              // Status 2 files are still reported, but with a duration of 0, and they skip the
              // duration filter.
              batch.pushMap(fileToMap(candidate, result, 0L, legacyTagCharset))
            }
            else -> {
              // Any status other than 0 or 2 counts as a failed read.
              failedTagPaths.add(path)
            }
          }
        }
        // processed also counts dropped and failed files, so a progress event can carry an empty
        // batch.
        processed += chunk.size
        // currentPath is the folder of the last file in the chunk.
        emitProgress(scanId, batch, processed, total, chunk.last().folderPath)
        index = end
      }

      // Re-checked so a scan cancelled after its last batch sends no completion event.
      if (!isActive(scanId)) return
      // 已知路径既未在本轮出现、也未读取失败、且不在失败目录下时才视为已删除
      val missing = Arguments.createArray()
      for (knownPath in known.keys) {
        if (
          !emittedPaths.contains(knownPath) &&
          !failedTagPaths.contains(knownPath) &&
          !isUnderUntrusted(knownPath, failedPathsSet, ignoredRootsSet)
        ) {
          missing.pushString(knownPath)
        }
      }
      val failed = Arguments.createArray()
      for (path in failedTagPaths) {
        failed.pushString(path)
      }
      emitComplete(scanId, missing, failed, tagsRead, reused)
    } catch (error: Exception) {
      if (isActive(scanId)) {
        emitError(scanId, "E_UNKNOWN", error.message ?: "scan failed")
      }
    }
  }

  /**
   * Example: bytes E4 B8 AD read as Latin-1 give three characters; decoded strictly as UTF-8 they
   * give one CJK character, so the UTF-8 result is returned.
   */
  private fun text(result: TagReadResult, key: String, legacyTagCharset: String): String {
    val value = field(result, key)
    if (legacyTagCharset.isEmpty() || value.isEmpty()) return value

    // 含 > U+00FF 的字符说明已是正确解码的文本，原样返回
    var idx = 0
    while (idx < value.length) {
      if (value[idx].code > 0xFF) return value
      idx++
    }
    // 全部为 0x00-0xFF 码点，还原为原始字节
    val bytes = value.toByteArray(StandardCharsets.ISO_8859_1)

    // 按 UTF-8 解码无替换符、发生了多字节折叠且含 CJK 字符时，采用 UTF-8 结果
    val utf8Strict = String(bytes, StandardCharsets.UTF_8)
    // The decoder replaces malformed input with U+FFFD, and the source contains no characters
    // above 0xFF, so the absence of U+FFFD means the bytes are valid UTF-8.
    if (!utf8Strict.contains('\uFFFD') && utf8Strict.length != bytes.size) {
      if (utf8Strict.any { it.code in 0x4E00..0x9FFF }) return utf8Strict
    }

    // 判断是否形如旧式双字节编码：高位字符必须成对出现（两字节均 >= 0xA1），
    // 且至少有连续两个这样的双字节对，才按 legacyTagCharset 重新解码。
    var i = 0
    var longestRun = 0
    var run = 0
    while (i < value.length) {
      val ch = value[i]
      if (ch.code < 0x80) {
        i++
        run = 0
        continue
      }
      val next = if (i + 1 < value.length) value[i + 1].code else -1
      // A high character whose partner is missing or below 0xA1 makes the whole value count as not
      // double-byte, and it is returned unchanged.
      if (ch.code < 0xA1 || next < 0xA1) return value
      run++
      if (run > longestRun) longestRun = run
      // Skips both bytes of the pair; an ASCII character in between resets the run, so two pairs
      // split by a space give a longest run of 1.
      i += 2
    }
    if (longestRun < 2) return value

    // 编码名无效、解码失败或结果含替换符时保留原值
    val charset = runCatching { Charset.forName(legacyTagCharset) }.getOrNull()
      ?: return value
    val decoded = runCatching { String(bytes, charset) }.getOrNull()
    if (decoded.isNullOrEmpty() || decoded.contains('\uFFFD')) {
      return value
    }
    return decoded
  }

  private fun toStringList(arr: ReadableArray?): List<String> {
    if (arr == null) return emptyList()
    val out = ArrayList<String>()
    for (i in 0 until arr.size()) {
      // Null entries are skipped rather than stored.
      arr.getString(i)?.let(out::add)
    }
    return out
  }

  override fun cancelScan(scanId: Double) {
    // compareAndSet ignores a stale id, so cancelling an old scan cannot stop the current one.
    if (activeScanId.compareAndSet(scanId.toInt(), -1)) {
      currentTask?.cancel(true)
    }
  }

  override fun invalidate() {
    // The flag is set first so runnables already queued on the main thread drop their events;
    // removeCallbacksAndMessages then clears the rest.
    destroyed = true
    activeScanId.set(-1)
    currentTask?.cancel(true)
    mainHandler.removeCallbacksAndMessages(null)
    // shutdownNow interrupts the worker and rejects any later submit.
    scanExecutor.shutdownNow()
    super.invalidate()
  }

  override fun startScan(options: ReadableMap) {
    val scanId = options.getInt("scanId")
    val roots = toStringList(options.getArray("roots"))
    val excluded = toStringList(options.getArray("excludedDirs"))
    val exts = toStringList(options.getArray("extensions")).map(String::lowercase).toHashSet()
    // A minDurationSec of 1.5 becomes 1500 ms; 0 turns the duration filter off.
    val minDurationMs = (options.getDouble("minDurationSec") * 1000).toLong()
    val minSizeBytes = options.getDouble("minSizeBytes").toLong()
    val known = options.getString("knownFingerprintsJson")
    // A batchSize of 0 becomes 1, and 2000 becomes 500.
    val batchSize = options.getInt("batchSize").coerceIn(1, MAX_BATCH)
    val legacyTagCharset = options.getString("legacyTagCharset") ?: ""
    // The earlier task is interrupted, and once the id changes it fails isActive and stops
    // emitting.
    currentTask?.cancel(true)
    // The id is set before submitting so the new worker's first isActive check passes.
    activeScanId.set(scanId)
    currentTask = scanExecutor.submit {
      runScan(scanId, roots, excluded, exts, minDurationMs, minSizeBytes, known, batchSize, legacyTagCharset)
    }
  }
}
