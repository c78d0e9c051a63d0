/*
 * Declares the abstract bridge contract for a download engine module. JavaScript sets it up,
 * starts tasks from a map, and pauses or cancels them by string id. It can also list active tasks
 * and completions not yet acknowledged. A subclass reports task events through eight final emit
 * methods. setNotificationContext and ackCompletion return nothing to JavaScript.
 */
package fun.upup.musicfree.specs;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.turbomodule.core.interfaces.TurboModule;

public abstract class NativeDownloadEngineSpec extends ReactContextBaseJavaModule implements TurboModule {
  public static final String NAME = "NativeDownloadEngine";

  public NativeDownloadEngineSpec(ReactApplicationContext reactContext) {
    super(reactContext);
  }

  @Override
  public String getName() {
    return NAME;
  }

  @ReactMethod
  public abstract void setup(ReadableMap options, Promise promise);

  @ReactMethod
  public abstract void setNotificationContext(ReadableMap context);

  @ReactMethod
  public abstract void start(ReadableMap task, Promise promise);

  @ReactMethod
  public abstract void pause(String taskId, Promise promise);

  @ReactMethod
  public abstract void cancel(String taskId, Promise promise);

  @ReactMethod
  public abstract void getActiveTasks(Promise promise);

  @ReactMethod
  public abstract void getUnackedCompletions(Promise promise);

  /**
   * This is fire-and-forget, so JavaScript gets no signal about whether taskId was known.
   */
  @ReactMethod
  public abstract void ackCompletion(String taskId);

  /**
   * Takes one download directory and an array of artwork directories. The array may be empty, and
   * the implementation decides what counts as an orphan.
   */
  @ReactMethod
  public abstract void cleanupOrphans(String downloadDir, ReadableArray artworkDirs, Promise promise);

  /**
   * As with the other emitters, a call made while no callback is set does nothing, so progress
   * sent at that time is lost.
   */
  public final void emitOnProgress(ReadableMap argument) {
    if (mEventEmitterCallback != null) {
      mEventEmitterCallback.invoke("onProgress", argument);
    }
  }
  public final void emitOnComplete(ReadableMap argument) {
    if (mEventEmitterCallback != null) {
      mEventEmitterCallback.invoke("onComplete", argument);
    }
  }
  public final void emitOnCanceled(ReadableMap argument) {
    if (mEventEmitterCallback != null) {
      mEventEmitterCallback.invoke("onCanceled", argument);
    }
  }
  public final void emitOnPaused(ReadableMap argument) {
    if (mEventEmitterCallback != null) {
      mEventEmitterCallback.invoke("onPaused", argument);
    }
  }
  public final void emitOnError(ReadableMap argument) {
    if (mEventEmitterCallback != null) {
      mEventEmitterCallback.invoke("onError", argument);
    }
  }
  public final void emitOnFinalizing(ReadableMap argument) {
    if (mEventEmitterCallback != null) {
      mEventEmitterCallback.invoke("onFinalizing", argument);
    }
  }
  public final void emitOnBegin(ReadableMap argument) {
    if (mEventEmitterCallback != null) {
      mEventEmitterCallback.invoke("onBegin", argument);
    }
  }
  public final void emitOnNotificationAction(ReadableMap argument) {
    if (mEventEmitterCallback != null) {
      mEventEmitterCallback.invoke("onNotificationAction", argument);
    }
  }
}
