/*
 * Redraws the home-screen widgets from the engine's state on the main thread. requestRefresh
 * collects the styles asked for and restarts a 50 ms timer. render then draws every widget id of
 * those styles with the current track, colours and cover. Cover art loads off the main thread, and
 * when it arrives for the still-current artwork it clears the cached sizes and asks for a full
 * refresh. While firstRun is set, each request also restarts a one-second ticker.
 * ensureInitialized must run first, because render does nothing without a context.
 */
package unnamed

import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Context
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.net.Uri
import android.os.Handler
import android.os.Looper
import androidx.media3.common.Player
import `fun`.upup.musicfree.R
import `fun`.upup.musicfree.appWidget.AppWidgetProviders
import `fun`.upup.musicfree.appWidget.CoverLoadTask
import `fun`.upup.musicfree.audio.AudioEngine
import java.net.URL
import java.util.EnumSet
import java.util.concurrent.Callable
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * Keeps the home-screen widgets in step with the player, the lyric lines and the favourites:
 * refreshes are gathered for a moment and then each widget of the asked styles is rendered anew.
 */
object PlaybackWidgetUpdater {
    /**
     * Holds the current and next lyric line per track. A non-empty first line is what marks a
     * lyric as present.
     */
    @JvmField val titleCache = TimestampedMap<MusicItemId, Pair<String, String>>()
    /**
     * A missing entry reads as not favourite.
     */
    @JvmField val favoritedByTrack = TimestampedMap<MusicItemId, Boolean>()
    /**
     * This is set by ensureInitialized. While it is null, render falls back to the system
     * background.
     */
    @JvmField var widgetStore: WidgetStore? = null
    /** The sizing of each widget id, until its options or the background style change. */
    @JvmField val cachedStates = HashMap<Int, WidgetState>()
    /**
     * Queried on the first render and reused until ensureInitialized resets it for a new context.
     */
    @JvmField var widgetIdsByType: Map<WidgetStyle, IntArray>? = null
    @JvmField var lyricsAvailableListener: ((Boolean) -> Unit)? = null
    @JvmField var stateListener: ((MusicItemId) -> Unit)? = null
    @JvmField var nowPlaying: TrackState? = null
    /** Events after which the progress ticker runs while playing. */
    @JvmField val compactTypeIds = intArrayOf(Player.EVENT_IS_PLAYING_CHANGED, Player.EVENT_POSITION_DISCONTINUITY)
    /** Events after which every widget is rendered anew. */
    @JvmField val fullTypeIds = intArrayOf(
        Player.EVENT_MEDIA_ITEM_TRANSITION, Player.EVENT_MEDIA_METADATA_CHANGED, Player.EVENT_IS_PLAYING_CHANGED,
        Player.EVENT_PLAYBACK_STATE_CHANGED, Player.EVENT_PLAY_WHEN_READY_CHANGED,
    )
    /**
     * When true, each refresh restarts the progress ticker. The ticker clears it once playback
     * stops.
     */
    @JvmField var firstRun = false
    /**
     * Its pending flag makes the next render reload the cover even when the artwork string is
     * unchanged.
     */
    @JvmField val coverTracker = CoverTracker()
    /**
     * Artwork is opened and decoded here, one load at a time.
     */
    @JvmField val backgroundExecutor: ExecutorService = Executors.newSingleThreadExecutor()
    @JvmField val mainHandler = Handler(Looper.getMainLooper())

    private var context: Context? = null
    private val pendingStyles = EnumSet.noneOf(WidgetStyle::class.java)
    /**
     * cover is the last loaded art, and coverSource is the artwork string it was asked for. A
     * finished load is used only while coverSource still matches.
     */
    private var cover: BitmapResult? = null
    private var coverSource: String? = null
    private val loader = Executors.newCachedThreadPool()
    /**
     * Because this is one shared Runnable, removeCallbacks can cancel a pending render before the
     * next one is posted.
     */
    private val refresh = Runnable { render() }
    private val ticker = object : Runnable {
        override fun run() {
            // While the engine plays, the standard style is refreshed and the ticker reposts
            // itself every second. The requestRefresh call also reposts it while firstRun is set,
            // and removeCallbacks there keeps a single copy pending.
            if (AudioEngine.isPlaying()) {
                requestRefresh(EnumSet.of(WidgetStyle.STANDARD))
                mainHandler.postDelayed(this, 1000)
            } else {
                firstRun = false
            }
        }
    }

    @JvmStatic
    fun ensureInitialized(context: Context) {
        // A repeat call with the same application context changes nothing. A different context
        // drops the cached ids and sizes, which belong to the old one.
        if (this.context === context.applicationContext) return
        this.context = context.applicationContext
        widgetIdsByType = null
        cachedStates.clear()
        widgetStore = WidgetStore(context.getSharedPreferences("app_widget", Context.MODE_PRIVATE))
    }

