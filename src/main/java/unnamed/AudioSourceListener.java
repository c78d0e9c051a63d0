/*
 * Marker subtype of SourceListener that declares no members of its own.
 */
package unnamed;

public interface AudioSourceListener extends SourceListener {}
