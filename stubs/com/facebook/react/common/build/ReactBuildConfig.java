// Stand-in for React Native (react-android is not served): only the members this project calls.
package com.facebook.react.common.build;

public final class ReactBuildConfig {
  /**
   * Fixed values here, whereas React Native takes both flags from its build configuration.
   */
  public static final boolean DEBUG = true;
  public static final boolean IS_INTERNAL_BUILD = false;

  private ReactBuildConfig() {}
}