    /** The tracks in the engine's queue. */
    @JvmStatic
    val activeTrackKeys: Set<MusicItemId>
        get() = AudioEngine.queue.map { MusicItemId(it.platform, it.id) }.toSet()

    @JvmStatic
    fun requestRefresh(styles: Set<WidgetStyle>) {
        // Styles pile up until render runs. Each call pushes the render 50 ms back, so a burst of
        // player events ends in a single redraw.
        pendingStyles.addAll(styles)
        mainHandler.removeCallbacks(refresh)
        mainHandler.postDelayed(refresh, 50)
        if (firstRun) {
            mainHandler.removeCallbacks(ticker)
            mainHandler.postDelayed(ticker, 1000)
        }
    }

    @JvmStatic
    fun requestRefreshAll() = requestRefresh(EnumSet.allOf(WidgetStyle::class.java))

    @JvmStatic
    fun queryWidgetIds(context: Context): Map<WidgetStyle, IntArray> {
        val manager = AppWidgetManager.getInstance(context)
        // Each style has its own provider class, so the ids are asked per provider. A style with
        // no placed widgets maps to an empty array.
        return WidgetStyle.entries.associateWith { manager.getAppWidgetIds(ComponentName(context, AppWidgetProviders.of(it))) }
    }

    /** A new track plays: its cover is loaded on the next refresh. */
    @JvmStatic
    fun beginPendingTrack(position: Long, item: MusicItemId) {
        nowPlaying = TrackState(item, position)
        coverTracker.pending = true
    }

    /** The cover at 256 px on its longer side, with its average colour as the accent. */
    @JvmStatic
    fun createCoverArt(bitmap: Bitmap, accent: Int?): BitmapResult {
        // The longer side becomes 256 px. For example, 1000×500 gives a scale of 0.256 and a
        // 256×128 bitmap, and maxOf(1) keeps a very thin image from reaching zero width or height.
        val scale = 256f / maxOf(bitmap.width, bitmap.height)
        val scaled = Bitmap.createScaledBitmap(bitmap, maxOf(1, (bitmap.width * scale).toInt()), maxOf(1, (bitmap.height * scale).toInt()), true)
        val pixels = IntArray(scaled.width * scaled.height)
        scaled.getPixels(pixels, 0, scaled.width, 0, 0, scaled.width, scaled.height)
        // Averages one channel over every pixel by its shift: 16 for red, 8 for green, 0 for blue.
        // An accent passed in by the caller takes the place of the average.
        val mean = { shift: Int -> pixels.sumOf { it shr shift and 0xFF } / pixels.size }
        return BitmapResult(scaled, accent ?: Color.rgb(mean(16), mean(8), mean(0)))
    }

