/*
 * Declares the abstract native contract of the NativeSystem module, registered under NAME: a
 * subclass implements checks and requests for overlay drawing, battery optimization exemption,
 * all-files access and storage volumes, each answering through its Promise, plus two calls that
 * return nothing to JavaScript.
 */
package fun.upup.musicfree.specs;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.turbomodule.core.interfaces.TurboModule;

import javax.annotation.Nonnull;

public abstract class NativeSystemSpec extends ReactContextBaseJavaModule implements TurboModule {
  public static final String NAME = "NativeSystem";

  public NativeSystemSpec(ReactApplicationContext reactContext) {
    super(reactContext);
  }

  @Override
  public @Nonnull String getName() {
    return NAME;
  }


  @ReactMethod
  public abstract void canDrawOverlays(@Nonnull Promise promise);

  @ReactMethod
  public abstract void openOverlaySettings(@Nonnull Promise promise);

  @ReactMethod
  public abstract void isIgnoringBatteryOptimizations(@Nonnull Promise promise);

  @ReactMethod
  public abstract void requestIgnoreBatteryOptimizations(@Nonnull Promise promise);

  @ReactMethod
  public abstract void isAllFilesAccessGranted(@Nonnull Promise promise);

  @ReactMethod
  public abstract void requestAllFilesAccess(@Nonnull Promise promise);

  @ReactMethod
  public abstract void getStorageVolumes(@Nonnull Promise promise);

  /**
   * setImmersiveSystemBars and exitApp take no Promise, so JavaScript gets no confirmation or
   * error from them; hidden is passed as a plain boolean.
   */
  @ReactMethod
  public abstract void setImmersiveSystemBars(boolean hidden);

  @ReactMethod
  public abstract void exitApp();
}
