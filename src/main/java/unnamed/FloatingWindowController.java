/*
 * Manages a floating lyrics overlay: one FrameLayout container is added to the WindowManager and
 * hosts one panel view chosen by mode. show attaches and places the window, update rebinds state
 * and resizes only while attached and not dragging, and reset detaches it. Placement centers x
 * within cached screen bounds and derives y from a 0..1 position ratio of the travel left below
 * the panel. updateLayout pushes params only when a snapshot of x, y, width, flags and alpha
 * differs, and configuration changes post a relayout task while attached.
 */
package unnamed;

import android.content.ComponentCallbacks;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Insets;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.hardware.input.InputManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.view.WindowMetrics;
import android.widget.FrameLayout;

import com.facebook.react.bridge.ReactApplicationContext;

import kotlin.NoWhenBranchMatchedException;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.math.MathKt;
import kotlin.ranges.RangesKt;

public final class FloatingWindowController implements ComponentCallbacks {
  /**
   * Fallback vertical position as a fraction of free travel, used until show or update supplies
   * state.positionY.
   */
  private static final float DEFAULT_POSITION_RATIO = 0.18f;

  public final ReactApplicationContext context;
  public final Function1<Float, Unit> onPositionChange;
  public final Function0<Unit> onClose;
  public final Function0<Unit> onLock;
  public final Function0<Unit> onOpenSettings;
  public final Function0<Unit> onOpenApp;
  public final Function0<Unit> onPlayToggle;
  public final Function0<Unit> onSkipNext;
  public final Function0<Unit> onSkipPrevious;
  public final Function1<String, Unit> onTextColorChange;
  public final Function1<Integer, Unit> onFontSizeChange;
  public final WindowManager windowManager;
  public final Handler mainHandler;
  /**
   * Same object as this; handed to FloatingLyricView whenever that panel type is created.
   */
  public final FloatingWindowController contentUpdater;

  public final FrameLayout container;
  public LyricPanel currentView;
  public WindowMode currentMode;
  public final WindowManager.LayoutParams layoutParams;
  /**
   * Screen area the window may occupy; null means not computed, and each reader computes and
   * caches it on demand.
   */
  public DragBounds cachedBounds;
  public final RelayoutTask relayoutTask;
  public final LayoutChangeListener layoutChangeListener;
  /**
   * True while the container is added to the WindowManager; gates updateLayout, relayout posting
   * and removal in reset.
   */
  public boolean attached;
  public String title;
  public String artist;
  public boolean playing;
  public boolean dragActive;
  /**
   * Fraction of free vertical space above the panel: 0 puts it at the top of the bounds, 1 at the
   * lowest y that keeps the measured panel inside them.
   */
  public float positionRatio;
  /**
   * Last params sent to the WindowManager; updateLayout compares against it to skip repeated
   * updates.
   */
  public LayoutSnapshot lastLayout;
  public int displayMode;
  public String lyric;
  public boolean pendingUpdate;

