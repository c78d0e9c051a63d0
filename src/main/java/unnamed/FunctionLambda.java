/*
 * A Kotlin Function1 whose behaviour is picked by kind, all reading lookup tables from the
 * resolver's ResolutionContext. Kind 0 turns a name-table index into a class key and finds the
 * classifier. Kind 1 does the same lookup for non-local keys but returns only a TypeAlias. Any
 * other kind treats the argument as a TypeProto and resolves it against the context's type table.
 * The argument type must match the kind: an Integer-like Number for kinds 0 and 1, a TypeProto
 * otherwise, or the cast fails.
 */
package unnamed;

import kotlin.jvm.functions.Function1;

public final class FunctionLambda implements Function1 {
    /**
     * 0 and 1 select class lookups; every other value selects type resolution.
     */
    public final int kind;
    public final TypeResolver resolver;

    public FunctionLambda(int kind, TypeResolver resolver) {
        this.kind = kind;
        this.resolver = resolver;
    }

    @Override
    public final Object invoke(Object obj) {
        TypeAlias typeAlias = null;
        switch (this.kind) {
            case 0: {
                int index = ((Number) obj).intValue();
                ResolutionContext selector = (ResolutionContext) this.resolver.context;
                ClassKey classKey = ClassIdReader.read((NameTable) selector.nameTable, index);
                ResolverComponents context = (ResolverComponents) selector.components;
                Classifier classifier;
                // Local keys go to the class resolver; other keys are searched in the module
                // scope.
                if (classKey.isLocal) {
                    ClassResolver delegate = context.classResolver;
                    classifier = delegate.resolve(classKey, null);
                } else {
                    classifier = ContextSwitcher.findClass(context.moduleScope, classKey);
                }
                return classifier;
            }
            // Local keys are not looked up at all and yield null.
            case 1: {
                int index = ((Number) obj).intValue();
                ResolutionContext selector = (ResolutionContext) this.resolver.context;
                ClassKey classKey = ClassIdReader.read((NameTable) selector.nameTable, index);
                if (!classKey.isLocal) {
                    ModuleScope moduleScope = ((ResolverComponents) selector.components).moduleScope;
                    Classifier classifier = ContextSwitcher.findClass(moduleScope, classKey);
                    // Any classifier that is not a TypeAlias, including null, yields null.
                    if (classifier instanceof TypeAlias) {
                        typeAlias = (TypeAlias) classifier;
                    }
                }
                return typeAlias;
            }
            default: {
                TypeProto it = (TypeProto) obj;
                return KotlinUtils.resolveType(it, (TypeTable) ((ResolutionContext) this.resolver.context).typeTable);
            }
        }
    }
}
