/*
 * A screen node whose behaviour depends on one variant number: 0 is non-modal and any other value
 * is modal. Its factory returns a new node on the given context, with the variant reduced to 0 or
 * 1.
 */
package unnamed;

public final class ScreenVariant extends ScreenNode {

    public final int variant;

    public ScreenVariant(ScreenContext context, int variant) {
        super(context);
        this.variant = variant;
    }

    @Override
    public final boolean isModal() {
        switch (variant) {
            case 0:
                return false;
            default:
                return true;
        }
    }

    @Override
    public final ScreenNodeFactory createNodeFactory(ScreenContext context) {
        switch (variant) {
            case 0:
                return new ScreenVariant(context, 0);
            default:
                // Any non-zero variant, e.g. 5, yields variant 1, which is still modal.
                return new ScreenVariant(context, 1);
        }
    }
}
