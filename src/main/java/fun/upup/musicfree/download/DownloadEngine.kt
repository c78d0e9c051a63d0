/*
 * Runs a limited number of resumable HTTP downloads and reports each attempt's life cycle to a
 * single listener. initialize must run first, because start, finish and the completions file all
 * use its context. start registers a task under the object's lock and submits run to the pool. run
 * streams the body into the staged part; finalize then tags it, detects the format, moves the file
 * and records the completion. pause, cancel and the service timeout go through stop, while the
 * worker's failures go through fail; each of these reports only if its own call to finish removed
 * the task. The service starts with the first accepted task and stops when finish empties the map.
 */
package `fun`.upup.musicfree.download

import android.content.Context
import android.os.Build
import okhttp3.Call
import okhttp3.Headers.Companion.toHeaders
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONArray
import org.json.JSONObject
import unnamed.KeepCover
import unnamed.ReplaceCover
import unnamed.TagCache
import unnamed.TagEdit
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.concurrent.Executors
import java.util.concurrent.Future

/**
 * The downloads behind NativeDownloadEngine. Each task GETs its url with OkHttp into the staging file
 * `destDir/.staging/<stagingKey>.part`, resuming a staged part with `Range`; it is then tagged through
 * [TagCache] when asked, and moved to `destDir/<fileName>` under its [ConflictStrategy]. A completion is
 * kept in `files/download-completions.json` until JS acks it, so it outlives an absent listener.
 *
 * At most [MAX_TASKS] tasks are accepted at once and [MAX_RUNNING] run; the others are "queued". States:
 * "queued", "downloading", "finalizing". Dispositions of onBegin: "fresh" (nothing staged), "resumed"
 * (206, appended to the part), "restarted" (200 over a staged part). Errors, as code/phase: "http" and
 * "network" in "download", "conflict" and "io" in "finalize", "timeout" when the service's time is up.
 * The cover is fetched to `destDir/.staging/<taskId>.cover` while a task is tagged.
 */
object DownloadEngine {
    /**
     * Called on pool threads, or on the thread that calls pause, cancel or onServiceTimeout. Every
     * call carries the attemptId given to start.
     */
    interface Listener {
        fun onBegin(taskId: String, attemptId: Int, disposition: String, totalBytes: Long)
        fun onProgress(taskId: String, attemptId: Int, downloadedBytes: Long, totalBytes: Long)
        fun onFinalizing(taskId: String, attemptId: Int)
        fun onComplete(
            taskId: String, attemptId: Int, contentKey: String, path: String, extension: String, sizeBytes: Long,
            taggedOk: Boolean,
        )
        fun onError(
            taskId: String, attemptId: Int, code: String, phase: String, httpStatus: Int, retryable: Boolean,
            partialRetained: Boolean, message: String,
        )
        fun onPaused(taskId: String, attemptId: Int)
        fun onCanceled(taskId: String, attemptId: Int)
    }

    /**
     * Thrown by start when the taskId is still in tasks, including while that task is finalizing.
     */
    class TaskAlreadyActiveException : RuntimeException()
    /**
     * Thrown once MAX_TASKS tasks are held, queued ones included.
     */
    class CapacityExceededException : RuntimeException()
    /**
     * Stands in start for the platform's ForegroundServiceStartNotAllowedException, which exists
     * only from API level 31.
     */
    class ForegroundStartNotAllowedException : RuntimeException()

    /**
     * fields maps a tag name to all of its values. A null coverUrl, or a failed cover fetch, keeps
     * the existing cover.
     */
    class TagRequest(
        val fields: Map<String, Collection<String>>, val coverUrl: String?, val coverHeaders: Map<String, String>,
    )

    enum class ConflictStrategy { FAIL, OVERWRITE, RENAME }

    /**
     * Kept in memory and in the completions file until ackCompletion. path is the final file, and
     * extension is the detected format or else the file name's own.
     */
    class Completion(
        val taskId: String, val contentKey: String, val path: String, val extension: String, val sizeBytes: Long,
        val taggedOk: Boolean,
    )

    /**
     * A snapshot of a task's volatile fields, taken under the lock.
     */
    class ActiveTask(
        val taskId: String, val attemptId: Int, val state: String, val downloadedBytes: Long, val totalBytes: Long,
    )

