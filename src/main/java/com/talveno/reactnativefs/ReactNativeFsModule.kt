/*
 * Implements the React Native file-system spec on Android. Most calls go through run, which
 * executes a block on a thread pool and resolves with its value. It rejects with an FsError's
 * code, or with EUNSPECIFIED for anything else; readable, asset and resource turn missing inputs
 * into ENOENT. Downloads and uploads build an OkHttp call and keep it in calls by jobId, so
 * stopDownload, stopUpload and invalidate can cancel it, and the call is removed when done.
 * pickFile keeps its promise in pickPromise until onActivityResult answers the matching request.
 */
package com.talveno.reactnativefs

import android.app.Activity
import android.content.Intent
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Environment
import android.os.StatFs
import android.util.Base64
import com.facebook.react.bridge.ActivityEventListener
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.bridge.WritableMap
import com.facebook.react.module.annotations.ReactModule
import okhttp3.Call
import okhttp3.Headers
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.asRequestBody
import okio.BufferedSink
import okio.ForwardingSink
import okio.buffer
import java.io.File
import java.io.IOException
import java.io.InputStream
import java.io.RandomAccessFile
import java.security.MessageDigest
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executors

/**
 * The file-system module: file calls answer on a worker thread, paths are plain file paths, and
 * file contents cross as base64. Failures reject with the errno of the case, such as ENOENT for a
 * missing file and EISDIR for a folder that was taken for a file. Downloads and uploads run over
 * OkHttp and report their progress as events; pickFile asks the current activity for a document.
 */
