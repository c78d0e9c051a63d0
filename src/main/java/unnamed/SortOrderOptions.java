/*
 * Four stateless SortOption constants; with no equals override, they are told apart only by
 * reference identity.
 */
package unnamed;

public final class SortOrderOptions implements SortOption
{
    public static final SortOrderOptions OPTION_1 = new SortOrderOptions();
    public static final SortOrderOptions OPTION_2 = new SortOrderOptions();
    public static final SortOrderOptions OPTION_3 = new SortOrderOptions();
    public static final SortOrderOptions OPTION_4 = new SortOrderOptions();
}