    /**
     * One attempt of a task. A later start with the same taskId makes a new Task, which finish
     * tells apart by identity.
     */
    private class Task(
        val taskId: String, val attemptId: Int, val contentKey: String, val url: String,
        val headers: Map<String, String>, val destDir: String, val stagingKey: String, val fileName: String,
        val tags: TagRequest?, val conflictStrategy: ConflictStrategy,
    ) {
        @Volatile var state = "queued"
        @Volatile var downloaded = 0L
        /**
         * -1 until the response arrives, and also when the body length is not given.
         */
        @Volatile var total = -1L
        /**
         * Set by the worker once the request is built, so stop can cancel it from another thread.
         */
        @Volatile var call: Call? = null
        /**
         * null while running. stop sets it to pause, cancel or timeout, and the worker reads it to
         * tell a stop from a network failure.
         */
        @Volatile var stopReason: String? = null
        /**
         * Assigned inside the synchronized start, so stop, which looks the task up under the same
         * lock, sees it already set.
         */
        var future: Future<*>? = null
        /**
         * Built on each access. For example, destDir /d and key k give /d/.staging/k.part.
         */
        val staging get() = File(File(destDir, ".staging"), "$stagingKey.part")
    }

    private const val MAX_TASKS = 8
    private const val MAX_RUNNING = 3

    private lateinit var context: Context
    private val client = OkHttpClient()
    /**
     * Its three threads limit how many tasks run; the rest wait in the pool's queue while their
     * state is still queued.
     */
    private val executor = Executors.newFixedThreadPool(MAX_RUNNING)
    /**
     * Guarded by the object's monitor; insertion order sets the order of activeTasks.
     */
    private val tasks = LinkedHashMap<String, Task>()
    /**
     * Also guarded by the monitor, and written to the file on every change.
     */
    private val completions = LinkedHashMap<String, Completion>()
    @Volatile private var listener: Listener? = null
    /**
     * Each worker reads it at every chunk, so a change applies to downloads already running.
     */
    @Volatile private var progressIntervalMs = 500L

    @Synchronized
    fun initialize(context: Context) {
        // A second call with the same application context keeps the loaded completions; a
        // different context reloads them from the file.
        if (this::context.isInitialized && this.context === context.applicationContext) return
        this.context = context.applicationContext
        completions.clear()
        // A missing or unreadable file, or one that is not a JSON array, leaves the map empty.
        val stored = runCatching { JSONArray(completionsFile().readText()) }.getOrNull() ?: return
        for (i in 0 until stored.length()) {
            val o = stored.getJSONObject(i)
            completions[o.getString("taskId")] = Completion(o.getString("taskId"), o.getString("contentKey"),
                o.getString("path"), o.getString("extension"), o.getLong("sizeBytes"), o.getBoolean("taggedOk"))
        }
    }

    fun setListener(listener: Listener) {
        this.listener = listener
    }

    @Synchronized
    fun removeListener(listener: Listener) {
        // Only the registered listener can remove itself, so removing a stale listener does not
        // clear a newer one.
        if (this.listener === listener) this.listener = null
    }

    fun setProgressIntervalMs(ms: Long) {
        progressIntervalMs = ms
    }

