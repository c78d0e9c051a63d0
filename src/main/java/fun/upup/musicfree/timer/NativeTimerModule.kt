/*
 * Runs one-shot timers on the main looper for JS and emits onTimerFire with the callbackId when
 * one elapses. The timers map ties each integer id to its pending Runnable. setTimeout uses it to
 * cancel an earlier timer under the same id, and clearTimeout and invalidate use it to cancel
 * timers. Every access to the map is locked.
 */
package `fun`.upup.musicfree.timer

import android.os.Handler
import android.os.Looper
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.module.annotations.ReactModule
import `fun`.upup.musicfree.specs.NativeTimerSpec

/**
 * Timers on the main thread that JS names by callbackId: each fires onTimerFire {callbackId} once,
 * unless clearTimeout cancels it first. A new timer under a pending id replaces it.
 */
@ReactModule(name = NativeTimerModule.NAME)
class NativeTimerModule(reactContext: ReactApplicationContext) : NativeTimerSpec(reactContext) {
  private val handler = Handler(Looper.getMainLooper())
  private val timers = HashMap<Int, Runnable>()

  override fun setTimeout(delay: Double, callbackId: Double) {
    // The map key is the id truncated to Int (3.0 becomes 3), while the event reports the original
    // Double.
    val id = callbackId.toInt()
    val fire = Runnable {
      // A timer that has fired drops its own entry, so a later clearTimeout with that id finds
      // nothing to cancel.
      synchronized(timers) { timers.remove(id) }
      emitOnTimerFire(Arguments.createMap().apply { putDouble("callbackId", callbackId) })
    }
    // put returns the Runnable previously stored under this id, and removing it from the handler
    // leaves only the newest timer for that id to fire.
    synchronized(timers) { timers.put(id, fire) }?.let(handler::removeCallbacks)
    // Fractions are truncated and negatives become zero: 12.9 gives 12 ms, -5.7 gives -5 and then
    // 0.
    handler.postDelayed(fire, delay.toLong().coerceAtLeast(0))
  }

  override fun clearTimeout(timerId: Double) {
    synchronized(timers) { timers.remove(timerId.toInt()) }?.let(handler::removeCallbacks)
  }

  override fun invalidate() {
    synchronized(timers) { timers.clear() }
    // A null token removes every callback and message posted to this handler, including any not in
    // the map.
    handler.removeCallbacksAndMessages(null)
    super.invalidate()
  }

  companion object {
    const val NAME = "NativeTimer"
  }
}
