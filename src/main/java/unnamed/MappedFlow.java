package unnamed;

import kotlin.jvm.functions.Function1;

/**
 * A flow paired with a transform function.
 */
public final class MappedFlow implements Flow {
  public final Flow source;
  public final Function1 transform;

  public MappedFlow(Flow flow, Function1 transform) {
    // Unwrap nested instances so the source always points at the original flow.
    this.source = flow instanceof MappedFlow ? ((MappedFlow) flow).source : flow;
    // Only this transform is stored; when a MappedFlow is passed in, its own transform is not
    // carried over.
    this.transform = transform;
  }
}
