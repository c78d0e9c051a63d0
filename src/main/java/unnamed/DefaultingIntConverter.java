/*
 * Converts a prop value to an Integer for a prop setter and substitutes the stored default for
 * null. The variant picks color or number conversion, and also the type name passed to the base
 * class.
 */
package unnamed;

import android.content.Context;

import com.facebook.react.bridge.ColorPropConverter;

import java.lang.reflect.Method;

public final class DefaultingIntConverter extends PropSetterBase {
    // 0 converts colors, 1 converts numbers.
    public final int variant;
    public final int defaultValue;

    public DefaultingIntConverter(PropAnnotation prop, Method method, int defaultValue, int variant) {
        super(prop, variant == 1 ? "number" : "mixed", method);
        this.variant = variant;
        this.defaultValue = defaultValue;
    }

    @Override
    public Object convert(Object value, Context context) {
        switch (this.variant) {
            case 0:
                if (value == null) {
                    return Integer.valueOf(this.defaultValue);
                }
                // Non-null values go to ColorPropConverter together with the context.
                return ColorPropConverter.getColor(value, context);
            default:
                // The value must be a Double. The int cast truncates toward zero, so 3.9 becomes 3
                // and -2.7 becomes -2.
                return value != null ? Integer.valueOf((int) ((Double) value).doubleValue()) : Integer.valueOf(this.defaultValue);
        }
    }

    public DefaultingIntConverter(PropGroupAnnotation propGroup, Method method, int index, int defaultValue, int variant) {
        super(propGroup, variant == 1 ? "number" : "mixed", method, index);
        this.variant = variant;
        this.defaultValue = defaultValue;
    }
}
