/*
 * Derives a WidgetState for each widget style from its width and height in dp through
 * resolveState. scaleDp turns a text size into the height that one line takes. Each style branch
 * subtracts fixed paddings, then tries candidate cover sizes, text blocks or list rows in a set
 * order and takes the first that fits. contentInset supplies the horizontal inset for two of the
 * styles. Apart from the delegate the object keeps no state, so one instance serves any number of
 * sizes.
 */
package fun.upup.musicfree.appWidget;

import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import kotlin.NoWhenBranchMatchedException;
import kotlin.Pair;
import kotlin.jvm.functions.Function1;
import kotlin.ranges.RangesKt;

import unnamed.WidgetState;
import unnamed.WidgetStyle;

/**
 * Chooses what a widget of each style shows at a given size in dp: cover size, text sizes, rows
 * and controls. transform turns a text size into the dp that one glyph takes.
 */
public final class WidgetSizing {
    /**
     * Called several times in each resolveState: directly for text widths, and through scaleDp for
     * line heights.
     */
    public final Function1<Float, Float> delegate;

    public WidgetSizing(Function1<Float, Float> delegate) {
        this.delegate = delegate;
    }

    static {
        new WidgetState(true, 64, 15.0F, true, true, 8, 2, true, false, true);
    }

    /**
     * Returns an inset between 8 and 28, but never more than half the width left after 156 is
     * taken off. width 300 gives available 144, 144 / 4 = 36, clamped to 28. width 160 gives
     * available 4, clamp gives 8, half is 2, so 2 is returned. Any width up to 156 gives 0.
     */
    public static int contentInset(float width) {
        float available = width - 24.0F - 132.0F;
        if (available < 0.0F) {
            available = 0.0F;
        }
        float clamped = RangesKt.coerceIn(available / 4.0F, 8.0F, 28.0F);
        float half = available / 2.0F;
        // The cast truncates: width 161 leaves available 5, the clamp gives 8, half is 2.5, and 2
        // is returned.
        return (int) (clamped > half ? half : clamped);
    }

    /**
     * Scales the transformed value by 1.36, so a transformed value of 10 gives 13.6.
     */
    public float scaleDp(float f) {
        return ((Number) this.delegate.invoke(f)).floatValue() * 1.36F;
    }

