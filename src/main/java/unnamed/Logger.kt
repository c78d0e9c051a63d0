/*
 * Writes warnings to the platform log under one fixed tag.
 */
package unnamed

import android.util.Log

/** The app's warning log. */
object Logger {
    @JvmStatic
    fun warn(message: String) {
        Log.w("MusicFree", message)
    }
}
