/*
 * Exercises the React Native file-system module under Robolectric. Each test passes a promise
 * method to the call helper, which waits until the RecordingPromise settles, then checks either
 * the resolved value or the rejection code. Files live under the app's filesDir, and network jobs
 * talk to a MockWebServer on loopback. Events the module emits are captured by an Events recorder
 * attached when the class is built.
 */
package com.talveno.reactnativefs

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.util.Base64
import com.facebook.react.bridge.JavaOnlyArray
import com.facebook.react.bridge.JavaOnlyMap
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReadableArray
import com.facebook.react.bridge.ReadableMap
import `fun`.upup.musicfree.Events
import `fun`.upup.musicfree.MainActivity
import `fun`.upup.musicfree.call
import `fun`.upup.musicfree.runUntil
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okio.Buffer
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.net.InetAddress
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class ReactNativeFsModuleTest {
    private val app = RuntimeEnvironment.getApplication()
    private val context = ReactApplicationContext(app)
    private val module = ReactNativeFsModule(context)
    /**
     * Attached before any test runs, so every begin and progress event from downloads and uploads
     * is recorded in order.
     */
    private val events = Events(module)
    private val dir = app.filesDir
    /**
     * Port 0 lets the system pick a free port; URLs are always built through server.url.
     */
    private val server = MockWebServer().apply { start(InetAddress.getByName("127.0.0.1"), 0) }

    @After
    fun tearDown() = server.shutdown()

    /**
     * NO_WRAP keeps line breaks out of payloads, because the module takes file contents as base64
     * strings.
     */
    private fun b64(text: String) = Base64.encodeToString(text.toByteArray(), Base64.NO_WRAP)
    private fun text(b64: Any?) = String(Base64.decode(b64 as String, Base64.DEFAULT))
    private val none = JavaOnlyMap()

    @Test
    fun constantsPassTheSpecCheck() {
        val constants = module.constants
        // filesDir is reported as the document directory, and regular files and directories as
        // types 0 and 1; the stat check below relies on the 0.
        assertEquals(dir.absolutePath, constants["DocumentDirectoryPath"])
        assertEquals(listOf(0, 1), listOf(constants["FileTypeRegular"], constants["FileTypeDirectory"]))
    }

    @Test
    fun filesAreWrittenReadListedAndMoved() {
        val path = "$dir/a.txt"
        // Traced: writeFile gives "hello" (5 bytes) and appendFile gives "hello world" (11 bytes).
        // Writing "J" at position 0 then overwrites only the first byte, so the file reads "Jello
        // world" and stat reports size 11.
        call { module.writeFile(path, b64("hello"), none, it) }
        call { module.appendFile(path, b64(" world"), it) }
        call { module.write(path, b64("J"), 0.0, it) }
        assertEquals("Jello world", text(call { module.readFile(path, it) }.value))
        // A length of 5 from position 6 selects "world" out of "Jello world".
        assertEquals("world", text(call { module.read(path, 5.0, 6.0, it) }.value))
        assertEquals(true, call { module.exists(path, it) }.value)
        val stat = call { module.stat(path, it) }.value as ReadableMap
        assertEquals(listOf(11.0, 0.0), listOf(stat.getDouble("size"), stat.getDouble("type")))

        // The parent "sub" does not exist yet; readDir later lists "deeper", so intermediate
        // folders are created.
        call { module.mkdir("$dir/sub/deeper", none, it) }
        call { module.copyFile(path, "$dir/sub/b.txt", none, it) }
        // The move removes a.txt, which is why it is written again before hashing.
        call { module.moveFile(path, "$dir/sub/c.txt", none, it) }
        // mtime goes in as a number and comes back from readDir unchanged as 1_000_000.0.
        call { module.touch("$dir/sub/b.txt", JavaOnlyMap().apply { putDouble("mtime", 1_000_000.0) }, it) }
        val listed = (call { module.readDir("$dir/sub", it) }.value as ReadableArray).toArrayList().map { it as Map<*, *> }
        assertEquals(setOf("b.txt", "c.txt", "deeper"), listed.map { it["name"] }.toSet())
        assertEquals(1_000_000.0, listed.first { it["name"] == "b.txt" }["mtime"])
        call { module.writeFile(path, b64("hello"), none, it) }
        assertEquals("5d41402abc4b2a76b9719d911017c592", call { module.hash(path, "md5", it) }.value)
        // An algorithm name the module does not know is rejected with the generic EUNSPECIFIED
        // code.
        assertEquals("EUNSPECIFIED", call { module.hash(path, "crc9", it) }.code)
        // unlink on a directory holding two files and a subfolder removes the whole tree.
        call { module.unlink("$dir/sub", it) }
        assertEquals(false, File("$dir/sub").exists())
    }

    @Test
    fun missingFilesAndFoldersAreRefused() {
        assertEquals("ENOENT", call { module.readFile("$dir/none.txt", it) }.code)
        assertEquals("ENOENT", call { module.stat("$dir/none.txt", it) }.code)
        assertEquals("ENOENT", call { module.unlink("$dir/none.txt", it) }.code)
        // Reading a directory as a file, listing a plain file and making a folder over a file each
        // map to their own POSIX-style code.
        assertEquals("EISDIR", call { module.readFile(dir.path, it) }.code)
        File(dir, "plain").writeText("x")
        assertEquals("ENOTDIR", call { module.readDir("$dir/plain", it) }.code)
        assertEquals("EEXIST", call { module.mkdir("$dir/plain", none, it) }.code)
    }

    @Test
    fun storageInfoAndScans() {
        val info = call(module::getFSInfo).value as ReadableMap
        // Only the relation between the two sizes is checked, since the numbers depend on the
        // host.
        assertTrue(info.getDouble("totalSpace") >= info.getDouble("freeSpace"))
        assertTrue((call(module::getAllExternalFilesDirs).value as ReadableArray).size() > 0)
        File(dir, "song.mp3").writeText("x")
        assertEquals(true, call { module.setReadable("$dir/song.mp3", true, true, it) }.value)
        // The scan is not awaited; the check reads the path the shadow MediaScannerConnection
        // saved when the scan was requested.
        module.scanFile("$dir/song.mp3", `fun`.upup.musicfree.RecordingPromise())
        assertTrue(org.robolectric.shadows.ShadowMediaScannerConnection.getSavedPaths().contains("$dir/song.mp3"))
    }

    @Test
    fun assetsAndResources() {
        assertEquals(false, call { module.existsAssets("none.txt", it) }.value)
        assertEquals("ENOENT", call { module.readFileAssets("none.txt", it) }.code)
        // Resources are looked up by file name with the extension; a missing one yields false
        // rather than a rejection.
        assertEquals(true, call { module.existsRes("ic_notification.png", it) }.value)
        assertEquals(false, call { module.existsRes("nothing.png", it) }.value)
        val png = Base64.decode(call { module.readFileRes("ic_notification.png", it) }.value as String, Base64.DEFAULT)
        call { module.copyFileRes("ic_notification.png", "$dir/icon.png", it) }
        assertArrayEquals(png, File(dir, "icon.png").readBytes())
        assertEquals("PNG", String(png, 1, 3))
    }

    @Test
    fun downloadsReportBeginProgressAndStop() {
        // A 20,000-byte body of bytes 0, 1, 2… that wrap at 256, so a short write shows in the
        // length checks.
        server.enqueue(MockResponse().setBody(Buffer().write(ByteArray(20_000) { it.toByte() })))
        val done = call {
            module.downloadFile(JavaOnlyMap().apply {
                putDouble("jobId", 1.0)
                putString("fromUrl", server.url("/a.bin").toString())
                putString("toFile", "$dir/a.bin")
                // A non-ASCII header value, which is checked below to reach the server unchanged.
                putMap("headers", JavaOnlyMap().apply { putString("X-Title", "Café song") })
                // Begin and progress events need these flags. The asserts read contentLength from
                // the first begin event and 20,000 bytes written from the last progress event.
                putBoolean("hasBeginCallback", true)
                putBoolean("hasProgressCallback", true)
            }, it)
        }.value as ReadableMap
        assertEquals(listOf(1.0, 200.0, 20_000.0), listOf("jobId", "statusCode", "bytesWritten").map { done.getDouble(it) })
        assertEquals(20_000L, File(dir, "a.bin").length())
        assertEquals("Café song", server.takeRequest().headers["X-Title"])
        assertEquals(20_000.0, events.named("onDownloadBegin")[0]!!.getDouble("contentLength"), 0.0)
        assertEquals(20_000.0, events.named("onDownloadProgress").last()!!.getDouble("bytesWritten"), 0.0)

        // At 1000 bytes per 100 ms, the 100,000-byte body would take about ten seconds, which
        // leaves time to stop the job mid-transfer.
        server.enqueue(MockResponse().setBody(Buffer().write(ByteArray(100_000))).throttleBody(1000, 100, TimeUnit.MILLISECONDS))
        val promise = `fun`.upup.musicfree.RecordingPromise()
        module.downloadFile(JavaOnlyMap().apply {
            putDouble("jobId", 2.0)
            putString("fromUrl", server.url("/slow.bin").toString())
            putString("toFile", "$dir/slow.bin")
        }, promise)
        // Waits for the target file, so stopDownload hits a job that has already begun writing.
        runUntil { File(dir, "slow.bin").exists() }
        module.stopDownload(2.0)
        runUntil { promise.settled }
        assertEquals("EUNSPECIFIED", promise.code)

        val ftp = JavaOnlyMap().apply {
            putDouble("jobId", 4.0)
            // Only the scheme matters: a non-HTTP URL is refused even with no toFile given.
            putString("fromUrl", "ftp://host/a")
        }
        val refused = call { module.downloadFile(ftp, it) }
        assertEquals("EUNSPECIFIED", refused.code)
    }

    @Test
    fun uploadsSendMultipartWithProgress() {
        server.enqueue(MockResponse().setBody("stored"))
        File(dir, "up.txt").writeText("file body")
        val result = call {
            module.uploadFiles(JavaOnlyMap().apply {
                putDouble("jobId", 3.0)
                putString("toUrl", server.url("/upload").toString())
                putMap("fields", JavaOnlyMap().apply { putString("title", "Song") })
                putArray("files", JavaOnlyArray().apply {
                    pushMap(JavaOnlyMap().apply { putString("name", "file"); putString("filepath", "$dir/up.txt"); putString("filetype", "text/plain") })
                })
                putBoolean("hasProgressCallback", true)
            }, it)
        }.value as ReadableMap
        assertEquals(listOf(200.0, 3.0), listOf(result.getDouble("statusCode"), result.getDouble("jobId")))
        assertEquals("stored", result.getString("body"))
        val body = server.takeRequest().body.readUtf8()
        // The raw multipart body must hold the form field, a file part named after the file on
        // disk, and that file's contents; the body doubles as the failure message.
        assertTrue(body, body.contains("name=\"title\"") && body.contains("filename=\"up.txt\"") && body.contains("file body"))
        assertEquals(3.0, events.named("onUploadBegin")[0]!!.getDouble("jobId"), 0.0)
        val last = events.named("onUploadProgress").last()!!
        // The last progress event counts every byte as sent.
        assertEquals(last.getDouble("totalBytesExpectedToSend"), last.getDouble("totalBytesSent"), 0.0)
    }

    @Test
    fun pickFileAsksTheActivityForDocuments() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // With no resumed activity there is nothing to launch the picker from, so the call is
        // rejected.
        assertEquals("EUNSPECIFIED", call { module.pickFile(none, it) }.code)
        context.onHostResume(activity)
        val promise = `fun`.upup.musicfree.RecordingPromise()
        module.pickFile(JavaOnlyMap().apply { putArray("mimeTypes", JavaOnlyArray().apply { pushString("audio/*") }) }, promise)
        val started = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, started.intent.action)
        // Returning a result with the request code the module used resolves the pending promise
        // with the chosen URI inside an array.
        context.onActivityResult(activity, started.requestCode, Activity.RESULT_OK, Intent().setData(Uri.parse("content://docs/1")))
        assertEquals(listOf("content://docs/1"), (promise.value as ReadableArray).toArrayList())
    }

    @Test
    fun iosAndWindowsCallsAreRefused() {
        // Calls that exist only for other platforms reject at once with ENOTSUPPORTED.
        assertEquals("ENOTSUPPORTED", call { module.pathForBundle("main", it) }.code)
        assertEquals("ENOTSUPPORTED", call { module.copyFolder("$dir/a", "$dir/b", it) }.code)
        assertEquals("ENOTSUPPORTED", call { module.isResumable(1.0, it) }.code)
    }
}
