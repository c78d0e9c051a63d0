/*
 * A continuation that stores the resumed result, sets the top bit of label, and re-enters
 * SuspendTasks.execute, passing itself.
 */
package unnamed;

public final class SuspendingContinuation extends BaseContinuation {
    public Object result;
    public int label;

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        label |= Integer.MIN_VALUE;
        return SuspendTasks.execute(null, null, this);
    }

    public SuspendingContinuation(ContinuationHandle completion) { super(completion); }
}
