// Stand-in for React Native (react-android is not served): only the members this project calls.
package com.facebook.react.bridge;

import android.os.Handler;
import android.os.Looper;

public final class UiThreadUtil {
  private UiThreadUtil() {}

  /** Posts to the main looper, even from the main thread. */
  public static boolean runOnUiThread(Runnable runnable) {
    return new Handler(Looper.getMainLooper()).post(runnable);
  }
}
