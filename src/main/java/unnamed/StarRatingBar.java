/*
 * A rating bar built with the theme's rating-bar style, tinted by a helper and configured by a
 * delegate from its XML attributes. After the normal measure, if the delegate holds a star bitmap,
 * the width is recomputed as one bitmap width per star, fitted to the width spec, and the measured
 * height is kept.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RatingBar;

import fun.upup.musicfree.R;

/**
 * RatingBar cuyo ancho medido se ajusta al bitmap de estrella.
 */
public final class StarRatingBar extends RatingBar {
  public final StarRatingDelegate delegate;

  public StarRatingBar(Context context, AttributeSet attrs) {
    super(context, attrs, R.attr.ratingBarStyle);
    ViewTintHelper.applyTint(this, getContext());

    this.delegate = new StarRatingDelegate(this);
    this.delegate.applyAttributes(attrs, R.attr.ratingBarStyle);
  }

  @Override
  public final synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    Bitmap starBitmap = (Bitmap) this.delegate.starBitmap;
    if (starBitmap != null) {
      // For example, a 24-pixel bitmap and 5 stars request 120 pixels; an AT_MOST spec of 100
      // gives 100 with the too-small state bit set.
      int measuredWidth = View.resolveSizeAndState(starBitmap.getWidth() * getNumStars(), widthMeasureSpec, 0);
      setMeasuredDimension(measuredWidth, getMeasuredHeight());
    }
  }
}
