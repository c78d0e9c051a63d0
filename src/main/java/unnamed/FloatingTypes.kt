/*
 * Types and small callbacks for the floating lyric overlay: the state and labels JS sends, the
 * panel contract that FloatingWindowController drives, records of bounds and layout params, and
 * listeners that route view events back to FloatingLyricView or its controller. Relayouts go
 * through the controller's relayoutTask on its main handler, so bursts of changes collapse into
 * one. Buttons, the colour bar and the fade choose their action from a kind number.
 */
package unnamed

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.os.Build
import android.view.View
import android.view.WindowManager
import android.widget.TextView

enum class WindowMode { Desktop, StatusBar }

/** The labels of the overlay's buttons and panels, as JS gives them. */
class LyricLabels(
    @JvmField val openApp: String,
    @JvmField val close: String,
    @JvmField val lock: String,
    @JvmField val settings: String,
    @JvmField val play: String,
    @JvmField val pause: String,
    @JvmField val previous: String,
    @JvmField val next: String,
    @JvmField val textColor: String,
    @JvmField val fontSize: String,
    @JvmField val fontSmaller: String,
    @JvmField val fontLarger: String,
    @JvmField val lockedHint: String,
)

/** How the overlay shows: its mode, text, colours, opacity, lock and vertical position (0 top, 1 bottom). */
class LyricState(
    @JvmField val mode: WindowMode,
    @JvmField val fontSizeSp: Int,
    @JvmField val fontSizeSteps: List<Int>,
    @JvmField val textColorHex: String,
    @JvmField val textColorOptions: List<String>,
    @JvmField val backgroundOpacity: Double,
    @JvmField val showTranslation: Boolean,
    @JvmField val locked: Boolean,
    @JvmField val positionY: Float,
    @JvmField val labels: LyricLabels,
)

/** A panel that FloatingWindowController shows in its window. */
interface LyricPanel {
    val view: View
    val alwaysPassthrough: Boolean
    val usesFullBounds: Boolean
    fun setDragVisual(dragging: Boolean)
    fun setLocked(locked: Boolean)
    fun setPlaying(playing: Boolean)
    fun showLyrics(text: String, secondaryText: String?)
    fun bindState(state: LyricState)
    fun reset()
    fun stopAnimations()
    fun clampWidth(width: Int): Int
    fun measureHeight(): Int
}

/** The area the window may take, in screen pixels. */
class DragBounds(@JvmField val left: Int, @JvmField val top: Int, @JvmField val width: Int, @JvmField val height: Int)

/** The layout params last sent to the window manager. */
class LayoutSnapshot(@JvmField val x: Int, @JvmField val y: Int, @JvmField val width: Int, @JvmField val flags: Int, @JvmField val alpha: Float)

/** kind 0 follows a configuration change and takes the bounds anew; both kinds then size and place the window. */
class RelayoutTask(private val window: FloatingWindowController, private val kind: Int) : Runnable {
    override fun run() {
        // Kind 1 reuses the cached bounds instead of measuring the screen again.
        if (kind == 0) window.cachedBounds = window.computeBounds()
        // Nothing is resized while the window is detached or a drag is in progress.
        if (window.attached && !window.dragActive) window.updateSize()
    }
}

/** A change of the container's height places the window again. */
class LayoutChangeListener(private val kind: Int, private val window: FloatingWindowController) : View.OnLayoutChangeListener {
    override fun onLayoutChange(v: View, l: Int, t: Int, r: Int, b: Int, oldL: Int, oldT: Int, oldR: Int, oldB: Int) {
        // Only height matters. Top 0 and bottom 100 against old top 10 and old bottom 110 is
        // height 100 both times, so nothing happens, and a change of width alone is ignored too.
        if (b - t == oldB - oldT) return
        // Removing before posting means several layout changes before the next loop turn lead to a
        // single relayout.
        window.mainHandler.removeCallbacks(window.relayoutTask)
        window.mainHandler.post(window.relayoutTask)
    }
}

