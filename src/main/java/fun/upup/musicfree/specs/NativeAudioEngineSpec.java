/*
 * Declares the abstract bridge contract for the audio engine module. JavaScript drives playback,
 * the equalizer, the cache and notification buttons through the abstract methods. A subclass
 * reports back through nine final emit methods, and each one forwards a map under a fixed event
 * name. Methods with a Promise settle it asynchronously. setMixWithOthers, provideSource,
 * setCustomNotificationButtons and ackProgress give JavaScript no reply, and getEngineVersion is
 * the only blocking call.
 */
package fun.upup.musicfree.specs;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.turbomodule.core.interfaces.TurboModule;

public abstract class NativeAudioEngineSpec extends ReactContextBaseJavaModule implements TurboModule {
  public static final String NAME = "NativeAudioEngine";

  public NativeAudioEngineSpec(ReactApplicationContext reactContext) {
    super(reactContext);
  }

  @Override
  public String getName() {
    return NAME;
  }

  /**
   * Because this is blocking and synchronous, the JavaScript caller waits for the returned string
   * instead of receiving a Promise, so a slow implementation stalls JavaScript.
   */
  @ReactMethod(isBlockingSynchronousMethod = true)
  public abstract String getEngineVersion();

  @ReactMethod
  public abstract void setup(ReadableMap options, Promise promise);

  @ReactMethod
  public abstract void setMixWithOthers(boolean mix);

  @ReactMethod
  public abstract void updateMeta(ReadableMap meta, Promise promise);

  @ReactMethod
  public abstract void setAudio(ReadableMap music, boolean autoplay, ReadableMap source, boolean resetPosition, Promise promise);

  @ReactMethod
  public abstract void setNext(ReadableMap music, Promise promise);

  @ReactMethod
  public abstract void play(Promise promise);

  @ReactMethod
  public abstract void pause(Promise promise);

  @ReactMethod
  public abstract void stop(Promise promise);

  /**
   * JavaScript numbers cross the bridge as doubles, which is why position, rate, volume and the
   * ids below are all double. Their units are fixed by the implementation.
   */
  @ReactMethod
  public abstract void seekTo(double position, Promise promise);

  @ReactMethod
  public abstract void setRate(double rate, Promise promise);

  @ReactMethod
  public abstract void getRate(Promise promise);

  @ReactMethod
  public abstract void getState(Promise promise);

  @ReactMethod
  public abstract void getProgress(Promise promise);

  @ReactMethod
  public abstract void getPlayWhenReady(Promise promise);

  @ReactMethod
  public abstract void setVolume(double value, Promise promise);

  @ReactMethod
  public abstract void reset(Promise promise);

  @ReactMethod
  public abstract void clearCache(Promise promise);

  @ReactMethod
  public abstract void getCacheSize(Promise promise);

  @ReactMethod
  public abstract void removeCache(ReadableMap music, Promise promise);

  @ReactMethod
  public abstract void eqGetPresets(Promise promise);

  @ReactMethod
  public abstract void eqUsePreset(String name, Promise promise);

  @ReactMethod
  public abstract void eqGetBands(Promise promise);

  /**
   * The band index also arrives as a double, so an implementation must convert it before indexing.
   * For example, 2.0 becomes band 2.
   */
  @ReactMethod
  public abstract void eqSetBandGain(double index, double gain, Promise promise);

  @ReactMethod
  public abstract void eqSetEnabled(boolean enabled, Promise promise);

  /**
   * This returns nothing to JavaScript, so the caller cannot learn whether requestId matched
   * anything.
   */
  @ReactMethod
  public abstract void provideSource(double requestId, ReadableMap result);

  @ReactMethod
  public abstract void setCustomNotificationButtons(ReadableMap config);

  /**
   * This is fire-and-forget like provideSource, and sequence arrives as a double.
   */
  @ReactMethod
  public abstract void ackProgress(double sequence);

  /**
   * Every emitter here checks mEventEmitterCallback first, so an event sent while no callback is
   * set is discarded rather than delivered later.
   */
  public final void emitOnStateChange(ReadableMap argument) {
    if (mEventEmitterCallback != null) {
      mEventEmitterCallback.invoke("onStateChange", argument);
    }
  }
  public final void emitOnProgress(ReadableMap argument) {
    if (mEventEmitterCallback != null) {
      mEventEmitterCallback.invoke("onProgress", argument);
    }
  }
  public final void emitOnStarted(ReadableMap argument) {
    if (mEventEmitterCallback != null) {
      mEventEmitterCallback.invoke("onStarted", argument);
    }
  }
  public final void emitOnEmbeddedArtwork(ReadableMap argument) {
    if (mEventEmitterCallback != null) {
      mEventEmitterCallback.invoke("onEmbeddedArtwork", argument);
    }
  }
  public final void emitOnResolveSource(ReadableMap argument) {
    if (mEventEmitterCallback != null) {
      mEventEmitterCallback.invoke("onResolveSource", argument);
    }
  }
  public final void emitOnRemote(ReadableMap argument) {
    if (mEventEmitterCallback != null) {
      mEventEmitterCallback.invoke("onRemote", argument);
    }
  }
  public final void emitOnError(ReadableMap argument) {
    if (mEventEmitterCallback != null) {
      mEventEmitterCallback.invoke("onError", argument);
    }
  }
  public final void emitOnAudioEnd(ReadableMap argument) {
    if (mEventEmitterCallback != null) {
      mEventEmitterCallback.invoke("onAudioEnd", argument);
    }
  }
  public final void emitOnCustomNotificationButton(ReadableMap argument) {
    if (mEventEmitterCallback != null) {
      mEventEmitterCallback.invoke("onCustomNotificationButton", argument);
    }
  }
}
