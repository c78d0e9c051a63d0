/*
 * Keeps a fixed package list, built by mapping each listed integer in turn to a
 * ReactPackageSelector, so the list order is the order written.
 */
package `fun`.upup.musicfree

import android.app.Application
import unnamed.ReactPackageSelector

/**
 * The app. It holds the React host's package list in the host builder's order: ReactNativeFs's package from
 * autolinking, then the app's own. The React host itself (Hermes, the host delegate) is React Native's and is
 * not built here.
 */
class MainApplication : Application() {
  val packages = listOf(13, 1, 3, 7, 8, 2, 4, 5, 6, 0).map(::ReactPackageSelector)
}
