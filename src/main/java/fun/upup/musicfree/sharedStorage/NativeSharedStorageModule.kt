/*
 * Exposes a React Native module that copies an app file into the shared Downloads collection and
 * turns a file location string (absolute path, file: URI or content: URI) into a readable
 * filesystem path. Saves run on a single-thread executor and lookups on a cached pool, and each
 * task settles its JS promise with a result or an error code. On Android Q and later, saving goes
 * through MediaStore with a pending row that is published after the copy. Below Q it copies
 * directly into the public Downloads directory. For content URIs, the opened descriptor is
 * compared by device and inode against each candidate path, and an empty string means no readable
 * path was found.
 */
package `fun`.upup.musicfree.sharedStorage

import android.Manifest
import android.content.ContentValues
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.os.ParcelFileDescriptor
import android.provider.DocumentsContract
import android.provider.MediaStore
import android.system.Os
import android.system.OsConstants
import android.system.StructStat
import com.facebook.react.bridge.Promise
import androidx.core.content.ContextCompat
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.module.annotations.ReactModule
import `fun`.upup.musicfree.specs.NativeSharedStorageSpec
import java.io.File
import java.io.IOException
import java.util.Locale
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import unnamed.Logger

@ReactModule(name = NativeSharedStorageModule.NAME)
class NativeSharedStorageModule(private val reactContext: ReactApplicationContext) :
  NativeSharedStorageSpec(reactContext) {

  /**
   * A single worker runs saves one at a time, in the order they were submitted; shutdown in
   * invalidate still lets queued saves finish.
   */
  private val executor: ExecutorService = Executors.newSingleThreadExecutor()
  /**
   * Lookups are independent and may run in parallel; shutdownNow in invalidate interrupts running
   * lookups and discards queued ones.
   */
  private val locatorExecutor: ExecutorService = Executors.newCachedThreadPool()

  override fun saveToDownloads(sourcePath: String, fileName: String, mimeType: String, promise: Promise) {
    // The task function lives in the companion object, so the module instance is passed in
    // explicitly.
    executor.execute { saveToDownloadsTask(sourcePath, this, fileName, mimeType, promise) }
  }

  override fun findReadableFilePath(fileLocation: String, promise: Promise) {
    locatorExecutor.execute { findReadableFilePathTask(promise, this, fileLocation) }
  }

  override fun invalidate() {
    executor.shutdown()
    locatorExecutor.shutdownNow()
    super.invalidate()
  }

  companion object {
    const val NAME = "NativeSharedStorage"

    private const val ERROR_PERMISSION = "E_STORAGE_PERMISSION"
    private const val ERROR_SAVE = "E_SAVE_TO_DOWNLOADS"
    private const val ERROR_LOCATE = "E_LOCATE_FILE"

    private const val AUTHORITY_DOWNLOADS = "com.android.providers.downloads.documents"
    private const val AUTHORITY_EXTERNAL_STORAGE = "com.android.externalstorage.documents"

    /**
     * SecurityException is caught before Exception so that a missing permission gets its own error
     * code. Both publish paths may return null, for example when the directory cannot be created
     * or MediaStore refuses the insert, and that null resolves the promise instead of rejecting
     * it.
     */
    private fun saveToDownloadsTask(
        sourcePath: String,
        module: NativeSharedStorageModule,
        fileName: String,
        mimeType: String,
        promise: Promise
      ) {
      try {
        val source = File(sourcePath)
        if (!source.isFile) throw IOException("source file not found: $sourcePath")
        val saved = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
          module.publishViaMediaStore(source, fileName, mimeType)
        } else {
          module.publishToPublicDir(source, fileName)
        }
        promise.resolve(saved)
      } catch (e: SecurityException) {
        promise.reject(ERROR_PERMISSION, e.message, e)
      } catch (e: Exception) {
        promise.reject(ERROR_SAVE, e.message, e)
      }
    }

    /**
     * locate signals "not found" with an empty string, so a rejection here means something
     * actually failed.
     */
    private fun findReadableFilePathTask(
      promise: Promise,
      module: NativeSharedStorageModule,
      fileLocation: String
    ) {
      try {
        promise.resolve(module.locate(fileLocation))
      } catch (e: Exception) {
        promise.reject(ERROR_LOCATE, e.message, e)
      }
    }
  }

  private fun locate(fileLocation: String): String {
    if (fileLocation.startsWith("/")) return verifyPlainPath(fileLocation)
    val uri = runCatching { Uri.parse(fileLocation) }.getOrNull() ?: return ""
    return when (uri.scheme?.lowercase(Locale.ROOT)) {
      "file" -> verifyPlainPath(uri.path ?: return "")
      "content" -> locateContent(uri)
      else -> ""
    }
  }

  /**
   * The descriptor is opened read-only and closed by use. The result is "" if opening or fstat
   * fails or if the target is not a regular file. Otherwise the first candidate path that stats to
   * the same file wins.
   */
  private fun locateContent(uri: Uri): String {
    val pfd = runCatching { reactContext.contentResolver.openFileDescriptor(uri, "r") }
      .getOrNull() ?: return ""
    pfd.use {
      val stat = runCatching { Os.fstat(it.fileDescriptor) }.getOrNull() ?: return ""
      if (!OsConstants.S_ISREG(stat.st_mode)) return ""
      return candidatePaths(uri, it).firstNotNullOfOrNull { path ->
        verifySameFile(path, stat).takeIf { p -> p.isNotEmpty() }
      } ?: ""
    }
  }

  // Possible filesystem paths for the opened descriptor, computed lazily in order.
  private fun candidatePaths(uri: Uri, pfd: ParcelFileDescriptor): Sequence<String> = sequence {
    readLinkOf(pfd)?.let { yield(it) }
    mediaStorePath(uri)?.let { yield(it) }
    documentPath(uri)?.let { yield(it) }
  }

  /**
   * On Q and later the URI is first mapped to its MediaStore URI and the DATA column is read
   * there; if that fails, the original URI is queried.
   */
  fun mediaStorePath(uri: Uri): String? {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
      val mediaUri = runCatching { MediaStore.getMediaUri(reactContext, uri) }.getOrNull()
      if (mediaUri != null) {
        queryDataColumn(mediaUri)?.let { return it }
      }
    }
    return queryDataColumn(uri)
  }

  /**
   * For the downloads provider, only ids starting with "raw:" carry a path:
   * "raw:/storage/emulated/0/Download/a.mp3" gives "/storage/emulated/0/Download/a.mp3". Any other
   * id comes back unchanged from removePrefix, so takeIf turns it into null.
   */
  fun documentPath(uri: Uri): String? {
    if (!DocumentsContract.isDocumentUri(reactContext, uri)) return null
    val docId = runCatching { DocumentsContract.getDocumentId(uri) }.getOrNull() ?: return null
    return when (uri.authority ?: return null) {
      AUTHORITY_DOWNLOADS -> docId.removePrefix("raw:").takeIf { it != docId }
      AUTHORITY_EXTERNAL_STORAGE -> externalStoragePath(docId)
      else -> null
    }
  }

  private fun externalStoragePath(docId: String): String? {
    // With limit 2, colons inside the relative part are kept. For example, "primary:Music/a.mp3"
    // maps to the external storage directory plus "/Music/a.mp3", and "ABCD-1234:x" maps to
    // "/storage/ABCD-1234/x".
    val parts = docId.split(':', limit = 2)
    if (parts.size != 2 || parts[1].isEmpty()) return null
    val (volume, relative) = parts
    val root = if (volume.equals("primary", ignoreCase = true)) Environment.getExternalStorageDirectory().path
    else "/storage/$volume"
    val canonical = runCatching { File(root, relative).canonicalPath }.getOrNull() ?: return null
    // canonicalPath resolves ".." and links, so "primary:../x" ends up outside the root. The
    // trailing "/" in the check also rejects the root itself and sibling directories that share
    // its prefix.
    val rootCanonical = runCatching { File(root).canonicalPath }.getOrNull() ?: return null
    // Reject paths that escape the volume root.
    return canonical.takeIf { it.startsWith("$rootCanonical/") }
  }

  /**
   * Throwing SecurityException makes the task reject with the permission code.
   */
  private fun publishToPublicDir(source: File, fileName: String): String? {
    if (ContextCompat.checkSelfPermission(reactContext, Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
      PackageManager.PERMISSION_GRANTED) {
      throw SecurityException("WRITE_EXTERNAL_STORAGE not granted")
    }
    val dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
    if (!dir.isDirectory && !dir.mkdirs()) {
      Logger.warn("cannot create ${dir.absolutePath}")
      return null
    }
    // The placeholder file already exists on disk, so it is deleted if the copy fails and the
    // error is rethrown.
    val target = reserveAvailableFile(dir, fileName)
    try {
      source.inputStream().use { input -> target.outputStream().use { input.copyTo(it) } }
    } catch (e: Exception) {
      target.delete()
      throw e
    }
    return Uri.fromFile(target).toString()
  }

  /**
   * IS_PENDING=1 keeps the new row hidden from other apps until its bytes are written. Any failure
   * after the insert deletes the row so no half-written entry is left. The content URI string is
   * returned on success.
   */
  private fun publishViaMediaStore(source: File, fileName: String, mimeType: String): String? {
    val resolver = reactContext.contentResolver
    val values = ContentValues().apply {
      put(MediaStore.Downloads.DISPLAY_NAME, fileName)
      put(MediaStore.Downloads.MIME_TYPE, mimeType)
      put(MediaStore.Downloads.IS_PENDING, 1)
    }
    val collection = MediaStore.Downloads.EXTERNAL_CONTENT_URI
    val target = resolver.insert(collection, values)
    if (target == null) {
      Logger.warn("MediaStore refused to create $fileName")
      return null
    }
    try {
      resolver.openOutputStream(target)?.use { out ->
        source.inputStream().use { it.copyTo(out) }
      } ?: throw IOException("cannot open output stream for $fileName")

      // Values are cleared so that the update changes only IS_PENDING and leaves the name and MIME
      // type untouched. The update must report exactly one row.
      values.clear()
      values.put(MediaStore.Downloads.IS_PENDING, 0)
      if (resolver.update(target, values, null, null) != 1) {
        throw IOException("failed to publish $fileName")
      }
    } catch (e: Exception) {
      resolver.delete(target, null, null)
      throw e
    }
    return target.toString()
  }

  /**
   * Only the first row is read. Any exception, for example a provider without a DATA column, and
   * any empty value both become null.
   */
  private fun queryDataColumn(uri: Uri): String? = runCatching {
    reactContext.contentResolver
      .query(uri, arrayOf(MediaStore.MediaColumns.DATA), null, null, null)?.use { cursor ->
        if (cursor.moveToFirst()) cursor.getString(0) else null
      }
  }.getOrNull()?.takeIf { it.isNotEmpty() }

  /**
   * Reads the kernel's link for this process's descriptor. Targets that are not absolute are
   * dropped, as are those marked " (deleted)", because that text no longer names the file.
   */
  fun readLinkOf(pfd: ParcelFileDescriptor): String? = runCatching {
    Os.readlink("/proc/self/fd/${pfd.fd}")
  }.getOrNull()?.takeIf { it.startsWith("/") && !it.endsWith(" (deleted)") }

  /**
   * createNewFile fails when the name already exists, so names are tried in turn: "song.mp3", then
   * "song(1).mp3", "song(2).mp3". A name with no dot, such as "README", becomes "README(1)". An
   * IOException from createNewFile propagates to the caller.
   */
  private fun reserveAvailableFile(dir: File, fileName: String): File {
    val base = fileName.substringBeforeLast('.', fileName)
    val ext = fileName.substringAfterLast('.', "").let { if (it.isNotEmpty()) ".$it" else "" }
    var candidate = File(dir, fileName)
    var n = 1
    while (!candidate.createNewFile()) {
      candidate = File(dir, "$base($n)$ext")
      n++
    }
    return candidate
  }

  /**
   * Returns the canonical path, with links resolved, of an existing readable regular file, or ""
   * otherwise.
   */
  private fun verifyPlainPath(path: String): String {
    val file = File(path)
    if (!file.isFile || !file.canRead()) return ""
    return runCatching { file.canonicalPath }.getOrDefault("")
  }

  // Accepts the path only if it refers to the same device and inode as the opened file.
  private fun verifySameFile(path: String, expected: StructStat): String {
    val file = File(path)
    if (!file.isFile || !file.canRead()) return ""
    // The canonical form is what gets compared and returned, so results match the format of
    // verifyPlainPath.
    val normalized = runCatching { file.canonicalPath }.getOrNull() ?: return ""
    val stat = runCatching { Os.stat(normalized) }.getOrNull() ?: return ""
    return if (stat.st_dev == expected.st_dev && stat.st_ino == expected.st_ino) normalized else ""
  }
}
