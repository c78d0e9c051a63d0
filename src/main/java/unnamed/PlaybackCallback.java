/*
 * Declares release, listener registration and indexed track lookup, plus a shared Companion.
 */
package unnamed;

public interface PlaybackCallback {
    el0 Companion = new el0(23);

    public void release();
    public void setListener(km4 listener);

    public i85 getTrack(int trackType, int index);

}
