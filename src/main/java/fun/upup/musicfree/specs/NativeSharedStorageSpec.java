/*
 * Declares the abstract native contract of the NativeSharedStorage module, registered under NAME:
 * a subclass implements saveToDownloads from a cache path, display name and MIME type, and
 * findReadableFilePath for a URI, each reporting through its Promise.
 */
package fun.upup.musicfree.specs;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.turbomodule.core.interfaces.TurboModule;

import javax.annotation.Nonnull;

public abstract class NativeSharedStorageSpec extends ReactContextBaseJavaModule implements TurboModule {
  public static final String NAME = "NativeSharedStorage";

  public NativeSharedStorageSpec(ReactApplicationContext reactContext) {
    super(reactContext);
  }

  @Override
  public @Nonnull String getName() {
    return NAME;
  }


  /**
   * All three strings are required, and the outcome reaches JavaScript only through the promise.
   */
  @ReactMethod
  public abstract void saveToDownloads(@Nonnull String cachePath, @Nonnull String displayName, @Nonnull String mimeType, @Nonnull Promise promise);

  @ReactMethod
  public abstract void findReadableFilePath(@Nonnull String uri, @Nonnull Promise promise);
}
