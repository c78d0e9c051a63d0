/*
 * Tests the floating lyric overlay module under Robolectric by reading the windows it adds through
 * the shadow window manager. Overlay permission is set through ShadowSettings before show, which
 * rejects without it. The helpers collect every TextView text in a view tree, so assertions check
 * what is on screen. events records the button and drag callbacks in the order they are emitted.
 */
package `fun`.upup.musicfree.floatingLyric

import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.TextView
import com.facebook.react.bridge.JavaOnlyArray
import com.facebook.react.bridge.JavaOnlyMap
import com.facebook.react.bridge.ReactApplicationContext
import `fun`.upup.musicfree.Events
import `fun`.upup.musicfree.call
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowSettings
import org.robolectric.shadows.ShadowWindowManagerImpl
import unnamed.FloatingLyricView
import unnamed.TextBubbleView

@RunWith(RobolectricTestRunner::class)
class NativeFloatingLyricModuleTest {
    private val app = RuntimeEnvironment.getApplication()
    private val module = NativeFloatingLyricModule(ReactApplicationContext(app))
    private val events = Events(module)

    /**
     * Three font size steps with a start of 20, so one step up lands on 24. The labels map
     * supplies the play and pause button descriptions.
     */
    private fun config(mode: String = "desktop") = JavaOnlyMap().apply {
        putString("mode", mode)
        putDouble("fontSize", 20.0)
        putArray("fontSizeSteps", JavaOnlyArray().apply { pushValue(16.0); pushValue(20.0); pushValue(24.0) })
        putArray("textColorOptions", JavaOnlyArray().apply { pushString("#FFFFFF"); pushString("#FFEB3B") })
        putDouble("positionY", 0.5)
        putBoolean("showTranslation", true)
        putMap("labels", JavaOnlyMap().apply { putString("next", "Next"); putString("play", "Play"); putString("pause", "Pause") })
    }

    private fun windows(): List<View> = Shadow.extract<ShadowWindowManagerImpl>(app.getSystemService(WindowManager::class.java)).views

    /**
     * Requires exactly one overlay window and returns the first child of its root, which is the
     * desktop panel or the status-bar bubble.
     */
    private fun panel() = (windows().single() as ViewGroup).getChildAt(0)

    /**
     * Collects TextView texts depth first in child order. Views that are neither TextViews nor
     * groups add nothing.
     */
    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    @Test
    fun showUpdateLineAndHide() {
        ShadowSettings.setCanDrawOverlays(true)
        assertEquals(null, call { module.show(config(), it) }.code)
        val desktop = panel() as FloatingLyricView
        module.setLine("first line", "translation")
        module.setPlaying(true)
        // Advancing the main looper half a second lets posted view updates land before the text is
        // read.
        ShadowLooper.idleMainLooper(500, java.util.concurrent.TimeUnit.MILLISECONDS)
        assertTrue(texts(desktop).containsAll(listOf("first line", "translation")))
        // While playing, the button carries the "Pause" label.
        assertEquals("Pause", desktop.playButton.contentDescription)

        // Switching to statusBar mode replaces the panel with a bubble that shows only the main
        // line, without the translation.
        call { module.update(config("statusBar"), it) }
        assertTrue(panel() is TextBubbleView)
        assertEquals(listOf("first line"), texts(panel()))

        // hide removes the overlay window entirely.
        call { module.hide(it) }
        assertEquals(emptyList<View>(), windows())
    }

    @Test
    fun showWithoutOverlayPermissionRejects() {
        ShadowSettings.setCanDrawOverlays(false)
        assertEquals("floating_lyric_show_failed", call { module.show(config(), it) }.code)
    }

    @Test
    fun buttonsAndDragsGiveEvents() {
        ShadowSettings.setCanDrawOverlays(true)
        call { module.show(config(), it) }
        val desktop = panel() as FloatingLyricView
        desktop.nextButton.performClick()
        desktop.plusButton.performClick()
        // Each click sends one event, in click order. Plus moves from 20 to the next step, 24.
        assertEquals(listOf("onRequestSkipToNext", "onFontSizeChange"), events.all.map { it.first })
        assertEquals(24.0, events.named("onFontSizeChange")[0]!!.getDouble("sp"), 0.0)

        // Delivers each event the way a parent would: to onTouchEvent only when
        // onInterceptTouchEvent does not claim it.
        fun touch(action: Int, y: Float) = MotionEvent.obtain(0, 0, action, 10f, y, 0).also {
            if (!desktop.onInterceptTouchEvent(it)) desktop.onTouchEvent(it)
        }
        // Dragging down 100 pixels from y 100 must give exactly one onPositionChange, whose y is
        // greater than the starting 0.5 and at most 1.0.
        touch(MotionEvent.ACTION_DOWN, 100f)
        touch(MotionEvent.ACTION_MOVE, 160f)
        touch(MotionEvent.ACTION_MOVE, 200f)
        touch(MotionEvent.ACTION_UP, 200f)
        val y = events.named("onPositionChange").single()!!.getDouble("y")
        assertTrue("$y", y > 0.5 && y <= 1.0)
    }
}
