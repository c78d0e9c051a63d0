/*
 * A KeyBase subclass that matches only other SharedKey instances in equals.
 */
package unnamed;

public final class SharedKey extends KeyBase {
    public static SharedKey sharedInstance;

    @Override
    public final boolean equals(Object other) {
        return (other instanceof SharedKey) && super.equals(other);
    }
}
