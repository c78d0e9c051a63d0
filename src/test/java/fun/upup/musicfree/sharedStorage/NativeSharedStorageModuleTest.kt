/*
 * Checks saving a file to the public Downloads folder and resolving readable file paths. SDK_INT
 * is changed by reflection to reach the pre-API 29 path. SDK_INT is a static field shared by every
 * test, so the @After hook sets it back to 35 after each one. Failures come back as promise
 * rejections with codes, which call exposes.
 */
package `fun`.upup.musicfree.sharedStorage

import android.Manifest
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import com.facebook.react.bridge.ReactApplicationContext
import `fun`.upup.musicfree.call
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers
import java.io.File

@RunWith(RobolectricTestRunner::class)
class NativeSharedStorageModuleTest {
    private val app = RuntimeEnvironment.getApplication()
    private val module = NativeSharedStorageModule(ReactApplicationContext(app))
    /**
     * A small source file whose content, "audio", is checked after copying.
     */
    private val source = File(app.filesDir, "song.mp3").apply { writeText("audio") }

    @After
    fun restoreSdk() = ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", 35)

    @Test
    fun saveToDownloadsThroughMediaStore() {
        // At the default API level, saving goes through MediaStore and returns a content URI under
        // the Downloads collection.
        val saved = call { module.saveToDownloads(source.path, "song.mp3", "audio/mpeg", it) }.value as String
        assertTrue(saved, saved.startsWith(MediaStore.Downloads.EXTERNAL_CONTENT_URI.toString()))

        // A missing source rejects with E_SAVE_TO_DOWNLOADS.
        val missing = call { module.saveToDownloads("/nowhere/a.mp3", "a.mp3", "audio/mpeg", it) }
        assertEquals("E_SAVE_TO_DOWNLOADS", missing.code)
    }

    @Test
    fun beforeApi29SaveNeedsPermissionAndPicksAFreeName() {
        // On API 28, saving writes straight into the public Downloads folder, and
        // WRITE_EXTERNAL_STORAGE must be granted first.
        ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", 28)
        assertEquals("E_STORAGE_PERMISSION", call { module.saveToDownloads(source.path, "song.mp3", "audio/mpeg", it) }.code)

        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val first = call { module.saveToDownloads(source.path, "song.mp3", "audio/mpeg", it) }.value
        // A second save under the same name returns a file URI for song(1).mp3 instead of
        // overwriting the first copy.
        val second = call { module.saveToDownloads(source.path, "song.mp3", "audio/mpeg", it) }.value
        val downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
        assertEquals(Uri.fromFile(File(downloads, "song.mp3")).toString(), first)
        assertEquals(Uri.fromFile(File(downloads, "song(1).mp3")).toString(), second)
        assertEquals("audio", File(downloads, "song(1).mp3").readText())
    }

    @Test
    fun findReadableFilePath() {
        val canonical = source.canonicalPath
        // Plain paths and file URIs both resolve to the canonical path. Missing files, unknown
        // content URIs and http URLs resolve to an empty string.
        assertEquals(canonical, call { module.findReadableFilePath(source.path, it) }.value)
        assertEquals(canonical, call { module.findReadableFilePath(Uri.fromFile(source).toString(), it) }.value)
        assertEquals("", call { module.findReadableFilePath("/nowhere/a.mp3", it) }.value)
        assertEquals("", call { module.findReadableFilePath("content://nobody/1", it) }.value)
        assertEquals("", call { module.findReadableFilePath("https://host/a.mp3", it) }.value)
    }
}
