/*
 * Wraps a single AnnotationConstant so two wrappers are equal exactly when their constants are
 * equal, while hashCode and toString delegate to that constant, keeping equality and hashing
 * consistent.
 */
package unnamed;

public final class AnnotationValue
extends AnnotationBase {
    public final AnnotationConstant value;

    public AnnotationValue(AnnotationConstant annotationConstant) {
        this.value = annotationConstant;
    }

    @Override
    public final boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        // The class is final, so instanceof here is an exact type check, and a null value makes
        // this comparison throw.
        if (object instanceof AnnotationValue && this.value.equals(((AnnotationValue)object).value)) {
            return true;
        }
        return false;
    }

    @Override
    public final int hashCode() {
        return this.value.hashCode();
    }

    @Override
    public final String toString() {
        return "AnnotationValue(" + this.value + ')';
    }
}
