/*
 * Three return behaviors: a constant, a call, or a non-null result.
 */
package unnamed;

public enum ReturnPolicy {
    RETURNS_CONSTANT,
    CALLS,
    RETURNS_NOT_NULL;
}
