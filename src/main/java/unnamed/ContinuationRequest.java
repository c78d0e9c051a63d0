/*
 * Runs a request when dispatched and resumes continuation with its outcome: it re-enqueues itself
 * on dispatcher and executes the service engine under a name with an incrementing counter suffix.
 */
package unnamed;

public final class ContinuationRequest implements Dispatchable {
  public final u10 continuation;
  public final RequestHandler service;
  public final RequestHandler dispatcher;
  public final RequestContext context;
  public final RequestCallback callback;

  public ContinuationRequest(
      u10 continuation,
      RequestHandler dispatcher, RequestHandler service, RequestContext context,
      RequestCallback callback) {
    this.continuation = continuation;
    this.dispatcher = dispatcher;
    this.service = service;
    this.context = context;
    this.callback = callback;
  }

  @Override
  public void dispatch(Result result) {
    Object value;
    // Only an unfinished continuation gets resumed.
    if (continuation.p() instanceof ContinuationState) {
      dispatcher.enqueue(this);
      try {
        value = service.engine.execute("AppContext_rq#" + service.counter.getAndIncrement(), result, this.context, callback);
      } catch (Throwable exception) {
        // Catching Throwable means a failing execution still resumes the continuation, with a
        // FailureResult, instead of leaving it suspended.
        value = new FailureResult(exception);
      }
      continuation.resumeWith(value);
    }
  }
}
