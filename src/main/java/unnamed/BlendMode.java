/*
 * Lists the three blend settings a caller chooses between, with OFF first.
 */
package unnamed;

public enum BlendMode {
    OFF,
    ADDITIVE,
    MAXIMUM
}
