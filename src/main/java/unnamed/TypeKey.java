/*
 * Wraps a TypeRef as a key whose equality and hash follow the wrapped type. toString prints the
 * name of the class that ResultUnwrapper.classOf returns for it.
 */
package unnamed;

public final class TypeKey {

    public final TypeRef type;

    public TypeKey(TypeRef type) {
        // getClass throws NullPointerException for a null type, so the field is never null.
        type.getClass();
        this.type = type;
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj instanceof TypeKey) {
            return ObjectEquality.areEqual(this.type, ((TypeKey) obj).type);
        }
        return false;
    }

    @Override
    public final int hashCode() {
        return this.type.hashCode();
    }

    public final String toString() {
        return ResultUnwrapper.classOf(this.type).getName();
    }
}
