/*
 * Copies pointer state from a pa3 handler when constructed. After the dp1 fields, it writes the
 * inside flag and the x, y and absolute coordinates into a WritableMap, each coordinate converted
 * by eq1.B.
 */
package unnamed;

import com.facebook.react.bridge.WritableMap;

public final class PointerEventData extends dp1 {
    public final boolean pointerInside;
    public final float x;
    public final float y;
    public final float absoluteX;
    public final float absoluteY;

    @Override
    public void a(WritableMap event) {
        event.getClass();
        super.a(event);
        event.putBoolean("pointerInside", this.pointerInside);
        event.putDouble("x", eq1.B(this.x));
        event.putDouble("y", eq1.B(this.y));
        event.putDouble("absoluteX", eq1.B(this.absoluteX));
        event.putDouble("absoluteY", eq1.B(this.absoluteY));
    }

    /**
     * The values are copied into final primitive fields once, so later changes to the handler do
     * not reach this event.
     */
    public PointerEventData(pa3 handler) {
        super(handler);
        this.pointerInside = handler.k;
        this.x = handler.y;
        this.y = handler.z;
        this.absoluteX = handler.o();
        this.absoluteY = handler.p();
    }
}
