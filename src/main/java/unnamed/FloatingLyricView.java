/*
 * Builds a floating lyric panel as a vertical LinearLayout with four stacked parts: a top row
 * (logo and close buttons), a text column (primary line and optional second line), a playback
 * controls bar, and an expanded settings panel that starts hidden and holds a color bar and a size
 * slider. bindState copies the controller's state (sizes, colors, labels, opacity, lock) into
 * fields and then refreshes the views, and showLyrics swaps text in with short fades. A progress
 * value from 0 to 1 is animated toward 1 when the panel is idle or locked, and updateColors turns
 * it into background and controls alpha. scheduleHide posts hideRunnable on the main-thread
 * handler after 5000 ms. The touch handlers turn movement past the touch slop into a vertical drag
 * of the window through FloatingWindowController, and on release they store the position as a
 * ratio.
 */
package unnamed;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.react.bridge.ReactApplicationContext;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.math.MathKt;
import kotlin.ranges.RangesKt;

public final class FloatingLyricView extends LinearLayout implements LyricPanel {
    public final FloatingWindowController controller;
    /**
     * Distance in pixels that a touch must move on either axis before isDragged treats it as a
     * drag.
     */
    public final int touchSlop;
    /**
     * Main-looper handler, used only to post and remove hideRunnable.
     */
    public final Handler handler;
    /**
     * Rounded panel background; updateColors rewrites its fill and stroke alpha on every refresh.
     */
    public final GradientDrawable background;
    public final LinearLayout controlsRow;
    public final ImageView logoView;
    public final ImageView closeButton;
    public final LinearLayout textColumn;
    public final TextView primaryText;
    public final TextView secondaryTextView;
    public final LinearLayout controlsBar;
    public final ImageView lockButton;
    public final ImageView previousButton;
    public final ImageView playButton;
    public final ImageView nextButton;
    public final ImageView settingsButton;
    public final LinearLayout expandedPanel;
    public final SegmentedColorBar lyricTimeline;
    public final TextView topLabel;
    public final TextView bottomLabel;
    public final SizeSlider sizeSlider;
    public final TextView sizeValueText;
    public final ImageView minusButton;
    public final ImageView plusButton;
    public final HideRunnable hideRunnable;
    /**
     * Last fade animator started by updateAnimation, kept so that reset, stopAnimations and the
     * next updateAnimation can cancel it.
     */
    public ValueAnimator animator;
    /**
     * Fade progress read by updateColors: 0 leaves the background and controls fully visible, 1
     * fades them out completely. updateAnimation animates from this value, and reset sets it
     * directly.
     */
    public float animProgress;
    public boolean locked;
    public boolean idle;
    public boolean dragVisual;
    public boolean playing;
    /**
     * Raw screen coordinates of the last ACTION_DOWN; drag detection and drag offsets are measured
     * from here.
     */
    public float touchDownX;
    public float touchDownY;
    public boolean dragging;
    /**
     * Copied from state.showTranslation; the second line can only appear while this is true.
     */
    public boolean multiLine;
    public String secondaryText;
    /**
     * Allowed font sizes in sp, in order. bindState never leaves this list empty, because it falls
     * back to a one-item list holding the current size.
     */
    public List<Integer> sizeOptions;
    public float fontSize;
    public List<String> colorOptions;
    /**
     * Null until the first bindState, so setPlaying clears the play button description before
     * then.
     */
    public LyricLabels labels;
    /**
     * Base background opacity as a fraction, defaulting to 0.32; updateColors scales it by 255 and
     * by the fade progress.
     */
    public double backgroundAlpha;

