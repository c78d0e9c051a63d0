/*
 * Declares the abstract bridge contract for a media scanner module. JavaScript starts a scan with
 * an options map and cancels one by a numeric id. A subclass reports progress, completion and
 * errors through three emit methods. Neither call returns a Promise, so outcomes reach JavaScript
 * only as these events.
 */
package fun.upup.musicfree.specs;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.turbomodule.core.interfaces.TurboModule;

public abstract class NativeMediaScannerSpec extends ReactContextBaseJavaModule implements TurboModule {
  public static final String NAME = "NativeMediaScanner";

  public NativeMediaScannerSpec(ReactApplicationContext reactContext) {
    super(reactContext);
  }

  @Override
  public String getName() {
    return NAME;
  }

  @ReactMethod
  public abstract void startScan(ReadableMap options);

  /**
   * scanId arrives as a double, like every JavaScript number crossing the bridge, so an
   * implementation comparing it to integer ids must convert it first.
   */
  @ReactMethod
  public abstract void cancelScan(double scanId);

  public final void emitOnScanProgress(ReadableMap argument) {
    if (mEventEmitterCallback != null) {
      mEventEmitterCallback.invoke("onScanProgress", argument);
    }
  }
  public final void emitOnScanComplete(ReadableMap argument) {
    if (mEventEmitterCallback != null) {
      mEventEmitterCallback.invoke("onScanComplete", argument);
    }
  }
  public final void emitOnScanError(ReadableMap argument) {
    if (mEventEmitterCallback != null) {
      mEventEmitterCallback.invoke("onScanError", argument);
    }
  }
}
