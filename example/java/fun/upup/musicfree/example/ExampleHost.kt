/*
 * Runs a script of one-line commands against the app's native modules inside a Robolectric JUnit
 * test. It prints every return, resolve, reject, event, started activity and started service, so a
 * run's output can be compared as text. run first sets up an activity, the storage volumes and a
 * bindable audio service. Then, for each line, it substitutes placeholders, dispatches on the
 * first word and drains the activities that were started. Module calls go through module,
 * reactMethod and convert, and PrintingPromise counts down the shared pending counter that call
 * polls. advance is the only clock, and each of its steps also starts any services the code asked
 * for.
 */
package `fun`.upup.musicfree.example

import android.app.Activity
import android.app.Application
import android.app.Service
import android.appwidget.AppWidgetManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.TextView
import android.content.ComponentName
import android.content.Intent
import android.os.Environment
import android.os.Looper
import android.os.Process
import android.os.storage.StorageManager
import androidx.media3.common.MediaItem
import androidx.media3.session.MediaBrowser
import androidx.media3.session.MediaSessionService
import androidx.media3.session.SessionCommand
import androidx.media3.session.SessionToken
import com.facebook.react.bridge.BaseJavaModule
import com.facebook.react.bridge.CxxCallbackImpl
import com.facebook.react.bridge.JavaOnlyArray
import com.facebook.react.bridge.JavaOnlyMap
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableArray
import com.facebook.react.bridge.ReadableMap
import com.sun.net.httpserver.HttpServer
import `fun`.upup.musicfree.MainActivity
import `fun`.upup.musicfree.MainApplication
import `fun`.upup.musicfree.R
import `fun`.upup.musicfree.appWidget.LyricWidgetProvider
import `fun`.upup.musicfree.appWidget.MiniWidgetProvider
import `fun`.upup.musicfree.appWidget.SquareWidgetProvider
import `fun`.upup.musicfree.appWidget.StandardWidgetProvider
import `fun`.upup.musicfree.audio.AudioEngine
import `fun`.upup.musicfree.audio.MusicFreeAudioService
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ServiceController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.StorageVolumeBuilder
import unnamed.LibraryCallback
import org.robolectric.shadows.ShadowSettings
import org.robolectric.shadows.ShadowWindowManagerImpl
import org.robolectric.shadow.api.Shadow
import java.io.File
import java.lang.reflect.Method
import java.net.InetSocketAddress
import java.time.Duration
import java.util.concurrent.atomic.AtomicInteger
import kotlin.system.exitProcess

/**
 * The example host: it does React Native's part under Robolectric. It reads a script, one command a
 * line, and prints each resolve, reject and event:
 *
 *     NativeSystem.getStorageVolumes []     calls the @ReactMethod with the JSON arguments
 *     wait 500                              advances the clock by 500 ms
 *     later Module.method [args]            calls without waiting for the promise
 *     grant android.permission.X            grants a permission
 *     copy FROM TO                          copies a file
 *     serve DIR                             serves DIR over HTTP on 127.0.0.1 at `$SERVER`, with Range and `?slow`; takes POSTs
 *     pick-result URI                       the document picker returns URI to the activity's caller
 *     browse ID                             a car app's MediaBrowser lists the children of ID
 *     browse-play ID                        the MediaBrowser asks to play the entry ID
 *     session                               prints the title and artist that controllers see
 *     press NAME                            taps the notification's custom button NAME
 *     notification                          prints the media notification's actions
 *     overlay on|off                        grants or takes the permission to draw overlays
 *     windows                               prints the overlay windows and what they show
 *     tap DESCRIPTION                       taps the overlay's view with that content description
 *     screenshot FILE                       draws each overlay window into a PNG file
 *     widgets                               adds a home-screen widget of each style (once), prints what
 *                                           each shows and draws it into target/widget-<style>.png
 *     # a comment
 *
 * Modules come from the app's packages by name, as React Native gets them. `$DIR` stands for the script's folder, `$FILES` for the app's files folder. Services that the
 * code starts are created and given their start, as Android would.
 */
