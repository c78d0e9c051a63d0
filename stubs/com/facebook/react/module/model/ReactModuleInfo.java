// Stand-in for React Native (react-android is not served): only the members this project calls.
package com.facebook.react.module.model;

public class ReactModuleInfo {
  private final String mName;
  private final boolean mIsTurboModule;

  public ReactModuleInfo(
      String name,
      String className,
      boolean canOverrideExistingModule,
      boolean needsEagerInit,
      boolean isTurboModule) {
    // Unlike React Native, this stub discards className, canOverrideExistingModule and
    // needsEagerInit.
    mName = name;
    mIsTurboModule = isTurboModule;
  }

  public String name() {
    return mName;
  }

  public boolean isTurboModule() {
    return mIsTurboModule;
  }
}