object WindowUtil {
    /** Positions are absolute screen pixels, so no inset or cutout moves the window. */
    @JvmStatic
    fun configure(params: WindowManager.LayoutParams) {
        // fitInsetsTypes exists from API 30; 0 means no system insets are fitted.
        if (Build.VERSION.SDK_INT >= 30) params.fitInsetsTypes = 0
        params.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_ALWAYS
    }
}

/** The desktop panel's buttons, by kind: open app, close, lock, previous, play, next, settings, smaller, larger. */
class IconClickAction(private val view: FloatingLyricView, private val kind: Int) : () -> Unit {
    override fun invoke() {
        val window = view.controller
        when (kind) {
            0 -> window.onOpenApp()
            1 -> window.onClose()
            2 -> window.onLock()
            3 -> window.onSkipPrevious()
            4 -> window.onPlayToggle()
            5 -> window.onSkipNext()
            6 -> {
                // The panel opens whenever it is not VISIBLE, whether it was GONE or INVISIBLE.
                val open = view.expandedPanel.visibility != View.VISIBLE
                view.expandedPanel.visibility = if (open) View.VISIBLE else View.GONE
                // The settings button is fully opaque while the panel is open and dimmed to 0.66
                // while it is closed.
                view.settingsButton.alpha = if (open) 1f else 0.66f
                view.scheduleHide()
            }
            // One step smaller; the button below goes one step larger.
            7 -> view.adjustFontSize(-1)
            8 -> view.adjustFontSize(1)
        }
    }
}

/** A long press on settings opens the app's lyric settings. */
class LongClickAction(private val view: FloatingLyricView) : View.OnLongClickListener {
    override fun onLongClick(v: View): Boolean {
        view.controller.onOpenSettings()
        // Returning true consumes the long press, so no click follows on release.
        return true
    }
}

/** The colour bar: kind 0 previews the colour under the finger, kind 1 chooses it. */
class DragListener(private val view: FloatingLyricView, private val kind: Int) : (Int) -> Unit {
    override fun invoke(index: Int) {
        // An index outside the options is ignored. With 5 colours, index 7 does nothing.
        val hex = view.colorOptions.getOrNull(index) ?: return
        if (kind == 0) {
            // A preview recolours only the view; the controller hears of the colour only when kind
            // 1 chooses it.
            view.applyTextColor(parseColor(hex))
            view.scheduleHide()
        } else {
            view.controller.onTextColorChange(hex)
        }
    }
}

/** kind 5: the panel goes idle after its quiet time. */
class HideRunnable(private val kind: Int, private val view: FloatingLyricView) : Runnable {
    override fun run() = FloatingLyricView.enterIdle(view)
}

/** The fade of the panel's controls and background. */
class ProgressUpdateListener(private val kind: Int, private val view: FloatingLyricView) : ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(animation: ValueAnimator) {
        // The cast requires a float animator; an animator of any other value type throws
        // ClassCastException here.
        view.animProgress = animation.animatedValue as Float
        view.updateColors()
    }
}

/** Shows where the font size stands among its steps: one dot a step, the current one filled. */
class SizeSlider(context: Context) : View(context) {
    @JvmField var optionCount = 0
    /**
     * -1 means no dot is filled.
     */
    @JvmField var selectedIndex = -1
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val height = dpToPx(context, 34f).toInt()
        // The width asked for is half the height per option. At 102 px height (34 dp at 3x), 5
        // options ask for 5 × 102 / 2 = 255 px.
        setMeasuredDimension(resolveSize(optionCount * height / 2, widthMeasureSpec), height)
    }

    override fun onDraw(canvas: Canvas) {
        // With no options nothing is drawn.
        if (optionCount == 0) return
        // Each dot is centred in an equal slice of the width. Width 300 with 5 options gives step
        // 60 and centres at 30, 90, 150, 210 and 270.
        val step = width.toFloat() / optionCount
        for (i in 0 until optionCount) {
            paint.color = if (i == selectedIndex) Color.WHITE else Color.GRAY
            // The selected dot is drawn with a 5 dp radius and the others with 3 dp.
            canvas.drawCircle(step * (i + 0.5f), height / 2f, dpToPx(context, if (i == selectedIndex) 5f else 3f), paint)
        }
    }
}
