/*
 * Declares the abstract bridge contract for a timer module. JavaScript asks for a delay keyed by a
 * numeric callback id, or clears a timer by id. A subclass reports firing through emitOnTimerFire,
 * which, like every emitter here, does nothing while no callback is set.
 */
package fun.upup.musicfree.specs;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.turbomodule.core.interfaces.TurboModule;

public abstract class NativeTimerSpec extends ReactContextBaseJavaModule implements TurboModule {
  public static final String NAME = "NativeTimer";

  public NativeTimerSpec(ReactApplicationContext reactContext) {
    super(reactContext);
  }

  @Override
  public String getName() {
    return NAME;
  }

  /**
   * delay and callbackId both arrive as doubles, and the implementation decides the unit of the
   * delay.
   */
  @ReactMethod
  public abstract void setTimeout(double delay, double callbackId);

  @ReactMethod
  public abstract void clearTimeout(double timerId);

  public final void emitOnTimerFire(ReadableMap argument) {
    if (mEventEmitterCallback != null) {
      mEventEmitterCallback.invoke("onTimerFire", argument);
    }
  }
}