    /** Accepts the task and returns the bytes already staged for it. */
    @Synchronized
    fun start(
        taskId: String, attemptId: Int, contentKey: String, url: String, headers: Map<String, String>,
        destDir: String, stagingKey: String, fileName: String, tags: TagRequest?, conflictStrategy: ConflictStrategy,
    ): Long {
        // The checks run in this order, so a duplicate id is reported even when capacity is also
        // full.
        if (tasks.containsKey(taskId)) throw TaskAlreadyActiveException()
        if (tasks.size >= MAX_TASKS) throw CapacityExceededException()
        // OkHttp refuses a bad header name or value here, before the task is queued.
        headers.toHeaders()
        val task = Task(
            taskId, attemptId, contentKey, url, headers, destDir, stagingKey, fileName, tags, conflictStrategy,
        )
        // The returned count tells the caller how much will be resumed; run measures the part
        // again when it starts.
        task.downloaded = if (task.staging.isFile) task.staging.length() else 0L
        tasks[taskId] = task
        // Only the first task starts the service; later tasks rely on it running until finish
        // empties the map.
        if (tasks.size == 1) {
            try {
                MusicFreeDownloadService.ensureChannel(context)
                MusicFreeDownloadService.startDownloadService(context)
            } catch (e: IllegalStateException) {
                // The task is removed before rethrowing, so a failed service start leaves neither
                // an entry nor a worker.
                tasks.remove(taskId)
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S &&
                    e is android.app.ForegroundServiceStartNotAllowedException
                ) {
                    throw ForegroundStartNotAllowedException()
                }
                throw e
            }
        }
        // The worker may begin before start returns, but it cannot finish first, because finish
        // needs the lock that start holds.
        task.future = executor.submit { run(task) }
        return task.downloaded
    }

    fun pause(taskId: String) = stop(taskId, "pause")

    fun cancel(taskId: String) = stop(taskId, "cancel")

    @Synchronized
    fun ackCompletion(taskId: String) {
        // Unknown ids are ignored, and the file is not rewritten for them.
        if (completions.remove(taskId) != null) saveCompletions()
    }

    @Synchronized
    fun unackedCompletions(): List<Completion> = completions.values.toList()

    @Synchronized
    fun activeTasks(): List<ActiveTask> = tasks.values.map {
        ActiveTask(it.taskId, it.attemptId, it.state, it.downloaded, it.total)
    }

    /** Deletes the staged parts under [root] that neither [live] nor an active task holds. */
    fun cleanupOrphans(root: String, live: Set<String>): Int {
        // The active keys are copied under the lock, and the files are deleted outside it.
        val busy = synchronized(this) { tasks.values.map { it.stagingKey }.toSet() }
        return File(root, ".staging").listFiles().orEmpty().count { file ->
            val key = file.name.removeSuffix(".part")
            // The suffix test runs first, so other files here, such as .cover files, are never
            // deleted. For example, abc.part is kept when abc is in live.
            file.name.endsWith(".part") && key !in live && key !in busy && file.delete()
        }
    }

    /** The service's time is up: the running tasks stop and keep what they staged. */
    fun onServiceTimeout(stop: () -> Unit) {
        // Every task gets the reason timeout, and the caller's stop runs only after all of them
        // have been signalled.
        synchronized(this) { tasks.keys.toList() }.forEach { stop(it, "timeout") }
        stop()
    }

    private fun stop(taskId: String, reason: String) {
        val task = synchronized(this) { tasks[taskId] } ?: return
        // The reason is set before cancelling, so the worker's IOException handler sees it and
        // reports a stop rather than a network error.
        task.stopReason = reason
        // Cancelling the call makes a blocked execute or body read throw IOException in the
        // worker. cancel(false) on the future succeeds only for a task still waiting in the pool.
        task.call?.cancel()
        // The attempt ends here unless it has finished; its failing call then finds it gone.
        if (task.future?.cancel(false) == true) stopped(task)
    }

    /** Reports the attempt's stop once: only the call that removes it goes on. */
    private fun stopped(task: Task) {
        if (!finish(task)) return
        // Only a cancel deletes the part; pause and timeout keep it for a resume.
        if (task.stopReason == "cancel") task.staging.delete()
        // With no listener, the task is still removed but nothing is reported.
        val l = listener ?: return
        when (task.stopReason) {
            "cancel" -> l.onCanceled(task.taskId, task.attemptId)
            "pause" -> l.onPaused(task.taskId, task.attemptId)
            else -> l.onError(
                task.taskId, task.attemptId, "timeout", "download", 0, true, task.staging.exists(),
                "service time limit",
            )
        }
    }

    /** Removes this attempt, not a newer one of the same task; false when it was gone already. */
    private fun finish(task: Task): Boolean {
        // remove(key, value) matches only this Task object, and emptiness is read in the same
        // locked step as the removal.
        val (removed, empty) = synchronized(this) { tasks.remove(task.taskId, task) to tasks.isEmpty() }
        // The service is stopped outside the lock.
        if (removed && empty) MusicFreeDownloadService.stopDownloadService(context)
        return removed
    }

    private fun fail(task: Task, code: String, phase: String, httpStatus: Int, retryable: Boolean, message: String) {
        if (!finish(task)) return
        listener?.onError(
            task.taskId, task.attemptId, code, phase, httpStatus, retryable, task.staging.exists(), message,
        )
    }

    private fun run(task: Task) {
        val staging = task.staging
        try {
            task.state = "downloading"
            val existing = if (staging.isFile) staging.length() else 0L
            val request = Request.Builder().url(task.url).apply {
                task.headers.forEach { (name, value) -> header(name, value) }
                // For example, a 1000-byte part sends Range: bytes=1000- and asks for the rest.
                if (existing > 0) header("Range", "bytes=$existing-")
            }.build()
            val call = client.newCall(request)
            task.call = call
            // Covers a stop that came after start but before call was set: the call is cancelled
            // at once and execute throws.
            if (task.stopReason != null) call.cancel()
            call.execute().use { response ->
                if (!response.isSuccessful) {
                    val status = response.code
                    // Server errors, 408 and 429 count as retryable; a 404, for example, does not.
                    val retryable = status >= 500 || status == 408 || status == 429
                    return fail(task, "http", "download", status, retryable, "HTTP $status")
                }
                // A 206 with no staged part, or a 200 to a ranged request, writes from the start.
                val append = response.code == 206 && existing > 0
                val body = response.body!!
                task.downloaded = if (append) existing else 0L
                // For example, 1000 staged bytes and a 206 body of 4000 give a total of 5000; an
                // unknown length gives -1.
                task.total = if (body.contentLength() >= 0) task.downloaded + body.contentLength() else -1L
                val disposition = if (append) "resumed" else if (existing > 0) "restarted" else "fresh"
                listener?.onBegin(task.taskId, task.attemptId, disposition, task.total)
                staging.parentFile!!.mkdirs()
                // With append false the part is truncated, which is how a 200 over a staged part
                // restarts it.
                FileOutputStream(staging, append).use { out ->
                    val buffer = ByteArray(64 * 1024)
                    var reported = System.nanoTime()
                    body.byteStream().use { input ->
                        while (true) {
                            val n = input.read(buffer)
                            if (n < 0) break
                            out.write(buffer, 0, n)
                            task.downloaded += n
                            // The interval is in milliseconds and nanoTime in nanoseconds; with
                            // 500 ms, a report goes out at most every 500000000 ns.
                            if (System.nanoTime() - reported >= progressIntervalMs * 1_000_000) {
                                reported = System.nanoTime()
                                listener?.onProgress(task.taskId, task.attemptId, task.downloaded, task.total)
                            }
                        }
                    }
                }
                // A last report after the final chunk, so the listener sees the full count even
                // when the interval was not reached.
                listener?.onProgress(task.taskId, task.attemptId, task.downloaded, task.total)
            }
        } catch (e: IOException) {
            // An IOException after a stop request, including the one from a cancelled call, counts
            // as a stop, not a failure.
            if (task.stopReason != null) return stopped(task)
            return fail(task, "network", "download", 0, true, e.message ?: "network error")
        }
        finalize(task, staging)
    }

    private fun finalize(task: Task, staging: File) {
        task.state = "finalizing"
        listener?.onFinalizing(task.taskId, task.attemptId)
        // Tagging runs on the staged file before it is moved; without a TagRequest, taggedOk is
        // false.
        val taggedOk = task.tags?.let { tag(task, it, staging) } ?: false
        val head = AudioFormats.readFileHeader(staging, 0)
        // A leading ID3v2 tag is skipped: its size is syncsafe in bytes 6 to 9, after a 10-byte header.
        val offset = if (head != null && head.size >= 10 && AudioFormats.startsWith(head, "ID3".toByteArray())) {
            // Each of the four bytes adds 7 bits. For example, bytes 0 0 2 1 give (2 shl 7) or 1 =
            // 257, so detection reads from offset 267.
            10L + (6..9).fold(0L) { size, i -> (size shl 7) or (head[i].toLong() and 0x7f) }
        } else 0L
        // When no signature matches, the file name's extension is used, or an empty string when
        // the name has no dot.
        val extension = AudioFormats.readFileHeader(staging, offset)?.let(AudioFormats::detectAudioFormat)
            ?: task.fileName.substringAfterLast('.', "")
        val wanted = File(task.destDir, task.fileName)
        val target = when (task.conflictStrategy) {
            ConflictStrategy.FAIL -> if (wanted.exists()) {
                // This failure leaves the staged part in place.
                return fail(task, "conflict", "finalize", 0, false, "${wanted.name} exists")
            } else wanted
            // The existing file is deleted before the move, so the move does not run into it.
            ConflictStrategy.OVERWRITE -> wanted.also { it.delete() }
            ConflictStrategy.RENAME -> freeName(wanted)
        }
        try {
            // renameTo can fail, for example across file systems; the part is then copied and
            // deleted.
            if (!staging.renameTo(target)) {
                staging.copyTo(target, overwrite = true)
                staging.delete()
            }
        } catch (e: IOException) {
            return fail(task, "io", "finalize", 0, true, e.message ?: "cannot move the download")
        }
        // The size is taken from the moved file.
        val completion = Completion(task.taskId, task.contentKey, target.path, extension, target.length(), taggedOk)
        // Saved before onComplete, so the completion outlives a missing listener until JS acks it.
        synchronized(this) {
            completions[task.taskId] = completion
            saveCompletions()
        }
        finish(task)
        listener?.onComplete(
            task.taskId, task.attemptId, task.contentKey, target.path, extension, target.length(), taggedOk,
        )
    }

    /** "song.mp3" becomes "song(1).mp3", then "song(2).mp3", as saveToDownloads does. */
    private fun freeName(wanted: File): File {
        // A name with no dot keeps its whole name as base and gets no extension; for example,
        // "track" becomes "track(1)".
        val base = wanted.name.substringBeforeLast('.', wanted.name)
        val ext = wanted.name.substringAfterLast('.', "").let { if (it.isNotEmpty()) ".$it" else "" }
        var candidate = wanted
        var n = 1
        // The first name tried is the wanted one itself, and n grows until a free name turns up.
        while (candidate.exists()) candidate = File(wanted.parentFile, "$base(${n++})$ext")
        return candidate
    }

    /** Tags the staged file; a failure here leaves the download itself alone. */
    private fun tag(task: Task, request: TagRequest, staging: File): Boolean {
        // Named after the taskId, so two tasks that share a staging directory never share a cover
        // file.
        val coverFile = File(staging.parentFile, "${task.taskId}.cover")
        try {
            // A failed cover fetch is swallowed and the existing cover is kept, so the text fields
            // are still written.
            val cover = request.coverUrl?.let { url ->
                runCatching {
                    val get = Request.Builder().url(url).apply {
                        request.coverHeaders.forEach { (k, v) -> header(k, v) }
                    }.build()
                    client.newCall(get).execute().use { response ->
                        if (!response.isSuccessful) throw IOException("HTTP ${response.code}")
                        response.body!!.byteStream().use { input ->
                            coverFile.outputStream().use { input.copyTo(it) }
                        }
                    }
                    ReplaceCover(coverFile.path)
                }.getOrNull()
            } ?: KeepCover
            val fields = HashMap<String, Array<String>>()
            request.fields.forEach { (key, values) -> fields[key] = values.toTypedArray() }
            val edit = TagEdit(fields, emptyArray(), cover)
            val status = TagCache.getInstance(context).saveTags(staging.path, edit).status
            // Statuses 0 and 3 both count as success.
            return status == 0 || status == 3
        } catch (e: Exception) {
            return false
        } finally {
            // The cover file is deleted whether tagging worked, failed, or never fetched a cover.
            coverFile.delete()
        }
    }

    private fun completionsFile() = File(context.filesDir, "download-completions.json")

    /**
     * Always called with the monitor held, from ackCompletion and finalize; the whole file is
     * rewritten each time.
     */
    private fun saveCompletions() {
        val array = JSONArray()
        completions.values.forEach {
            array.put(JSONObject().put("taskId", it.taskId).put("contentKey", it.contentKey).put("path", it.path)
                .put("extension", it.extension).put("sizeBytes", it.sizeBytes).put("taggedOk", it.taggedOk))
        }
        completionsFile().writeText(array.toString())
    }
}
