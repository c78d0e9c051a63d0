/*
 * Adapts a map delegate into a Kotlin one-argument function: invoking it returns the value stored
 * for the argument. The same delegate also serves as both the key mapping and the value mapping.
 */
package unnamed;

import kotlin.jvm.functions.Function1;

public final class MapLookupFunction extends FunctionBase implements Function1 {

    public final MapDelegate map;

    public MapLookupFunction(MapDelegate map) {
        this.map = map;
    }

    @Override
    public final Object invoke(Object b) {
        MapDelegate map = this.map;
        return map.get(b);
    }

    @Override
    public final KeyMapping getKeyMapping() {
        return map;
    }

    @Override
    public final ValueMapping getValueMapping() {
        return map;
    }
}
