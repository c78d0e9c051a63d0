/*
 * Declares the values the widget code passes around: track ids, per-track maps, sizing and display
 * data, colours, button actions, the stored background setting, and wrappers for RemoteViews calls
 * from API 31 on. PlaybackWidgetUpdater keeps TimestampedMaps keyed by MusicItemId and builds
 * WidgetData and WidgetColors on every render. It caches one WidgetState per widget id and reads
 * its background style through WidgetStore.
 */
package unnamed

import android.content.SharedPreferences
import android.content.res.ColorStateList
import android.graphics.Bitmap
import android.net.Uri
import android.util.TypedValue
import android.widget.RemoteViews
import androidx.annotation.RequiresApi
import `fun`.upup.musicfree.R
import java.util.concurrent.atomic.AtomicBoolean

/** A track as JS names it. */
data class MusicItemId(@JvmField val platform: String, @JvmField val id: String)

/** The app was opened from a widget with media: JS asks once through consumeNowPlayingRequest. */
object NowPlayingState {
    @JvmField val URI: Uri = Uri.parse("musicfree-widget://now-playing")
    /**
     * An AtomicBoolean, so the flag can be set and read-and-cleared from any thread.
     */
    @JvmField val pendingRequest = AtomicBoolean(false)
}

/** The track the widgets show, with the queue slot it plays in. */
class TrackState(@JvmField val item: MusicItemId, @JvmField val position: Long)

/** Values by track; a put keeps only the tracks still live. */
class TimestampedMap<K, V> {
    /**
     * The map is exposed for direct reads, and LinkedHashMap keeps insertion order.
     */
    @JvmField val map = LinkedHashMap<K, V>()

    fun put(key: K, value: V, liveKeys: Set<K>) {
        // The new key is always kept, even when it is not live, and every other key outside
        // liveKeys is dropped. For example, entries for tracks that left the queue go on the next
        // put, and an empty liveKeys leaves only the new key.
        map[key] = value
        map.keys.retainAll(liveKeys + key)
    }
}

/** The cover scaled for the widgets, and its average colour. */
class BitmapResult(@JvmField val bitmap: Bitmap, @JvmField val color: Int)

/**
 * beginPendingTrack sets the flag and loadCover clears it, forcing one cover reload.
 */
class CoverTracker {
    @JvmField var pending = false
}

/** The four widgets; the ordinal picks their sizing in WidgetSizing. */
enum class WidgetStyle { MINI, SQUARE, STANDARD, LYRIC }

/** What a widget shows at its size. of() takes the defaults for the arguments whose bit is set in mask. */
class WidgetState(
    @JvmField val showCover: Boolean,
    @JvmField val coverSize: Int,
    @JvmField val titleSize: Float,
    @JvmField val showSubtitle: Boolean,
    @JvmField val showProgress: Boolean,
    @JvmField val controlsSize: Int,
    @JvmField val lyricLines: Int,
    @JvmField val showNextLyric: Boolean,
    @JvmField val compact: Boolean,
    @JvmField val showGlyph: Boolean,
) {
    companion object {
        @JvmStatic
        fun of(
            showCover: Boolean, coverSize: Int, titleSize: Float, showSubtitle: Boolean, showProgress: Boolean,
            controlsSize: Int, lyricLines: Int, showNextLyric: Boolean, compact: Boolean, showGlyph: Boolean, mask: Int,
        ): WidgetState {
            // Bit n of mask picks the default for the nth argument. For example, mask 6 (bits 1
            // and 2) gives coverSize 64 and titleSize 15 and keeps the other arguments as passed.
            fun default(bit: Int) = mask and (1 shl bit) != 0
            return WidgetState(
                if (default(0)) true else showCover, if (default(1)) 64 else coverSize, if (default(2)) 15f else titleSize,
                if (default(3)) true else showSubtitle, if (default(4)) true else showProgress, if (default(5)) 8 else controlsSize,
                if (default(6)) 2 else lyricLines, if (default(7)) true else showNextLyric, if (default(8)) false else compact,
                if (default(9)) true else showGlyph,
            )
        }
    }
}

enum class PlaybackStatus { PLAYING, PAUSED, BUFFERING }

/** What the widgets show of the playback; progress runs from 0 to 1000. */
class WidgetData(
    @JvmField val empty: Boolean,
    @JvmField val title: String,
    @JvmField val subtitle: String,
    @JvmField val shortSubtitle: String,
    @JvmField val lyric: String,
    @JvmField val nextLyric: String,
    @JvmField val hasLyric: Boolean,
    @JvmField val favorite: Boolean,
    @JvmField val status: PlaybackStatus,
    @JvmField val progress: Int,
)