  public FloatingWindowController(ReactApplicationContext context, Function0<Unit> onClose, Function0<Unit> onLock, Function0<Unit> onOpenSettings, Function0<Unit> onOpenApp, Function0<Unit> onPlayToggle, Function0<Unit> onSkipNext, Function0<Unit> onSkipPrevious, Function1<Integer, Unit> onFontSizeChange, Function1<String, Unit> onTextColorChange, Function1<Float, Unit> onPositionChange) {
    this.context = context;
    this.onPositionChange = onPositionChange;
    this.onClose = onClose;
    this.onLock = onLock;
    this.onOpenSettings = onOpenSettings;
    this.onOpenApp = onOpenApp;
    this.onPlayToggle = onPlayToggle;
    this.onSkipNext = onSkipNext;
    this.onSkipPrevious = onSkipPrevious;
    this.onTextColorChange = onTextColorChange;
    this.onFontSizeChange = onFontSizeChange;

    this.windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    this.mainHandler = new Handler(Looper.getMainLooper());
    this.contentUpdater = this;
    this.container = new FrameLayout(context);
    this.currentMode = WindowMode.Desktop;
    this.currentView = this.createView(this.currentMode);
    this.title = "";
    // The overlay never takes focus, and touches outside it go to the windows behind.
    int flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
    // Overlay window type: application overlay on API 26+, phone window before.
    int type = Build.VERSION.SDK_INT >= 26
        ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE;
    WindowManager.LayoutParams windowLayoutParams = new WindowManager.LayoutParams(
        WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, type, flags,
        PixelFormat.TRANSLUCENT);
    // Top-start gravity makes layoutParams.x and y offsets from the top-left corner, which
    // updatePosition relies on.
    windowLayoutParams.gravity = Gravity.TOP | Gravity.START;
    if (Build.VERSION.SDK_INT >= 30) {
      WindowUtil.configure(windowLayoutParams);
    }
    this.layoutParams = windowLayoutParams;
    this.positionRatio = DEFAULT_POSITION_RATIO;
    this.lyric = "";
    // Placeholder snapshot; show overwrites it with the real params at attach time, before
    // updateLayout ever compares against it.
    this.lastLayout = new LayoutSnapshot(Integer.MIN_VALUE, Integer.MIN_VALUE, -1, 0, -1.0f);
    this.relayoutTask = new RelayoutTask(this, 1);
    this.layoutChangeListener = new LayoutChangeListener(1, this);
    FrameLayout containerView = this.container;
    FrameLayout.LayoutParams containerParams = new FrameLayout.LayoutParams(
        FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
    // The panel fills the container width and wraps its height, so the container height follows
    // the panel.
    containerView.addView(this.currentView.getView(), containerParams);
    this.container.addOnLayoutChangeListener(this.layoutChangeListener);
    // After registration, onConfigurationChanged posts relayouts while the window is attached.
    this.context.registerComponentCallbacks(this);
  }

  public final void setInteractive(boolean interactive) {
    // When true, the window ignores touches and any drag in progress is cancelled; a panel whose
    // getAlwaysPassthrough returns true forces this even for a false argument. show and update
    // pass state.locked here.
    boolean displayModeFlag = interactive || this.currentView.getAlwaysPassthrough();
    if (displayModeFlag && this.dragActive) {
      this.dragActive = false;
      this.currentView.setDragVisual(false);
    }

    this.currentView.setLocked(interactive);

    // Not-touchable flag: touches pass through the overlay.
    int displayMode = WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
    if (displayModeFlag) {
      this.layoutParams.flags = this.layoutParams.flags | displayMode;
    } else {
      this.layoutParams.flags = this.layoutParams.flags & ~displayMode;
    }

    // Before API 30, FLAG_LAYOUT_IN_SCREEN is dropped for panels that stay within insets; in every
    // other case it is set.
    if (Build.VERSION.SDK_INT < 30 && !this.currentView.getUsesFullBounds()) {
      this.layoutParams.flags = this.layoutParams.flags & ~WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
    } else {
      this.layoutParams.flags = this.layoutParams.flags | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
    }

    int fullBoundsFlag = WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
    // Full-bounds panels may also extend past screen limits, matching computeBounds, which then
    // keeps system bar and cutout areas.
    if (this.currentView.getUsesFullBounds()) {
      this.layoutParams.flags = this.layoutParams.flags | fullBoundsFlag;
    } else {
      this.layoutParams.flags = this.layoutParams.flags & ~fullBoundsFlag;
    }

    // On API 31+ a pass-through overlay must not exceed the maximum obscuring opacity.
    if (Build.VERSION.SDK_INT >= 31) {
      // Alpha stays 1 whenever the window accepts touches.
      float alpha = 1.0f;
      if (displayModeFlag) {
        InputManager inputManager = (InputManager) this.context.getSystemService(Context.INPUT_SERVICE);
        alpha = inputManager.getMaximumObscuringOpacityForTouch();
      }
      layoutParams.alpha = alpha;
    }

    // Applies the new flags and alpha at once if attached; before attach they only sit in
    // layoutParams for the later addView.
    this.updateLayout();
  }

  public final DragBounds computeBounds() {
    int width, height;
    // API 30+ uses maximum window metrics; example: bounds 1080x2400 with top inset 80 and bottom
    // inset 48 give top 80 and height 2272.
    if (Build.VERSION.SDK_INT >= 30) {
      WindowMetrics metrics = this.windowManager.getMaximumWindowMetrics();
      Rect bounds = metrics.getBounds();

      if (this.currentView.getUsesFullBounds()) {
        return new DragBounds(bounds.left, bounds.top, bounds.width(), bounds.height());
      } else {
        WindowInsets insets = metrics.getWindowInsets();
        int insetMask = WindowInsets.Type.systemBars() | WindowInsets.Type.displayCutout();
        Insets windowInsets = insets.getInsetsIgnoringVisibility(insetMask);
        int left = bounds.left + windowInsets.left;
        int top = bounds.top + windowInsets.top;
        width = bounds.width() - windowInsets.left - windowInsets.right;
        // Clamps at 0 so insets larger than the display never yield a negative size.
        if (width < 0) {
          width = 0;
        }
        height = bounds.height() - windowInsets.top - windowInsets.bottom;
        if (height < 0) {
          height = 0;
        }
        return new DragBounds(left, top, width, height);
      }
    }
    // Older APIs use display metrics with the origin at 0,0 and no inset removal.
    DisplayMetrics metrics = this.context.getResources().getDisplayMetrics();
    width = metrics.widthPixels;
    height = metrics.heightPixels;
    return new DragBounds(0, 0, width, height);
  }

  @Override
  public final void onConfigurationChanged(Configuration newConfig) {
    if (this.attached) {
      Handler handler = this.mainHandler;
      // Queued on the main looper, so the relayout runs after this callback returns.
      RelayoutTask task = new RelayoutTask(this, 0);
      handler.post(task);
    }
  }

  @Override
  public final void onLowMemory() {
  }

  public final LyricPanel createView(WindowMode mode) {
    int viewType = mode.ordinal();
    // Ordinal 0 builds a FloatingLyricView, ordinal 1 a TextBubbleView; any other ordinal throws
    // NoWhenBranchMatchedException.
    if (viewType != 0) {
      if (viewType != 1) {
        throw new NoWhenBranchMatchedException();
      } else {
        return new TextBubbleView(this.context);
      }
    } else {
      return new FloatingLyricView(this.context, this.contentUpdater);
    }
  }

  public final void reset() {
    this.dragActive = false;
    this.currentView.reset();
    this.title = "";
    this.artist = null;
    this.playing = false;
    if (this.attached) {
      // Removal runs only when attached, and the flag is cleared here, so a second reset does not
      // remove the container again.
      this.attached = false;
      this.windowManager.removeView(this.container);
    }
  }

  public final void updatePosition(int requestedY) {
    DragBounds bounds = this.cachedBounds;
    if (bounds == null) {
      bounds = this.computeBounds();
      this.cachedBounds = bounds;
    }

    int containerTop = bounds.top;
    // Uses the laid-out height, or the measured height while getHeight is still 0 before the first
    // layout; example: bounds height 2272 and container height 300 give maxTravel 1972.
    int maxTravel = bounds.height - (this.container.getHeight() > 0 ? this.container.getHeight() : this.container.getMeasuredHeight());
    if (maxTravel < 0) {
      maxTravel = 0;
    }
    int minY = containerTop;
    int maxY = containerTop + maxTravel;

    int left = bounds.left;
    int availableWidth = bounds.width;
    int currentWidth = this.layoutParams.width;
    // Centers horizontally using the width updateSize set beforehand; bounds width 1080 and window
    // width 900 give x = left + 90.
    this.layoutParams.x = left + (availableWidth - currentWidth) / 2;

    // Clamps into top..top+maxTravel, e.g. top 80 and maxTravel 1972 confine y to 80..2052.
    this.layoutParams.y = RangesKt.coerceIn(requestedY, minY, maxY);
    this.updateLayout();
  }

  public final void updateSize() {
    LyricPanel view = this.currentView;
    DragBounds bounds = this.cachedBounds;
    if (bounds == null) {
      bounds = this.computeBounds();
      this.cachedBounds = bounds;
    }
    // The panel decides the window width from the available width.
    this.layoutParams.width = view.clampWidth(bounds.width);

    bounds = this.cachedBounds;
    if (bounds == null) {
      bounds = this.computeBounds();
      this.cachedBounds = bounds;
    }
    int boundsTop = bounds.top;

    float ratio = this.positionRatio;
    LyricPanel currentView = this.currentView;
    int measuredHeight = currentView.measureHeight();
    int maxTravel = bounds.height - measuredHeight;
    if (maxTravel < 0) {
      maxTravel = 0;
    }

    // Maps the ratio onto free travel: ratio 0.18 with maxTravel 1972 gives round(354.96) = 355,
    // so y = top + 355; updatePosition then clamps again by container height.
    int offset = MathKt.roundToInt(ratio * (float) maxTravel);
    this.updatePosition(boundsTop + offset);
  }

  public final void show(LyricState state) {
    // Throws NullPointerException on a null state.
    state.getClass();
    this.pendingUpdate = false;
    // Switches panel type first, so binding, flags and measuring act on the panel for state.mode.
    this.setViewType(state.mode);
    // Recomputed on every show, since mode or screen may have changed.
    this.cachedBounds = this.computeBounds();
    this.currentView.bindState(state);
    // Before attach this only fills layoutParams flags and alpha, which addView below uses.
    this.setInteractive(state.locked);
    this.positionRatio = state.positionY;

    // Measure the container up front so its height is known before the first placement.
    if (!this.attached) {
      LyricPanel view = this.currentView;
      DragBounds bounds = this.cachedBounds;
      if (bounds == null) {
        bounds = this.computeBounds();
        this.cachedBounds = bounds;
      }
      this.layoutParams.width = view.clampWidth(bounds.width);

      bounds = this.cachedBounds;
      if (bounds == null) {
        bounds = this.computeBounds();
        this.cachedBounds = bounds;
      }
      int measuredWidth = this.layoutParams.width;
      // Exact width, height at most the bounds height; this gives getMeasuredHeight a value for
      // updatePosition, since getHeight is 0 before the window's first layout.
      this.container.measure(View.MeasureSpec.makeMeasureSpec(measuredWidth, View.MeasureSpec.EXACTLY),
          View.MeasureSpec.makeMeasureSpec(bounds.height, View.MeasureSpec.AT_MOST));
    }

    this.updateSize();

    if (!this.attached) {
      // addView uses the params placed by updateSize; the snapshot taken right after matches them,
      // so updateLayout only reacts to later changes.
      this.windowManager.addView(this.container, this.layoutParams);
      this.attached = true;
      this.lastLayout = new LayoutSnapshot(this.layoutParams.x, this.layoutParams.y, this.layoutParams.width, this.layoutParams.flags, this.layoutParams.alpha);
    }
  }

  public final void setViewType(WindowMode mode) {
    // The same mode keeps the existing panel and its state.
    if (mode == this.currentMode) {
      return;
    }
    this.dragActive = false;
    this.container.removeAllViews();
    // The old panel's animations are stopped before it is replaced.
    this.currentView.stopAnimations();
    this.currentMode = mode;
    this.currentView = this.createView(this.currentMode);
    FrameLayout containerView = this.container;
    View view = this.currentView.getView();
    FrameLayout.LayoutParams containerParams = new FrameLayout.LayoutParams(
        FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
    containerView.addView(view, containerParams);
    // Replays the stored title, artist and playing state onto the new panel.
    this.currentView.showLyrics(this.title, this.artist);
    this.currentView.setPlaying(this.playing);
    // Recomputed because the new panel may differ in whether it uses full bounds.
    this.cachedBounds = this.computeBounds();
  }

  // Pushes layout params to the window manager only when they changed since the last update.
  public final void updateLayout() {
    if (this.attached) {
      if (this.lastLayout.x != this.layoutParams.x || this.lastLayout.y != this.layoutParams.y || this.lastLayout.width != this.layoutParams.width || this.lastLayout.flags != this.layoutParams.flags || this.lastLayout.alpha != this.layoutParams.alpha) {
        this.windowManager.updateViewLayout(this.container, this.layoutParams);
        // The snapshot advances only after updateViewLayout returns.
        this.lastLayout = new LayoutSnapshot(this.layoutParams.x, this.layoutParams.y, this.layoutParams.width, this.layoutParams.flags, this.layoutParams.alpha);
      }
    }
  }

  public final void update(LyricState state) {
    state.getClass();
    this.setViewType(state.mode);
    this.currentView.bindState(state);
    this.setInteractive(state.locked);
    this.positionRatio = state.positionY;

    // No resize during an active drag, so the dragged position holds; positionRatio is still
    // stored for the next show or update.
    if (this.attached && !this.dragActive) {
      this.updateSize();
    }
  }
}
