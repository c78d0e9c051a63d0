/*
 * Shows one lyric line as a centered single-line label over a rounded black background whose alpha
 * follows an opacity value. The constructor builds the label and background; bindState copies text
 * color, font size and opacity from a LyricState, while showLyrics and reset change only the label
 * text. Translations and the drag, playing and locked states are accepted but ignored.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.facebook.react.bridge.ReactApplicationContext;

import kotlin.math.MathKt;
import kotlin.ranges.RangesKt;

public final class TextBubbleView
extends FrameLayout
implements LyricPanel {
    public final TextView label;
    public final GradientDrawable background;
    /**
     * Fraction of full alpha; it is clamped to 0 to 1 before scaling, so 0.5 gives alpha 127.
     */
    public double opacity;
    public final boolean alwaysPassthrough;
    public final boolean usesFullBounds;

    public TextBubbleView(ReactApplicationContext reactContext) {
        super(reactContext);
        this.alwaysPassthrough = true;
        this.usesFullBounds = true;
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setCornerRadius(LyricUtilsKt.dpToPx(reactContext, 10.0f));
        this.background = gradientDrawable;
        TextView textView = new TextView(reactContext);
        // One line with an end ellipsis, so long lyrics are cut off instead of wrapping.
        textView.setMaxLines(1);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        textView.setGravity(Gravity.CENTER);
        textView.setIncludeFontPadding(false);
        textView.setBackground(this.background);
        // The minimum width keeps the bubble from shrinking tightly around very short lines.
        textView.setMinWidth(MathKt.roundToInt(LyricUtilsKt.dpToPx(reactContext, 120.0f)));
        int horizontalPadding = MathKt.roundToInt(LyricUtilsKt.dpToPx(reactContext, 10.0f));
        int verticalPadding = MathKt.roundToInt(LyricUtilsKt.dpToPx(reactContext, 3.0f));
        textView.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
        textView.setShadowLayer(LyricUtilsKt.dpToPx(reactContext, 3.0f), 0.0f, LyricUtilsKt.dpToPx(reactContext, 1.0f), 1677721600);
        this.label = textView;
        this.addView(this.label, new FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL));
        // opacity still holds its default zero here, so the background starts fully transparent
        // until bindState runs.
        this.background.setColor(Color.argb((int)(RangesKt.coerceIn(this.opacity, 0.0, 1.0) * 255.0), 0, 0, 0));
    }

    @Override
    public void setDragVisual(boolean dragging) {
    }

    @Override
    public void setPlaying(boolean playing) {
    }

    @Override
    public void setLocked(boolean locked) {
    }

    @Override
    public final void reset() {
        this.label.setText("");
    }

    @Override
    public final void stopAnimations() {
    }

    @Override
    public final void showLyrics(String line, String translation) {
        this.label.setText(line);
    }

    @Override
    public final void bindState(LyricState state) {
        this.opacity = state.backgroundOpacity;
        int color = LyricUtilsKt.parseColor(state.textColorHex);
        this.label.setTextColor(color);
        this.label.setTextSize(TypedValue.COMPLEX_UNIT_DIP, state.fontSizeSp);
        // Same alpha mapping as the constructor; values outside 0 to 1 are clamped first.
        int bgColor = Color.argb((int)(RangesKt.coerceIn(this.opacity, 0.0, 1.0) * 255.0), 0, 0, 0);
        this.background.setColor(bgColor);
    }

    @Override
    public final int clampWidth(int selfWidth) {
        Context context = this.getContext();
        // Leaves 12 dp on each side; if 12 dp rounds to 24 px, a 300 px width gives 252, and
        // widths under 48 px give 0.
        int maxLabelWidth = selfWidth - MathKt.roundToInt(LyricUtilsKt.dpToPx(context, 12.0f)) * 2;
        return maxLabelWidth >= 0 ? maxLabelWidth : 0;
    }

    @Override
    public final int measureHeight() {
        // Uses the laid-out height, falling back to the measured height before the first layout.
        return this.getHeight() > 0 ? this.getHeight() : this.getMeasuredHeight();
    }

    @Override
    public boolean getUsesFullBounds() {
        return this.usesFullBounds;
    }

    @Override
    public boolean getAlwaysPassthrough() {
        return this.alwaysPassthrough;
    }

    @Override
    public View getView() {
        return this;
    }
}
