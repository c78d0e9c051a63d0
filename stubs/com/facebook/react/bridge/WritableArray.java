// Stand-in for React Native (react-android is not served): only the members this project calls.
package com.facebook.react.bridge;

import androidx.annotation.Nullable;

public interface WritableArray extends ReadableArray {
  void pushString(@Nullable String value);

  void pushMap(@Nullable ReadableMap value);
}
