package unnamed

import android.content.Context
import android.graphics.Color

/** Density-independent pixels to pixels. */
fun dpToPx(context: Context, dp: Float): Float = dp * context.resources.displayMetrics.density

/** A colour in "#RRGGBB" or "#AARRGGBB"; anything else is white, so a bad option can't break the panel. */
fun parseColor(hex: String): Int = runCatching { Color.parseColor(hex) }.getOrDefault(Color.WHITE)
