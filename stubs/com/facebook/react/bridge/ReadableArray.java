// Stand-in for React Native (react-android is not served): only the members this project calls.
package com.facebook.react.bridge;

import androidx.annotation.Nullable;
import java.util.ArrayList;

public interface ReadableArray {
  int size();

  double getDouble(int index);

  @Nullable String getString(int index);

  @Nullable ReadableMap getMap(int index);

  ArrayList<Object> toArrayList();
}