    private fun render() {
        val context = context ?: return
        // When nothing is pending, every style is drawn. The set is copied before clearing, so
        // requests made while drawing start a new batch.
        val styles = EnumSet.copyOf(pendingStyles.ifEmpty { EnumSet.allOf(WidgetStyle::class.java) })
        pendingStyles.clear()
        val ids = widgetIdsByType ?: queryWidgetIds(context).also { widgetIdsByType = it }
        val manager = AppWidgetManager.getInstance(context)
        val renderer = AppWidgetRenderer(context)
        // The widgets show the first queue entry as the track.
        val track = AudioEngine.queue.firstOrNull()
        // When the artwork changed, cover is cleared here. This render then draws without a cover,
        // and the finished load asks for another render.
        loadCover(track?.artwork)
        val background = widgetStore?.backgroundStyle() ?: BackgroundStyle.SYSTEM
        val colors = colors(context, background)
        val data = data(track)
        val item = track?.let { MusicItemId(it.platform, it.id) }
        for (style in styles) {
            for (id in ids[style] ?: continue) {
                val options = manager.getAppWidgetOptions(id)
                // Missing options fall back to 250 by 110 dp. The width is the minimum the
                // launcher reports and the height is the maximum.
                val width = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH, 250).toFloat()
                val height = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT, 110).toFloat()
                // Sizing is resolved once per widget id. The cache is emptied when a new cover
                // arrives or the context changes.
                val state = cachedStates.getOrPut(id) { renderer.dpConverter.resolveState(style, width, height) }
                val views = renderer.buildRemoteViews(style, state, width, height, data, AudioEngine.engineModule != null,
                    cover?.bitmap, colors, item)
                // Only the transparent style overrides the layout's background colour.
                if (background == BackgroundStyle.TRANSPARENT) {
                    views.setInt(android.R.id.background, "setBackgroundColor", Color.TRANSPARENT)
                }
                manager.updateAppWidget(id, views)
            }
        }
    }

    private fun data(track: ResolveSlotInfo?): WidgetData {
        // With no track, the widget is empty, paused and at zero progress.
        if (track == null) return WidgetData(true, "", "", "", "", "", false, false, PlaybackStatus.PAUSED, 0)
        val key = MusicItemId(track.platform, track.id)
        val lines = titleCache.map[key]
        val player = AudioEngine.player
        // Playback counts as paused when there is no player, the engine is stopped, play is not
        // requested, or the state is ended or idle. Buffering is checked only after playWhenReady,
        // so buffering while paused shows as paused.
        val status = when {
            player == null || AudioEngine.stopped || !player.playWhenReady -> PlaybackStatus.PAUSED
            player.playbackState == Player.STATE_ENDED -> PlaybackStatus.PAUSED
            player.playbackState == Player.STATE_IDLE -> PlaybackStatus.PAUSED
            player.playbackState == Player.STATE_BUFFERING -> PlaybackStatus.BUFFERING
            else -> PlaybackStatus.PLAYING
        }
        // Progress is in thousandths of the duration; for example, 45 000 ms of 180 000 ms gives
        // 250. A zero or negative duration gives 0, and the result is clamped to 0..1000.
        val progress = if (player != null && player.duration > 0) (player.currentPosition * 1000 / player.duration).toInt() else 0
        // The subtitle joins artist and album with " - " and drops whichever is null, so an artist
        // alone gives just the artist.
        return WidgetData(false, track.title.orEmpty(), listOfNotNull(track.artist, track.album).joinToString(" - "),
            track.artist.orEmpty(), lines?.first.orEmpty(), lines?.second.orEmpty(), !lines?.first.isNullOrEmpty(),
            favoritedByTrack.map[key] == true, status, progress.coerceIn(0, 1000))
    }

    private fun colors(context: Context, style: BackgroundStyle): WidgetColors {
        // The system style follows the device's night mode and uses colour resources, while the
        // others use fixed colours. The cover style takes the cover's average colour, with a fixed
        // fallback while no cover is loaded.
        val night = context.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK == Configuration.UI_MODE_NIGHT_YES
        return when (style) {
            BackgroundStyle.SYSTEM -> WidgetColors(night, WidgetColorRes(R.color.widget_text_primary),
                WidgetColorRes(R.color.widget_text_secondary), null, false, false)
            BackgroundStyle.LIGHT -> WidgetColors(false, WidgetColorInt(0xFF212121.toInt()), WidgetColorInt(0xFF616161.toInt()),
                Color.WHITE, false, false)
            BackgroundStyle.DARK -> WidgetColors(true, WidgetColorInt(Color.WHITE), WidgetColorInt(0xFFBDBDBD.toInt()),
                0xFF212121.toInt(), false, false)
            BackgroundStyle.TRANSPARENT -> WidgetColors(true, WidgetColorInt(Color.WHITE), WidgetColorInt(0xFFE0E0E0.toInt()),
                null, false, true)
            BackgroundStyle.COVER -> WidgetColors(true, WidgetColorInt(Color.WHITE), WidgetColorInt(0xFFE0E0E0.toInt()),
                cover?.color ?: 0xFF37474F.toInt(), true, false)
        }
    }

    /** Loads the current track's artwork through CoverLoadTask when it changed; the widgets follow. */
    private fun loadCover(artwork: String?) {
        // Skips when the artwork is unchanged, unless beginPendingTrack set the pending flag. So a
        // new track with the same artwork string still reloads.
        if (artwork == coverSource && !coverTracker.pending) return
        coverTracker.pending = false
        coverSource = artwork
        // The old cover is dropped at once, so a new track never shows the previous one.
        cover = null
        // A null or blank artwork leaves the widgets without a cover.
        if (artwork.isNullOrBlank()) return
        val context = context ?: return
        val future = backgroundExecutor.submit(Callable {
            val uri = Uri.parse(artwork)
            // Content uris go through the content resolver, and http or https uris through a URL
            // connection with 15 s connect and read timeouts. Anything else is read as a file
            // path, falling back to the raw string when the uri has no path.
            val stream = if (uri.scheme == "content") context.contentResolver.openInputStream(uri)
            else if (uri.scheme == "http" || uri.scheme == "https") {
                URL(artwork).openConnection().apply {
                    connectTimeout = 15000
                    readTimeout = 15000
                }.getInputStream()
            }
            else java.io.File(uri.path ?: artwork).inputStream()
            stream.use { BitmapFactory.decodeStream(it) }
        })
        // The callback takes art only for the artwork that is still current, so a slow load of an
        // earlier track's cover is discarded. Accepting art clears the cached sizes and redraws
        // every style.
        loader.execute(CoverLoadTask(22, { art: BitmapResult? ->
            if (art != null && coverSource == artwork) {
                cover = art
                cachedStates.clear()
                requestRefreshAll()
            }
        }, future))
    }
}