@RunWith(RobolectricTestRunner::class)
class ExampleHost {
    private val app: Application = RuntimeEnvironment.getApplication()
    /**
     * One React context for every module, so that onHostResume and onActivityResult reach each
     * module that is later created through it.
     */
    private val context = ReactApplicationContext(app)
    /**
     * Modules by name, created on first use by module and kept, so later lines and the final
     * invalidate see the same instance.
     */
    private val modules = HashMap<String, NativeModule>()
    /**
     * Unsettled promises of the most recent call: call resets it to zero and adds one per Promise
     * parameter, and each PrintingPromise takes one off when it settles.
     */
    private val pending = AtomicInteger()
    /**
     * Service controllers by class name, so bindable and runStartedServices create each service
     * once and later starts reuse it.
     */
    private val services = HashMap<String, ServiceController<out Service>>()
    /**
     * Null until a serve line runs; only after that does $SERVER expand to a real port.
     */
    private var server: HttpServer? = null

    @Test
    fun run() {
        // The path comes from main through a system property; the !! fails the test when it is
        // absent.
        val script = File(System.getProperty("host.script")!!).absoluteFile
        // setup drives the activity through create, start and resume, and onHostResume below makes
        // it the context's current activity, which the document picker needs.
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        context.onHostResume(activity)
        ShadowEnvironment.addExternalDir("sdcard")
        // Android always has the internal shared volume, mounted.
        val primary = StorageVolumeBuilder("emulated", Environment.getExternalStorageDirectory(),
            "Internal shared storage", Process.myUserHandle(), Environment.MEDIA_MOUNTED)
        shadowOf(app.getSystemService(StorageManager::class.java)).addStorageVolume(
            primary.setIsPrimary(true).setIsEmulated(true).build())
        // Makes a package lookup for the app's own uid return its package name.
        shadowOf(app.packageManager).setPackagesForUid(app.applicationInfo.uid, app.packageName)
        // Registered before any line runs, so the MediaBrowser that browser builds can bind to the
        // audio service at once.
        bindable(MusicFreeAudioService::class.java, MediaSessionService.SERVICE_INTERFACE)
        for (raw in script.readLines()) {
            // Placeholders are replaced before the line is echoed and split, so the printed line
            // shows the real paths.
            val line = raw.trim()
                .replace("\$DIR", script.parent)
                .replace("\$FILES", app.filesDir.absolutePath)
                .replace("\$SERVER", "http://127.0.0.1:${server?.address?.port}")
            // Blank lines and # comments are skipped without being echoed.
            if (line.isEmpty() || line.startsWith("#")) continue
            println("> $line")
            // The first word picks the command; rest is everything after the first space, or empty
            // when there is none. For example, "wait 500" gives word "wait" and rest "500".
            val word = line.substringBefore(' ')
            val rest = line.substringAfter(' ', "").trim()
            // A failing line prints its error and the script goes on; the cause is printed first
            // because a reflective invoke wraps the module's own exception.
            try {
                when (word) {
                    "wait" -> advance(rest.toLong())
                    "later" -> rest.substringBefore(' ').let { call(it.substringBefore('.'), it.substringAfter('.'), rest.substringAfter(' ', "[]"), false) }
                    "grant" -> shadowOf(app).grantPermissions(rest)
                    "copy" -> File(rest.substringBefore(' ')).copyTo(File(rest.substringAfter(' ')), overwrite = true)
                    "serve" -> serve(File(rest))
                    "browse" -> browser().getChildren(rest, 0, 50, null).let { future ->
                        while (!future.isDone) advance(10)
                        // The getChildren future completes only as the main looper runs, hence the
                        // advance loop before this line; a null child list prints nothing.
                        future.get().value.orEmpty().forEach { println("child ${it.mediaId} ${it.mediaMetadata.title}") }
                    }
                    "browse-play" -> browser().setMediaItem(MediaItem.Builder().setMediaId(rest).build())
                    "pick-result" -> shadowOf(activity).nextStartedActivityForResult?.let {
                        // Feeds the picker's own request code back as RESULT_OK, with the URI as
                        // data, as if a user had picked it; when no activity was started for a
                        // result, the line does nothing.
                        context.onActivityResult(activity, it.requestCode, Activity.RESULT_OK, Intent().setData(Uri.parse(rest)))
                    }
                    "overlay" -> ShadowSettings.setCanDrawOverlays(rest == "on")
                    "windows" -> overlays().forEach { println("window ${it.javaClass.simpleName} ${it.width}x${it.height} ${texts(it)}") }
                    "tap" -> overlays().firstNotNullOfOrNull { find(it, rest) }?.performClick()
                        ?: println("no view $rest")
                    "screenshot" -> overlays().forEachIndexed { i, root ->
                        root.measure(View.MeasureSpec.makeMeasureSpec(root.width, View.MeasureSpec.EXACTLY),
                            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
                        root.layout(0, 0, root.measuredWidth, root.measuredHeight)
                        val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
                        bitmap.eraseColor(Color.DKGRAY)
                        root.draw(Canvas(bitmap))
                        File(rest.replace(".png", "-$i.png")).outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
                    }
                    "widgets" -> showWidgets()
                    "press" -> browser().sendCustomCommand(SessionCommand(LibraryCallback.NOTIFICATION_BUTTON,
                        android.os.Bundle().apply { putString("button", rest) }), android.os.Bundle.EMPTY)
                    "notification" -> shadowOf(app.getSystemService(android.app.NotificationManager::class.java)).allNotifications
                        .forEach { n -> println("notification ${n.actions.orEmpty().map { it.title }}") }
                    "session" -> AudioEngine.getMediaSession()?.player?.mediaMetadata
                        ?.let { println("session title=${it.title} artist=${it.artist}") }
                    else -> call(word.substringBefore('.'), word.substringAfter('.'), rest.ifEmpty { "[]" })
                }
            } catch (e: Exception) {
                println("error ${(e.cause ?: e)}")
            }
            // After each line, drains every activity the code started and prints its action, or
            // else its class, followed by its data.
            while (true) {
                val started = shadowOf(app).nextStartedActivity ?: break
                println("activity started: ${started.action ?: started.component?.className} ${started.data ?: ""}".trim())
            }
        }
        // Teardown order: release the browser, invalidate the modules so they cancel their work,
        // run the looper 50 ms for their callbacks, then stop the server.
        mediaBrowser?.release()
        modules.values.forEach { it.invalidate() }
        advance(50)
        server?.stop(0)
    }

    /**
     * Starts an HTTP server on a free loopback port (port 0 lets the system choose) that serves
     * files under dir; $SERVER on later lines expands to it.
     */
    private fun serve(dir: File) {
        server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
            createContext("/") { exchange ->
                if (exchange.requestMethod == "POST") {
                    // A POST only reports the size of its body, for example "received 1024 bytes",
                    // so uploads can be checked without storing anything.
                    val received = exchange.requestBody.readBytes().size
                    val reply = "received $received bytes".toByteArray()
                    exchange.sendResponseHeaders(200, reply.size.toLong())
                    exchange.responseBody.write(reply)
                    return@createContext exchange.close()
                }
                // The request path is taken relative to dir as it stands.
                val file = File(dir, exchange.requestURI.path)
                // Only the start of a Range header is read: "bytes=1000-" and "bytes=1000-1999"
                // both give 1000, and the rest of the file is sent; without the header, from is 0.
                val from = exchange.requestHeaders.getFirst("Range")?.removePrefix("bytes=")?.substringBefore('-')?.toInt() ?: 0
                if (!file.isFile) {
                    exchange.sendResponseHeaders(404, -1)
                } else {
                    // A start past the end is clamped to the size, which gives an empty body.
                    val bytes = file.readBytes().let { it.copyOfRange(from.coerceAtMost(it.size), it.size) }
                    // 206 whenever a start above zero was asked for, and 200 otherwise; the length
                    // is known before the first byte is sent.
                    exchange.sendResponseHeaders(if (from > 0) 206 else 200, bytes.size.toLong())
                    // `?slow` sends 4 KiB every 50 ms, so that a download can be paused or cancelled midway.
                    for (at in bytes.indices step 4096) {
                        // Sends 4096-byte chunks with a shorter last one; for example, 10000 bytes
                        // go out as 4096, 4096 and 1808.
                        exchange.responseBody.write(bytes, at, minOf(4096, bytes.size - at))
                        exchange.responseBody.flush()
                        if (exchange.requestURI.query == "slow") Thread.sleep(50)
                    }
                }
                exchange.close()
            }
            // A thread pool, so a slow transfer does not hold up other requests, such as a second
            // download or a POST.
            executor = java.util.concurrent.Executors.newCachedThreadPool()
            start()
        }
    }

