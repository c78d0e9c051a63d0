/*
 * Wraps a Java Class as a class holder whose equality and hash follow the wrapped class.
 */
package unnamed;

public final class JavaClassReference implements JavaClassHolder {
    public final Class<?> jClass;

    public JavaClassReference(Class<?> jClass) {
        this.jClass = jClass;
    }

    @Override
    public Class<?> getJClass() {
        return this.jClass;
    }

    /**
     * Two references are equal when they wrap equal Class objects, which matches hashCode using
     * the class's own hash.
     */
    public boolean equals(Object obj) {
        return (obj instanceof JavaClassReference) && ObjectEquality.areEqual(this.jClass, ((JavaClassReference) obj).jClass);
    }

    public int hashCode() {
        return this.jClass.hashCode();
    }

    public String toString() {
        return this.jClass.toString() + " (Kotlin reflection is not available)";
    }
}
