/*
 * An element node whose getPath returns the fixed name path, carrying a mutable PathData field.
 */
package unnamed;

public final class PathSource extends ElementNode {
    public PathData pathData;

    @Override
    public final String getPath() {
        return "path";
    }
}
