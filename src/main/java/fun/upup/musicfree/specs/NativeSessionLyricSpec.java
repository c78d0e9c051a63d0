/*
 * Declares the abstract bridge contract for a session lyric module with two calls that send no
 * reply. One takes a boolean flag; the other passes a line of text with a translation and a source
 * string. The module defines no events.
 */
package fun.upup.musicfree.specs;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.turbomodule.core.interfaces.TurboModule;

public abstract class NativeSessionLyricSpec extends ReactContextBaseJavaModule implements TurboModule {
  public static final String NAME = "NativeSessionLyric";

  public NativeSessionLyricSpec(ReactApplicationContext reactContext) {
    super(reactContext);
  }

  @Override
  public String getName() {
    return NAME;
  }

  @ReactMethod
  public abstract void setEnabled(boolean enabled);

  @ReactMethod
  public abstract void setLine(String text, String translation, String source);
}
