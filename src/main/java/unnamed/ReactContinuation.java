/*
 * Continuation for a suspending runWithContext call; invokeSuspend stores the result, sets label's
 * sign bit and re-enters runWithContext with itself.
 */
package unnamed;

import com.facebook.react.bridge.ReactApplicationContext;

public final class ReactContinuation extends ContinuationImpl {
  public ReactApplicationContext context;
  public String tag;
  public Object result;
  public int label;

  public ReactContinuation(Continuation continuation) {
    super(continuation);
  }

  @Override
  public final Object invokeSuspend(Object object) throws ModuleException {
    this.result = object;
    this.label |= Integer.MIN_VALUE;
    return CommonUtils.runWithContext(null, null, null, this);
  }
}
