/*
 * Declares the abstract bridge contract for a media library module. JavaScript hands over a list
 * by id with setList, and completePlayRequest passes back a request id with an index. A subclass
 * raises the two play-request events. No call returns a Promise.
 */
package fun.upup.musicfree.specs;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.turbomodule.core.interfaces.TurboModule;

public abstract class NativeMediaLibrarySpec extends ReactContextBaseJavaModule implements TurboModule {
  public static final String NAME = "NativeMediaLibrary";

  public NativeMediaLibrarySpec(ReactApplicationContext reactContext) {
    super(reactContext);
  }

  @Override
  public String getName() {
    return NAME;
  }

  @ReactMethod
  public abstract void setList(String listId, ReadableArray os);

  /**
   * Both numbers arrive as doubles from JavaScript, so an implementation must convert them. For
   * example, index 3.0 becomes int 3.
   */
  @ReactMethod
  public abstract void completePlayRequest(double requestId, double index);

  public final void emitOnPlayRequest(ReadableMap argument) {
    if (mEventEmitterCallback != null) {
      mEventEmitterCallback.invoke("onPlayRequest", argument);
    }
  }
  public final void emitOnPlayRequestCancel(ReadableMap argument) {
    if (mEventEmitterCallback != null) {
      mEventEmitterCallback.invoke("onPlayRequestCancel", argument);
    }
  }
}
