/*
 * Declares the abstract native contract of the NativeAudioTags module, registered under NAME: a
 * subclass implements tag reading for one path or an array of paths, tag writing from a patch map,
 * and cover extraction given a cache path, each answering JavaScript through its Promise.
 */
package fun.upup.musicfree.specs;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.turbomodule.core.interfaces.TurboModule;

import javax.annotation.Nonnull;

public abstract class NativeAudioTagsSpec extends ReactContextBaseJavaModule implements TurboModule {
  public static final String NAME = "NativeAudioTags";

  public NativeAudioTagsSpec(ReactApplicationContext reactContext) {
    super(reactContext);
  }

  @Override
  public @Nonnull String getName() {
    return NAME;
  }


  @ReactMethod
  public abstract void readTags(@Nonnull String path, @Nonnull Promise promise);

  /**
   * Paths arrive as a ReadableArray, so the implementation reads its entries itself.
   */
  @ReactMethod
  public abstract void readTagsBatch(@Nonnull ReadableArray paths, @Nonnull Promise promise);

  @ReactMethod
  public abstract void writeTags(@Nonnull String path, @Nonnull ReadableMap patch, @Nonnull Promise promise);

  @ReactMethod
  public abstract void extractPrimaryCover(@Nonnull String path, @Nonnull String cachePath, @Nonnull Promise promise);
}
