// Stand-in for React Native (react-android is not served): only the members this project calls.
package com.facebook.react.bridge;

public interface NativeModule {
  String getName();

  void initialize();

  void invalidate();
}
