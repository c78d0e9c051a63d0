/*
 * Exercises the audio-tags module on files in the Robolectric app's files folder: reading tags and
 * stream facts, batch reads of mixed paths, writing fields and cover art, extracting the cover,
 * and the status codes of bad input. Each module method runs through the call helper, whose value
 * is cast to a ReadableMap or ReadableArray. Write patches start as JSON and become JavaOnlyMap
 * and JavaOnlyArray values, as JS would send them. Status 0 means success, and failed writes must
 * leave the file's bytes unchanged.
 */
package `fun`.upup.musicfree.tags

import android.content.ContentProvider
import android.content.ContentValues
import android.net.Uri
import android.os.ParcelFileDescriptor
import com.facebook.react.bridge.JavaOnlyArray
import com.facebook.react.bridge.JavaOnlyMap
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReadableArray
import com.facebook.react.bridge.ReadableMap
import `fun`.upup.musicfree.Media
import `fun`.upup.musicfree.call
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File
import java.io.FileNotFoundException

/** Serves files of one folder as content uris; read-only when asked. */
class FolderProvider : ContentProvider() {
    override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor {
        // While readOnly is set, any mode containing 'w' ("w", "rw" or "wt") is refused, but "r"
        // still opens, so reads keep working and only writes fail.
        if (readOnly && mode.contains('w')) throw FileNotFoundException("read-only")
        return ParcelFileDescriptor.open(File(folder, uri.lastPathSegment!!), ParcelFileDescriptor.parseMode(mode))
    }

    override fun onCreate() = true
    override fun query(u: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?) = null
    override fun getType(uri: Uri) = null
    override fun insert(uri: Uri, values: ContentValues?) = null
    override fun delete(uri: Uri, s: String?, a: Array<String>?) = 0
    override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<String>?) = 0

    /**
     * Companion state shared by every test. folder must be set before the provider opens a file,
     * or the lateinit access throws, and readOnly stays as it was last set.
     */
    companion object {
        lateinit var folder: File
        var readOnly = false
    }
}

