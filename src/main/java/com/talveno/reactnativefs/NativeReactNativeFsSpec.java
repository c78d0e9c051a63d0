/*
 * Defines the abstract native side of the ReactNativeFs module: it fixes the name JavaScript uses
 * to find the module, forwards download and upload events by name, validates the constants map a
 * subclass supplies, and declares every callable file-system operation as an abstract React
 * method. A subclass fills in getTypedExportedConstants and each operation; getConstants wraps the
 * former, and the emit helpers are meant to be called from those operations while transfers run.
 * Most operations report their outcome through the trailing Promise, while the stop, resume and
 * completion calls that take only a job id return nothing to JavaScript.
 */
package com.talveno.reactnativefs;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.common.build.ReactBuildConfig;
import com.facebook.react.turbomodule.core.interfaces.TurboModule;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public abstract class NativeReactNativeFsSpec extends ReactContextBaseJavaModule implements TurboModule {
  /**
   * React Native looks the module up by the string getName returns, so this value must match the
   * name the JavaScript side requests.
   */
  public static final String NAME = "ReactNativeFs";

  public NativeReactNativeFsSpec(ReactApplicationContext reactContext) {
    super(reactContext);
  }

  @Override
  public @Nonnull String getName() {
    return NAME;
  }

  /**
   * Each emit helper passes a fixed event name with an optional payload map to the module's event
   * emitter callback; the JavaScript listener is matched on that exact name, so the five strings
   * must stay in step with the JS spec.
   */
  protected final void emitOnDownloadBegin(@Nullable ReadableMap value) {
    mEventEmitterCallback.invoke("onDownloadBegin", value);
  }

  protected final void emitOnDownloadProgress(@Nullable ReadableMap value) {
    mEventEmitterCallback.invoke("onDownloadProgress", value);
  }

  protected final void emitOnDownloadResumable(@Nullable ReadableMap value) {
    mEventEmitterCallback.invoke("onDownloadResumable", value);
  }

  protected final void emitOnUploadBegin(@Nullable ReadableMap value) {
    mEventEmitterCallback.invoke("onUploadBegin", value);
  }

  protected final void emitOnUploadProgress(@Nullable ReadableMap value) {
    mEventEmitterCallback.invoke("onUploadProgress", value);
  }

  /**
   * Subclasses build the constants here; getConstants is final, so every read of the constants
   * goes through its key checks.
   */
  protected abstract @Nonnull Map<String, Object> getTypedExportedConstants();

  @Override
  public final @Nonnull Map<String, Object> getConstants() {
    final Map<String, Object> constants = getTypedExportedConstants();
    // Key checks run only in debug or internal builds; a release build hands back the subclass map
    // unchecked.
    if (ReactBuildConfig.DEBUG || ReactBuildConfig.IS_INTERNAL_BUILD) {
      final Set<String> iosConstants = new HashSet<>(Arrays.asList("CachesDirectoryPath", "DocumentDirectory", "DocumentDirectoryPath", "DownloadDirectoryPath", "ExternalCachesDirectoryPath", "ExternalDirectoryPath", "ExternalStorageDirectoryPath", "FileTypeDirectory", "FileTypeRegular", "TemporaryDirectoryPath"));
      final Set<String> androidConstants = new HashSet<>(Arrays.asList("FileProtectionKeys", "LibraryDirectoryPath", "MainBundlePath", "PicturesDirectoryPath", "RoamingDirectoryPath"));
      // The keys are copied so the removals below never change the subclass map; any key left
      // after subtracting both known sets is undeclared, e.g. a map with an extra key Foo leaves
      // {Foo} and throws.
      final Set<String> specConstants = new HashSet<>(constants.keySet());
      specConstants.removeAll(iosConstants);
      specConstants.removeAll(androidConstants);
      if (!specConstants.isEmpty()) {
        throw new IllegalStateException(String.format("Native Module Flow doesn't declare constants: %s", specConstants));
      }
      // Every key of the first set must be present while those of the second are optional: a map
      // lacking TemporaryDirectoryPath throws here, one lacking MainBundlePath does not.
      iosConstants.removeAll(constants.keySet());
      if (!iosConstants.isEmpty()) {
        throw new IllegalStateException(String.format("Native Module doesn't fill in constants: %s", iosConstants));
      }
    }
    return constants;
  }

  /**
   * JavaScript numbers reach Java as double, so length, position and the job ids below arrive as
   * double and the implementation must convert them.
   */
  @ReactMethod
  public abstract void read(@Nonnull String filepath, double length, double position, @Nonnull Promise promise);

  /**
   * The throws clauses here and on readFileRes, hash and write let implementations pass a checked
   * IOException up instead of catching it.
   */
  @ReactMethod
  public abstract void readFileAssets(@Nonnull String filepath, @Nonnull Promise promise) throws IOException;

  @ReactMethod
  public abstract void copyFileAssets(@Nonnull String filepath, @Nonnull String destPath, @Nonnull Promise promise);

  @ReactMethod
  public abstract void existsAssets(@Nonnull String filepath, @Nonnull Promise promise);

  @ReactMethod
  public abstract void readDirAssets(@Nonnull String directory, @Nonnull Promise promise);

  @ReactMethod
  public abstract void setReadable(@Nonnull String filepath, boolean readable, boolean ownerOnly, @Nonnull Promise promise);

  @ReactMethod
  public abstract void readFileRes(@Nonnull String filepath, @Nonnull Promise promise) throws IOException;

  @ReactMethod
  public abstract void copyFileRes(@Nonnull String filepath, @Nonnull String destPath, @Nonnull Promise promise);

  @ReactMethod
  public abstract void existsRes(@Nonnull String filepath, @Nonnull Promise promise);

  @ReactMethod
  public abstract void downloadFile(@Nonnull ReadableMap options, @Nonnull Promise promise);

  /**
   * Methods without a Promise, like this one and resumeDownload, stopUpload and
   * completeHandlerIOS, give JavaScript no result or error.
   */
  @ReactMethod
  public abstract void stopDownload(double jobId);

  @ReactMethod
  public abstract void stat(@Nonnull String filepath, @Nonnull Promise promise);

  @ReactMethod
  public abstract void exists(@Nonnull String filepath, @Nonnull Promise promise);

  @ReactMethod
  public abstract void resumeDownload(double jobId);

  @ReactMethod
  public abstract void isResumable(double jobId, @Nonnull Promise promise);

  @ReactMethod
  public abstract void stopUpload(double jobId);

  @ReactMethod
  public abstract void completeHandlerIOS(double jobId);

  @ReactMethod
  public abstract void readDir(@Nonnull String directory, @Nonnull Promise promise);

  @ReactMethod
  public abstract void readFile(@Nonnull String filepath, @Nonnull Promise promise);

  @ReactMethod
  public abstract void hash(@Nonnull String filepath, @Nonnull String algorithm, @Nonnull Promise promise) throws IOException;

  @ReactMethod
  public abstract void copyFile(@Nonnull String filepath, @Nonnull String destPath, @Nonnull ReadableMap options, @Nonnull Promise promise);

  @ReactMethod
  public abstract void moveFile(@Nonnull String filepath, @Nonnull String destPath, @Nonnull ReadableMap options, @Nonnull Promise promise);

  @ReactMethod
  public abstract void copyFolder(@Nonnull String source, @Nonnull String target, @Nonnull Promise promise);

  @ReactMethod
  public abstract void touch(@Nonnull String filepath, @Nonnull ReadableMap options, @Nonnull Promise promise);

  @ReactMethod
  public abstract void mkdir(@Nonnull String filepath, @Nonnull ReadableMap options, @Nonnull Promise promise);

  @ReactMethod
  public abstract void getFSInfo(@Nonnull Promise promise);

  @ReactMethod
  public abstract void getAllExternalFilesDirs(@Nonnull Promise promise);

  @ReactMethod
  public abstract void unlink(@Nonnull String filepath, @Nonnull Promise promise);

  @ReactMethod
  public abstract void scanFile(@Nonnull String path, @Nonnull Promise promise);

  @ReactMethod
  public abstract void pathForBundle(@Nonnull String bundleNamed, @Nonnull Promise promise);

  @ReactMethod
  public abstract void pickFile(@Nonnull ReadableMap options, @Nonnull Promise promise);

  @ReactMethod
  public abstract void pathForGroup(@Nonnull String gid, @Nonnull Promise promise);

  @ReactMethod
  public abstract void appendFile(@Nonnull String filepath, @Nonnull String base64Content, @Nonnull Promise promise);

  @ReactMethod
  public abstract void write(@Nonnull String filepath, @Nonnull String base64Content, double position, @Nonnull Promise promise) throws IOException;

  @ReactMethod
  public abstract void writeFile(@Nonnull String filepath, @Nonnull String base64Content, @Nonnull ReadableMap options, @Nonnull Promise promise);

  /**
   * Width, height, scale and compression arrive as doubles and resizeMode as a string; the
   * implementation decides how to interpret them.
   */
  @ReactMethod
  public abstract void copyAssetsFileIOS(@Nonnull String imageUri, @Nonnull String destPath, double width, double height, double scale, double compression, @Nonnull String resizeMode, @Nonnull Promise promise);

  @ReactMethod
  public abstract void copyAssetsVideoIOS(@Nonnull String imageUri, @Nonnull String destPath, @Nonnull Promise promise);

  @ReactMethod
  public abstract void uploadFiles(@Nonnull ReadableMap options, @Nonnull Promise promise);
}
