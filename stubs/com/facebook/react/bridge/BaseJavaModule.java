// Stand-in for React Native (react-android is not served): only the members this project calls.
package com.facebook.react.bridge;

import androidx.annotation.Nullable;
import java.util.Map;

public abstract class BaseJavaModule implements NativeModule {
  protected @Nullable CxxCallbackImpl mEventEmitterCallback;

  @Override
  public void initialize() {}

  @Override
  public void invalidate() {}

  public @Nullable Map<String, Object> getConstants() {
    return null;
  }

  /** Set by the host, as React Native's JNI does. */
  public final void setEventEmitterCallback(CxxCallbackImpl callback) {
    mEventEmitterCallback = callback;
  }
}
