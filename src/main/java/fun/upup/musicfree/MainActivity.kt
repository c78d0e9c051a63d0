/*
 * Sets NowPlayingState.pendingRequest to true whenever the activity is created with, or later
 * re-delivered, a view intent whose data equals NowPlayingState.URI. Any other intent leaves the
 * flag untouched.
 */
package `fun`.upup.musicfree

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import unnamed.NowPlayingState

/**
 * The launcher activity. React Native's ReactActivity is not served, so it is a plain Activity. A
 * widget that opens it with the now-playing uri leaves a request that JS consumes.
 */
class MainActivity : Activity() {
  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    noteNowPlaying(intent)
  }

  override fun onNewIntent(intent: Intent) {
    super.onNewIntent(intent)
    noteNowPlaying(intent)
  }

  private fun noteNowPlaying(intent: Intent?) {
    // The safe call makes a null intent fail the action check. The flag is only ever set here,
    // never cleared.
    if (intent?.action == Intent.ACTION_VIEW && intent.data == NowPlayingState.URI) NowPlayingState.pendingRequest.set(true)
  }
}