    /**
     * Chooses layout values by the ordinal of size; ordinals 0 to 3 are handled. Any other ordinal
     * reports unreachable and returns null.
     */
    public WidgetState resolveState(WidgetStyle size, float width, float height) {
        Function1<Float, Float> transform = this.delegate;
        Float large = 48.0F;
        float textSize = 15.0F;
        Float baseTextSize = 15.0F;
        Float small = 40.0F;
        // The ordinal is tested from the outside in: ordinal 0 skips every test and reaches the
        // code after the outermost if, 1 runs the block after the ordinal-2 test, 2 runs the block
        // after the ordinal-3 test, and 3 is handled innermost.
        int ordinal = size.ordinal();
        float defaultColumns = 5.0F;
        // Holds the first candidate that fits in whichever branch runs, and stays null when none
        // does.
        Object match = null;
        if (ordinal != 0) {
            if (ordinal != 1) {
                if (ordinal != 2) {
                    if (ordinal == 3) {
                        Integer one = 1;
                        float titleHeight = scaleDp(15.0F);
                        float stackedHeight = titleHeight + 2.0F + scaleDp(12.0F);
                        boolean fitsStacked;
                        // The stacked text is measured against a fixed 48, not the widget height.
                        // With an identity delegate, 20.4 + 2 + 16.32 = 38.72 fits.
                        if (stackedHeight <= 48.0F) {
                            fitsStacked = true;
                        } else {
                            fitsStacked = false;
                        }
                        // Rows are chosen from what remains once the header height is removed. At
                        // least two rows plus a gap gives 2, one row plus a gap gives 1 with gap,
                        // one bare row gives 1 without gap, anything less gives 0.
                        float available = height - 24.0F - Math.max(40.0F, fitsStacked ? stackedHeight : titleHeight)
                                - 48.0F - 12.0F;
                        float rowHeight = scaleDp(18.0F);
                        float rowGap = scaleDp(13.5F) + 5.0F;
                        Pair pair;
                        if (available >= 2.0F * rowHeight + rowGap) {
                            Integer two = 2;
                            Boolean withGap = Boolean.TRUE;
                            pair = new Pair<>(two, withGap);
                        } else if (available >= rowGap + rowHeight) {
                            Boolean withGap = Boolean.TRUE;
                            pair = new Pair<>(one, withGap);
                        } else if (available >= rowHeight) {
                            Boolean withGap = Boolean.FALSE;
                            pair = new Pair<>(one, withGap);
                        } else {
                            Integer zero = 0;
                            Boolean withGap = Boolean.FALSE;
                            pair = new Pair<>(zero, withGap);
                        }
                        int rows = ((Number) pair.getFirst()).intValue();
                        boolean showGap = (Boolean) pair.getSecond();
                        // The first flag needs width minus 120 to hold five glyphs of the base
                        // text size. With an identity delegate, width 200 leaves 80, which is at
                        // least 75, so the flag is true.
                        return WidgetState.of(
                                width - 24.0F - 44.0F - 40.0F - 12.0F
                                        >= ((Number) transform.invoke(baseTextSize)).floatValue() * 5.0F,
                                40, 0.0F, fitsStacked, false, contentInset(width), rows, showGap, false, false, 788);
                    }
                    // Any ordinal above 3 ends here and throws NoWhenBranchMatchedException rather
                    // than returning.
                    throw new NoWhenBranchMatchedException();
                }
                Float extraLarge = 64.0F;
                int roomy;
                // At least 170 high and 220 wide counts as roomy. That raises the text size to 16
                // and adds 84 as the first candidate size.
                if (height >= 170.0F && width >= 220.0F) {
                    roomy = 1;
                } else {
                    roomy = 0;
                }
                if (roomy != 0) {
                    textSize = 16.0F;
                }
                // For height 200 this leaves 200 - 24 - 48 - 4 = 124 for the icon. If the title
                // fits, 9.5 more is reserved for it.
                float available = height - 24.0F - 48.0F - 4.0F;
                float titleHeight = scaleDp(textSize);
                float subtitleHeight = scaleDp(12.0F);
                boolean fitsTitle;
                // With an identity delegate and text size 16, the title is 21.76, so fitsTitle
                // needs an available height of at least 31.26.
                if (titleHeight + 9.5F <= available) {
                    fitsTitle = true;
                } else {
                    fitsTitle = false;
                }
                if (fitsTitle) {
                    available -= 9.5F;
                }
                float freeWidth = width - 24.0F - 44.0F - 12.0F;
                // Each list runs from largest to smallest, so the first fit is also the largest
                // size that fits; roomy layouts also try 84.
                Iterable sizes = roomy != 0
                        ? Arrays.asList(new Float[]{Float.valueOf(84.0F), extraLarge, large, small})
                        : Arrays.asList(new Float[]{extraLarge, large, small});
                // Narrow widths under 220 require four text columns instead of five.
                float columns = width < 220.0F ? 4.0F : defaultColumns;
                float minTextWidth = ((Number) transform.invoke(textSize)).floatValue() * columns;
                // Pick the first size that fits both the height and the remaining text width
                for (Object candidate : sizes) {
                    float value = ((Number) candidate).floatValue();
                    // With width 250, height 200 and an identity delegate: the layout is roomy,
                    // available is 124, then 114.5 after the title. freeWidth is 170 and five
                    // columns need 80. 84 passes both tests, since 170 - 84 = 86 ≥ 80, so 84 is
                    // chosen.
                    if (value <= available && freeWidth - value >= minTextWidth) {
                        match = candidate;
                        break;
                    }
                }
                Float chosen = (Float) match;
                float chosenSize;
                if (chosen != null) {
                    chosenSize = chosen;
                } else {
                    // No fitting size yields 0, which reports the icon as not shown.
                    chosenSize = 0.0F;
                }
                // The stacked test uses available after the title reserve is taken off: 21.76 + 2
                // + 16.32 = 40.08 against 114.5 in the example above.
                return WidgetState.of(chosenSize > 0.0F, (int) chosenSize, textSize,
                        titleHeight + 2.0F + subtitleHeight <= available, fitsTitle, contentInset(width), 0, false,
                        false, false, 960);
            }
            // The last flag tells whether at least 44 remains under the text block, which is
            // counted as no less than 56 high.
            float available = height - 8.0F - 44.0F;
            float titleHeight = scaleDp(14.0F) + 2.0F;
            float stackedHeight = scaleDp(12.0F) + titleHeight + 20.0F;
            boolean fitsStacked;
            if (stackedHeight <= available) {
                fitsStacked = true;
            } else {
                fitsStacked = false;
            }
            // This branch never shows a cover or an inset. With an identity delegate and height
            // 120, available is 68 and the stacked text of 57.36 fits. Only 10.64 is left, under
            // 44, so the last flag is false.
            return WidgetState.of(false, 0, 14.0F, fitsStacked, false, 0, 0, false, false,
                    available - Math.max(56.0F, !fitsStacked ? scaleDp(14.0F) + 20.0F : stackedHeight) >= 44.0F, 499);
        }
        boolean compact;
        if (height < 56.0F) {
            compact = true;
        } else {
            compact = false;
        }
        float available;
        if (compact) {
            available = height;
        } else {
            available = height - 12.0F;
        }
        List sizes;
        // Heights of 64 or more try 48 before 40; smaller heights only try 40. Heights under 56
        // are compact and keep their full height, otherwise 12 is reserved.
        if (height >= 64.0F) {
            sizes = Arrays.asList(new Float[]{large, small});
        } else {
            sizes = Collections.singletonList(small);
        }
        // A candidate fits when it is no taller than available and still leaves at least five
        // transformed text widths. For width 300 and size 48, 300 - 152 - 48 - 10 = 90 must be at
        // least 5 * transform(15).
        float minTextWidth = ((Number) transform.invoke(baseTextSize)).floatValue() * 5.0F;
        Iterator iterator = sizes.iterator();
        while (iterator.hasNext()) {
            Object candidate = iterator.next();
            float value = ((Number) candidate).floatValue();
            if (available >= value && width - 152.0F - value - 10.0F >= minTextWidth) {
                match = candidate;
                break;
            }
        }
        Float chosen = (Float) match;
        boolean found = chosen != null;
        // When no candidate fits, the last (smallest) size is still used, but found is false.
        int chosenSize = (int) (chosen != null ? chosen.floatValue() : ((Number) sizes.get(sizes.size() - 1)).floatValue());
        boolean fitsStacked;
        // Compact layouts never stack. Otherwise the scaled title and subtitle must fit: with an
        // identity delegate 22.4 + 16.32 = 38.72, which height 56 (available 44) allows.
        if (!compact) {
            float titleHeight = scaleDp(15.0F) + 2.0F;
            if (scaleDp(12.0F) + titleHeight <= available) {
                fitsStacked = true;
            } else {
                fitsStacked = false;
            }
        } else {
            fitsStacked = false;
        }
        return WidgetState.of(found, chosenSize, 0.0F, fitsStacked, false, 0, 0, false, compact, false, 756);
    }
}
