/*
 * Drives NativeAudioEngineModule through EngineHarness. Tests set items, answer resolve requests
 * and poll recorded events or the shared AudioEngine player until playback reaches the state under
 * test. Covered: progress acknowledgement, next-item promotion, refusals, remote and notification
 * commands, transport, queries, cache, equalizer, audio focus, artwork and task removal. Each test
 * closes the harness afterwards.
 */
package `fun`.upup.musicfree.audio

import android.os.Bundle
import androidx.media3.common.Player
import androidx.media3.session.SessionCommand
import com.facebook.react.bridge.JavaOnlyMap
import com.facebook.react.bridge.ReadableArray
import com.facebook.react.bridge.ReadableMap
import `fun`.upup.musicfree.R
import `fun`.upup.musicfree.call
import `fun`.upup.musicfree.runUntil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import unnamed.LibraryCallback

@RunWith(RobolectricTestRunner::class)
class NativeAudioEngineModuleTest {
    private val engine = EngineHarness()
    private val module = engine.module
    private val events = engine.events

    @After
    fun tearDown() = engine.close()

    /**
     * Advances the main looper in 10 ms steps with short real sleeps; idle(300) takes 30 steps.
     */
    private fun idle(ms: Int) = repeat(ms / 10) { ShadowLooper.idleMainLooper(10, java.util.concurrent.TimeUnit.MILLISECONDS); Thread.sleep(5) }

    @Test
    fun playsAResolvedSourceWithProgressAcks() {
        // With a 50 ms interval, several intervals pass during the 300 ms idle below.
        engine.setup("progressIntervalMs" to 50.0)
        call { module.setAudio(engine.item("a", 1), true, null, false, it) }
        runUntil { events.named("onResolveSource").isNotEmpty() }
        val request = events.named("onResolveSource")[0]!!
        assertEquals("test_a", request.getMap("item")!!.getString("cacheKey"))
        module.provideSource(request.getDouble("requestId"), JavaOnlyMap().apply {
            putString("url", engine.server.url("/a.wav").toString())
            // Headers given with the source are sent with the HTTP request, as the server side
            // confirms.
            putMap("headers", JavaOnlyMap().apply { putString("X-Token", "secret") })
        })
        runUntil { events.named("onProgress").isNotEmpty() }
        assertEquals("secret", engine.server.takeRequest().getHeader("X-Token"))
        assertEquals("a", events.named("onStarted")[0]!!.getMap("item")!!.getString("id"))
        assertTrue(engine.states().containsAll(listOf("loading", "playing")))

        idle(300)
        // single() shows that no further progress event arrived during 300 ms without an
        // acknowledgement.
        val first = events.named("onProgress").single()!!.getDouble("deliveryId")
        module.ackProgress(first)
        runUntil { events.named("onProgress").size == 2 }
        // After the ack, the next event has deliveryId first + 1 and the item's slot 1.
        assertEquals(first + 1, events.named("onProgress")[1]!!.getDouble("deliveryId"), 0.0)
        assertEquals(1.0, events.named("onProgress")[1]!!.getDouble("slotId"), 0.0)
    }

    @Test
    fun theEndOfATrackPromotesTheNext() {
        engine.setup()
        call { module.setAudio(engine.item("a", 1), true, engine.item("b", 2), false, it) }
        // The first end event names a as ended and b as promoted; the second names b with nothing
        // promoted, and the engine ends stopped.
        engine.playUntil { events.named("onAudioEnd").size == 2 }
        val (first, second) = events.named("onAudioEnd")
        assertEquals(listOf("a", "b"), listOf(first!!.getMap("ended")!!.getString("id"), first.getMap("promoted")!!.getString("id")))
        assertEquals("b", second!!.getMap("ended")!!.getString("id"))
        assertFalse(second.hasKey("promoted"))
        assertEquals("stopped", call(module::getState).value)
    }

