/*
 * Resolves an audio session id when applied: the configured id is returned unless it is zero, in
 * which case the system audio manager generates a fresh one.
 */
package unnamed;

import android.content.Context;

public final class AudioSessionResolver implements ValueFunction {
  public final AudioPlayer module;
  public final int audioSessionId;

  public AudioSessionResolver(AudioPlayer module, int audioSessionId) {
    this.module = module;
    this.audioSessionId = audioSessionId;
  }

  @Override
  public final Object apply(Object obj) {
    Integer num = (Integer) obj;
    int id = this.audioSessionId;
    // A zero id means none was set, so a new session is generated.
    if (id == 0) {
      Context context = this.module.context;
      String str = MediaUtil.info;
      int sessionId = AudioServices.getAudioManager(context).generateAudioSessionId();
      // A failed generation returns -1 (AudioManager.ERROR), which is mapped back to zero.
      id = sessionId == -1 ? 0 : sessionId;
    }
    return id;
  }
}
