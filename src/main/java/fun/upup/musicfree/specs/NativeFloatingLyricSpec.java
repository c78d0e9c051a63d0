/*
 * Declares the abstract bridge contract for a floating lyric overlay module. JavaScript shows,
 * updates and hides the overlay through Promise-backed calls, and pushes the current line and play
 * state through calls with no reply. A subclass reports user actions back through ten final emit
 * methods: seven carry no payload and three send a map. ReactMethod is written fully qualified
 * here because it is not imported.
 */
package fun.upup.musicfree.specs;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.turbomodule.core.interfaces.TurboModule;

public abstract class NativeFloatingLyricSpec extends ReactContextBaseJavaModule implements TurboModule {
  public static final String NAME = "NativeFloatingLyric";

  public NativeFloatingLyricSpec(ReactApplicationContext reactContext) {
    super(reactContext);
  }

  @Override
  public String getName() {
    return NAME;
  }

  @com.facebook.react.bridge.ReactMethod
  public abstract void show(ReadableMap params, Promise promise);

  @com.facebook.react.bridge.ReactMethod
  public abstract void update(ReadableMap params, Promise promise);

  @com.facebook.react.bridge.ReactMethod
  public abstract void hide(Promise promise);

  /**
   * No Promise is involved, so JavaScript never waits for a reply. The text and shadow strings are
   * handed straight to the implementation.
   */
  @com.facebook.react.bridge.ReactMethod
  public abstract void setLine(String text, String shadow);

  @com.facebook.react.bridge.ReactMethod
  public abstract void setPlaying(boolean isPlaying);

  /**
   * Events without a payload call invoke with only the event name, so nothing but the name reaches
   * JavaScript.
   */
  public final void emitOnRequestOpenApp() {
    if (mEventEmitterCallback != null) {
      mEventEmitterCallback.invoke("onRequestOpenApp");
    }
  }
  public final void emitOnRequestLock() {
    if (mEventEmitterCallback != null) {
      mEventEmitterCallback.invoke("onRequestLock");
    }
  }
  public final void emitOnRequestClose() {
    if (mEventEmitterCallback != null) {
      mEventEmitterCallback.invoke("onRequestClose");
    }
  }
  public final void emitOnRequestPlayToggle() {
    if (mEventEmitterCallback != null) {
      mEventEmitterCallback.invoke("onRequestPlayToggle");
    }
  }
  public final void emitOnRequestSkipToPrevious() {
    if (mEventEmitterCallback != null) {
      mEventEmitterCallback.invoke("onRequestSkipToPrevious");
    }
  }
  public final void emitOnRequestSkipToNext() {
    if (mEventEmitterCallback != null) {
      mEventEmitterCallback.invoke("onRequestSkipToNext");
    }
  }
  public final void emitOnRequestOpenSettings() {
    if (mEventEmitterCallback != null) {
      mEventEmitterCallback.invoke("onRequestOpenSettings");
    }
  }
  /**
   * This one and the next two send a map, so the JavaScript handler gets data with the event. Like
   * the others, they are dropped when no callback is set.
   */
  public final void emitOnFontSizeChange(ReadableMap argument) {
    if (mEventEmitterCallback != null) {
      mEventEmitterCallback.invoke("onFontSizeChange", argument);
    }
  }
  public final void emitOnTextColorChange(ReadableMap argument) {
    if (mEventEmitterCallback != null) {
      mEventEmitterCallback.invoke("onTextColorChange", argument);
    }
  }
  public final void emitOnPositionChange(ReadableMap argument) {
    if (mEventEmitterCallback != null) {
      mEventEmitterCallback.invoke("onPositionChange", argument);
    }
  }
}
