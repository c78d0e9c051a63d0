/*
 * Listener type that adds nothing beyond ListenerBase.
 */
package unnamed;

public interface PlaybackCallbacks extends ListenerBase {
}
