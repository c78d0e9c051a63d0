/*
 * Implemented by objects that can supply a Descriptor through getDescriptor.
 */
package unnamed;

public interface HasDescriptor {

    Descriptor getDescriptor();
}
