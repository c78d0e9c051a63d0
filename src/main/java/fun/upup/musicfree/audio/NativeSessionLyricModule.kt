/*
 * Keeps the lyric line and its translation sent from JS, and shows them by putting a metadata
 * mapper on the media session's player or taking it off. Every change is made on the main thread
 * through AudioEngine.runOnMainThread. setLine stores the line and reapplies only while enabled;
 * setEnabled always reapplies, so turning it off removes the mapper. invalidate turns it off
 * before the module goes away.
 */
package `fun`.upup.musicfree.audio

import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.module.annotations.ReactModule
import `fun`.upup.musicfree.specs.NativeSessionLyricSpec
import unnamed.CommandFilteringPlayer

/**
 * Shows the current lyric line in the media session: while enabled, the session player's metadata
 * carries the line as its title and the translation, or else the track title, as its artist.
 */
@ReactModule(name = NativeSessionLyricModule.NAME)
class NativeSessionLyricModule(reactContext: ReactApplicationContext) : NativeSessionLyricSpec(reactContext) {
  private var enabled = false
  private var text = ""
  private var translation = ""

  override fun setEnabled(enabled: Boolean) {
    AudioEngine.runOnMainThread {
      this.enabled = enabled
      apply()
    }
  }

  override fun setLine(text: String, translation: String, source: String) {
    AudioEngine.runOnMainThread {
      this.text = text
      this.translation = translation
      if (enabled) apply()
    }
  }

  private fun apply() {
    // Nothing changes when there is no session, or when its player is not a
    // CommandFilteringPlayer.
    val player = AudioEngine.getMediaSession()?.player as? CommandFilteringPlayer ?: return
    // An empty line also clears the mapper. For example, text "Hello" with no translation gives
    // title Hello and the track's own title as artist.
    player.metadataMapper = if (!enabled || text.isEmpty()) null else { metadata ->
      metadata.buildUpon()
        .setTitle(text)
        .setArtist(translation.ifEmpty { metadata.title?.toString() })
        .build()
    }
    player.refreshMetadata()
  }

  override fun invalidate() {
    // Clearing goes through setEnabled, so it is posted with runOnMainThread like every other
    // change.
    setEnabled(false)
    super.invalidate()
  }

  companion object {
    const val NAME = "NativeSessionLyric"
  }
}
