/*
 * Handles widget button broadcasts by action string. Play-pause picks pause or play from the
 * current player state. Previous and next send fixed commands through RemoteCommand(4). Favourite
 * reads a track id from the intent data path and hands it to stateListener. Other actions are
 * ignored.
 */
package `fun`.upup.musicfree.appWidget

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import androidx.media3.common.Player
import `fun`.upup.musicfree.audio.AudioEngine
import `fun`.upup.musicfree.audio.RemoteCommand
import unnamed.MusicItemId
import unnamed.PlaybackWidgetUpdater
import unnamed.WidgetAction

/** The widget buttons: transport goes the engine's remote-command way, favourite asks JS. */
class WidgetActionReceiver : BroadcastReceiver() {
  override fun onReceive(context: Context, intent: Intent) {
    when (intent.action) {
      WidgetAction.PLAY_PAUSE.action -> {
        val player = AudioEngine.player
        // Counts as playing only when a player exists, wants to play, and is neither ended nor
        // idle; buffering with playWhenReady still counts, so the button then pauses.
        val playing = player?.playWhenReady == true && player.playbackState != Player.STATE_ENDED &&
          player.playbackState != Player.STATE_IDLE
        RemoteCommand(4).invoke(if (playing) "pause" else "play")
      }
      WidgetAction.PREVIOUS.action -> RemoteCommand(4).invoke("prev")
      WidgetAction.NEXT.action -> RemoteCommand(4).invoke("next")
      WidgetAction.FAVORITE.action -> {
        // A missing uri returns early. Only a path of exactly two segments, such as /a/b, becomes
        // MusicItemId("a", "b"); any other length does nothing.
        val segments = intent.data?.pathSegments ?: return
        if (segments.size == 2) PlaybackWidgetUpdater.stateListener?.invoke(MusicItemId(segments[0], segments[1]))
      }
    }
  }
}
