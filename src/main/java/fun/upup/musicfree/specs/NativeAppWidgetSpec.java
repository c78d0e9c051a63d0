/*
 * Declares the abstract bridge contract for a home-screen widget module. JavaScript calls the
 * abstract methods, which a subclass implements, and the subclass sends events back through the
 * two final emit methods. Calls that take a Promise answer JavaScript asynchronously, while
 * setFavorite and setLyricLines send no reply.
 */
package fun.upup.musicfree.specs;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.turbomodule.core.interfaces.TurboModule;

public abstract class NativeAppWidgetSpec extends ReactContextBaseJavaModule implements TurboModule {
  public static final String NAME = "NativeAppWidget";

  public NativeAppWidgetSpec(ReactApplicationContext reactContext) {
    super(reactContext);
  }

  @Override
  public String getName() {
    // JavaScript looks this module up by the returned name, so changing NAME breaks that lookup.
    return NAME;
  }

  @ReactMethod
  public abstract void consumeNowPlayingRequest(Promise promise);

  @ReactMethod
  public abstract void setBackgroundStyle(String style, Promise promise);

  @ReactMethod
  public abstract void getBackgroundStyle(Promise promise);

  @ReactMethod
  public abstract void hasLyricWidget(Promise promise);

  @ReactMethod
  public abstract void setFavorite(String source, String id, boolean favorite);

  @ReactMethod
  public abstract void setLyricLines(String line1, String line2, String line3, String line4);

  public final void emitOnFavoriteRequest(ReadableMap argument) {
    // The event is dropped silently when no emitter callback has been set. It is not queued for
    // later.
    if (mEventEmitterCallback != null) {
      mEventEmitterCallback.invoke("onFavoriteRequest", argument);
    }
  }
  public final void emitOnLyricWidgetPresenceChange(ReadableMap argument) {
    if (mEventEmitterCallback != null) {
      mEventEmitterCallback.invoke("onLyricWidgetPresenceChange", argument);
    }
  }
}
