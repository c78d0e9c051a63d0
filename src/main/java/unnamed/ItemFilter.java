/*
 * Predicate over DescriptorName values; subclasses decide which names match.
 */
package unnamed;

public abstract class ItemFilter {
    public abstract boolean matches(DescriptorName name);
}
