/*
 * Drives the media library and session lyric modules through a media session built by
 * EngineHarness under Robolectric, and checks them from the client side with a browser or
 * controller. Every test calls engine.setup() first. The library tests also call
 * library.initialize() before opening a browser, so the browser has a library tree to connect to.
 * Events records what a module emits. await and runUntil wait until a future or condition
 * completes, so assertions only read finished results.
 */
package `fun`.upup.musicfree.audio

import androidx.media3.common.MediaItem
import com.facebook.react.bridge.JavaOnlyArray
import com.facebook.react.bridge.JavaOnlyMap
import com.facebook.react.bridge.ReactApplicationContext
import com.google.common.util.concurrent.ListenableFuture
import `fun`.upup.musicfree.Events
import `fun`.upup.musicfree.call
import `fun`.upup.musicfree.runUntil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class NativeMediaLibraryModuleTest {
    /**
     * Each test instance gets a fresh harness, which tearDown closes.
     */
    private val engine = EngineHarness()
    private val library = NativeMediaLibraryModule(ReactApplicationContext(engine.app))
    private val events = Events(library)

    @After
    fun tearDown() = engine.close()

    /**
     * Waits through runUntil until the future reports done, so the following get() returns a
     * finished value and never blocks.
     */
    private fun <T> await(future: ListenableFuture<T>): T {
        runUntil { future.isDone }
        return future.get()
    }

    /**
     * Builds count entries keyed k0 to k(count-1) and titled "Song i", each with duration 3.5. The
     * first test expects that value, read as seconds, to surface as 3500 ms.
     */
    private fun entries(count: Int) = JavaOnlyArray().apply {
        repeat(count) { i -> pushMap(JavaOnlyMap().apply { putString("key", "k$i"); putString("title", "Song $i"); putDouble("duration", 3.5) }) }
    }

    @Test
    fun browseRootListsAndPages() {
        engine.setup()
        library.initialize()
        val browser = engine.browser()
        // The root's id is the parent for the first getChildren call, which must list the three
        // fixed lists in exactly this order.
        val root = await(browser.getLibraryRoot(null)).value!!
        val lists = await(browser.getChildren(root.mediaId, 0, 10, null)).value!!
        assertEquals(listOf("list/queue", "list/favorite", "list/history"), lists.map { it.mediaId })
        assertEquals("Favorites", lists[1].mediaMetadata.title)

        // Before any list data is set, a list has a single hint child instead of items.
        val notReady = await(browser.getChildren("list/queue", 0, 10, null)).value!!
        assertEquals(listOf("hint/notReady"), notReady.map { it.mediaId })

        library.setList("queue", entries(25))
        // Page 2 with page size 10 covers indices 20 to 29, but only 25 entries exist, so exactly
        // k20 to k24 come back.
        val page = await(browser.getChildren("list/queue", 2, 10, null)).value!!
        assertEquals((20..24).map { "item/queue/k$it" }, page.map { it.mediaId })
        assertEquals(3500L, page[0].mediaMetadata.durationMs)
        // Items can also be fetched directly by an id of the form item/<list>/<key>.
        assertEquals("Song 21", await(browser.getItem("item/queue/k21")).value!!.mediaMetadata.title)
        browser.release()
    }

    @Test
    fun playRequestsAreAnsweredTimedOutOrCancelled() {
        engine.setup()
        library.initialize()
        library.setList("favorite", entries(3))
        val browser = engine.browser()
        // Setting a library item on the browser turns into an onPlayRequest event carrying the
        // list id and key taken from the media id.
        browser.setMediaItem(MediaItem.Builder().setMediaId("item/favorite/k2").build())
        runUntil { events.named("onPlayRequest").isNotEmpty() }
        val request = events.named("onPlayRequest")[0]!!
        assertEquals(listOf("favorite", "k2"), listOf(request.getString("listId"), request.getString("key")))
        // Answering by requestId must remove the pending request from the shared playRequests
        // table.
        library.completePlayRequest(request.getDouble("requestId"), 7.0)
        runUntil { unnamed.MediaLibraryTree.playRequests.isEmpty() }

        browser.setMediaItem(MediaItem.Builder().setMediaId("item/favorite/k1").build())
        runUntil { events.named("onPlayRequest").size == 2 }
        // Advancing the main looper 11 seconds lets the second, unanswered request time out, and
        // the cancel event must carry the same requestId.
        ShadowLooper.idleMainLooper(11, java.util.concurrent.TimeUnit.SECONDS)
        runUntil { events.named("onPlayRequestCancel").size == 1 }
        assertEquals(events.named("onPlayRequest")[1]!!.getDouble("requestId"), events.named("onPlayRequestCancel")[0]!!.getDouble("requestId"), 0.0)

        browser.setMediaItem(MediaItem.Builder().setMediaId("item/favorite/k0").build())
        runUntil { events.named("onPlayRequest").size == 3 }
        // invalidate cancels the third request, which is still pending, and clears the module from
        // the shared tree.
        library.invalidate()
        runUntil { events.named("onPlayRequestCancel").size == 2 }
        assertTrue(unnamed.MediaLibraryTree.module == null)
        browser.release()
    }

    @Test
    fun sessionLyricDecoratesTheSessionMetadata() {
        engine.setup()
        // The item must show as "Track" in the controller before lyrics are toggled, so later
        // title changes can be attributed to the lyric module.
        call { engine.module.setAudio(engine.item("a", 1, "title" to "Track"), false, null, false, it) }
        val lyric = NativeSessionLyricModule(ReactApplicationContext(engine.app))
        val controller = engine.controller()
        runUntil { controller.mediaMetadata.title == "Track" }
        // While enabled, the lyric line replaces the session title and the track title moves to
        // the artist field. Disabling restores the plain metadata.
        lyric.setEnabled(true)
        lyric.setLine("first line", "", "lrc")
        runUntil { controller.mediaMetadata.title == "first line" }
        assertEquals("Track", controller.mediaMetadata.artist)
        lyric.setEnabled(false)
        runUntil { controller.mediaMetadata.title == "Track" }
        controller.release()
    }
}
