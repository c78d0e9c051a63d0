/*
 * Single-method contract that maps a list of any element type to one result object.
 */
package unnamed;

import java.util.List;

public interface ListTransform {
    Object apply(List<?> list);
}
