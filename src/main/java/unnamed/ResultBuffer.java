/*
 * A ResultBase subclass adding one mutable results list, which starts empty.
 */
package unnamed;

import java.util.ArrayList;

public final class ResultBuffer extends ResultBase {
    public final ArrayList results = new ArrayList<>();
}
