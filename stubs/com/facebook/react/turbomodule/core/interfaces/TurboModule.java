// Stand-in for React Native (react-android is not served): only the members this project calls.
package com.facebook.react.turbomodule.core.interfaces;

public interface TurboModule {
  void initialize();

  void invalidate();
}
