/*
 * A SoSourceBase reporting the name "ExoSoSource" whose unpacker is a com.facebook.soloader.b
 * constructed with this instance passed twice.
 */
package unnamed;

import android.content.Context;

import java.io.IOException;

public final class ExoSoSource extends SoSourceBase {
  @Override
  public final String getSoSourceName() {
    return "ExoSoSource";
  }

  @Override
  public final com.facebook.soloader.e createUnpacker() throws IOException {
    return new com.facebook.soloader.b(this, this);
  }

  public ExoSoSource(Context context, String name, boolean needBackup) {
    super(context, name, needBackup);
  }
}
