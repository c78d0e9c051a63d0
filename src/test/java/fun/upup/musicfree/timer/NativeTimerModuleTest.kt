/*
 * Checks the timer module against Robolectric's paused main looper, which runs due work only when
 * idleMainLooper advances time. fired lists, in order, the callbackIds of the onTimerFire events
 * recorded by Events.
 */
package `fun`.upup.musicfree.timer

import com.facebook.react.bridge.ReactApplicationContext
import `fun`.upup.musicfree.Events
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class NativeTimerModuleTest {
    private val module = NativeTimerModule(ReactApplicationContext(RuntimeEnvironment.getApplication()))
    private val events = Events(module)

    private fun fired() = events.named("onTimerFire").map { it!!.getDouble("callbackId") }

    @Test
    fun timersFireUnlessClearedOrReplaced() {
        module.setTimeout(500.0, 1.0)
        module.setTimeout(300.0, 2.0)
        module.setTimeout(100.0, 3.0)
        module.clearTimeout(2.0)
        // Reusing id 3 replaces its 100 ms timer. So by 500 ms only id 1 has fired, the cleared id
        // 2 never fires, and id 3 fires once, at 800 ms.
        module.setTimeout(800.0, 3.0)
        ShadowLooper.idleMainLooper(499, TimeUnit.MILLISECONDS)
        assertEquals(emptyList<Double>(), fired())
        ShadowLooper.idleMainLooper(1, TimeUnit.MILLISECONDS)
        assertEquals(listOf(1.0), fired())
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        assertEquals(listOf(1.0, 3.0), fired())
    }

    @Test
    fun invalidateDropsPendingTimers() {
        module.setTimeout(100.0, 1.0)
        module.invalidate()
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        assertEquals(emptyList<Double>(), fired())
    }
}
