/*
 * Resumption record for the owner's execute: invokeSuspend stores the incoming result, sets the
 * sign bit of label, and re-enters execute with this same continuation.
 */
package unnamed;

public final class SuspendContinuation extends BaseContinuation {
    public int label;
    public final SuspendingTask owner;
    public Object result;

    public SuspendContinuation(SuspendingTask owner, BaseContinuation completion) {
        super(completion);
        this.owner = owner;
    }

    @Override
    public Object invokeSuspend(Object obj) throws SuspendException {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return this.owner.execute(this);
    }
}
