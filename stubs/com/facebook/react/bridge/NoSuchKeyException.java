// Stand-in for React Native (react-android is not served): only the members this project calls.
package com.facebook.react.bridge;

/**
 * Extends RuntimeException directly, whereas React Native's extends
 * JSApplicationCausedNativeException.
 */
public class NoSuchKeyException extends RuntimeException {
  public NoSuchKeyException(String msg) {
    super(msg);
  }
}
