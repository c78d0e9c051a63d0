/*
 * Draws a horizontal pill split into equal-width colour segments and lets the user pick one by
 * touch. onDraw clips to a rounded rectangle, fills one segment per colour, outlines the pill and
 * draws a thumb around selectedIndex. onTouchEvent turns the touch x into a segment index, updates
 * selectedIndex with a redraw, and reports through onSelectionChange and onSelectionEnd. While
 * colors is empty, nothing is drawn and touches are not consumed.
 */
package unnamed;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;

import com.facebook.react.bridge.ReactApplicationContext;

import java.util.Iterator;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import kotlin.ranges.RangesKt;
import java.util.List;

public final class SegmentedColorBar extends View {
    /**
     * Any value outside the colour range, such as the initial -1, means no thumb is drawn.
     */
    public int selectedIndex;
    /**
     * Each entry is read as a Number and used as an ARGB colour int.
     */
    public List colors;
    public Function1<Integer, Unit> onSelectionChange;
    public Function1<Integer, Unit> onSelectionEnd;
    public final Paint fillPaint;
    public final Paint thumbBorderPaint;
    public final Paint outlinePaint;
    public final RectF bounds;
    public final Path clipPath;

    public final void onDraw(Canvas canvas) {
        canvas.getClass();
        if (this.colors.isEmpty()) {
            return;
        }

        float radius = (float) this.getHeight() / 2.0F;
        RectF rect = this.bounds;
        rect.set(0.0F, 0.0F, (float) this.getWidth(), (float) this.getHeight());
        Path path = this.clipPath;
        path.reset();
        path.addRoundRect(rect, radius, radius, Path.Direction.CW);
        int saveCount = canvas.save();
        canvas.clipPath(path);
        int position = 0;
        // For example, width 300 with 5 colours gives 60 per segment, so segment 2 covers 120 to
        // 180.
        float segmentWidth = (float) this.getWidth() / (float) this.colors.size();
        Iterator colorIterator = this.colors.iterator();
        while (colorIterator.hasNext()) {
            int index = position;
            position += 1;
            int color = ((Number) colorIterator.next()).intValue();
            this.fillPaint.setColor(color);
            canvas.drawRect((float) index * segmentWidth, 0.0F, (float) (index + 1) * segmentWidth, (float) this.getHeight(), this.fillPaint);
        }

        // Restoring first keeps the outline from being cut by the rounded clip.
        canvas.restoreToCount(saveCount);
        canvas.drawRoundRect(rect, radius, radius, this.outlinePaint);
        int count = this.colors.size();
        if (this.selectedIndex >= 0 && this.selectedIndex < count) {
            Context context = this.getContext();
            context.getClass();
            float inset = LyricUtilsKt.dpToPx(context, 3.0F);
            // The thumb is centred on its segment and inset 3 dp top and bottom, but it is never
            // narrower than 8 dp overall. With 60 px segments and 3 and 4 dp at 3 and 4 px, the
            // half width is max(27, 4) = 27, so segment 2 spans 123 to 177.
            float centerX = (this.selectedIndex + 0.5F) * segmentWidth;
            float minHalfWidth = LyricUtilsKt.dpToPx(context, 4.0F);
            float halfWidth = Math.max(segmentWidth / 2.0F - inset, minHalfWidth);
            rect = new RectF(centerX - halfWidth, inset, centerX + halfWidth, (float) this.getHeight() - inset);
            radius = (float) this.getHeight() / 2.0F - inset;
            // 先画黑色外框，再画白色内框
            this.thumbBorderPaint.setColor(Color.BLACK);
            this.thumbBorderPaint.setStrokeWidth(LyricUtilsKt.dpToPx(context, 3.5F));
            canvas.drawRoundRect(rect, radius, radius, this.thumbBorderPaint);
            // -1 is opaque white as an ARGB int. The narrower stroke leaves black showing on each
            // side of it.
            this.thumbBorderPaint.setColor(-1);
            this.thumbBorderPaint.setStrokeWidth(LyricUtilsKt.dpToPx(context, 2.0F));
            canvas.drawRoundRect(rect, radius, radius, this.thumbBorderPaint);
        }
    }

    public final boolean onTouchEvent(MotionEvent event) {
        event.getClass();
        if (this.colors.isEmpty()) {
            return false;
        }

        int count = this.colors.size();
        // Segment under the finger, passed through coerceIn with bounds 0 and count - 1. Example: x
        // 150 on width 300 with 5 colours gives 2.
        int index = RangesKt.coerceIn((int) (event.getX() / (float) this.getWidth() * (float) count), 0, count - 1);
        // Codes 0 to 3 are MotionEvent's DOWN, UP, MOVE and CANCEL; any other action is not
        // consumed.
        switch (event.getActionMasked()) {
            case 0:

                // Keeps a scrolling parent from taking over the drag until UP or CANCEL releases
                // it.
                ViewParent parent = this.getParent();
                if (parent != null) {
                    parent.requestDisallowInterceptTouchEvent(true);
                }

                if (this.selectedIndex != index) {
                    this.selectedIndex = index;
                    this.invalidate();
                }

                // On DOWN the change listener fires even when the index is unchanged; on MOVE it
                // fires only when the index changes.
                Function1<Integer, Unit> changeListener = this.onSelectionChange;
                if (changeListener != null){
                    changeListener.invoke(index);
                    return true;
                }

                return true;
            case 1:

                ViewParent upParent = this.getParent();
                if (upParent != null) {
                    upParent.requestDisallowInterceptTouchEvent(false);
                }

                // The end listener receives the segment under the lift point, and selectedIndex is
                // not updated to it here.
                if (this.onSelectionEnd != null){
                    this.onSelectionEnd.invoke(index);
                    return true;
                }

                return true;
            case 2:

                if (index != this.selectedIndex) {
                    if (this.selectedIndex != index) {
                        this.selectedIndex = index;
                        this.invalidate();
                    }

                    if (this.onSelectionChange != null) {
                        this.onSelectionChange.invoke(index);
                        return true;
                    }
                }

                return true;
            case 3:
                // CANCEL only releases the parent; neither listener is called.
                ViewParent cancelParent = this.getParent();
                if (cancelParent != null) {
                    cancelParent.requestDisallowInterceptTouchEvent(false);
                }

                return true;
            default:
                return false;
        }
    }

    public SegmentedColorBar(ReactApplicationContext context){
        super(context);
        // Starts with no colours and no selection, so until colors is set nothing draws and
        // touches are ignored.
        this.selectedIndex = -1;
        this.colors = CollectionsKt.emptyList();
        // Flag 1 is Paint.ANTI_ALIAS_FLAG.
        this.fillPaint = new Paint(1);
        this.thumbBorderPaint = new Paint(1);
        this.thumbBorderPaint.setStyle(Paint.Style.STROKE);
        this.outlinePaint=new Paint(1);
        this.outlinePaint.setStyle(Paint.Style.STROKE);
        this.outlinePaint.setStrokeWidth(LyricUtilsKt.dpToPx(context, 1.0F));
        // The outline is white at alpha 46 of 255.
        this.outlinePaint.setColor(Color.argb(46, 255, 255, 255));
        this.bounds = new RectF();
        this.clipPath = new Path();
    }
}
