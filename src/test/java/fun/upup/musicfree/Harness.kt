/*
 * Shared test plumbing. call hands a RecordingPromise to a module method and drives the main
 * looper through runUntil until the promise settles, while Events keeps every event a module
 * emits. Modules may settle promises and emit events off the test thread, hence the volatile
 * fields and the copy-on-write list.
 */
package `fun`.upup.musicfree

import android.os.Looper
import com.facebook.react.bridge.BaseJavaModule
import com.facebook.react.bridge.CxxCallbackImpl
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReadableMap
import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf
import java.time.Duration
import java.util.concurrent.CopyOnWriteArrayList

/** The host's part in tests: promises that record, events that are kept, and a clock that moves. */
class RecordingPromise : Promise {
    /**
     * Set last in resolve and reject, so a waiter that sees true also sees value or code.
     */
    @Volatile var settled = false
    @Volatile var value: Any? = null
    @Volatile var code: String? = null
    @Volatile var message: String? = null

    override fun resolve(value: Any?) { this.value = value; settled = true }
    override fun reject(code: String, message: String?) { this.code = code; this.message = message; settled = true }
    override fun reject(code: String, throwable: Throwable?) = reject(code, throwable?.message)
    override fun reject(code: String, message: String?, throwable: Throwable?) = reject(code, message)
}

class Events(module: BaseJavaModule) {
    val all = CopyOnWriteArrayList<Pair<String, ReadableMap?>>()

    init {
        // Argument 0 is the event name and argument 1 the optional payload map.
        module.setEventEmitterCallback(CxxCallbackImpl { args -> all.add(args[0] as String to args.getOrNull(1) as ReadableMap?) })
    }

    fun named(name: String) = all.filter { it.first == name }.map { it.second }
}

fun runUntil(timeoutMs: Long = 15_000, condition: () -> Boolean) {
    val start = System.currentTimeMillis()
    while (!condition()) {
        // Checked before each step, so a condition that is never met fails with "timed out", after
        // 15 seconds by default.
        assertTrue("timed out", System.currentTimeMillis() - start < timeoutMs)
        // Advances the paused main looper by 10 ms so posted and delayed work runs, then sleeps so
        // background threads progress.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
        Thread.sleep(5)
    }
}

/** Calls a promise method and waits until it settles. */
fun call(block: (Promise) -> Unit): RecordingPromise {
    val promise = RecordingPromise()
    block(promise)
    runUntil { promise.settled }
    return promise
}
