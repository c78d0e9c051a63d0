/*
 * React event whose name is fixed at construction; getCoalescingKey always returns 0, and the
 * payload is an empty map unless a subclass overrides getEventData.
 */
package unnamed;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;

public abstract class NamedEvent extends ReactEvent {
    public final String eventName;

    public NamedEvent(int surfaceId, int viewTag, String eventName, String extra) {
        super(surfaceId, viewTag);
        this.eventName = eventName;
    }

    @Override
    public final short getCoalescingKey() {
        return (short) 0;
    }

    @Override
    public WritableMap getEventData() {
        return Arguments.createMap();
    }

    @Override
    public final String getEventName() {
        return this.eventName;
    }
}
