// Stand-in for React Native (react-android is not served): only the members this project calls.
package com.facebook.react.bridge;

import androidx.annotation.Nullable;
import java.util.ArrayList;

/** An array held in Java, with the same rules as JavaOnlyMap. */
public class JavaOnlyArray implements WritableArray {
  private final ArrayList<Object> mBackingList = new ArrayList<>();

  @Override
  public int size() {
    return mBackingList.size();
  }

  @Override
  public double getDouble(int index) {
    Object value = mBackingList.get(index);
    // A non-number throws UnexpectedNativeTypeException here, whereas React Native's JavaOnlyArray
    // just casts and so throws ClassCastException.
    if (!(value instanceof Number)) throw new UnexpectedNativeTypeException(index + " is not a number");
    return ((Number) value).doubleValue();
  }

  @Override
  public @Nullable String getString(int index) {
    return (String) mBackingList.get(index);
  }

  @Override
  public @Nullable ReadableMap getMap(int index) {
    return (ReadableMap) mBackingList.get(index);
  }

  @Override
  public ArrayList<Object> toArrayList() {
    ArrayList<Object> result = new ArrayList<>();
    for (Object value : mBackingList) {
      if (value instanceof ReadableMap) value = ((ReadableMap) value).toHashMap();
      if (value instanceof ReadableArray) value = ((ReadableArray) value).toArrayList();
      result.add(value);
    }
    return result;
  }

  @Override
  public void pushString(@Nullable String value) {
    mBackingList.add(value);
  }

  @Override
  public void pushMap(@Nullable ReadableMap value) {
    mBackingList.add(value);
  }

  /** Host side: adds a value converted from JSON. */
  public void pushValue(@Nullable Object value) {
    mBackingList.add(value);
  }
}
