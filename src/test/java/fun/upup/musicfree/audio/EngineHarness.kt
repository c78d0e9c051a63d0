/*
 * Joins the audio engine as the host does. The MusicFreeAudioService is created and its binder
 * registered for its component, so controllers and browsers built here reach the same session.
 * NativeAudioEngineModule with an Events recorder stands in for JS, and answerResolves plays JS's
 * part in answering source requests. A MockWebServer serves one WAV for every path; close must run
 * after each test.
 */
package `fun`.upup.musicfree.audio

import android.content.ComponentName
import android.content.Intent
import androidx.media3.session.MediaBrowser
import androidx.media3.session.MediaController
import androidx.media3.session.MediaSessionService
import androidx.media3.session.SessionToken
import com.facebook.react.bridge.JavaOnlyMap
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReadableMap
import `fun`.upup.musicfree.Events
import `fun`.upup.musicfree.Media
import `fun`.upup.musicfree.call
import `fun`.upup.musicfree.runUntil
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okio.Buffer
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.net.InetAddress

/** The engine as the host joins it: the bound session service, the module, and a server of WAV files. */
class EngineHarness {
    val app = RuntimeEnvironment.getApplication()
    val service = Robolectric.buildService(MusicFreeAudioService::class.java).create()
    val component = ComponentName(app, MusicFreeAudioService::class.java)
    val module = NativeAudioEngineModule(ReactApplicationContext(app))
    val events = Events(module)
    /**
     * One second at the default 8000 Hz gives 8000 samples and 16,044 bytes; the audio tests
     * expect a duration near 1.0 s.
     */
    private val wav = Media.wav(File(app.cacheDir, "a.wav"), seconds = 1.0).readBytes()
    val server = MockWebServer().apply {
        dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest) = MockResponse().setBody(Buffer().write(wav))
        }
        start(InetAddress.getByName("127.0.0.1"), 0)
    }

    init {
        // Without this binding, SessionToken connections could not complete inside Robolectric.
        shadowOf(app).setComponentNameAndServiceForBindService(component, service.get().onBind(Intent(MediaSessionService.SERVICE_INTERFACE)))
    }

    fun setup(vararg options: Pair<String, Any>) =
        call { module.setup(JavaOnlyMap().apply { options.forEach { (k, v) -> putValue(k, v) } }, it) }

    /**
     * The module combines the platform and id into the cache key, giving "test_a" for id "a".
     */
    fun item(id: String, slotId: Int, vararg extra: Pair<String, Any>) = JavaOnlyMap().apply {
        putString("platform", "test")
        putString("id", id)
        putDouble("slotId", slotId.toDouble())
        extra.forEach { (k, v) -> putValue(k, v) }
    }

    /** Answers every resolve request with the server's file for the item, as JS would. */
    fun answerResolves(source: (ReadableMap) -> ReadableMap? = { url(it) }) {
        // answered counts the requests already handled, so repeated polls give each
        // onResolveSource exactly one provideSource; a null from source is passed on unchanged.
        events.named("onResolveSource").drop(answered).forEach {
            module.provideSource(it!!.getDouble("requestId"), source(it.getMap("item")!!))
            answered++
        }
    }

    private var answered = 0

    fun url(item: ReadableMap) = JavaOnlyMap().apply { putString("url", server.url("/${item.getString("id")}.wav").toString()) }

    /**
     * Answers new resolve requests on every poll, so a next item promoted later also gets its
     * source.
     */
    fun playUntil(condition: () -> Boolean) = runUntil {
        answerResolves()
        condition()
    }

    fun controller(): MediaController {
        val future = MediaController.Builder(app, SessionToken(app, component)).buildAsync()
        // The connection completes through the main looper, which runs only while runUntil idles
        // it.
        runUntil { future.isDone }
        return future.get()
    }

    fun browser(): MediaBrowser {
        val future = MediaBrowser.Builder(app, SessionToken(app, component)).buildAsync()
        runUntil { future.isDone }
        return future.get()
    }

    fun states() = events.named("onStateChange").map { it!!.getString("state") }

    fun close() {
        module.invalidate()
        AudioEngine.shutdown()
        service.destroy()
        server.shutdown()
    }
}
