/*
 * Checks the home-screen widgets against the real audio engine. EngineHarness supplies the app,
 * the bound session service and the audio module, while the shadow AppWidgetManager creates
 * widgets and renders their current views. Tests start playback through the engine module and poll
 * the rendered views until the widgets catch up. Only visible TextViews count as shown.
 */
package `fun`.upup.musicfree.appWidget

import android.appwidget.AppWidgetManager
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.facebook.react.bridge.ReactApplicationContext
import `fun`.upup.musicfree.Events
import `fun`.upup.musicfree.MainActivity
import `fun`.upup.musicfree.R
import `fun`.upup.musicfree.audio.EngineHarness
import `fun`.upup.musicfree.call
import `fun`.upup.musicfree.runUntil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import unnamed.NowPlayingState
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class NativeAppWidgetModuleTest {
    private val engine = EngineHarness()
    private val app = engine.app
    private val module = NativeAppWidgetModule(ReactApplicationContext(app))
    private val events = Events(module)
    private val widgets = shadowOf(AppWidgetManager.getInstance(app))

    @After
    fun tearDown() = engine.close()

    /**
     * Runs main-looper work due within 200 ms, which covers widget updates posted by the
     * providers.
     */
    private fun idle() = ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS)

    private fun shown(id: Int): List<String> = texts(widgets.getViewFor(id))

    /**
     * Depth-first walk that drops a hidden view together with its whole subtree, so text inside a
     * hidden row never appears.
     */
    private fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOf(view.text.toString())
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    @Test
    fun eachStyleRendersWithoutAndWithMedia() {
        val ids = listOf(MiniWidgetProvider::class.java to R.layout.widget_mini, SquareWidgetProvider::class.java to R.layout.widget_square,
            StandardWidgetProvider::class.java to R.layout.widget_standard, LyricWidgetProvider::class.java to R.layout.widget_lyric)
            .map { (provider, layout) -> widgets.createWidget(provider, layout) }
        idle()
        // With no audio set, every style shows "Nothing playing".
        ids.forEach { assertTrue(shown(it).toString(), shown(it).contains("Nothing playing")) }

        // The launcher gives the lyric widget its size.
        AppWidgetManager.getInstance(app).updateAppWidgetOptions(ids[3], android.os.Bundle().apply {
            putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH, 250)
            putInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT, 200)
        })
        engine.setup()
        call { engine.module.setAudio(engine.item("a", 1, "title" to "Song A", "artist" to "Band"), false, null, false, it) }
        // The lines carry the same platform and id as the current item "a".
        module.setLyricLines("test", "a", "first line", "second line")
        // Widgets redraw asynchronously, so the test polls until the lyric widget shows the first
        // line and then checks the others.
        runUntil { shown(ids[3]).contains("first line") }
        // The mini style shows exactly the title and artist; the lyric style adds both lines after
        // them.
        assertEquals(listOf("Song A", "Band"), shown(ids[0]))
        assertTrue(shown(ids[2]).contains("Song A"))
        assertEquals(listOf("Song A", "Band", "first line", "second line"), shown(ids[3]))
    }

    @Test
    fun theQueuesEndShowsAndSendsPlay() {
        val id = widgets.createWidget(StandardWidgetProvider::class.java, R.layout.widget_standard)
        engine.setup()
        call { engine.module.setAudio(engine.item("a", 1, "title" to "Song"), true, null, false, it) }
        engine.playUntil { engine.events.named("onAudioEnd").isNotEmpty() }
        val play = { widgets.getViewFor(id).findViewById<View>(R.id.btn_play)!! }
        runUntil { play().contentDescription == "Play" }
        play().performClick()
        // The click reaches the engine module as a remote "play" command, so the engine's events
        // are read.
        runUntil { engine.events.named("onRemote").isNotEmpty() }
        assertEquals("play", engine.events.named("onRemote")[0]!!.getString("command"))
    }

    @Test
    fun backgroundStyleAndLyricWidgetPresence() {
        // Unknown style names are rejected; before any change the stored style is "system".
        assertEquals("E_INVALID_STYLE", call { module.setBackgroundStyle("neon", it) }.code)
        assertEquals("system", call(module::getBackgroundStyle).value)
        call { module.setBackgroundStyle("dark", it) }
        assertEquals("dark", call(module::getBackgroundStyle).value)

        assertEquals(false, call(module::hasLyricWidget).value)
        // widgetIdsByType is shared static state; it is cleared before the widget is created and
        // again before the query.
        unnamed.PlaybackWidgetUpdater.widgetIdsByType = null
        widgets.createWidget(LyricWidgetProvider::class.java, R.layout.widget_lyric)
        idle()
        unnamed.PlaybackWidgetUpdater.widgetIdsByType = null
        assertEquals(true, call(module::hasLyricWidget).value)
    }

    @Test
    fun favoriteClickAsksJs() {
        val id = widgets.createWidget(StandardWidgetProvider::class.java, R.layout.widget_standard)
        engine.setup()
        call { engine.module.setAudio(engine.item("fav", 1, "title" to "Song"), false, null, false, it) }
        runUntil { shown(id).contains("Song") }
        // Once the item is a favorite, the button's description switches to the removal text.
        module.setFavorite("test", "fav", true)
        idle()
        assertEquals("Remove from favorites", widgets.getViewFor(id).findViewById<View>(R.id.btn_favorite)!!.contentDescription)
        widgets.getViewFor(id).findViewById<View>(R.id.btn_favorite)!!.performClick()
        runUntil { events.named("onFavoriteRequest").isNotEmpty() }
        // The tap reaches JS through the widget module's own events, carrying the current item's
        // platform and id.
        assertEquals(mapOf("platform" to "test", "id" to "fav"), events.named("onFavoriteRequest")[0]!!.toHashMap())
    }

    @Test
    fun nowPlayingRequestIsConsumedOnce() {
        // Reset first because pendingRequest is process-wide.
        NowPlayingState.pendingRequest.set(false)
        val intent = Intent(Intent.ACTION_VIEW, NowPlayingState.URI)
        Robolectric.buildActivity(MainActivity::class.java, intent).setup()
        // The first query returns the flag the view intent set and clears it, so the second
        // returns false.
        assertEquals(true, call(module::consumeNowPlayingRequest).value)
        assertEquals(false, call(module::consumeNowPlayingRequest).value)
    }
}
