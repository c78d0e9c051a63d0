/*
 * Holds two shared name keys, each built once from a fixed string.
 */
package unnamed;

public abstract class ExpoModuleKeys {
  public static final NameKey tintColorKey = NameKey.of("ExpoTintColor");
  public static final NameKey svgVariablesKey = NameKey.of("ExpoSVGVariables");
}
