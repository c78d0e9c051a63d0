/*
 * Linked-list segment that packs a pointer count and a cleaned-slot count into one atomically
 * updated int. The constructor stores the initial pointers at bit 16 and above, so each pointer
 * adds 65536. The low bits count cleaned slots. A segment counts as removed when the packed value
 * equals getMaxSlots() and a real successor exists. That value means zero pointers and every slot
 * cleaned.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicIntegerFieldUpdater;

public abstract class CountedSegment extends Segment implements Removable {
    /**
     * Every read and CAS on the packed counter goes through this updater. It is bound by name to
     * the volatile field below, so renaming that field breaks it at class load.
     */
    public static final AtomicIntegerFieldUpdater pointersUpdater$FU = AtomicIntegerFieldUpdater.newUpdater(CountedSegment.class, "cleanedAndPointers$volatile");
    public final long id;
    // Upper 16 bits: pointer count; lower bits: number of cleaned slots.
    private volatile int cleanedAndPointers$volatile;

    /**
     * Subclasses clear slot index. The cleaned count in the low bits is what getRemoved compares
     * against getMaxSlots().
     */
    public abstract void cleanElement(int index);

    public abstract int getMaxSlots();

    public CountedSegment(long id, SegmentNode prev, int pointers) {
        super(prev);
        this.id = id;
        // Starts with zero cleaned slots. For example, pointers = 2 gives 131072.
        this.cleanedAndPointers$volatile = pointers << 16;
    }

    // Removed once all slots are cleaned, no pointers remain and a successor exists.
    @Override
    public final boolean getRemoved() {
        // The whole packed int is compared, so this holds only when the pointer part is 0. A
        // CLOSED successor counts as none.
        if (pointersUpdater$FU.get(this) == getMaxSlots()) {
            Object next = getNextRaw();
            if ((next == LinkedListSymbols.CLOSED ? null : (Segment) next) != null) {
                return true;
            }
        }
        return false;
    }

    public final boolean releasePointer() {
        // Subtracting 65536 drops one pointer. With maxSlots 4, one pointer and all 4 slots
        // cleaned, 65540 becomes 4, and the method returns true if a successor exists.
        if (pointersUpdater$FU.addAndGet(this, -65536) == getMaxSlots()) {
            Object next = getNextRaw();
            if ((next == LinkedListSymbols.CLOSED ? null : (Segment) next) != null) {
                return true;
            }
        }
        return false;
    }

    // Adds a pointer unless the segment is already removed.
    public final boolean acquirePointer() {
        AtomicIntegerFieldUpdater updater;
        int current;
        do {
            updater = pointersUpdater$FU;
            current = updater.get(this);
            if (current == getMaxSlots()) {
                Object next = getNextRaw();
                if ((next == LinkedListSymbols.CLOSED ? null : (Segment) next) != null) {
                    return false;
                }
            }
        } while (!updater.compareAndSet(this, current, 65536 + current));
        return true;
    }
}