    @Test
    fun badItemsAndSourcesAreRefused() {
        engine.setup()
        // An item lacking platform or slot is refused, and so is an empty map given as the next
        // item.
        assertEquals("E_BAD_ITEM", call { module.setAudio(JavaOnlyMap().apply { putString("id", "x") }, true, null, false, it) }.code)
        assertEquals("E_BAD_ITEM", call { module.setAudio(engine.item("a", 1), true, JavaOnlyMap(), false, it) }.code)

        // An unsupported stream type still settles the call but is reported as an E_UNSUPPORTED
        // onError for the current slot.
        call { module.setAudio(engine.item("odd", 1, "streamType" to "rtsp"), true, null, false, it) }
        val unsupported = events.named("onError")[0]!!
        assertEquals(listOf("E_UNSUPPORTED", "current"), listOf(unsupported.getString("code"), unsupported.getString("slot")))

        call { module.setAudio(engine.item("a", 2), true, null, false, it) }
        runUntil {
            // Answering the resolve with null fails the source with E_RESOLVE and leaves the
            // engine in the error state.
            engine.answerResolves { null }
            events.named("onError").size == 2
        }
        val unresolved = events.named("onError")[1]!!
        assertEquals(listOf("E_RESOLVE", "current"), listOf(unresolved.getString("code"), unresolved.getString("slot")))
        assertEquals("error", call(module::getState).value)

        call(module::stop)
        // After stop, setAudio with its last flag true is rejected with E_STOPPED.
        assertEquals("E_STOPPED", call { module.setAudio(engine.item("a", 3), true, null, true, it) }.code)
    }

    @Test
    fun remoteCommandsReachOnRemote() {
        engine.setup()
        val controller = engine.controller()
        controller.seekToNext()
        controller.pause()
        runUntil { events.named("onRemote").size == 2 }
        // Controller commands arrive in JS as onRemote events, in the order sent, even with no
        // item loaded.
        assertEquals(listOf("next", "pause"), events.named("onRemote").map { it!!.getString("command") })
        controller.release()
    }

    @Test
    fun controllersKeepNextWithOneItemQueued() {
        engine.setup()
        val controller = engine.controller()
        call { module.setAudio(engine.item("a", 1), false, null, false, it) }
        engine.playUntil { controller.playbackState == Player.STATE_READY }
        // With one item and no next item set, the controller's next command is still delivered.
        controller.seekToNext()
        runUntil { events.named("onRemote").isNotEmpty() }
        assertEquals("next", events.named("onRemote")[0]!!.getString("command"))
        controller.release()
    }

    @Test
    fun transportReachesThePlayer() {
        engine.setup()
        call { module.setAudio(engine.item("a", 1, "title" to "Song"), false, null, false, it) }
        engine.playUntil { AudioEngine.player?.playbackState == Player.STATE_READY }
        val player = AudioEngine.player!!
        // seekTo takes seconds, so 0.5 becomes a player position of 500 ms.
        call { module.seekTo(0.5, it) }
        call { module.setRate(1.5, it) }
        call { module.setVolume(0.25, it) }
        val meta = JavaOnlyMap().apply {
            putString("platform", "test")
            putString("id", "a")
            putString("title", "Live")
        }
        call { module.updateMeta(meta, it) }
        call { module.setNext(engine.item("b", 2), it) }
        // These changes reach the player asynchronously: updateMeta renames the current item and
        // setNext adds a second item.
        runUntil { player.mediaItemCount == 2 && player.mediaMetadata.title == "Live" }
        assertEquals(500L, player.currentPosition)
        assertEquals(listOf(1.5f, 0.25f), listOf(player.playbackParameters.speed, player.volume))
        call(module::play)
        engine.playUntil { events.named("onAudioEnd").isNotEmpty() }
        assertEquals("b", events.named("onAudioEnd")[0]!!.getMap("promoted")!!.getString("id"))
    }

