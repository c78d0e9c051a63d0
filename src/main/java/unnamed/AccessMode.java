/*
 * Two access modes, read and write, as enum constants.
 */
package unnamed;

public enum AccessMode {
    READ,
    WRITE
}
