/*
 * An annotation argument that holds a list of element values. Equality and hashing follow the
 * list's contents, so two instances with equal elements behave as the same key.
 */
package unnamed;

import java.util.ArrayList;

public final class ArrayValue extends AnnotationArgument {

    public final ArrayList elements;

    public ArrayValue(ArrayList arrayList) {
        this.elements = arrayList;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this != obj) {
            return (obj instanceof ArrayValue) && this.elements.equals(((ArrayValue) obj).elements);
        }
        return true;
    }

    @Override
    public final int hashCode() {
        return this.elements.hashCode();
    }

    public final String toString() {
        return "ArrayValue(" + this.elements + ")";
    }
}
