/*
 * SVG clipPath element; clipUnitsUserSpace stays null until set.
 */
package unnamed;

public final class ClipPathElement extends SvgElement implements SvgNamed {
  public Boolean clipUnitsUserSpace;
  @Override public final String getTagName() {
    return "clipPath";
  }
}