    /**
     * Built once by browser and reused by browse, browse-play and press; released at the end of
     * run.
     */
    private var mediaBrowser: MediaBrowser? = null
    /**
     * Widget ids by style, in creation order; empty until the first widgets line creates them.
     */
    private val widgetIds = LinkedHashMap<String, Int>()

    /**
     * The first call creates one widget per style, sets its launcher size and lets the looper run
     * 200 ms so the providers can update them. Every call then prints each widget's visible texts
     * and play-button description, and renders the widget at that size in pixels.
     */
    private fun showWidgets() {
        val manager = AppWidgetManager.getInstance(app)
        val widgets = shadowOf(manager)
        if (widgetIds.isEmpty()) {
            listOf(Triple("mini", MiniWidgetProvider::class.java, R.layout.widget_mini),
                Triple("square", SquareWidgetProvider::class.java, R.layout.widget_square),
                Triple("standard", StandardWidgetProvider::class.java, R.layout.widget_standard),
                Triple("lyric", LyricWidgetProvider::class.java, R.layout.widget_lyric)).forEach { (name, provider, layout) ->
                val id = widgets.createWidget(provider, layout)
                // The launcher's size for the widget, in dp.
                val size = mapOf("mini" to (250 to 56), "square" to (110 to 110), "standard" to (250 to 110), "lyric" to (250 to 200))
                // Only min width and max height are set, and they are read back below as the size
                // to render.
                manager.updateAppWidgetOptions(id, android.os.Bundle().apply {
                    putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH, size.getValue(name).first)
                    putInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT, size.getValue(name).second)
                })
                widgetIds[name] = id
            }
            // Lets the providers' update work run before the views are read.
            advance(200)
        }
        val density = app.resources.displayMetrics.density
        for ((name, id) in widgetIds) {
            val view = widgets.getViewFor(id)
            // Null when a layout has no play button, and printed as null.
            val play = view.findViewById<View>(R.id.btn_play)?.contentDescription
            println("widget $name ${visibleTexts(view)} $play")
            val options = manager.getAppWidgetOptions(id)
            // A size in dp times the density gives pixels; for example, 250 dp at density 2.0
            // renders 500 px wide.
            val width = (options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH) * density).toInt()
            val height = (options.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT) * density).toInt()
            view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY))
            view.layout(0, 0, width, height)
            val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
            // Fills a backdrop first, so the transparent parts of the widget show in the PNG.
            bitmap.eraseColor(Color.rgb(60, 90, 120))
            view.draw(Canvas(bitmap))
            // The path is relative to the working directory, so a target folder must already exist
            // there.
            File("target/widget-$name.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
    }

    /**
     * Unlike texts, this skips a hidden view together with its whole subtree and keeps empty
     * strings; views that are neither text nor group add nothing.
     */
    private fun visibleTexts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOf(view.text.toString())
        view is ViewGroup -> (0 until view.childCount).flatMap { visibleTexts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /**
     * The root views that have been added to the window manager, read through its Robolectric
     * shadow; an overlay that ShadowOverlayWindowManager refused never appears here.
     */
    private fun overlays(): List<View> =
        Shadow.extract<ShadowWindowManagerImpl>(app.getSystemService(WindowManager::class.java)).views

    /**
     * Texts of shown TextViews, with empty ones dropped; isShown also requires every ancestor to
     * be visible.
     */
    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString()).filter { it.isNotEmpty() && view.isShown }
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /**
     * Depth-first search: it returns the first view in tree order whose content description equals
     * the text, checking the view itself before its children.
     */
    private fun find(view: View, description: String): View? = when {
        view.contentDescription?.toString() == description -> view
        view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { find(view.getChildAt(it), description) }
        else -> null
    }

    /**
     * Reuses the browser once it is built. The first call binds to the service registered by
     * bindable and advances the clock until the connection future finishes.
     */
    private fun browser(): MediaBrowser = mediaBrowser ?: MediaBrowser.Builder(app,
        SessionToken(app, ComponentName(app, MusicFreeAudioService::class.java))).buildAsync().let { future ->
        while (!future.isDone) advance(10)
        future.get().also { mediaBrowser = it }
    }

    /** Creates a service that controllers bind to, as Android would on the first bind. */
    private fun bindable(type: Class<out Service>, action: String) {
        // Created once and stored, so a later start of the same class in runStartedServices reuses
        // this instance instead of making a second one.
        val service = Robolectric.buildService(type).create()
        services[type.name] = service
        // A bind to the service is answered with the binder that onBind returns for the media
        // session action.
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, type), service.get().onBind(Intent(action)))
    }

    /** Creates each service that the code started and gives it the start command. */
    @Suppress("UNCHECKED_CAST")
    private fun runStartedServices() {
        while (true) {
            // Takes each start request the shadow application recorded, one at a time, until none
            // is left.
            val intent = shadowOf(app).nextStartedService ?: break
            val type = Class.forName(intent.component!!.className) as Class<Service>
            // The service is created only the first time its class is started, and then each
            // intent is delivered; the startId passed is the number of known services.
            val service = services.getOrPut(type.name) { Robolectric.buildService(type, intent).create() }
            service.withIntent(intent).startCommand(0, services.size)
            println("service ${type.simpleName} ${intent.action ?: "start"}")
        }
    }

    private fun module(name: String): NativeModule = modules.getOrPut(name) {
        // As React Native does: the first of the app's packages that knows the name makes the module.
        val module = (app as MainApplication).packages.firstNotNullOfOrNull { it.getModule(name, context) }
            ?: error("no package has a module $name")
        (module as BaseJavaModule).setEventEmitterCallback(
            CxxCallbackImpl { args -> println("event ${args[0]}" + if (args.size > 1) " ${json(args[1])}" else "") })
        // initialize runs once, when the module is first made and before any method call; events
        // the module emits print as "event NAME", followed by the JSON of the payload when there
        // is one.
        module.initialize()
        module
    }

    private fun call(moduleName: String, methodName: String, argsJson: String, wait: Boolean = true) {
        val module = module(moduleName)
        // getConstants is not a @ReactMethod, so the constants are printed directly.
        if (methodName == "getConstants") return println("return ${json((module as BaseJavaModule).constants)}")
        val method = reactMethod(module.javaClass, methodName)
        val json = JSONArray(argsJson)
        var promised = false
        // Reset on every call, so only this call's promises are awaited.
        pending.set(0)
        val args = method.parameterTypes.mapIndexed { i, type ->
            if (type == Promise::class.java) {
                promised = true
                pending.incrementAndGet()
                PrintingPromise("$moduleName.$methodName")
            } else {
                // i counts every parameter, the Promise included, so JSON items line up by
                // position; a missing or null item becomes 0, 0.0 or false for number and boolean
                // types, and null otherwise.
                convert(json.opt(i).takeUnless { it == JSONObject.NULL }, type)
            }
        }
        val result = method.invoke(module, *args.toTypedArray())
        // A non-void method is synchronous, and its value prints as the return.
        if (method.returnType != Void.TYPE) println("return ${json(result)}")
        if (promised && wait) {
            val start = System.currentTimeMillis()
            // The 60 s limit is wall-clock time, while each step advances the looper by 10 ms.
            while (pending.get() > 0 && System.currentTimeMillis() - start < 60_000) advance(10)
            if (pending.get() > 0) println("still pending: $moduleName.$methodName")
        }
    }

    /**
     * Walks up from the class through its superclasses, so methods declared on a base class are
     * found too; the first method with the name and the annotation wins, and overloads are not
     * told apart.
     */
    private fun reactMethod(type: Class<*>, name: String): Method {
        var c: Class<*>? = type
        while (c != null) {
            c.declaredMethods.firstOrNull { it.name == name && it.isAnnotationPresent(ReactMethod::class.java) }
                ?.let { return it }
            c = c.superclass
        }
        error("no @ReactMethod $name on ${type.name}")
    }

    private fun convert(value: Any?, type: Class<*>): Any? = when (type) {
        // JSON numbers may arrive as Integer, Long or Double, so they go through Number; absent
        // values become 0, 0.0 or false.
        java.lang.Double.TYPE, java.lang.Double::class.java -> (value as Number?)?.toDouble() ?: 0.0
        Integer.TYPE, Integer::class.java -> (value as Number?)?.toInt() ?: 0
        java.lang.Boolean.TYPE, java.lang.Boolean::class.java -> value as Boolean? ?: false
        ReadableMap::class.java, ReadableArray::class.java -> readable(value)
        else -> value
    }

    /**
     * Turns org.json values into JavaOnlyMap and JavaOnlyArray recursively. Every number becomes a
     * Double, as numbers do across the React Native bridge; for example, [1, {"a": 2}] becomes
     * [1.0, {a: 2.0}].
     */
    private fun readable(value: Any?): Any? = when (value) {
        is JSONObject -> JavaOnlyMap().also { map -> value.keys().forEach { map.putValue(it, readable(value.get(it))) } }
        is JSONArray -> JavaOnlyArray().also { array -> (0 until value.length()).forEach { array.pushValue(readable(value.get(it))) } }
        JSONObject.NULL -> null
        is Number -> value.toDouble()
        else -> value
    }

    /**
     * Advances in 10 ms looper steps, so 25 ms runs three steps, 30 ms in all. Each step also
     * sleeps 5 ms of real time so worker threads get to run, then starts any services that were
     * requested.
     */
    private fun advance(ms: Long) {
        var left = ms
        while (left > 0) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
            Thread.sleep(5)
            runStartedServices()
            left -= 10
        }
    }

    /**
     * The promise handed to module methods: it prints each settlement with the call's name and
     * counts pending down.
     */
    private inner class PrintingPromise(private val call: String) : Promise {
        private fun settle(text: String) {
            println(text)
            pending.decrementAndGet()
        }

        override fun resolve(value: Any?) = settle("resolve $call ${json(value)}")
        override fun reject(code: String, message: String?) = settle("reject $call $code $message")
        override fun reject(code: String, throwable: Throwable?) = settle("reject $call $code ${throwable?.message}")
        /**
         * The three-argument form prints the message, not the throwable's.
         */
        override fun reject(code: String, message: String?, throwable: Throwable?) = settle("reject $call $code $message")
    }

    companion object {
        /**
         * A compact printer for output: maps and lists recurse, strings escape backslash, quote
         * and newline, and whole doubles print without a fraction, so 3.0 prints as 3 and 2.5 as
         * 2.5.
         */
        fun json(value: Any?): String = when (value) {
            null -> "null"
            is ReadableMap -> json(value.toHashMap())
            is ReadableArray -> json(value.toArrayList())
            is Map<*, *> -> value.entries.joinToString(",", "{", "}") { "${json(it.key.toString())}:${json(it.value)}" }
            is List<*> -> value.joinToString(",", "[", "]") { json(it) }
            is Array<*> -> json(value.toList())
            is String -> "\"" + value.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n") + "\""
            is Double -> if (value == Math.floor(value) && !value.isInfinite()) value.toLong().toString() else value.toString()
            else -> value.toString()
        }

        @JvmStatic
        fun main(args: Array<String>) {
            // Passes the script path to run through a system property, because JUnit constructs
            // the test class itself.
            System.setProperty("host.script", args[0])
            val result = JUnitCore.runClasses(ExampleHost::class.java)
            result.failures.forEach { println(it.trace) }
            // The exit code is 0 only when the test passed; line errors are only printed, so they
            // do not change it.
            exitProcess(if (result.wasSuccessful()) 0 else 1)
        }
    }
}
