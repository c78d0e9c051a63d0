// Stand-in for React Native (react-android is not served): only the members this project calls.
package com.facebook.react.bridge;

public final class Arguments {
  private Arguments() {}

  /**
   * Both factories give Java-only containers here, whereas React Native's give WritableNativeMap
   * and WritableNativeArray.
   */
  public static WritableMap createMap() {
    return new JavaOnlyMap();
  }

  public static WritableArray createArray() {
    return new JavaOnlyArray();
  }
}