    /**
     * Builds the whole view tree in one pass. The text column starts with height 0 and only gets a
     * real height once bindState calls updateTextSizes.
     */
    public FloatingLyricView(ReactApplicationContext androidContext, FloatingWindowController controller) {
        super(androidContext);
        this.controller = controller;
        this.touchSlop = ViewConfiguration.get(androidContext).getScaledTouchSlop();
        Looper mainLooper = Looper.getMainLooper();
        this.handler = new Handler(mainLooper);
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setCornerRadius(LyricUtilsKt.dpToPx(androidContext, 18.0F));
        this.background = gradientDrawable;
        LinearLayout controlsRowView = new LinearLayout(androidContext);
        // Orientation 0 is horizontal and 1 is vertical, both here and below.
        controlsRowView.setOrientation(0);
        controlsRowView.setGravity(Gravity.CENTER_VERTICAL);
        this.controlsRow = controlsRowView;
        ImageView logoView = this.createIconButton(fun.upup.musicfree.R.mipmap.ic_launcher_foreground, new IconClickAction(this, 0));
        int paddingValue = MathKt.roundToInt(LyricUtilsKt.dpToPx(androidContext, 6.0F));
        logoView.setPadding(paddingValue, paddingValue, paddingValue, paddingValue);
        this.logoView = logoView;
        this.closeButton = this.createIconButton(fun.upup.musicfree.R.drawable.ic_floating_lyric_close, new IconClickAction(this, 1));
        LinearLayout textColumnView = new LinearLayout(androidContext);
        textColumnView.setOrientation(1);
        textColumnView.setGravity(Gravity.CENTER);
        this.textColumn = textColumnView;
        TextView[] textViews = new TextView[2];
        this.primaryText = new TextView(androidContext);
        textViews[0] = this.primaryText;
        this.secondaryTextView = new TextView(androidContext);
        textViews[1] = this.secondaryTextView;
        LinearLayout controlsBarView = new LinearLayout(androidContext);
        controlsBarView.setOrientation(0);
        controlsBarView.setGravity(Gravity.CENTER_VERTICAL);
        this.controlsBar = controlsBarView;
        this.lockButton = this.createIconButton(fun.upup.musicfree.R.drawable.ic_floating_lyric_lock, new IconClickAction(this, 2));
        this.previousButton = this.createIconButton(fun.upup.musicfree.R.drawable.ic_floating_lyric_previous, new IconClickAction(this, 3));
        this.playButton = this.createIconButton(fun.upup.musicfree.R.drawable.ic_floating_lyric_play, new IconClickAction(this, 4));
        this.nextButton = this.createIconButton(fun.upup.musicfree.R.drawable.ic_floating_lyric_next, new IconClickAction(this, 5));
        this.settingsButton = this.createIconButton(fun.upup.musicfree.R.drawable.ic_floating_lyric_settings, new IconClickAction(this, 6));
        LinearLayout expandedView = new LinearLayout(androidContext);
        expandedView.setOrientation(1);
        // The expanded panel starts GONE (8) and does not count toward measureHeight.
        expandedView.setVisibility(8);
        this.expandedPanel = expandedView;
        this.lyricTimeline = new SegmentedColorBar(androidContext);
        Context topLabelContext = this.getContext();
        TextView topLabelView = new TextView(topLabelContext);
        topLabelView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12.0F);
        topLabelView.setTextColor(Color.argb(153, 255, 255, 255));
        this.topLabel = topLabelView;
        Context bottomLabelContext = this.getContext();
        TextView bottomLabelView = new TextView(bottomLabelContext);
        bottomLabelView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12.0F);
        bottomLabelView.setTextColor(Color.argb(153, 255, 255, 255));
        this.bottomLabel = bottomLabelView;
        this.sizeSlider = new SizeSlider(androidContext);
        this.sizeValueText = new TextView(androidContext);
        this.minusButton = this.createIconButton(fun.upup.musicfree.R.drawable.ic_floating_lyric_minus, new IconClickAction(this, 7));
        this.plusButton = this.createIconButton(fun.upup.musicfree.R.drawable.ic_floating_lyric_plus, new IconClickAction(this, 8));
        this.fontSize = 18.0F;
        this.sizeOptions = CollectionsKt.listOf(18);
        this.colorOptions = CollectionsKt.emptyList();
        this.backgroundAlpha = 0.32;
        this.hideRunnable = new HideRunnable(5, this);
        this.setOrientation(1);
        this.setBackground(this.background);
        // The padding is 14 dp at the sides, 6 dp at the top and 10 dp at the bottom, and
        // measureHeight includes the top and bottom values.
        this.setPadding(MathKt.roundToInt(LyricUtilsKt.dpToPx(androidContext, 14.0F)), MathKt.roundToInt(LyricUtilsKt.dpToPx(androidContext, 6.0F)), MathKt.roundToInt(LyricUtilsKt.dpToPx(androidContext, 14.0F)), MathKt.roundToInt(LyricUtilsKt.dpToPx(androidContext, 10.0F)));
        int rowIconSize = MathKt.roundToInt(LyricUtilsKt.dpToPx(this.getContext(), 44.0F));
        this.controlsRow.addView(this.logoView, new LinearLayout.LayoutParams(rowIconSize, rowIconSize));
        // This zero-width spacer with weight 1 takes the leftover width, which pushes the close
        // button to the end of the row.
        LinearLayout.LayoutParams logoLayoutParams = new LinearLayout.LayoutParams(0, -1, 1.0F);
        this.controlsRow.addView(new View(this.getContext()), logoLayoutParams);
        LinearLayout.LayoutParams closeButtonLayoutParams = new LinearLayout.LayoutParams(rowIconSize, rowIconSize);
        this.controlsRow.addView(this.closeButton, closeButtonLayoutParams);
        LinearLayout.LayoutParams controlsRowLayoutParams = new LinearLayout.LayoutParams(-1, rowIconSize);
        // The negative side margins pull the 44 dp icons 10 dp into the panel's 14 dp side
        // padding, so they sit closer to the edges.
        controlsRowLayoutParams.setMarginStart(-MathKt.roundToInt(LyricUtilsKt.dpToPx(this.getContext(), 10.0F)));
        controlsRowLayoutParams.setMarginEnd(-MathKt.roundToInt(LyricUtilsKt.dpToPx(this.getContext(), 10.0F)));
        this.addView(this.controlsRow, controlsRowLayoutParams);

        // Both lines are centered, end with an ellipsis and drop font padding, so the line heights
        // set in updateTextSizes control the spacing.
        for (TextView textView : textViews) {
            textView.setGravity(Gravity.CENTER_HORIZONTAL);
            textView.setEllipsize(TextUtils.TruncateAt.END);
            textView.setIncludeFontPadding(false);
        }

        this.primaryText.setText("");
        this.secondaryTextView.setMaxLines(1);
        this.secondaryTextView.setVisibility(8);
        LinearLayout.LayoutParams textColumnLayoutParams = new LinearLayout.LayoutParams(-1, -2);
        this.textColumn.addView(this.primaryText, textColumnLayoutParams);
        LinearLayout.LayoutParams secondaryTextLayoutParams = new LinearLayout.LayoutParams(-1, -2);
        this.textColumn.addView(this.secondaryTextView, secondaryTextLayoutParams);
        // Height 0 is a placeholder; updateTextSizes later replaces it through these same
        // LinearLayout params.
        this.addView(this.textColumn, new LinearLayout.LayoutParams(-1, 0));
        int barIconSize = MathKt.roundToInt(LyricUtilsKt.dpToPx(this.getContext(), 44.0F));
        int iconSpacing = MathKt.roundToInt(LyricUtilsKt.dpToPx(this.getContext(), 8.0F));
        LinearLayout.LayoutParams lockButtonLayoutParams = new LinearLayout.LayoutParams(barIconSize, barIconSize);
        this.controlsBar.addView(this.lockButton, lockButtonLayoutParams);
        // This spacer and the one before the settings button have equal weight, so previous, play
        // and next stay centered between lock and settings.
        LinearLayout.LayoutParams lockSpacerLayoutParams = new LinearLayout.LayoutParams(0, 1, 1.0F);
        this.controlsBar.addView(new View(this.getContext()), lockSpacerLayoutParams);
        LinearLayout.LayoutParams previousButtonLayoutParams = new LinearLayout.LayoutParams(barIconSize, barIconSize);
        this.controlsBar.addView(this.previousButton, previousButtonLayoutParams);
        LinearLayout.LayoutParams playButtonLayoutParams = new LinearLayout.LayoutParams(barIconSize, barIconSize);
        playButtonLayoutParams.setMarginStart(iconSpacing);
        playButtonLayoutParams.setMarginEnd(iconSpacing);
        this.controlsBar.addView(this.playButton, playButtonLayoutParams);
        LinearLayout.LayoutParams nextButtonLayoutParams = new LinearLayout.LayoutParams(barIconSize, barIconSize);
        this.controlsBar.addView(this.nextButton, nextButtonLayoutParams);
        LinearLayout.LayoutParams settingsSpacerLayoutParams = new LinearLayout.LayoutParams(0, 1, 1.0F);
        this.controlsBar.addView(new View(this.getContext()), settingsSpacerLayoutParams);
        LinearLayout.LayoutParams settingsButtonLayoutParams = new LinearLayout.LayoutParams(barIconSize, barIconSize);
        this.controlsBar.addView(this.settingsButton, settingsButtonLayoutParams);
        GradientDrawable circleBackground = new GradientDrawable();
        // Shape 1 is an oval, which gives the play button a faint circular backdrop.
        circleBackground.setShape(1);
        circleBackground.setColor(Color.argb(41, 255, 255, 255));
        this.playButton.setBackground(circleBackground);
        this.lockButton.setAlpha(0.66F);
        this.settingsButton.setAlpha(0.66F);
        this.settingsButton.setOnLongClickListener(new LongClickAction(this));
        LinearLayout.LayoutParams controlsBarLayoutParams = new LinearLayout.LayoutParams(-1, barIconSize);
        this.addView(this.controlsBar, controlsBarLayoutParams);
        View divider = new View(this.getContext());
        divider.setBackgroundColor(Color.argb(26, 255, 255, 255));
        int dividerHeight = MathKt.roundToInt(LyricUtilsKt.dpToPx(this.getContext(), 1.0F));
        LinearLayout.LayoutParams dividerLayoutParams = new LinearLayout.LayoutParams(-1, dividerHeight);
        dividerLayoutParams.topMargin = MathKt.roundToInt(LyricUtilsKt.dpToPx(this.getContext(), 8.0F));
        dividerLayoutParams.bottomMargin = MathKt.roundToInt(LyricUtilsKt.dpToPx(this.getContext(), 8.0F));
        this.expandedPanel.addView(divider, dividerLayoutParams);
        // Passing true gives the color bar a fixed 22 dp height; the size row below passes false
        // and wraps its content.
        this.expandedPanel.addView(this.buildRow(this.topLabel, this.lyricTimeline, true));
        LinearLayout sizeControlsContainer = new LinearLayout(this.getContext());
        sizeControlsContainer.setOrientation(0);
        // Gravity END aligns the minus button, slider, value text and plus button to the end of
        // the row.
        sizeControlsContainer.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
        TextView sizeTextView = this.sizeValueText;
        sizeTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12.0F);
        sizeTextView.setTextColor(Color.argb(184, 255, 255, 255));
        sizeTextView.setGravity(Gravity.CENTER);
        int sizeButtonSize = MathKt.roundToInt(LyricUtilsKt.dpToPx(this.getContext(), 34.0F));
        GradientDrawable minusBackground = new GradientDrawable();
        minusBackground.setShape(1);
        minusBackground.setColor(Color.argb(36, 255, 255, 255));
        this.minusButton.setBackground(minusBackground);
        GradientDrawable plusBackground = new GradientDrawable();
        plusBackground.setShape(1);
        plusBackground.setColor(Color.argb(36, 255, 255, 255));
        this.plusButton.setBackground(plusBackground);
        sizeControlsContainer.addView(this.minusButton, new LinearLayout.LayoutParams(sizeButtonSize, sizeButtonSize));
        LinearLayout.LayoutParams sliderLayoutParams = new LinearLayout.LayoutParams(-2, sizeButtonSize);
        sliderLayoutParams.setMarginStart(MathKt.roundToInt(LyricUtilsKt.dpToPx(this.getContext(), 8.0F)));
        sliderLayoutParams.setMarginEnd(MathKt.roundToInt(LyricUtilsKt.dpToPx(this.getContext(), 8.0F)));
        sizeControlsContainer.addView(this.sizeSlider, sliderLayoutParams);
        int sizeValueWidth = MathKt.roundToInt(LyricUtilsKt.dpToPx(this.getContext(), 24.0F));
        LinearLayout.LayoutParams sizeValueLayoutParams = new LinearLayout.LayoutParams(sizeValueWidth, -2);
        sizeValueLayoutParams.setMarginEnd(MathKt.roundToInt(LyricUtilsKt.dpToPx(this.getContext(), 8.0F)));
        sizeControlsContainer.addView(this.sizeValueText, sizeValueLayoutParams);
        sizeControlsContainer.addView(this.plusButton, new LinearLayout.LayoutParams(sizeButtonSize, sizeButtonSize));
        this.expandedPanel.addView(this.buildRow(this.bottomLabel, sizeControlsContainer, false));
        this.lyricTimeline.onSelectionChange = new DragListener(this, 0);
        this.lyricTimeline.onSelectionEnd = new DragListener(this, 1);
        LinearLayout.LayoutParams expandedPanelLayoutParams = new LinearLayout.LayoutParams(-1, -2);
        this.addView(this.expandedPanel, expandedPanelLayoutParams);
        // Applies the initial background and stroke alpha from the default opacity with progress
        // 0.
        this.updateColors();
    }

    /**
     * Static helper that marks the panel idle, which through setIdle starts the fade toward
     * progress 1.
     */
    public static void enterIdle(FloatingLyricView view) {
        view.setIdle(true);
    }

    public static void setLineHeightCompat(TextView lineHeight, int value) {
        if (Build.VERSION.SDK_INT >= 28) {
            lineHeight.setLineHeight(value);
            return;
        }
        // Older platforms: emulate the line height with extra line spacing.
        Paint.FontMetricsInt fontMetrics = lineHeight.getPaint().getFontMetricsInt();
        // Extra spacing is the target height minus the font's natural line height. For example, a
        // target of 35 px with ascent -26 and descent 7 gives 35 - 33 = 2 px. A negative result is
        // raised to 0, so a line never shrinks below the font height.
        float extraSpacing = value - (fontMetrics.descent - fontMetrics.ascent);
        if (extraSpacing < 0.0F) {
            extraSpacing = 0.0F;
        }
        lineHeight.setLineSpacing(extraSpacing, 1.0F);
    }

    /**
     * Restarts the fade only when the flag actually changes, so repeated calls with the same value
     * do not restart a running animation.
     */
    private final void setIdle(boolean value) {
        if (this.idle != value) {
            this.idle = value;
            this.updateAnimation();
        }
    }

    @Override
    public final void showLyrics(String text, String secondaryText) {
        // The second-line text is stored before updateSecondLine runs, because that method reads
        // it from the field instead of taking a parameter.
        this.secondaryText = secondaryText;
        this.animateText(this.primaryText, text);
        this.updateSecondLine();
    }

    @Override
    public final void bindState(LyricState state) {
        List colors = state.textColorOptions;
        int stateFontSize = state.fontSizeSp;
        List sizes = state.fontSizeSteps;
        // An empty step list falls back to the current size alone, so the slider shows one option
        // and both size buttons end up disabled.
        this.sizeOptions = sizes.isEmpty() ? CollectionsKt.listOf(Integer.valueOf(stateFontSize)) : sizes;
        this.colorOptions = colors;
        this.fontSize = stateFontSize;
        this.multiLine = state.showTranslation;
        this.backgroundAlpha = state.backgroundOpacity;
        LyricLabels stateLabels = state.labels;
        this.labels = stateLabels;
        this.logoView.setContentDescription(stateLabels.openApp);
        this.closeButton.setContentDescription(stateLabels.close);
        this.lockButton.setContentDescription(stateLabels.lock);
        this.settingsButton.setContentDescription(stateLabels.settings);
        this.previousButton.setContentDescription(stateLabels.previous);
        this.nextButton.setContentDescription(stateLabels.next);
        this.minusButton.setContentDescription(stateLabels.fontSmaller);
        this.plusButton.setContentDescription(stateLabels.fontLarger);
        String playDescription;
        // The play button label follows the current playing flag; setPlaying keeps it in step when
        // playback changes later.
        if (this.playing) {
            playDescription = stateLabels.pause;
        } else {
            playDescription = stateLabels.play;
        }

        this.playButton.setContentDescription(playDescription);
        this.topLabel.setText(stateLabels.textColor);
        this.bottomLabel.setText(stateLabels.fontSize);
        // The hex strings are parsed once into color ints for the color bar, in the same order as
        // colorOptions, so bar indexes match applyTextColor's index.
        ArrayList<Integer> parsedColors = new ArrayList<>(colors.size());
        Iterator iterator = colors.iterator();
        while (iterator.hasNext()) {
            parsedColors.add(Integer.valueOf(LyricUtilsKt.parseColor((String) iterator.next())));
        }
        SegmentedColorBar timeline = this.lyricTimeline;
        timeline.colors = parsedColors;
        timeline.invalidate();
        // Runs after colorOptions has been replaced, so the selected color index is looked up in
        // the new option list.
        this.applyTextColor(LyricUtilsKt.parseColor(state.textColorHex));
        this.updateTextSizes();
        this.updateSecondLine();
        this.updateSizeControls();
        // setLocked does nothing unless the lock state changes, so scheduleHide below restarts the
        // hide timer on every bind while unlocked and does nothing while locked.
        this.setLocked(state.locked);
        this.updateColors();
        this.scheduleHide();
    }

    @Override
    public final void reset() {
        // Collapses the settings panel and cancels the hide timer before clearing the text.
        this.expandedPanel.setVisibility(8);
        this.settingsButton.setAlpha(0.66F);
        this.handler.removeCallbacks(this.hideRunnable);
        this.dragging = false;
        this.dragVisual = false;
        this.idle = false;
        ValueAnimator currentAnimator = this.animator;
        if (currentAnimator != null) {
            currentAnimator.cancel();
        }

        // The progress jumps straight to its end value with no animation: 1 keeps a locked panel
        // faded, and 0 shows an unlocked one fully.
        this.animProgress = this.locked ? 1.0F : 0.0F;
        this.primaryText.animate().cancel();
        this.secondaryTextView.animate().cancel();
        // The text is cleared after the fades are cancelled, so a pending fade-out end action
        // cannot write old lyrics back.
        this.primaryText.setText("");
        this.secondaryTextView.setText("");
        this.secondaryText = null;
        this.updateColors();
    }

    @Override
    public final void stopAnimations() {
        // Cancels the timer and animations but leaves the fields and text as they are; the panel
        // stays in whatever state the cancel left it.
        this.handler.removeCallbacks(this.hideRunnable);
        ValueAnimator currentAnimator = this.animator;
        if (currentAnimator != null) {
            currentAnimator.cancel();
        }

        this.primaryText.animate().cancel();
        this.secondaryTextView.animate().cancel();
    }

    @Override
    public final int measureHeight() {
        int height = this.getPaddingTop();
        LinearLayout row = this.controlsRow;
        height += row.getHeight() > 0 ? row.getHeight() : row.getMeasuredHeight();
        LinearLayout column = this.textColumn;
        height += column.getHeight() > 0 ? column.getHeight() : column.getMeasuredHeight();
        LinearLayout bar = this.controlsBar;
        height += bar.getHeight() > 0 ? bar.getHeight() : bar.getMeasuredHeight();
        return this.getPaddingBottom() + height;
    }

    @Override
    public final int clampWidth(int width) {
        // Subtracts a 12 dp margin on each side, caps the result at 560 dp, then raises it to at
        // least 240 dp. With 3 px per dp, a 1080 px width gives 1080 - 72 = 1008 px (under the
        // 1680 px cap), and a 600 px width gives 528, which becomes 720 px.
        int clamped = width - MathKt.roundToInt(LyricUtilsKt.dpToPx(this.getContext(), 12.0F)) * 2;
        int maxWidth = MathKt.roundToInt(LyricUtilsKt.dpToPx(this.getContext(), 560.0F));
        if (clamped > maxWidth) {
            clamped = maxWidth;
        }
        int minWidth = MathKt.roundToInt(LyricUtilsKt.dpToPx(this.getContext(), 240.0F));
        // The minimum is applied last, so a very narrow input can return more than it was given.
        return (clamped < minWidth) ? minWidth : clamped;
    }

    @Override
    public boolean getAlwaysPassthrough() {
        return false;
    }

    @Override
    public boolean getUsesFullBounds() {
        return false;
    }

    @Override
    public View getView() {
        return this;
    }

    /**
     * Targets progress 1 when idle or locked and 0 otherwise. Any running fade is cancelled first,
     * so the new 200 ms animation starts from the current progress instead of jumping.
     */
    public final void updateAnimation() {
        float target;
        if (!this.idle && !this.locked) {
            target = 0.0F;
        } else {
            target = 1.0F;
        }
        ValueAnimator currentAnimator = this.animator;
        if (currentAnimator != null) {
            currentAnimator.cancel();
        }

        float current = this.animProgress;
        // Already at the target: only the colors are refreshed and no animator is created.
        if (current == target) {
            this.updateColors();
            return;
        }

        ValueAnimator fadeAnimator = ValueAnimator.ofFloat(current, target);
        fadeAnimator.setDuration(200L);
        // ProgressUpdateListener receives each animated value; the animator is stored so that
        // later calls can cancel it.
        fadeAnimator.addUpdateListener(new ProgressUpdateListener(1, this));
        fadeAnimator.start();
        this.animator = fadeAnimator;
    }

    public final void updateTextSizes() {
        float primarySize = this.fontSize;
        // The second line is 4 sp smaller than the primary, with a floor of 10 sp. For example, 18
        // gives 14, and 12 gives 10 rather than 8.
        float secondarySize = primarySize - 4.0F;
        if (secondarySize < 10.0F) {
            secondarySize = 10.0F;
        }

        TextView[] textViews = new TextView[2];
        textViews[0] = this.primaryText;
        this.primaryText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, primarySize);
        textViews[1] = this.secondaryTextView;
        this.secondaryTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, secondarySize);

        // Each line height is 1.4 times its text size in dp. For example, 18 sp gives 25.2 dp and
        // 14 sp gives 19.6 dp, rounded to pixels after conversion.
        int primaryLineHeight = MathKt.roundToInt(LyricUtilsKt.dpToPx(this.getContext(), this.fontSize * 1.4F));
        int secondaryLineHeight = MathKt.roundToInt(LyricUtilsKt.dpToPx(this.getContext(), secondarySize * 1.4F));
        setLineHeightCompat(this.primaryText, primaryLineHeight);
        setLineHeightCompat(this.secondaryTextView, secondaryLineHeight);
        float shadowRadius = LyricUtilsKt.dpToPx(this.getContext(), 3.0F);
        for (TextView textView : textViews) {
            textView.setShadowLayer(shadowRadius, 0.0F, LyricUtilsKt.dpToPx(this.getContext(), 1.0F), Color.argb(100, 0, 0, 0));
        }

        // Reserve room for two lines of either layout plus vertical padding.
        int textHeight = Math.max(primaryLineHeight * 2, primaryLineHeight + secondaryLineHeight);
        int columnHeight = MathKt.roundToInt(LyricUtilsKt.dpToPx(this.getContext(), 4.0F)) * 2 + textHeight;
        ViewGroup.LayoutParams layoutParams = this.textColumn.getLayoutParams();
        // This cast holds because the constructor added textColumn with LinearLayout.LayoutParams.
        LinearLayout.LayoutParams columnParams = (LinearLayout.LayoutParams) layoutParams;
        columnParams.height = columnHeight;
        this.textColumn.setLayoutParams(columnParams);
        this.textColumn.requestLayout();
    }

    public final void applyTextColor(int color) {
        this.primaryText.setTextColor(color);
        this.secondaryTextView.setTextColor(color);
        // The second line stays at 0.76 alpha, the same value animateText fades it back to.
        this.secondaryTextView.setAlpha(0.76F);
        // Finds the first option whose parsed value equals the color, or -1 if none matches. A
        // custom color therefore leaves the bar with no selection.
        Iterator iterator = this.colorOptions.iterator();
        int index = 0;
        while (true) {
            if (!iterator.hasNext()) {
                index = -1;
                break;
            }
            if (LyricUtilsKt.parseColor((String) iterator.next()) == color) {
                break;
            }
            index++;
        }

        SegmentedColorBar timeline = this.lyricTimeline;
        // The bar is invalidated only when the selection actually moves.
        if (timeline.selectedIndex != index) {
            timeline.selectedIndex = index;
            timeline.invalidate();
        }
    }

    /**
     * Moves delta steps through sizeOptions from the current size. If the current size is not in
     * the list, nothing happens. For example, with [14, 16, 18, 20] and size 18, delta +1 gives 20
     * and delta +5 is clamped to index 3 (also 20). No callback fires when the clamp leaves the
     * index unchanged.
     */
    public final void adjustFontSize(int delta) {
        int currentIndex = this.sizeOptions.indexOf(MathKt.roundToInt(this.fontSize));
        if (currentIndex >= 0) {
            int newIndex = RangesKt.coerceIn(delta + currentIndex, 0, this.sizeOptions.size() - 1);
            if (newIndex != currentIndex) {
                this.fontSize = ((Number) this.sizeOptions.get(newIndex)).intValue();
                this.updateTextSizes();
                this.updateSizeControls();
                this.scheduleHide();
                int newSize = ((Number) this.sizeOptions.get(newIndex)).intValue();
                // The controller is told the new size only after the local views have been
                // updated.
                this.controller.onFontSizeChange.invoke(newSize);
            }
        }
    }

    /**
     * Mirrors fontSize into the slider, the value text and the enabled state of the two buttons.
     * An index of -1 (a size not in the list) disables both buttons.
     */
    public final void updateSizeControls() {
        int index = this.sizeOptions.indexOf(MathKt.roundToInt(this.fontSize));
        int optionCount = this.sizeOptions.size();
        SizeSlider slider = this.sizeSlider;
        slider.optionCount = optionCount;
        slider.selectedIndex = index;
        slider.requestLayout();
        slider.invalidate();
        String text = String.valueOf(MathKt.roundToInt(this.fontSize));
        this.sizeValueText.setText(text);
        boolean minusEnabled = index > 0;
        this.minusButton.setEnabled(minusEnabled);
        // Disabled buttons stay visible but are dimmed to 0.3 alpha.
        this.minusButton.setAlpha(minusEnabled ? 1.0F : 0.3F);
        boolean plusEnabled = index >= 0 && index < this.sizeOptions.size() - 1;
        this.plusButton.setEnabled(plusEnabled);
        this.plusButton.setAlpha(plusEnabled ? 1.0F : 0.3F);
    }

    public final void updateColors() {
        // Visibility is the inverse of fade progress, so a fully idle or locked panel draws no
        // fill, no stroke and invisible controls.
        float visibility = 1.0F - this.animProgress;
        double alpha = this.backgroundAlpha;
        if (this.dragVisual) {
            // Dragging raises the fill by 25%, capped at 0.9. For example, 0.32 * 255 is about 82
            // at rest, and 0.4 * 255 = 102 while dragging.
            alpha *= 1.25;
            if (alpha > 0.9) {
                alpha = 0.9;
            }
        }

        int fillAlpha = RangesKt.coerceIn(MathKt.roundToInt(alpha * 255.0 * visibility), 0, 255);
        this.background.setColor(Color.argb(fillAlpha, 0, 0, 0));
        // The white stroke alpha is 36 at rest and 77 while dragging, each scaled by visibility.
        int strokeAlpha = RangesKt.coerceIn(MathKt.roundToInt((this.dragVisual ? 77.0F : 36.0F) * visibility), 0, 255);
        int strokeWidth = MathKt.roundToInt(LyricUtilsKt.dpToPx(this.getContext(), 1.0F));
        this.background.setStroke(strokeWidth, Color.argb(strokeAlpha, 255, 255, 255));
        float controlsAlpha = 1.0F - this.animProgress * 1.0F;
        this.controlsRow.setAlpha(controlsAlpha);
        this.controlsBar.setAlpha(controlsAlpha);
    }

    @Override
    public void setDragVisual(boolean active) {
        this.dragVisual = active;
        this.updateColors();
    }

    @Override
    public void setLocked(boolean locked) {
        // Acts only on a real change. Locking collapses settings and cancels the hide timer before
        // the fade starts.
        if (this.locked != locked) {
            this.locked = locked;
            if (locked) {
                this.expandedPanel.setVisibility(8);
                this.settingsButton.setAlpha(0.66F);
                this.handler.removeCallbacks(this.hideRunnable);
            }

            int visibility;
            if (locked) {
                // INVISIBLE (4) keeps the row and bar in the layout, so the panel height and
                // measureHeight do not change when locked.
                visibility = 4;
            } else {
                visibility = 0;
            }
            this.controlsRow.setVisibility(visibility);
            this.controlsBar.setVisibility(visibility);

            this.updateAnimation();
            // On unlock, scheduleHide wakes the panel and restarts the hide timer.
            if (!locked) {
                this.scheduleHide();
            }
        }
    }

    @Override
    public void setPlaying(boolean playing) {
        this.playing = playing;
        int iconRes;
        if (playing) {
            iconRes = fun.upup.musicfree.R.drawable.ic_floating_lyric_pause;
        } else {
            iconRes = fun.upup.musicfree.R.drawable.ic_floating_lyric_play;
        }

        this.playButton.setImageResource(iconRes);
        LyricLabels currentLabels = this.labels;
        // The description stays null if no labels have been bound yet.
        String description = null;
        if (playing) {
            if (currentLabels != null) {
                description = currentLabels.pause;
            }
        } else if (currentLabels != null) {
            description = currentLabels.play;
        }

        this.playButton.setContentDescription(description);
    }

    /**
     * Does nothing while locked. Otherwise it wakes the panel (which animates the progress back
     * toward 0) and restarts the single pending hide.
     */
    public final void scheduleHide() {
        if (!this.locked) {
            this.setIdle(false);
            Handler mainHandler = this.handler;
            mainHandler.removeCallbacks(this.hideRunnable);
            // No hide is posted while the settings panel is visible, so the settings stay open
            // until something else acts.
            if (this.expandedPanel.getVisibility() != 0) {
                Object service = this.getContext().getSystemService(Context.ACCESSIBILITY_SERVICE);
                AccessibilityManager manager = service instanceof AccessibilityManager ? (AccessibilityManager) service : null;
                // Keep the controls visible while touch exploration is on.
                if (manager == null || !manager.isTouchExplorationEnabled()) {
                    mainHandler.postDelayed(this.hideRunnable, 5000L);
                }
            }
        }
    }

    /**
     * Lays out a fixed 34 dp label followed by a control that fills the rest of the width. The
     * paired flag switches the control from wrap-content height to a fixed 22 dp.
     */
    public final LinearLayout buildRow(TextView textView, View control, boolean paired) {
        LinearLayout row = new LinearLayout(this.getContext());
        row.setOrientation(0);
        row.setGravity(Gravity.CENTER_VERTICAL);
        int labelWidth = MathKt.roundToInt(LyricUtilsKt.dpToPx(this.getContext(), 34.0F));
        row.addView(textView, new LinearLayout.LayoutParams(labelWidth, -2));
        LinearLayout.LayoutParams controlParams;
        if (paired) {
            int controlHeight = MathKt.roundToInt(LyricUtilsKt.dpToPx(this.getContext(), 22.0F));
            controlParams = new LinearLayout.LayoutParams(0, controlHeight, 1.0F);
        } else {
            controlParams = new LinearLayout.LayoutParams(0, -2, 1.0F);
        }
        row.addView(control, controlParams);
        LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(-1, -2);
        rowParams.topMargin = MathKt.roundToInt(LyricUtilsKt.dpToPx(this.getContext(), 8.0F));
        row.setLayoutParams(rowParams);

        return row;
    }

    /**
     * Either axis on its own can pass the slop; the distances are in raw screen pixels, so window
     * movement during the drag does not change them.
     */
    public final boolean isDragged(MotionEvent event) {
        float deltaY = Math.abs(event.getRawY() - this.touchDownY);
        float slop = this.touchSlop;
        return deltaY > slop || Math.abs(event.getRawX() - this.touchDownX) > slop;
    }

    @Override
    public final boolean onInterceptTouchEvent(MotionEvent event) {
        if (this.locked) {
            return false;
        }

        switch (event.getActionMasked()) {
            case 0:
                this.touchDownX = event.getRawX();
                this.touchDownY = event.getRawY();
                this.dragging = false;
                boolean wasIdle = this.idle;
                this.scheduleHide();
                // If the panel was idle when touched, the whole gesture is taken here, so the
                // first tap wakes the panel instead of pressing a hidden button.
                if (wasIdle) {
                    return true;
                }
                break;

            case 2:
                // Starts a drag on the controller: the current window y is saved in displayMode as
                // the drag origin, the bounds are cached, and the drag look is turned on.
                // Returning true sends the rest of the gesture to onTouchEvent.
                if (!this.dragging && this.isDragged(event)) {
                    this.dragging = true;
                    FloatingWindowController window = this.controller;
                    window.dragActive = true;
                    window.displayMode = window.layoutParams.y;
                    window.cachedBounds = window.computeBounds();
                    window.currentView.setDragVisual(true);
                    return true;
                }
                break;

            default:
                break;
        }

        return false;
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        if (this.locked) {
            return false;
        }
        switch (event.getActionMasked()) {
            // Returning true on DOWN keeps the following MOVE and UP events coming to this view.
            case 0:
                this.touchDownX = event.getRawX();
                this.touchDownY = event.getRawY();
                this.dragging = false;
                this.scheduleHide();
                return true;
            case 1:
                if (this.dragging) {
                    FloatingWindowController window = this.controller;
                    window.dragActive = false;
                    window.currentView.setDragVisual(false);
                    DragBounds bounds = window.cachedBounds;
                    if (bounds == null) {
                        bounds = window.computeBounds();
                        window.cachedBounds = bounds;
                    }

                    // The vertical range is the bounds height minus the panel height, floored at
                    // 0, as in updateSize. A range of 0 leaves the ratio at 0 and avoids dividing
                    // by zero. Example: top 100, height 1800, panel 300, y 850 gives range 1500
                    // and ratio (850 - 100) / 1500 = 0.5.
                    int range = bounds.height - window.currentView.measureHeight();
                    if (range < 0) {
                        range = 0;
                    }

                    float ratio = 0.0F;
                    if (range > 0) {
                        ratio = RangesKt.coerceIn((float) (window.layoutParams.y - bounds.top) / range, 0.0F, 1.0F);
                    }

                    window.positionRatio = ratio;
                    window.onPositionChange.invoke(ratio);
                }

                // The hide timer restarts after every release, whether or not a drag happened.
                this.dragging = false;
                this.scheduleHide();
                return true;
            case 2:
                // Same drag start as in onInterceptTouchEvent, for gestures that reach this view
                // directly.
                if (!this.dragging && this.isDragged(event)) {
                    this.dragging = true;
                    FloatingWindowController window = this.controller;
                    window.dragActive = true;
                    window.displayMode = window.layoutParams.y;
                    window.cachedBounds = window.computeBounds();
                    window.currentView.setDragVisual(true);
                }

                if (this.dragging) {
                    // The new window y is the drag origin plus the raw vertical movement since
                    // DOWN; horizontal movement is ignored.
                    int offset = MathKt.roundToInt(event.getRawY() - this.touchDownY);
                    FloatingWindowController window = this.controller;
                    window.updatePosition(window.displayMode + offset);
                }

                return true;
            case 3:
                // A cancelled drag clears the drag state and calls updateSize, but stores no
                // position ratio.
                if (this.dragging) {
                    FloatingWindowController window = this.controller;
                    window.dragActive = false;
                    window.currentView.setDragVisual(false);
                    window.updateSize();
                }

                this.dragging = false;
                return true;
            default:
                return false;
        }
    }

    /**
     * Cancelling first stops a previous fade from running out of order. If the text is the same,
     * only the alpha is restored, because the cancel may have stopped a fade partway.
     */
    public final void animateText(TextView target, String newText) {
        target.animate().cancel();
        boolean unchanged = Objects.equals(target.getText().toString(), newText);
        float fullAlpha = 1.0F;
        TextView secondary = this.secondaryTextView;
        if (unchanged) {
            // The second line rests at 0.76 alpha and the primary line at full alpha.
            target.setAlpha(target == secondary ? 0.76F : fullAlpha);
            return;
        }

        CharSequence currentText = target.getText();
        if (currentText != null && currentText.length() != 0) {
            // Fade out the old text; the end action swaps in the new one.
            target.animate().alpha(0.0F).setDuration(120L).withEndAction(new BackgroundStyleTask(target, newText, this, 8)).start();
            return;
        }

        // An empty view skips the fade-out: the new text is shown at once and faded in from 0 over
        // 120 ms.
        target.setText(newText);
        target.setAlpha(0.0F);
        target.animate().alpha(target == secondary ? 0.76F : fullAlpha).setDuration(120L).start();
    }

    public final void updateSecondLine() {
        String text = this.secondaryText;
        // The second line shows only when translation is enabled and there is non-empty text; the
        // primary line then drops from 2 lines to 1.
        boolean shouldShowSecondary = this.multiLine && text != null && text.length() != 0;
        this.primaryText.setMaxLines(shouldShowSecondary ? 1 : 2);
        TextView secondary = this.secondaryTextView;
        if (shouldShowSecondary) {
            secondary.setVisibility(0);
            this.animateText(secondary, text == null ? "" : text);
            return;
        }

        // ViewPropertyAnimator skips end actions on cancel, so a pending fade-out cannot write
        // text back after the line is cleared.
        secondary.animate().cancel();
        secondary.setVisibility(8);
        secondary.setText("");
    }

    /**
     * Creates a clickable image with 12 dp padding on each side. Inside the 44 dp slots used here,
     * that leaves a 20 dp icon area, and clicks are passed to onClick through ClickHandler.
     */
    public final ImageView createIconButton(int iconRes, Function0<?> onClick) {
        ImageView button = new ImageView(this.getContext());
        button.setImageResource(iconRes);
        button.setClickable(true);
        button.setScaleType(ImageView.ScaleType.FIT_CENTER);
        Context buttonContext = button.getContext();
        int padding = MathKt.roundToInt(LyricUtilsKt.dpToPx(buttonContext, 12.0F));
        button.setPadding(padding, padding, padding, padding);
        button.setOnClickListener(new ClickHandler(0, onClick));

        return button;
    }
}
