/*
 * Forwards descriptor scope queries to a delegate scope. The delegate is either produced through a
 * LazyValue from the storage manager or given directly; getDelegate hides the difference, and
 * every query goes through it. The directly wrapped form also passes contributed descriptors,
 * functions and variables through filters from DescriptorFilters. Name sets and classifier lookups
 * are forwarded unchanged in both forms.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Set;

import kotlin.jvm.functions.Function1;

public final class DelegatingMemberScope implements DescriptorScope {
    // 0 resolves the delegate lazily, 1 wraps a given scope and filters its results.
    public final int variant;
    public final Object source;

    public DelegatingMemberScope(DescriptorScope workerScope) {
        this.variant = 1;
        this.source = workerScope;
    }

    @Override
    public final Classifier getContributedClassifier(DescriptorName name, LookupSource location) {
        return getDelegate().getContributedClassifier(name, location);
    }

    @Override
    public Collection getContributedDescriptors(KindFilter kindFilter, Function1 nameFilter) {
        switch (this.variant) {
            case 1:
                // Results are split so that only class declarations go through CLASSIFIER_FILTER;
                // all other descriptors are kept as they are.
                Iterable descriptors = delegateDescriptors(kindFilter, nameFilter);
                ArrayList classes = new ArrayList();
                ArrayList others = new ArrayList();
                for (Object obj : descriptors) {
                    if (((Declaration) obj) instanceof ClassDeclaration) {
                        classes.add(obj);
                        continue;
                    }
                    others.add(obj);
                }
                // Filtered classes are placed before all other descriptors, so the delegate's
                // order is not kept. For example, [fun a, class B, val c] comes back as [class B,
                // fun a, val c] if B passes.
                return IterableUtils.plus(AndroidUtils.filterBy(classes, DescriptorFilters.CLASSIFIER_FILTER), others);
            default:
                return delegateDescriptors(kindFilter, nameFilter);
        }
    }

    @Override
    public Collection getContributedFunctions(DescriptorName name, LookupSource location) {
        switch (this.variant) {
            case 1:
                return AndroidUtils.filterBy(delegateFunctions(name, location), DescriptorFilters.FUNCTION_FILTER);
            default:
                return delegateFunctions(name, location);
        }
    }

    @Override
    public final Set getClassifierNames() {
        return getDelegate().getClassifierNames();
    }

    public final DescriptorScope getInnermostDelegate() {
        // Follows nested DelegatingMemberScope delegates recursively and returns the first
        // delegate of another type.
        return getDelegate() instanceof DelegatingMemberScope ? ((DelegatingMemberScope) getDelegate()).getInnermostDelegate() : getDelegate();
    }

    @Override
    public final Set getVariableNames() {
        return getDelegate().getVariableNames();
    }

    @Override
    public final Set getFunctionNames() {
        return getDelegate().getFunctionNames();
    }

    public final Collection delegateDescriptors(KindFilter kindFilter, Function1 nameFilter) {
        return getDelegate().getContributedDescriptors(kindFilter, nameFilter);
    }

    @Override
    public Collection getContributedVariables(DescriptorName name, LookupSource location) {
        switch (this.variant) {
            case 1:
                return AndroidUtils.filterBy(delegateVariables(name, location), DescriptorFilters.VARIABLE_FILTER);
            default:
                return delegateVariables(name, location);
        }
    }

    public final Collection delegateFunctions(DescriptorName name, LookupSource location) {
        return getDelegate().getContributedFunctions(name, location);
    }

    public final Collection delegateVariables(DescriptorName name, LookupSource location) {
        return getDelegate().getContributedVariables(name, location);
    }

    public DelegatingMemberScope(StorageProvider storageManager, ScopeSupplier computation) {
        this.variant = 0;
        // The computation is handed to the LazyValue and reached through getDelegate, so
        // constructing the scope does not build the delegate.
        this.source = new LazyValue(storageManager, new IndexedFunction(1, computation));
    }

    /**
     * Variant 0 asks the LazyValue for the delegate on each call; variant 1 returns the wrapped
     * scope itself.
     */
    public final DescriptorScope getDelegate() {
        switch (this.variant) {
            case 0:
                return (DescriptorScope) ((LazyValue) this.source).invoke();
            default:
                return (DescriptorScope) this.source;
        }
    }
}
