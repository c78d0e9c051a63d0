/*
 * Declares one accessor that returns an object's creation extras.
 */
package unnamed;

public interface CreationExtrasOwner {
    androidx.lifecycle.a getCreationExtras();
}
