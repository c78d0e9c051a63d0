/*
 * Selector whose fallback ignores trackEnforced and returns an empty selection built with false
 * and 5.
 */
package unnamed;

public final class FallbackSelector extends BaseSelector {
    @Override
    public final SelectionResult fallback(boolean trackEnforced) {
        return new SelectionResult(EmptyList.INSTANCE, false, 5);
    }

    public FallbackSelector(SelectorContext context, Action constraints) {
        super(context, constraints);
    }
}
