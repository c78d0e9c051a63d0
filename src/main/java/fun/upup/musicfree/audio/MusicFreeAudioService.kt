package `fun`.upup.musicfree.audio

import android.content.Intent
import `fun`.upup.musicfree.R
import androidx.media3.session.MediaSession
import androidx.media3.session.MediaSessionService
import unnamed.NotificationActionsFilter

// MediaSessionService hosting AudioEngine's media session. Lifecycle:
//
//   onCreate        — initialize AudioEngine, install the notification
//                     provider and add the engine's session
//   onGetSession    — framework asks for the session to hand to controllers;
//                     we return AudioEngine's session, or null when it has none
//   onTaskRemoved   — while playing, keep the service (and its notification)
//                     alive; otherwise shut down
//   onDestroy       — remove the session again
//
class MusicFreeAudioService : MediaSessionService() {

    override fun onCreate() {
        super.onCreate()
        // The engine is initialized before its session is read below.
        AudioEngine.initialize(applicationContext)

        val provider = NotificationActionsFilter(this).also {
            it.setSmallIcon(R.drawable.ic_notification)
        }
        setMediaNotificationProvider(provider)

        val playback = AudioEngine.getMediaSession()
        // A null session is skipped, and the isSessionAdded check keeps the same session from
        // being added twice.
        if (playback != null && !isSessionAdded(playback)) {
            addSession(playback)
        }
    }

    /**
     * Every controller gets the same engine session. This is null while the engine has none.
     */
    override fun onGetSession(controllerInfo: MediaSession.ControllerInfo): MediaSession? =
        AudioEngine.getMediaSession()

    // Detach the engine's session before the service goes away.
    override fun onDestroy() {
        AudioEngine.getMediaSession()?.takeIf { isSessionAdded(it) }?.let { removeSession(it) }
        super.onDestroy()
    }

    // Keep the service + its notification alive while audio is actually
    // playing. Otherwise shut down so we don't linger.
    override fun onTaskRemoved(rootIntent: Intent?) {
        // While playing, neither shutdown nor super.onTaskRemoved runs, so the service outlives
        // the removed task.
        if (!AudioEngine.isPlaying()) {
            AudioEngine.shutdown()
            super.onTaskRemoved(rootIntent)
        }
    }
}
