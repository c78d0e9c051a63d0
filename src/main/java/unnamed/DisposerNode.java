/*
 * Joins the completion of several deferred values for one awaiting continuation. Each node handles
 * one deferred. On failure, the first node to win tryResume resumes the continuation with the
 * exception and disposes the disposer. On success, each node decrements the combiner's shared
 * pending count, and the node that brings it to zero collects every deferred's value and resumes
 * with the list. The disposer slot is a volatile field read and written through Unsafe at
 * DISPOSER_OFFSET.
 */
package unnamed;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

public final class DisposerNode extends CompletionNode {
    public static final AtomicReferenceFieldUpdater DISPOSER_UPDATER = AtomicReferenceFieldUpdater.newUpdater(DisposerNode.class, Object.class, "_disposer$volatile");

    public static final long DISPOSER_OFFSET;
    static {
        try {
            // The offset is looked up by field name once, when the class is loaded. Any failure is
            // rethrown unchanged.
            DISPOSER_OFFSET = UnsafeAccess.UNSAFE.objectFieldOffset(DisposerNode.class.getDeclaredField("_disposer$volatile"));
        } catch (Throwable e) { throw rethrow(e); }
    }

    // Holds an AwaitDisposer; accessed through DISPOSER_OFFSET.
    private volatile Object _disposer$volatile;

    public JobHandle parent;

    public final AwaitCombiner combiner;

    public final ResumableContinuation continuation;

    public DisposerNode(AwaitCombiner combiner, ResumableContinuation continuation) {
        super();
        this.combiner = combiner;
        this.continuation = continuation;
    }

    public final AwaitDisposer getDisposer() {
        DISPOSER_UPDATER.getClass();
        return (AwaitDisposer) UnsafeAccess.UNSAFE.getObjectVolatile(this, DISPOSER_OFFSET);
    }

    public final void setDisposer(AwaitDisposer value) {
        DISPOSER_UPDATER.getClass();
        UnsafeAccess.UNSAFE.putObjectVolatile(this, DISPOSER_OFFSET, value);
    }

    @Override
    public final boolean isActive() {
        return false;
    }

    @Override
    public final void invoke(Throwable cause) {
        ResumableContinuation cont = continuation;
        if (cause != null) {
            // tryResume returns non-null only for the caller that actually resumes. Later
            // failures, or a failure after the result is already set, do nothing here.
            if (cont.tryResume(new ExceptionalResult(cause, false), null) != null) {
                cont.completeResume(cont.resumeToken);
                AwaitDisposer disposer = getDisposer();
                if (disposer != null) {
                    disposer.dispose();
                }
            }
        } else if (AwaitCombiner.PENDING_UPDATER.decrementAndGet(combiner) == 0) {
            DeferredValue[] deferreds = combiner.deferreds;
            ArrayList results = new ArrayList<>(deferreds.length);
            for (int i = 0; i < deferreds.length; i++) {
                // Values are collected in the order of the deferreds array, whatever order they
                // finished in.
                results.add(deferreds[i].completedValue());
            }
            cont.resumeWith(results);
        }
    }

    private static <T extends Throwable> RuntimeException rethrow(Throwable throwable) throws T {
        throw (T) throwable;
    }
}