    @Test
    fun queriesAnswerFromThePlayer() {
        engine.setup()
        val none = (call(module::getProgress).value as ReadableMap).toHashMap()
        // Before any item is set, progress is all zeros and the rate is 1.0.
        assertEquals(mapOf("position" to 0.0, "duration" to 0.0, "buffered" to 0.0), none)
        assertEquals(1.0, call(module::getRate).value)
        call { module.setAudio(engine.item("a", 1), true, null, false, it) }
        engine.playUntil { AudioEngine.isPlaying() }
        call { module.setRate(2.0, it) }
        assertEquals(listOf(true, 2.0), listOf(call(module::getPlayWhenReady).value, call(module::getRate).value))
        val progress = call(module::getProgress).value as ReadableMap
        assertEquals(1.0, progress.getDouble("duration"), 0.01)
        assertTrue(progress.getDouble("position") in 0.0..1.0)
    }

    @Test
    fun cacheKeepsResolvedItemsByKey() {
        // Cache on with a ten-million-byte limit; sizes are polled because the cache can fill
        // after the end event.
        engine.setup("cacheEnabled" to true, "maxCacheBytes" to 1e7)
        call { module.setAudio(engine.item("a", 1), true, null, false, it) }
        engine.playUntil { events.named("onAudioEnd").isNotEmpty() }
        runUntil { (call(module::getCacheSize).value as Double) > 0 }
        call { module.removeCache(engine.item("a", 1), it) }
        assertEquals(0.0, call(module::getCacheSize).value)

        call { module.setAudio(engine.item("b", 2), true, null, false, it) }
        engine.playUntil { events.named("onAudioEnd").size == 2 }
        runUntil { (call(module::getCacheSize).value as Double) > 0 }
        call(module::clearCache)
        assertEquals(0.0, call(module::getCacheSize).value)

        call { module.setAudio(engine.item("c", 3), true, null, false, it) }
        runUntil {
            // A source marked cacheByKey false plays without filling the cache, so the size stays
            // 0.
            engine.answerResolves { item -> engine.url(item).apply { putBoolean("cacheByKey", false) } }
            events.named("onAudioEnd").size == 3
        }
        assertEquals(0.0, call(module::getCacheSize).value)
    }

    @Test
    fun equalizerBandsPresetsAndGains() {
        engine.setup()
        // No presets are reported here, yet eqUsePreset with the name still settles.
        assertEquals(0, (call(module::eqGetPresets).value as ReadableArray).size())
        call { module.eqUsePreset("Rock", it) }
        call { module.eqSetEnabled(true, it) }
        assertTrue(AudioEngine.getEqualizer()!!.enabled)
        val count = AudioEngine.getEqualizer()!!.numberOfBands.toInt()
        (0 until count).forEach { assertEquals(null, call { r -> module.eqSetBandGain(it.toDouble(), it * 100.0, r) }.code) }
        val bands = call(module::eqGetBands).value as ReadableArray
        assertEquals(count, bands.size())
        // Band 1 reports the gain just set, 100, while its frequency and gain range read 0 in this
        // environment.
        assertEquals(mapOf("index" to 1.0, "centerFreq" to 0.0, "gain" to 100.0, "minGain" to 0.0, "maxGain" to 0.0),
            bands.getMap(1)!!.toHashMap())

        // Fractional or negative indexes are bad arguments; an integer index past the band count
        // fails only at the write, with E_EQ_WRITE.
        assertEquals("E_EQ_ARG", call { module.eqSetBandGain(1.5, 0.0, it) }.code)
        assertEquals("E_EQ_ARG", call { module.eqSetBandGain(-1.0, 0.0, it) }.code)
        assertEquals("E_EQ_WRITE", call { module.eqSetBandGain(99.0, 0.0, it) }.code)
    }

    private val notifications = engine.app.getSystemService(android.app.NotificationManager::class.java)

    @Test
    fun mixWithOthersLeavesAudioFocusAlone() {
        val audio = shadowOf(engine.app.getSystemService(android.media.AudioManager::class.java))
        engine.setup("mixWithOthers" to true)
        call { module.setAudio(engine.item("a", 1), true, null, false, it) }
        engine.playUntil { "playing" in engine.states() }
        // With mixWithOthers on, playback never requested audio focus; turning it off makes the
        // engine request focus.
        assertEquals(null, audio.lastAudioFocusRequest)
        module.setMixWithOthers(false)
        engine.playUntil { audio.lastAudioFocusRequest != null }
    }

