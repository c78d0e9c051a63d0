// Stand-in for React Native (react-android is not served): only the members this project calls.
package com.facebook.react.bridge;

import androidx.annotation.Nullable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A map held in Java, with React Native's rules: a missing or null key reads as null through the
 * object getters, a missing number or boolean throws NoSuchKeyException, and a value of another
 * type throws UnexpectedNativeTypeException. Numbers are doubles, as they come from JS.
 */
public class JavaOnlyMap implements WritableMap {
  /**
   * Keeps insertion order, whereas React Native's JavaOnlyMap uses a HashMap.
   */
  private final Map<String, Object> mBackingMap = new LinkedHashMap<>();

  /**
   * These exceptions follow React Native's native-backed maps. Its JavaOnlyMap only casts, so a
   * missing number throws NullPointerException and a wrong type throws ClassCastException.
   */
  private <T> @Nullable T get(String name, Class<T> type, boolean required) {
    Object value = mBackingMap.get(name);
    if (value == null) {
      if (required) throw new NoSuchKeyException(name);
      return null;
    }
    if (!type.isInstance(value)) {
      throw new UnexpectedNativeTypeException(name + " is not a " + type.getSimpleName());
    }
    return type.cast(value);
  }

  @Override
  public boolean hasKey(String name) {
    return mBackingMap.containsKey(name);
  }

  @Override
  public boolean isNull(String name) {
    return mBackingMap.get(name) == null;
  }

  @Override
  public boolean getBoolean(String name) {
    return get(name, Boolean.class, true);
  }

  @Override
  public double getDouble(String name) {
    return get(name, Number.class, true).doubleValue();
  }

  @Override
  public int getInt(String name) {
    return get(name, Number.class, true).intValue();
  }

  @Override
  public @Nullable String getString(String name) {
    return get(name, String.class, false);
  }

  @Override
  public @Nullable ReadableArray getArray(String name) {
    return get(name, ReadableArray.class, false);
  }

  @Override
  public @Nullable ReadableMap getMap(String name) {
    return get(name, ReadableMap.class, false);
  }

  @Override
  public ReadableMapKeySetIterator keySetIterator() {
    Iterator<String> keys = mBackingMap.keySet().iterator();
    return new ReadableMapKeySetIterator() {
      @Override
      public boolean hasNextKey() {
        return keys.hasNext();
      }

      @Override
      public String nextKey() {
        return keys.next();
      }
    };
  }

  @Override
  public HashMap<String, Object> toHashMap() {
    HashMap<String, Object> result = new HashMap<>();
    for (Map.Entry<String, Object> entry : mBackingMap.entrySet()) {
      Object value = entry.getValue();
      if (value instanceof ReadableMap) value = ((ReadableMap) value).toHashMap();
      if (value instanceof ReadableArray) value = ((ReadableArray) value).toArrayList();
      result.put(entry.getKey(), value);
    }
    return result;
  }

  @Override
  public void putBoolean(String key, boolean value) {
    mBackingMap.put(key, value);
  }

  @Override
  public void putDouble(String key, double value) {
    mBackingMap.put(key, value);
  }

  @Override
  public void putInt(String key, int value) {
    mBackingMap.put(key, (double) value);
  }

  @Override
  public void putString(String key, @Nullable String value) {
    mBackingMap.put(key, value);
  }

  @Override
  public void putMap(String key, @Nullable ReadableMap value) {
    mBackingMap.put(key, value);
  }

  @Override
  public void putArray(String key, @Nullable ReadableArray value) {
    mBackingMap.put(key, value);
  }

  /** Host side: puts a value converted from JSON (Boolean, Double, String, map, array or null). */
  public void putValue(String key, @Nullable Object value) {
    mBackingMap.put(key, value);
  }
}
