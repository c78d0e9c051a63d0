// Stand-in for React Native (react-android is not served): only the members this project calls.
package com.facebook.react.bridge;

/** The event emitter that the host hands to a module: each call goes on to the host's callback. */
public class CxxCallbackImpl implements Callback {
  private final Callback target;

  public CxxCallbackImpl(Callback target) {
    this.target = target;
  }

  @Override
  public void invoke(Object... args) {
    // Forwards args unchanged to a Java callback, whereas React Native's converts them and calls
    // native code.
    target.invoke(args);
  }
}