    @Test
    fun customNotificationButtonsAndTheirTaps() {
        engine.setup()
        module.setCustomNotificationButtons(JavaOnlyMap().apply {
            putMap("favorite", JavaOnlyMap().apply { putString("state", "on"); putString("title", "Liked") })
            putMap("lyric", JavaOnlyMap().apply { putString("state", "locked"); putString("title", "Lyric") })
        })
        // The custom layout keeps the map order, and each button's state picks its icon: "on"
        // gives the filled favorite, "locked" the locked lyric.
        val layout = AudioEngine.getMediaSession()!!.customLayout
        assertEquals(listOf("Liked", "Lyric"), layout.map { it.displayName.toString() })
        assertEquals(listOf(R.drawable.ic_notification_favorite_filled, R.drawable.ic_notification_lyric_locked), layout.map { it.iconResId })

        // The notification shows the app's transport icons, the custom buttons first.
        call { module.setAudio(engine.item("a", 1), true, null, false, it) }
        // Waits for a notification with more than two actions, the custom buttons plus transport.
        engine.playUntil { shadowOf(notifications).allNotifications.any { n -> n.actions.orEmpty().size > 2 } }
        val actions = shadowOf(notifications).allNotifications.first { it.actions.orEmpty().size > 2 }.actions
        assertEquals("Liked", actions[0].title)
        assertTrue(actions.any { it.getIcon().resId == R.drawable.ic_notification_pause || it.getIcon().resId == R.drawable.ic_notification_play })
        assertTrue(actions.any { it.getIcon().resId == R.drawable.ic_notification_previous })

        val controller = engine.controller()
        // A NOTIFICATION_BUTTON command naming "lyric" is forwarded to JS as
        // onCustomNotificationButton.
        controller.sendCustomCommand(SessionCommand(LibraryCallback.NOTIFICATION_BUTTON,
            Bundle().apply { putString("button", "lyric") }), Bundle.EMPTY)
        runUntil { events.named("onCustomNotificationButton").isNotEmpty() }
        controller.release()
        assertEquals("lyric", events.named("onCustomNotificationButton")[0]!!.getString("button"))
    }

    @Test
    fun embeddedArtworkIsCachedAndReported() {
        engine.setup()
        call { module.setAudio(engine.item("art", 1), false, null, false, it) }
        // What the player reports once it read a picture from the file (no MP3 decoder runs here).
        AudioEngine.playerListener.onMediaMetadataChanged(androidx.media3.common.MediaMetadata.Builder()
            .setArtworkData(`fun`.upup.musicfree.Media.png, androidx.media3.common.MediaMetadata.PICTURE_TYPE_FRONT_COVER).build())
        runUntil { events.named("onEmbeddedArtwork").isNotEmpty() }
        val artwork = events.named("onEmbeddedArtwork")[0]!!
        assertEquals("art", artwork.getMap("item")!!.getString("id"))
        val file = java.io.File(android.net.Uri.parse(artwork.getString("uri")).path!!)
        // The artwork is saved with a png extension in an embeddedArtwork folder, holding the
        // exact bytes given, and the event carries the item and the file URI.
        assertEquals(listOf("embeddedArtwork", "png"), listOf(file.parentFile!!.name, file.extension))
        assertEquals(`fun`.upup.musicfree.Media.png.toList(), file.readBytes().toList())
    }

    @Test
    fun removingTheTaskStopsTheEngineOnlyWhenNotPlaying() {
        engine.setup()
        call { module.setAudio(engine.item("a", 1), true, null, false, it) }
        engine.playUntil { AudioEngine.isPlaying() }
        // Removing the task while playing leaves the player alive.
        engine.service.get().onTaskRemoved(null)
        assertTrue(AudioEngine.player != null)
        call(module::pause)
        engine.playUntil { !AudioEngine.isPlaying() }
        // Once paused, removing the task releases the player and the state reads idle.
        engine.service.get().onTaskRemoved(null)
        assertEquals(null, AudioEngine.player)
        assertEquals("idle", call(module::getState).value)
    }
}
