/*
 * Callback taking a position in microseconds and a TickInput on each tick.
 */
package unnamed;

public interface TimeListener {
    void onTick(long positionUs, TickInput input);
}
