/*
 * Runs the media scanner module over a folder tree generated in filesDir and checks what its
 * progress and completion events report. scan sends one root, one excluded folder, mixed-case
 * extensions, a 10-byte minimum size, a batch size of 2 and any known fingerprints as JSON.
 * Results arrive asynchronously, so tests wait for the onScanComplete matching their scanId. They
 * then flatten every progress batch into one item list.
 */
package `fun`.upup.musicfree.mediaScanner

import com.facebook.react.bridge.JavaOnlyArray
import com.facebook.react.bridge.JavaOnlyMap
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReadableMap
import `fun`.upup.musicfree.Events
import `fun`.upup.musicfree.Media
import `fun`.upup.musicfree.runUntil
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper
import java.io.File

@RunWith(RobolectricTestRunner::class)
class NativeMediaScannerModuleTest {
    private val app = RuntimeEnvironment.getApplication()
    private val module = NativeMediaScannerModule(ReactApplicationContext(app))
    private val events = Events(module)
    /**
     * Canonical, so it equals the folder paths the scanner reports.
     */
    private val root = File(app.filesDir, "music").canonicalFile

    /**
     * Creates the parent folders, so nested test files can be written directly.
     */
    private fun file(path: String) = File(root, path).apply { parentFile!!.mkdirs() }

    private fun scan(id: Int, known: Map<String, String> = emptyMap()) {
        module.startScan(JavaOnlyMap().apply {
            putDouble("scanId", id.toDouble())
            putArray("roots", JavaOnlyArray().apply { pushString(root.path) })
            putArray("excludedDirs", JavaOnlyArray().apply { pushString(File(root, "skip").path) })
            putArray("extensions", JavaOnlyArray().apply { pushString("mp3"); pushString("WAV") })
            putDouble("minDurationSec", 0.0)
            putDouble("minSizeBytes", 10.0)
            putString("knownFingerprintsJson", JSONObject(known).toString())
            putDouble("batchSize", 2.0)
        })
    }

    private fun completion(id: Int): ReadableMap {
        runUntil { events.named("onScanComplete").any { it!!.getInt("scanId") == id } }
        return events.named("onScanComplete").first { it!!.getInt("scanId") == id }!!
    }

    private fun items() = events.named("onScanProgress").flatMap { p ->
        val batch = p!!.getArray("batch")!!
        (0 until batch.size()).map { batch.getMap(it)!! }
    }

    @Test
    fun scanThenReuseKnownFingerprints() {
        val song = Media.mp3(file("a.mp3"))
        Media.wav(file("sub/b.wav"))
        // A .nomedia file hides the whole quiet folder from the scan.
        Media.mp3(file("quiet/c.mp3")); file("quiet/.nomedia").writeText("")
        Media.mp3(file("skip/d.mp3"))
        // tiny.mp3 is 5 bytes, under the 10-byte minimum.
        file("tiny.mp3").writeText("12345")
        file("notes.txt").writeText("not music, wrong extension")
        // junk.mp3 passes the extension and size checks but holds no audio. It is kept with zero
        // duration and a title taken from its file name.
        file("junk.mp3").writeText("this is no audio at all")

        scan(1)
        val done = completion(1)
        val byName = items().associateBy { File(it.getString("path")!!).name }
        // Only a, b and junk remain: c sits under .nomedia, d is excluded, tiny is too small and
        // notes has the wrong extension. The upper-case WAV setting still matches b.wav.
        assertEquals(setOf("a.mp3", "b.wav", "junk.mp3"), byName.keys)
        val a = byName.getValue("a.mp3")
        assertEquals(listOf("Song", "Artist", "Artist", root.path, "mp3"),
            listOf("title", "albumArtist", "artist", "folderPath", "extension").map { a.getString(it) })
        assertEquals(0.0, byName.getValue("junk.mp3").getDouble("durationMs"), 0.0)
        assertEquals("junk", byName.getValue("junk.mp3").getString("title"))
        // Only the two real media files yield tags.
        assertEquals(2, done.getInt("tagsRead"))
        // The last batch reports three items processed.
        assertEquals(3, events.named("onScanProgress").last()!!.getInt("processed"))

        // A fingerprint is lastModified:length. A match with the file on disk lets the scanner
        // reuse the entry, and a known path missing from disk is reported as removed.
        val fingerprint = "${song.lastModified()}:${song.length()}"
        scan(2, mapOf(song.path to fingerprint, "${root.path}/gone.mp3" to "1:1"))
        val again = completion(2)
        assertEquals(1, again.getInt("reused"))
        assertEquals(listOf("${root.path}/gone.mp3"), again.getArray("removedPaths")!!.toArrayList())
    }

    @Test
    fun cancelStopsOnlyTheActiveScan() {
        Media.mp3(file("a.mp3"))
        scan(1)
        // Cancelling an id that is not running has no effect, so scan 1 still completes.
        module.cancelScan(7.0)
        completion(1)
        scan(2)
        // Cancelling scan 2 right after it starts stops it before it emits anything. The loop
        // gives late events 40 chances to appear, and none may carry scanId 2.
        module.cancelScan(2.0)
        repeat(40) { ShadowLooper.idleMainLooper(); Thread.sleep(5) }
        assertEquals(listOf(1), events.all.map { it.second!!.getInt("scanId") }.distinct())
    }

    @Test
    fun missingRootIsAnError() {
        // An empty roots list ends in onScanError with code E_IO.
        module.startScan(JavaOnlyMap().apply {
            putDouble("scanId", 3.0)
            putArray("roots", JavaOnlyArray())
            putDouble("minDurationSec", 0.0)
            putDouble("minSizeBytes", 0.0)
            putDouble("batchSize", 1.0)
        })
        runUntil { events.named("onScanError").isNotEmpty() }
        assertEquals("E_IO", events.named("onScanError")[0]!!.getString("code"))
    }
}