sealed class WidgetColor

/**
 * A colour given directly as an ARGB value.
 */
class WidgetColorInt(@JvmField val color: Int) : WidgetColor()

/**
 * A colour given as a resource id.
 */
class WidgetColorRes(@JvmField val resId: Int) : WidgetColor()

/** The colours of one background style; background null means the widget's own background. */
class WidgetColors(
    @JvmField val dark: Boolean,
    @JvmField val primary: WidgetColor,
    @JvmField val secondary: WidgetColor,
    @JvmField val background: Int?,
    @JvmField val playCircleOnCover: Boolean,
    @JvmField val outlinedPlayCircle: Boolean,
)

/** The widget buttons' broadcasts to WidgetActionReceiver. */
enum class WidgetAction(@JvmField val action: String, @JvmField val requestCode: Int) {
    /**
     * Each action has its own request code, from 201 to 204.
     */
    PLAY_PAUSE("fun.upup.musicfree.appWidget.PLAY_PAUSE", 201),
    PREVIOUS("fun.upup.musicfree.appWidget.PREVIOUS", 202),
    NEXT("fun.upup.musicfree.appWidget.NEXT", 203),
    FAVORITE("fun.upup.musicfree.appWidget.FAVORITE", 204),
}

/** The widgets' background styles, as JS names them. */
enum class BackgroundStyle(val value: String) {
    /**
     * value is the string the stored background_style must equal to select the style.
     */
    SYSTEM("system"), LIGHT("light"), DARK("dark"), TRANSPARENT("transparent"), COVER("cover"),
}

/** Where the widgets keep their settings. */
class WidgetStore(@JvmField val prefs: SharedPreferences) {
    /**
     * An unset or unknown stored value falls back to SYSTEM.
     */
    fun backgroundStyle(): BackgroundStyle =
        BackgroundStyle.entries.firstOrNull { it.value == prefs.getString("background_style", null) } ?: BackgroundStyle.SYSTEM
}

/** RemoteViews calls that exist from API 31 on. */
@RequiresApi(31)
object WidgetViewsApi31 {
    /**
     * All sizes passed to these helpers are in dp.
     */
    @JvmStatic
    fun setCoverFrameWidth(views: RemoteViews, dp: Float) = views.setViewLayoutWidth(R.id.cover_frame, dp, TypedValue.COMPLEX_UNIT_DIP)

    @JvmStatic
    fun setCoverFrameHeight(views: RemoteViews, dp: Float) = views.setViewLayoutHeight(R.id.cover_frame, dp, TypedValue.COMPLEX_UNIT_DIP)

    /**
     * The spinner's indeterminate tint is set through setColorStateList, either from a colour
     * resource or from a ColorStateList.
     */
    @JvmStatic
    fun setSpinnerColorResource(views: RemoteViews, resId: Int) = views.setColorStateList(R.id.play_spinner, "setIndeterminateTintList", resId)

    @JvmStatic
    fun setSpinnerColorList(views: RemoteViews, colors: ColorStateList) = views.setColorStateList(R.id.play_spinner, "setIndeterminateTintList", colors)

    @JvmStatic
    fun setTextColorResource(views: RemoteViews, viewId: Int, resId: Int) = views.setColorStateList(viewId, "setTextColor", resId)

    @JvmStatic
    fun setTintResource(views: RemoteViews, viewId: Int, resId: Int) = views.setColorStateList(viewId, "setImageTintList", resId)

    @JvmStatic
    fun setTintList(views: RemoteViews, viewId: Int, colors: ColorStateList) = views.setColorStateList(viewId, "setImageTintList", colors)

    /** The gap before the play button, from WidgetSizing.contentInset. */
    @JvmStatic
    fun setControlsHeight(views: RemoteViews, dp: Float) = views.setViewLayoutMargin(R.id.btn_play, RemoteViews.MARGIN_START, dp, TypedValue.COMPLEX_UNIT_DIP)

    /** The gap after the play button. */
    @JvmStatic
    fun setControlsIconSize(views: RemoteViews, dp: Float) = views.setViewLayoutMargin(R.id.btn_play, RemoteViews.MARGIN_END, dp, TypedValue.COMPLEX_UNIT_DIP)
}
