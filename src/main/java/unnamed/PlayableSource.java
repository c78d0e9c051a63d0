/*
 * Joins three source interfaces and adds a queue and a playability check.
 */
package unnamed;

import java.util.List;

public interface PlayableSource extends BaseSource, SourceInfo, SourceState {

    List getQueue();

    boolean isPlayable();
}
