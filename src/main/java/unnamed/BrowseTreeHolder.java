/*
 * Gives a BrowseNode one MediaMetadataBuilder, created along with the holder.
 */
package unnamed;

public final class BrowseTreeHolder implements BrowseNode {
    public final MediaMetadataBuilder metadataBuilder = new MediaMetadataBuilder();
}
