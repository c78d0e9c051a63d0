/*
 * Plain mutable holder of status, size limit, artwork, readiness and mode values.
 */
package unnamed;

public final class TagRequest {
	public int status;
	public int sizeLimit;
	public z64 artwork;
	public boolean ready;
	public int mode;
}
