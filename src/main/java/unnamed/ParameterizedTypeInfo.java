/*
 * A value type that describes a Java class by its raw class, nullability, optional introspection
 * and a list of parameters. Equality, hashing and toString all cover these four fields, so two
 * instances built from equal parts are interchangeable as map keys.
 */
package unnamed;

import java.util.ArrayList;

public final class ParameterizedTypeInfo implements TypeInfo {
    public final Class rawType;
    public final boolean nullable;
    public final TypeIntrospection introspection;
    public final ArrayList params;

    public ParameterizedTypeInfo(final Class clazz, final boolean b, final TypeIntrospection typeIntrospection, final ArrayList list) {
        this.rawType = clazz;
        this.nullable = b;
        this.introspection = typeIntrospection;
        this.params = list;
    }

    @Override
    public final Class getJClass() {
        return this.rawType;
    }

    @Override
    public final TypeIntrospection getIntrospection() {
        return this.introspection;
    }

    @Override
    public final boolean equals(final Object o) {
        if (this != o) {
            if (o instanceof ParameterizedTypeInfo) {
                final ParameterizedTypeInfo parameterizedTypeInfo = (ParameterizedTypeInfo)o;
                // Params are compared with ArrayList.equals, so parameter order matters; the
                // introspection may be null on both sides.
                if (ObjectUtils.areEqual(this.rawType, parameterizedTypeInfo.rawType) && this.nullable == parameterizedTypeInfo.nullable && ObjectUtils.areEqual(this.introspection, parameterizedTypeInfo.introspection) && this.params.equals(parameterizedTypeInfo.params)) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // rawType must not be null, since its hashCode is called directly; a null introspection
        // adds 0. The result is the rawType hash times 31, folded with nullable, plus the
        // introspection hash, all times 31, plus the params hash.
        final int hash = ValueUtils.hashWithBoolean(this.rawType.hashCode() * 31, 31, this.nullable);
        final TypeIntrospection introspection = this.introspection;
        return this.params.hashCode() + (hash + ((introspection == null) ? 0 : introspection.hashCode())) * 31;
    }

    @Override
    public final boolean isNullable() {
        return this.nullable;
    }

    @Override
    public final String toString() {
        return "Parameterized(jClass=" + this.rawType + ", isNullable=" + this.nullable + ", introspection=" + this.introspection + ", params=" + this.params + ")";
    }
}