@RunWith(RobolectricTestRunner::class)
class NativeAudioTagsModuleTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * JUnit makes a new test object for each test method, so these fields are built afresh every
     * time.
     */
    private val module = NativeAudioTagsModule(ReactApplicationContext(app))
    private val dir = app.filesDir
    private val mp3 = Media.mp3(File(dir, "song.mp3"))

    private fun read(path: String) = call { module.readTags(path, it) }.value as ReadableMap
    private fun write(path: String, patch: String) = call { module.writeTags(path, map(patch), it) }.value as ReadableMap
    /**
     * toHashMap also turns nested arrays into Lists, so tag values compare directly with listOf. A
     * result with no fields map fails at the !!.
     */
    private fun fields(result: ReadableMap) = result.getMap("fields")!!.toHashMap()

    /** A patch in the JSON that JS sends. */
    private fun map(json: String): ReadableMap = convert(org.json.JSONObject(json)) as ReadableMap
    /**
     * Rebuilds JSON objects and arrays recursively. Strings, booleans and numbers pass through
     * unchanged, so a JSON 1 stays an Integer rather than becoming a Double.
     */
    private fun convert(value: Any?): Any? = when (value) {
        is org.json.JSONObject -> JavaOnlyMap().also { m -> value.keys().forEach { m.putValue(it, convert(value.get(it))) } }
        is org.json.JSONArray -> JavaOnlyArray().also { a -> (0 until value.length()).forEach { a.pushValue(convert(value.get(it))) } }
        else -> value
    }

    @Test
    fun readTags() {
        val result = read(mp3.path)
        assertEquals(0, result.getInt("status"))
        assertEquals(mapOf("TITLE" to listOf("Song"), "ARTIST" to listOf("Artist")), fields(result))
        assertEquals(128, result.getInt("bitrateKbps"))
        assertEquals(44100, result.getInt("sampleRateHz"))
        assertTrue(result.getDouble("durationMs") > 0)
        assertEquals(false, result.getBoolean("hasCoverArt"))
    }

    @Test
    fun readTagsBatchKeepsInputOrderAndStatuses() {
        val wav = Media.wav(File(dir, "tone.wav"))
        val text = File(dir, "notes.mp3").apply { writeText("not audio at all") }
        val paths = JavaOnlyArray().apply {
            listOf(wav.path, "${dir.path}/missing.mp3", text.path, "http://host/a.mp3", mp3.path).forEach(::pushString)
        }
        val results = call { module.readTagsBatch(paths, it) }.value as ReadableArray
        // Results line up with the inputs. The WAV and the MP3 give 0, the missing file gives 100,
        // the text file named .mp3 gives 2, and the http url gives 5.
        assertEquals(listOf(0, 100, 2, 5, 0), (0 until results.size()).map { results.getMap(it)!!.getInt("status") })
        assertEquals(8000, results.getMap(0)!!.getInt("sampleRateHz"))
    }

    @Test
    fun writeTagsThenExtractAndRemoveTheCover() {
        val cover = File(dir, "cover.png").apply { writeBytes(Media.png) }
        val written = write(mp3.path, """{"setFields": {"TITLE": ["Nuevo 🎵"], "MF_MUSICITEM": ["{\"id\":1}"]},
            "removeFields": ["ARTIST"], "cover": {"op": "replace", "imagePath": "${cover.path}"}}""")
        assertEquals(0, written.getInt("status"))
        // ARTIST is gone and only the two set fields remain. The emoji title and the embedded JSON
        // string survive the round trip unchanged.
        assertEquals(mapOf("TITLE" to listOf("Nuevo 🎵"), "MF_MUSICITEM" to listOf("{\"id\":1}")), fields(written))
        assertEquals(fields(written), fields(read(mp3.path)))
        assertEquals(true, written.getBoolean("hasCoverArt"))

        val dest = File(dir, "out/cover.img").apply { parentFile!!.mkdirs() }
        val extracted = call { module.extractPrimaryCover(mp3.path, dest.path, it) }.value as ReadableMap
        // The map stores ints as doubles, so status and byteCount come back as Double and are
        // compared as 0.0 and as the PNG's size.
        assertEquals(mapOf("status" to 0.0, "path" to dest.path, "mime" to "image/png", "byteCount" to Media.png.size.toDouble()),
            extracted.toHashMap())
        assertArrayEquals(Media.png, dest.readBytes())
        // The destination folder holds only cover.img, so extraction leaves no other file behind.
        assertEquals(listOf("cover.img"), dest.parentFile!!.list()!!.toList())

        assertEquals(false, write(mp3.path, """{"cover": {"op": "remove"}}""").getBoolean("hasCoverArt"))
        val none = call { module.extractPrimaryCover(mp3.path, dest.path + "2", it) }.value as ReadableMap
        assertEquals(mapOf("status" to 0.0, "path" to "", "mime" to "", "byteCount" to 0.0), none.toHashMap())
    }

    @Test
    fun badInputsGiveTheirStatus() {
        val before = mp3.readBytes()
        // An unknown cover op and a cover file that is not an image both give status 5, and the
        // check below confirms that neither write touched the audio file.
        assertEquals(5, write(mp3.path, """{"cover": {"op": "flip"}}""").getInt("status"))
        val text = File(dir, "cover.txt").apply { writeText("not an image") }
        assertEquals(5, write(mp3.path, """{"cover": {"op": "replace", "imagePath": "${text.path}"}}""").getInt("status"))
        assertArrayEquals(before, mp3.readBytes())

        assertEquals(100, write("${dir.path}/missing.mp3", """{"setFields": {"TITLE": ["x"]}}""").getInt("status"))
        val self = call { module.extractPrimaryCover(mp3.path, mp3.path, it) }.value as ReadableMap
        assertEquals(5, self.getInt("status"))
    }

    @Test
    fun contentUrisAreWrittenBackAndReadOnlyOnesRefused() {
        FolderProvider.folder = dir
        Robolectric.setupContentProvider(FolderProvider::class.java, "test.files")
        val uri = "content://test.files/song.mp3"
        assertEquals("Song", fields(read(uri))["TITLE"].let { (it as List<*>)[0] })

        val written = write(uri, """{"setFields": {"ALBUM": ["Album"]}}""")
        assertEquals(0, written.getInt("status"))
        assertEquals(listOf("Album"), fields(read(mp3.path))["ALBUM"])

        FolderProvider.readOnly = true
        val before = mp3.readBytes()
        // The provider refuses the write mode, which the module reports as status 102 while
        // leaving the file untouched.
        assertEquals(102, write(uri, """{"setFields": {"ALBUM": ["Other"]}}""").getInt("status"))
        assertArrayEquals(before, mp3.readBytes())
        // Cleared because readOnly is companion state that would otherwise carry into later tests.
        FolderProvider.readOnly = false
    }
}
