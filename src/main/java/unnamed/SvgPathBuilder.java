package unnamed;

import android.graphics.Path;
import android.view.MotionEvent;
import android.view.VelocityTracker;

/**
 * Replays path commands into an android Path, tracking the last end point that arcs start from.
 * The same fields double as a velocity holder.
 */
public final class SvgPathBuilder implements PathVisitor {
  public float lastX;
  public float lastY;
  public Object target;
  @Override
  public void quadTo(float c1x, float c1y, float x, float y) {
    ((Path) target).quadTo(c1x, c1y, x, y);
    lastX = x;
    lastY = y;
  }

  @Override
  public void moveTo(float x, float y) {
    ((Path) target).moveTo(x, y);
    lastX = x;
    lastY = y;
  }

  @Override
  public void cubicTo(float c1x, float c1y, float c2x, float c2y, float x, float y) {
    ((Path) target).cubicTo(c1x, c1y, c2x, c2y, x, y);
    lastX = x;
    lastY = y;
  }

  /**
   * Close leaves lastX and lastY unchanged.
   */
  @Override
  public void close() {
    ((Path) target).close();
  }

  @Override
  public void arcTo(float rx, float ry, float rotation, boolean largeArc, boolean sweep, float x, float y) {
    // The arc starts from the current point, so every segment must keep lastX and lastY updated.
    ArcConverter.convertArc(lastX, lastY, rx, ry, rotation, largeArc, sweep, x, y, this);
    lastX = x;
    lastY = y;
  }

  @Override
  public void lineTo(float x, float y) {
    ((Path) target).lineTo(x, y);
    lastX = x;
    lastY = y;
  }
  public SvgPathBuilder(PathSource2 source) {
    target = new Path();
    // A null source leaves an empty path.
    if (source == null)
      return;
    source.emitTo(this);
  }
  // Used as a velocity holder: target is a VelocityTracker, lastX/lastY receive the final velocity.
  public void trackVelocity(MotionEvent event) {
    VelocityTracker tracker;
    // The tracker is obtained on the first event after construction or after the last recycle.
    if (this.target == null) {
      this.target = VelocityTracker.obtain();
    }
    if ((tracker = (VelocityTracker) this.target) != null) {
      tracker.addMovement(event);
      int action = event.getActionMasked();
      // Up and cancel end the gesture. Velocity is taken in pixels per millisecond, then the
      // tracker is recycled and cleared, so the next event obtains a fresh one.
      if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
        tracker.computeCurrentVelocity(1);
        this.lastX = tracker.getXVelocity();
        this.lastY = tracker.getYVelocity();
        tracker.recycle();
        this.target = null;
      }
    }
  }
  /**
   * target stays null, so trackVelocity obtains its own tracker.
   */
  public SvgPathBuilder() {}
}
