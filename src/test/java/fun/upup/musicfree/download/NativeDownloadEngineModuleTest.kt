/*
 * Exercises the download engine module end to end against a local MockWebServer. The server's
 * dispatcher serves a known byte array and honors a Range header, so resumed downloads can be
 * compared byte for byte with the source and the offset they asked for. Tests follow each task
 * through the events the module emits, matched by taskId, and through the staged .part file it
 * keeps under dest/.staging. The init block calls setup with a 10 ms progress interval before any
 * test runs. DownloadEngine is reached statically and its pending completions are visible to a
 * second module instance, so tearDown cancels every active task and waits for the list to drain
 * before invalidating the module and stopping the server.
 */
package `fun`.upup.musicfree.download

import android.content.Intent
import com.facebook.react.bridge.JavaOnlyArray
import com.facebook.react.bridge.JavaOnlyMap
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReadableArray
import com.facebook.react.bridge.ReadableMap
import `fun`.upup.musicfree.Events
import `fun`.upup.musicfree.Media
import `fun`.upup.musicfree.call
import `fun`.upup.musicfree.runUntil
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okio.Buffer
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import unnamed.TagCache
import java.io.File
import java.net.InetAddress
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class NativeDownloadEngineModuleTest {
    private val app = RuntimeEnvironment.getApplication()
    private val module = NativeDownloadEngineModule(ReactApplicationContext(app))
    private val events = Events(module)
    private val dest = File(app.filesDir, "downloads")
    /**
     * A small MP3 padded with 200,000 zero bytes, so the throttled route stays in flight long
     * enough for a test to pause or cancel it.
     */
    private val song = Media.mp3(File(app.cacheDir, "song.mp3")).readBytes() + ByteArray(200_000)
    private val server = MockWebServer().apply {
        dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                // A "bytes=N-" header gives start offset N, and no header gives 0. For example,
                // "bytes=4096-" serves song from index 4096 with status 206.
                val from = request.getHeader("Range")?.removePrefix("bytes=")?.removeSuffix("-")?.toInt() ?: 0
                return when (request.path) {
                    "/song.mp3", "/slow.mp3" -> MockResponse().setResponseCode(if (from > 0) 206 else 200)
                        .setBody(Buffer().write(song.copyOfRange(from, song.size)))
                        .apply { if (request.path == "/slow.mp3") throttleBody(8192, 50, TimeUnit.MILLISECONDS) }
                    "/cover.png" -> MockResponse().setBody(Buffer().write(Media.png))
                    else -> MockResponse().setResponseCode(503)
                }
            }
        }
        // Port 0 on loopback picks any free port. Task URLs are built with server.url, so they
        // follow whichever port was chosen.
        start(InetAddress.getByName("127.0.0.1"), 0)
    }

    init {
        call { module.setup(JavaOnlyMap().apply { putDouble("progressIntervalMs", 10.0) }, it) }
    }

    @After
    fun tearDown() {
        // A task left running would keep writing into dest after the test, so every task is
        // cancelled and awaited before the module is invalidated.
        DownloadEngine.activeTasks().forEach { DownloadEngine.cancel(it.taskId) }
        runUntil { DownloadEngine.activeTasks().isEmpty() }
        module.invalidate()
        server.shutdown()
    }

    /**
     * Builds a valid start request. The extra pairs add fields or overwrite them, which is how
     * tests inject bad values and later attempt ids.
     */
    private fun task(id: String, path: String = "/song.mp3", vararg extra: Pair<String, Any>) = JavaOnlyMap().apply {
        putString("taskId", id)
        putDouble("attemptId", 1.0)
        putString("contentKey", "key-$id")
        putString("url", server.url(path).toString())
        putString("destDir", dest.path)
        putString("stagingKey", "stage-$id")
        putString("finalName", "$id.mp3")
        extra.forEach { (k, v) -> putValue(k, v) }
    }

    private fun start(map: ReadableMap) = call { module.start(map, it) }
    /**
     * Waits for a named event for this task and returns the first one, so later events of the same
     * name for that task are not seen here.
     */
    private fun event(name: String, id: String): ReadableMap? {
        runUntil { events.named(name).any { it!!.getString("taskId") == id } }
        return events.named(name).first { it!!.getString("taskId") == id }
    }

    @Test
    fun downloadTagsAndCompletes() {
        val tags = JavaOnlyMap().apply {
            putMap("fields", JavaOnlyMap().apply { putArray("TITLE", JavaOnlyArray().apply { pushString("Fetched") }) })
            putString("coverUrl", server.url("/cover.png").toString())
        }
        // A fresh task reports no staged bytes, and starting it must also start the download
        // service.
        assertEquals(0.0, (start(task("a", "/song.mp3", "tags" to tags)).value as ReadableMap).getDouble("existingBytes"), 0.0)
        assertEquals(MusicFreeDownloadService::class.java.name, shadowOf(app).nextStartedService.component!!.className)

        // The tags map gives a TITLE field and a cover URL on the server. Reading the finished
        // file back through TagCache shows both were written.
        val done = event("onComplete", "a")!!
        assertEquals("fresh", event("onBegin", "a")!!.getString("disposition"))
        assertEquals(listOf("mp3", true, "key-a"), listOf(done.getString("extension"), done.getBoolean("taggedOk"), done.getString("contentKey")))
        val file = File(done.getString("path")!!)
        assertEquals(File(dest, "a.mp3"), file)
        val reread = TagCache.getInstance(app).readTagsLocked(file.path)
        assertEquals("Fetched", reread.fields["TITLE"]!![0])
        assertTrue(reread.hasCoverArt)
        // After the only task finishes, a STOP action is sent to the service.
        assertEquals("fun.upup.musicfree.download.STOP", shadowOf(app).nextStartedService.action)
    }

    @Test
    fun pauseKeepsThePartAndStartResumesIt() {
        start(task("r", "/slow.mp3"))
        // Pausing only after at least one byte has arrived guarantees a non-empty part file.
        runUntil { events.named("onProgress").any { it!!.getDouble("downloadedBytes") > 0 } }
        call { module.pause("r", it) }
        event("onPaused", "r")
        val staged = File(dest, ".staging/stage-r.part").length()
        // The part must hold some but not all of the bytes, which shows that pause kept a partial
        // file.
        assertTrue(staged in 1 until song.size)

        // Restarting with attemptId 2 on the fast route resumes the download. existingBytes equals
        // the part length, the request carries "bytes=<staged>-", and the final file equals the
        // source exactly.
        val resumed = start(task("r", "/song.mp3", "attemptId" to 2.0)).value as ReadableMap
        assertEquals(staged.toDouble(), resumed.getDouble("existingBytes"), 0.0)
        val done = event("onComplete", "r")!!
        // Events are tagged by attempt: the pause belongs to attempt 1 and the completion to
        // attempt 2.
        assertEquals(listOf(1.0), events.named("onPaused").map { it!!.getDouble("attemptId") })
        assertEquals(2.0, done.getDouble("attemptId"), 0.0)
        assertEquals("resumed", events.named("onBegin").last()!!.getString("disposition"))
        assertArrayEquals(song, File(done.getString("path")!!).readBytes())
        assertEquals("bytes=$staged-", server.takeRequestFor("/song.mp3").getHeader("Range"))
    }

    private fun MockWebServer.takeRequestFor(path: String): RecordedRequest {
        // takeRequest blocks until the next recorded request, so the loop skips earlier requests,
        // such as the slow first attempt, until one for path arrives.
        while (true) takeRequest().let { if (it.path == path) return it }
    }

    @Test
    fun cancelDeletesThePart() {
        start(task("c", "/slow.mp3"))
        // Cancel only once the part file has data, so its deletion is meaningful.
        runUntil { File(dest, ".staging/stage-c.part").length() > 0 }
        call { module.cancel("c", it) }
        event("onCanceled", "c")
        assertFalse(File(dest, ".staging/stage-c.part").exists())
        // A new attempt right away runs to its end, and the old one's end is reported once.
        start(task("c", "/song.mp3", "attemptId" to 2.0))
        event("onComplete", "c")
        assertEquals(1, events.named("onCanceled").size)
    }

    @Test
    fun completionsAreKeptUntilAcked() {
        module.invalidate()
        start(task("k"))
        // With the module invalidated, no events are delivered, but the engine still records the
        // completion as unacked.
        runUntil { DownloadEngine.unackedCompletions().any { it.taskId == "k" } }
        assertTrue(events.named("onComplete").isEmpty())

        // A new module instance sees the same pending completion, which is also persisted in
        // download-completions.json under filesDir. Acking it removes the row.
        val again = NativeDownloadEngineModule(ReactApplicationContext(app))
        val rows = call(again::getUnackedCompletions).value as ReadableArray
        assertEquals(File(dest, "k.mp3").path, rows.getMap(0)!!.getString("path"))
        assertTrue(File(app.filesDir, "download-completions.json").readText().contains("\"k\""))
        again.ackCompletion("k")
        assertEquals(0, (call(again::getUnackedCompletions).value as ReadableArray).size())
    }

    @Test
    fun cleanupOrphansSparesLiveKeys() {
        File(dest, ".staging").mkdirs()
        listOf("live", "dead", "old").forEach { File(dest, ".staging/$it.part").writeText("x") }
        // Every .part file whose name is not a live key is deleted and counted: three files minus
        // one live key gives 2.
        val deleted = call { module.cleanupOrphans(dest.path, JavaOnlyArray().apply { pushString("live") }, it) }
        assertEquals(2.0, deleted.value)
        assertEquals(listOf("live.part"), File(dest, ".staging").list()!!.toList())
        // The directory must be absolute; a relative one is rejected.
        assertEquals("invalidRequest", call { module.cleanupOrphans("relative", JavaOnlyArray(), it) }.code)
    }

    @Test
    fun startRejectsBadRequests() {
        // Each start below breaks one rule: a path in finalName, a non-integer attemptId, a
        // non-HTTP scheme, an unknown conflict strategy, a null contentKey, or a header value
        // containing a line break.
        assertEquals("invalidRequest", start(task("x", "/song.mp3", "finalName" to "../x.mp3")).code)
        assertEquals("invalidRequest", start(task("x", "/song.mp3", "attemptId" to 2.5)).code)
        assertEquals("invalidRequest", start(task("x").apply { putString("url", "ftp://host/x.mp3") }).code)
        assertEquals("invalidRequest", start(task("x", "/song.mp3", "conflictStrategy" to "merge")).code)
        assertEquals("invalidRequest", start(task("x").apply { putString("contentKey", null) }).code)
        val twoLines = JavaOnlyMap().apply { putString("X-A", "a\nb") }
        assertEquals("invalidRequest", start(task("x", "/song.mp3", "headers" to twoLines)).code)

        start(task("busy", "/slow.mp3"))
        // A second start with the same taskId is refused while the first is active.
        assertEquals("task already active", start(task("busy", "/slow.mp3")).message)
        (1..7).forEach { start(task("more$it", "/slow.mp3")) }
        // "busy" plus seven more fill eight slots, so the ninth is refused with "capacity". The
        // refused duplicate of "busy" takes no slot.
        assertEquals("capacity", start(task("one-too-many", "/slow.mp3")).code)
        // All eight tasks are reported as active, and at least one of them is waiting as queued.
        val states = (call(module::getActiveTasks).value as ReadableArray).toArrayList().map { (it as Map<*, *>)["state"] }
        assertEquals(8, states.size)
        assertTrue(states.contains("queued"))
    }

    @Test
    fun httpErrorsAndConflictsEndInOnError() {
        // The unknown path gets 503 from the dispatcher, which is reported as a retryable HTTP
        // error in the download phase.
        start(task("e", "/gone.mp3"))
        val error = event("onError", "e")!!
        assertEquals(listOf("http", "download", 503.0, true), listOf("code", "phase", "httpStatus", "retryable").map { error.toHashMap()[it] })

        dest.mkdirs()
        // An existing f.mp3 makes the finalize step conflict. The part is kept, and the existing
        // file is left untouched.
        File(dest, "f.mp3").writeText("already here")
        start(task("f"))
        val conflict = event("onError", "f")!!
        assertEquals(listOf("conflict", "finalize", true), listOf("code", "phase", "partialRetained").map { conflict.toHashMap()[it] })
        assertEquals("already here", File(dest, "f.mp3").readText())
    }

    @Test
    fun serviceRunsInTheForegroundUntilStoppedOrTimedOut() {
        // The service is created and started by hand so its foreground notification channel can be
        // checked.
        val service = Robolectric.buildService(MusicFreeDownloadService::class.java).create()
        MusicFreeDownloadService.ensureChannel(app)
        service.startCommand(0, 1)
        assertEquals("musicfree_download", shadowOf(service.get()).lastForegroundNotification.channelId)

        start(task("t", "/slow.mp3"))
        runUntil { File(dest, ".staging/stage-t.part").length() > 0 }
        // A service timeout ends the in-flight download with a "timeout" error that keeps the
        // part, and the service stops itself.
        service.get().onTimeout(1, 0)
        val error = event("onError", "t")!!
        assertEquals(listOf("timeout", true), listOf(error.getString("code"), error.getBoolean("partialRetained")))
        assertTrue(shadowOf(service.get()).isStoppedBySelf)

        // A STOP intent also leaves the service stopped.
        service.withIntent(Intent("fun.upup.musicfree.download.STOP")).startCommand(0, 2)
        assertTrue(shadowOf(service.get()).isStoppedBySelf)
    }
}