@ReactModule(name = NativeReactNativeFsSpec.NAME)
class ReactNativeFsModule(private val reactContext: ReactApplicationContext) :
  NativeReactNativeFsSpec(reactContext), ActivityEventListener {

  /**
   * A cached pool gives each call its own thread, so a long download does not hold up file calls;
   * invalidate shuts it down.
   */
  private val worker = Executors.newCachedThreadPool()
  private val client = OkHttpClient()
  /**
   * Running transfers by jobId. They are added on the calling thread and removed on a worker,
   * hence the concurrent map.
   */
  private val calls = ConcurrentHashMap<Int, Call>()
  /**
   * The promise of the pick that is waiting for its result: set by pickFile and cleared by
   * onActivityResult.
   */
  private var pickPromise: Promise? = null

  init {
    // Registered so onActivityResult sees picker results; removed in invalidate.
    reactContext.addActivityEventListener(this)
  }

  /**
   * Read when the module's constants are exported. Paths are absolute, and the app's external
   * folders give empty strings when they are unavailable. FileTypeRegular and FileTypeDirectory
   * match the type field that entry writes.
   */
  override fun getTypedExportedConstants(): Map<String, Any> = hashMapOf(
    "DocumentDirectory" to 0,
    "DocumentDirectoryPath" to reactContext.filesDir.absolutePath,
    "CachesDirectoryPath" to reactContext.cacheDir.absolutePath,
    "TemporaryDirectoryPath" to reactContext.cacheDir.absolutePath,
    "DownloadDirectoryPath" to
      Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).absolutePath,
    "PicturesDirectoryPath" to
      Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).absolutePath,
    "ExternalStorageDirectoryPath" to Environment.getExternalStorageDirectory().absolutePath,
    "ExternalDirectoryPath" to reactContext.getExternalFilesDir(null)?.absolutePath.orEmpty(),
    "ExternalCachesDirectoryPath" to reactContext.externalCacheDir?.absolutePath.orEmpty(),
    "FileTypeRegular" to 0,
    "FileTypeDirectory" to 1,
  )

  /** Runs on the worker; an errno from [FsError] or any other failure rejects the promise. */
  private fun run(promise: Promise, block: () -> Any?) {
    // Every promise settles once here: a thrown FsError keeps its code, and any other Exception
    // becomes EUNSPECIFIED with its message, or its text when there is no message.
    worker.execute {
      try {
        promise.resolve(block())
      } catch (e: FsError) {
        promise.reject(e.code, e.message)
      } catch (e: Exception) {
        promise.reject("EUNSPECIFIED", e.message ?: e.toString())
      }
    }
  }

  /**
   * Carries the errno-style code that run passes to reject.
   */
  private class FsError(val code: String, message: String) : Exception(message)

  /** The file to read, which must exist and not be a folder. */
  private fun readable(path: String): File {
    val file = File(path)
    if (!file.exists()) throw FsError("ENOENT", "ENOENT: no such file or directory, open '$path'")
    /**
     * Checked after existence, so a missing path is always ENOENT and never EISDIR.
     */
    if (file.isDirectory) throw FsError("EISDIR", "EISDIR: illegal operation on a directory, read '$path'")
    return file
  }

  /**
   * NO_WRAP keeps the output on one line; decoding elsewhere uses DEFAULT, which accepts it.
   */
  private fun base64(bytes: ByteArray) = Base64.encodeToString(bytes, Base64.NO_WRAP)

  /**
   * Reads the whole file into memory before encoding it.
   */
  override fun readFile(filepath: String, promise: Promise) = run(promise) { base64(readable(filepath).readBytes()) }

  override fun read(filepath: String, length: Double, position: Double, promise: Promise) = run(promise) {
    RandomAccessFile(readable(filepath), "r").use { file ->
      file.seek(position.toLong())
      // Reads at most what lies past position: a 100-byte file with position 90 and length 20
      // gives 10 bytes, and a position past the end gives an empty result.
      val buffer = ByteArray(minOf(length.toLong(), file.length() - position.toLong()).coerceAtLeast(0).toInt())
      file.readFully(buffer)
      base64(buffer)
    }
  }

  override fun writeFile(filepath: String, base64Content: String, options: ReadableMap, promise: Promise) =
    run(promise) {
      // Replaces any existing content and creates the file when it is missing; the parent folder
      // must already exist.
      File(filepath).writeBytes(Base64.decode(base64Content, Base64.DEFAULT))
      null
    }

  override fun appendFile(filepath: String, base64Content: String, promise: Promise) = run(promise) {
    // Creates the file when it is missing.
    File(filepath).appendBytes(Base64.decode(base64Content, Base64.DEFAULT))
    null
  }

  /** A negative position appends. */
  override fun write(filepath: String, base64Content: String, position: Double, promise: Promise) = run(promise) {
    val bytes = Base64.decode(base64Content, Base64.DEFAULT)
    // A position inside the file overwrites bytes in place and keeps the rest; a write that runs
    // past the end extends the file.
    if (position < 0) File(filepath).appendBytes(bytes)
    else RandomAccessFile(filepath, "rw").use {
      it.seek(position.toLong())
      it.write(bytes)
    }
    null
  }

  /**
   * Folders count as existing too.
   */
  override fun exists(filepath: String, promise: Promise) = run(promise) { File(filepath).exists() }

  /**
   * File offers no creation time, so ctime repeats the modification time. Times are seconds with a
   * fraction, so 1500 ms becomes 1.5.
   */
  private fun entry(file: File): WritableMap = Arguments.createMap().apply {
    putDouble("ctime", file.lastModified() / 1000.0)
    putDouble("mtime", file.lastModified() / 1000.0)
    putDouble("size", file.length().toDouble())
    putInt("type", if (file.isDirectory) 1 else 0)
    putString("name", file.name)
    putString("path", file.absolutePath)
  }

  override fun stat(filepath: String, promise: Promise) = run(promise) {
    val file = File(filepath)
    if (!file.exists()) throw FsError("ENOENT", "ENOENT: no such file or directory, stat '$filepath'")
    // Keeps the path as the caller gave it, alongside the absolute one.
    entry(file).apply { putString("originalFilepath", filepath) }
  }

  override fun readDir(directory: String, promise: Promise) = run(promise) {
    val dir = File(directory)
    if (!dir.exists()) throw FsError("ENOENT", "ENOENT: no such file or directory, scandir '$directory'")
    if (!dir.isDirectory) throw FsError("ENOTDIR", "ENOTDIR: not a directory, scandir '$directory'")
    // listFiles is null when the folder cannot be listed, and that reads as an empty array; the
    // order is whatever the file system gives.
    Arguments.createArray().apply { dir.listFiles().orEmpty().forEach { pushMap(entry(it)) } }
  }

  override fun mkdir(filepath: String, options: ReadableMap, promise: Promise) = run(promise) {
    val dir = File(filepath)
    // A file in the way is EEXIST; an existing folder succeeds with nothing done, and mkdirs also
    // creates missing parents.
    if (dir.isFile) throw FsError("EEXIST", "EEXIST: file already exists, mkdir '$filepath'")
    if (!dir.isDirectory && !dir.mkdirs()) throw FsError("EUNSPECIFIED", "cannot create directory '$filepath'")
    null
  }

  /** Sets the modification time, in seconds, that options.mtime gives. */
  override fun touch(filepath: String, options: ReadableMap, promise: Promise) = run(promise) {
    val file = readable(filepath)
    // mtime is in seconds, so 1.5 sets 1500 ms. The promise resolves with setLastModified's
    // success, or with true when no mtime is given.
    if (options.hasKey("mtime")) file.setLastModified((options.getDouble("mtime") * 1000).toLong()) else true
  }

  override fun unlink(filepath: String, promise: Promise) = run(promise) {
    val file = File(filepath)
    if (!file.exists()) throw FsError("ENOENT", "ENOENT: no such file or directory, unlink '$filepath'")
    // Removes folders together with everything inside them.
    file.deleteRecursively()
    null
  }

  override fun copyFile(filepath: String, destPath: String, options: ReadableMap, promise: Promise) = run(promise) {
    // Overwrites an existing destination.
    readable(filepath).copyTo(File(destPath), overwrite = true)
    null
  }

  override fun moveFile(filepath: String, destPath: String, options: ReadableMap, promise: Promise) = run(promise) {
    val source = readable(filepath)
    val dest = File(destPath)
    // A rename fails across file systems, so the fallback copies the file and then deletes the
    // source.
    if (!source.renameTo(dest)) {
      source.copyTo(dest, overwrite = true)
      source.delete()
    }
    null
  }

  override fun hash(filepath: String, algorithm: String, promise: Promise) = run(promise) {
    // Only these lowercase names are accepted; any other name rejects before the file is read.
    val name = mapOf("md5" to "MD5", "sha1" to "SHA-1", "sha224" to "SHA-224", "sha256" to "SHA-256",
      "sha384" to "SHA-384", "sha512" to "SHA-512")[algorithm]
      ?: throw FsError("EUNSPECIFIED", "Invalid hash algorithm '$algorithm'")
    // Two lowercase hex digits per byte, so a byte of 10 gives "0a"; formatting a Byte with %02x
    // prints its unsigned value.
    MessageDigest.getInstance(name).digest(readable(filepath).readBytes()).joinToString("") { "%02x".format(it) }
  }

  override fun getFSInfo(promise: Promise) = run(promise) {
    // Space of the internal files storage and of the external storage root, in bytes;
    // availableBytes counts only what apps may use.
    val stat = StatFs(reactContext.filesDir.path)
    val external = StatFs(Environment.getExternalStorageDirectory().path)
    Arguments.createMap().apply {
      putDouble("totalSpace", stat.totalBytes.toDouble())
      putDouble("freeSpace", stat.availableBytes.toDouble())
      putDouble("totalSpaceEx", external.totalBytes.toDouble())
      putDouble("freeSpaceEx", external.availableBytes.toDouble())
    }
  }

  override fun getAllExternalFilesDirs(promise: Promise) = run(promise) {
    Arguments.createArray().apply {
      // Null entries stand for volumes that are not available now, and they are left out.
      reactContext.getExternalFilesDirs(null).filterNotNull().forEach { pushString(it.absolutePath) }
    }
  }

  override fun setReadable(filepath: String, readable: Boolean, ownerOnly: Boolean, promise: Promise) = run(promise) {
    readable(filepath).setReadable(readable, ownerOnly)
  }

  /** Resolves with the content uri that the media scanner gives the file. */
  override fun scanFile(path: String, promise: Promise) {
    // Runs off the worker: the scanner calls back when it is done, and a null uri resolves as
    // null.
    MediaScannerConnection.scanFile(reactContext, arrayOf(path), null) { _, uri -> promise.resolve(uri?.toString()) }
  }

  // Assets and resources ------------------------------------------------------------------------

  private fun asset(filepath: String): InputStream = try {
    // Paths are relative to the app's assets, and any failure to open becomes ENOENT.
    reactContext.assets.open(filepath)
  } catch (e: IOException) {
    throw FsError("ENOENT", "ENOENT: asset '$filepath' not found")
  }

  override fun readFileAssets(filepath: String, promise: Promise) = run(promise) {
    asset(filepath).use { base64(it.readBytes()) }
  }

  override fun copyFileAssets(filepath: String, destPath: String, promise: Promise) = run(promise) {
    asset(filepath).use { input -> File(destPath).outputStream().use { input.copyTo(it) } }
    null
  }

  override fun existsAssets(filepath: String, promise: Promise) = run(promise) {
    // A path counts as existing when it opens as a file or lists at least one entry as a folder.
    runCatching { reactContext.assets.open(filepath).close() }.isSuccess ||
      !reactContext.assets.list(filepath).isNullOrEmpty()
  }

  override fun readDirAssets(directory: String, promise: Promise) = run(promise) {
    Arguments.createArray().apply {
      reactContext.assets.list(directory).orEmpty().forEach { name ->
        val path = if (directory.isEmpty()) name else "$directory/$name"
        // A name counts as a folder only if it lists entries of its own.
        val isDirectory = !reactContext.assets.list(path).isNullOrEmpty()
        pushMap(Arguments.createMap().apply {
          putString("name", name)
          putString("path", path)
          putInt("type", if (isDirectory) 1 else 0)
          // openFd fails for compressed assets, so their size reports as 0.
          val size = runCatching { reactContext.assets.openFd(path).use { it.length.toDouble() } }.getOrDefault(0.0)
          putDouble("size", if (isDirectory) 0.0 else size)
        })
      }
    }
  }

  /** A raw or drawable resource of the app, named like its file: "ic_notification.png". */
  private fun resource(filepath: String): Int {
    // The extension is dropped, and raw, drawable and mipmap are tried in that order, so
    // "ic_notification.png" looks up ic_notification; getIdentifier gives 0 when nothing is found.
    val name = filepath.substringBeforeLast('.')
    return listOf("raw", "drawable", "mipmap").firstNotNullOfOrNull { type ->
      reactContext.resources.getIdentifier(name, type, reactContext.packageName).takeIf { it != 0 }
    } ?: throw FsError("ENOENT", "ENOENT: resource '$filepath' not found")
  }

  override fun readFileRes(filepath: String, promise: Promise) = run(promise) {
    // Reads the resource's stored bytes, whatever its type.
    reactContext.resources.openRawResource(resource(filepath)).use { base64(it.readBytes()) }
  }

  override fun copyFileRes(filepath: String, destPath: String, promise: Promise) = run(promise) {
    reactContext.resources.openRawResource(resource(filepath)).use { input ->
      File(destPath).outputStream().use { input.copyTo(it) }
    }
    null
  }

  override fun existsRes(filepath: String, promise: Promise) = run(promise) {
    try {
      // Only the name lookup is checked; the resource is not opened.
      resource(filepath)
      true
    } catch (e: FsError) {
      false
    }
  }

  // Downloads and uploads -----------------------------------------------------------------------

  private fun headersOf(map: ReadableMap?): Headers = Headers.Builder().apply {
    // A null map gives empty headers.
    val keys = map?.keySetIterator() ?: return@apply
    while (keys.hasNextKey()) {
      val key = keys.nextKey()
      // addUnsafeNonAscii lets values carry non-ASCII text; null values are skipped.
      map.getString(key)?.let { addUnsafeNonAscii(key, it) }
    }
  }.build()

  private fun headerMap(headers: Headers): WritableMap = Arguments.createMap().apply {
    // One value per name: the last one, for a header that repeats.
    headers.names().forEach { putString(it, headers[it]) }
  }

  /**
   * Downloads fromUrl to toFile. With hasBeginCallback it emits onDownloadBegin; with
   * hasProgressCallback, onDownloadProgress at most every progressInterval ms.
   */
  override fun downloadFile(options: ReadableMap, promise: Promise) {
    // The caller picks jobId, and it ties the events, the cancellation and the result together.
    val jobId = options.getInt("jobId")
    // What OkHttp still refuses (a scheme other than http or https, a bad header name) rejects the promise.
    val call = try {
      val headers = headersOf(options.getMap("headers"))
      client.newCall(Request.Builder().url(options.getString("fromUrl")!!).headers(headers).build())
    } catch (e: IllegalArgumentException) {
      return promise.reject("EUNSPECIFIED", e.message)
    }
    // Stored before the task is queued, so stopDownload can cancel a call that is still waiting
    // for a thread.
    calls[jobId] = call
    run(promise) {
      try {
        // execute blocks the worker; cancelling makes it, or the body read, throw, which rejects
        // the promise through run.
        call.execute().use { response ->
          val length = response.body!!.contentLength()
          // contentLength is -1 when the server sends no length, and it is passed on as it is.
          if (options.hasKey("hasBeginCallback") && options.getBoolean("hasBeginCallback")) {
            emitOnDownloadBegin(Arguments.createMap().apply {
              putInt("jobId", jobId)
              putInt("statusCode", response.code)
              putDouble("contentLength", length.toDouble())
              putMap("headers", headerMap(response.headers))
            })
          }
          // With no interval, or 0, progress is reported after every read.
          val progress = options.hasKey("hasProgressCallback") && options.getBoolean("hasProgressCallback")
          val interval =
            if (options.hasKey("progressInterval")) options.getDouble("progressInterval").toLong() else 0L
          var written = 0L
          var reported = 0L
          File(options.getString("toFile")!!).outputStream().use { out ->
            response.body!!.byteStream().use { input ->
              val buffer = ByteArray(8192)
              while (true) {
                val n = input.read(buffer)
                if (n < 0) break
                out.write(buffer, 0, n)
                written += n
                val now = System.currentTimeMillis()
                // Reports when interval ms have passed since the last report, or on the read that
                // reaches contentLength. reported starts at 0, so the first read always reports;
                // with an interval of 500 and reads at 0, 200 and 600 ms, reports go out at 0 and
                // 600.
                if (progress && (now - reported >= interval || written == length)) {
                  reported = now
                  emitOnDownloadProgress(Arguments.createMap().apply {
                    putInt("jobId", jobId)
                    putDouble("contentLength", length.toDouble())
                    putDouble("bytesWritten", written.toDouble())
                  })
                }
              }
            }
          }
          // Resolves for any status code, so a 404 still writes its body to toFile and resolves
          // with statusCode 404.
          Arguments.createMap().apply {
            putInt("jobId", jobId)
            putInt("statusCode", response.code)
            putDouble("bytesWritten", written.toDouble())
          }
        }
      } finally {
        // Runs on success and on failure alike, so a finished job can no longer be cancelled by
        // its id.
        calls.remove(jobId)
      }
    }
  }

  override fun stopDownload(jobId: Double) {
    // Unknown or finished ids do nothing.
    calls[jobId.toInt()]?.cancel()
  }

  /**
   * Sends files to toUrl as multipart form data, with fields, or the first file alone with
   * binaryStreamOnly. Emits onUploadBegin and, with hasProgressCallback, onUploadProgress.
   */
  override fun uploadFiles(options: ReadableMap, promise: Promise) {
    val jobId = options.getInt("jobId")
    val files = options.getArray("files")!!
    // Each files entry is a map with filepath, and optionally name, filename and filetype.
    val parts = (0 until files.size()).map { files.getMap(it)!! }
    // binaryStreamOnly sends the first file alone as the raw body, leaving out the fields and the
    // other files.
    val body: RequestBody = if (options.hasKey("binaryStreamOnly") && options.getBoolean("binaryStreamOnly")) {
      File(parts[0].getString("filepath")!!).asRequestBody(parts[0].getString("filetype")?.toMediaTypeOrNull())
    } else {
      MultipartBody.Builder().setType(MultipartBody.FORM).apply {
        val fields = options.getMap("fields")
        fields?.keySetIterator()?.let { keys ->
          while (keys.hasNextKey()) keys.nextKey().let { addFormDataPart(it, fields.getString(it).orEmpty()) }
        }
        parts.forEach { part ->
          val file = File(part.getString("filepath")!!)
          // The part name defaults to "file" and the filename to the file's own name.
          addFormDataPart(part.getString("name") ?: "file", part.getString("filename") ?: file.name,
            file.asRequestBody(part.getString("filetype")?.toMediaTypeOrNull()))
        }
      }.build()
    }
    val progress = options.hasKey("hasProgressCallback") && options.getBoolean("hasProgressCallback")
    // Wraps the body to count bytes as OkHttp writes them; its type and length are those of the
    // inner body.
    val counted = object : RequestBody() {
      override fun contentType() = body.contentType()
      override fun contentLength() = body.contentLength()
      override fun writeTo(sink: BufferedSink) {
        var sent = 0L
        // Each write through this sink adds its byteCount and, with progress, emits the running
        // total; the buffer on top groups small writes together.
        val counting = object : ForwardingSink(sink) {
          override fun write(source: okio.Buffer, byteCount: Long) {
            super.write(source, byteCount)
            sent += byteCount
            if (progress) emitOnUploadProgress(Arguments.createMap().apply {
              putInt("jobId", jobId)
              putDouble("totalBytesExpectedToSend", contentLength().toDouble())
              putDouble("totalBytesSent", sent.toDouble())
            })
          }
        }.buffer()
        body.writeTo(counting)
        // Flushes the buffer so the last bytes reach the real sink, and are counted, before
        // writeTo returns.
        counting.flush()
      }
    }
    val call = try {
      client.newCall(Request.Builder().url(options.getString("toUrl")!!).headers(headersOf(options.getMap("headers")))
        .method(options.getString("method") ?: "POST", counted).build())
    } catch (e: IllegalArgumentException) {
      return promise.reject("EUNSPECIFIED", e.message)
    }
    calls[jobId] = call
    // Emitted on the calling thread before the call runs, so it always comes before any progress
    // event.
    emitOnUploadBegin(Arguments.createMap().apply { putInt("jobId", jobId) })
    run(promise) {
      try {
        call.execute().use { response ->
          Arguments.createMap().apply {
            putInt("jobId", jobId)
            putInt("statusCode", response.code)
            putMap("headers", headerMap(response.headers))
            // The whole response body as text, or empty when there is none; the promise resolves
            // for any status code.
            putString("body", response.body?.string().orEmpty())
          }
        }
      } finally {
        calls.remove(jobId)
      }
    }
  }

  override fun stopUpload(jobId: Double) {
    calls[jobId.toInt()]?.cancel()
  }

  // Picking a document --------------------------------------------------------------------------

  /** Opens the system's document picker for options.mimeTypes; resolves with the chosen uris. */
  override fun pickFile(options: ReadableMap, promise: Promise) {
    // Needs an activity in front; without one it rejects at once.
    val activity = reactContext.currentActivity
      ?: return promise.reject("EUNSPECIFIED", "no current activity to pick a file")
    val types = options.getArray("mimeTypes")?.let { array ->
      (0 until array.size()).mapNotNull { array.getString(it) }
    }.orEmpty()
    val intent = Intent(Intent.ACTION_OPEN_DOCUMENT).addCategory(Intent.CATEGORY_OPENABLE)
      .setType(types.singleOrNull() ?: "*/*")
      .putExtra(Intent.EXTRA_MIME_TYPES, types.toTypedArray())
      .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true)
    // Stored before the picker starts, so the result can find it.
    pickPromise = promise
    activity.startActivityForResult(intent, PICK_REQUEST)
  }

  /**
   * Several picks come in clipData, and a single one in data. data is added only if it is not
   * listed already, so no uri appears twice, and an intent with neither resolves with an empty
   * array.
   */
  override fun onActivityResult(activity: Activity, requestCode: Int, resultCode: Int, data: Intent?) {
    // Results of other requests are ignored, as is a result when no pick is waiting.
    if (requestCode != PICK_REQUEST) return
    val promise = pickPromise ?: return
    pickPromise = null
    val uris = ArrayList<Uri>()
    data?.clipData?.let { clip -> (0 until clip.itemCount).forEach { uris.add(clip.getItemAt(it).uri) } }
    data?.data?.let { if (it !in uris) uris.add(it) }
    promise.resolve(Arguments.createArray().apply { uris.forEach { pushString(it.toString()) } })
  }

  override fun onNewIntent(intent: Intent) {}

  // iOS and Windows only ------------------------------------------------------------------------

  private fun unsupported(name: String, promise: Promise) =
    promise.reject("ENOTSUPPORTED", "$name is not supported on Android")

  /**
   * The iOS and Windows methods that take a promise reject with ENOTSUPPORTED; those without one
   * do nothing.
   */
  override fun isResumable(jobId: Double, promise: Promise) = unsupported("isResumable", promise)
  override fun resumeDownload(jobId: Double) {}
  override fun completeHandlerIOS(jobId: Double) {}
  override fun pathForBundle(bundleNamed: String, promise: Promise) = unsupported("pathForBundle", promise)
  override fun pathForGroup(gid: String, promise: Promise) = unsupported("pathForGroup", promise)
  override fun copyFolder(source: String, target: String, promise: Promise) = unsupported("copyFolder", promise)
  override fun copyAssetsFileIOS(
    imageUri: String, destPath: String, width: Double, height: Double, scale: Double, compression: Double,
    resizeMode: String, promise: Promise,
  ) = unsupported("copyAssetsFileIOS", promise)
  override fun copyAssetsVideoIOS(imageUri: String, destPath: String, promise: Promise) =
    unsupported("copyAssetsVideoIOS", promise)

  /**
   * Stops listening for results and cancels running transfers, so their workers reject; the pool
   * finishes queued work but takes no new tasks.
   */
  override fun invalidate() {
    reactContext.removeActivityEventListener(this)
    calls.values.forEach { it.cancel() }
    worker.shutdown()
    super.invalidate()
  }

  companion object {
    /**
     * The request code that onActivityResult matches against.
     */
    private const val PICK_REQUEST = 13_013
  }
}
