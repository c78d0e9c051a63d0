/*
 * Wraps one of four resource types behind BaseDrawableResource, with the kind code selecting the
 * cast for each call. Size and recycle go straight to the wrapped target. The resource class
 * reported is always Drawable.
 */
package unnamed;

import android.graphics.drawable.Drawable;

public final class DrawableResourceWrapper extends BaseDrawableResource {
    /**
     * 0 means BitmapResource, 1 GifResource and 2 VectorResource. Any other value means
     * DrawableResource. A target of a different class throws ClassCastException on first use.
     */
    public final int kind;
    public final Resource target;

    public DrawableResourceWrapper(Resource key, Resource target, int kind) {
        super(key);
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final int getSize() {
        switch (this.kind) {
            case 0:
                return ((BitmapResource) this.target).getSize();
            case 1:
                return ((GifResource) this.target).getSize();
            case 2:
                return ((VectorResource) this.target).getSize();
            default:
                return ((DrawableResource) this.target).getSize();
        }
    }

    @Override
    public final Class getResourceClass() {
        // Every branch returns Drawable.class, so kind has no effect here.
        switch (this.kind) {
            case 0:
            case 1:
            case 2:
                return Drawable.class;
            default:
                return Drawable.class;
        }
    }

    @Override
    public final void recycle() {
        switch (this.kind) {
            case 0:
                ((BitmapResource) this.target).recycle();
                return;
            case 1:
                ((GifResource) this.target).recycle();
                return;
            case 2:
                ((VectorResource) this.target).recycle();
                return;
            default:
                ((DrawableResource) this.target).recycle();
                return;
        }
    }
}
