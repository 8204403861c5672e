/*
 * Labels a category date axis by choosing a date pattern from the visible time span. update()
 * converts the visible index range to dates through the axis's category label provider, measures
 * the span, and sets a level that indexes the parallel label and cursor pattern arrays. Spans over
 * two years use level 0. A span over fourteen days, or bars at least a day long, gives a negative
 * level that lets each date choose its pattern in formatIndexFor. Any other case keeps the last,
 * time-of-day level. A non-empty cursor pattern on the axis replaces the level-based cursor
 * patterns.
 */
package com.ixvevio.charting.numerics.labelProviders;

import com.ixvevio.charting.visuals.axes.CategoryDateAxis;
import com.ixvevio.core.utility.ComparableUtil;
import com.ixvevio.core.utility.DateIntervalUtil;
import com.ixvevio.core.utility.Guard;
import com.ixvevio.core.utility.NumberUtil;
import com.ixvevio.core.utility.StringUtil;
import com.ixvevio.data.model.DateRange;
import com.ixvevio.data.model.DoubleRange;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class TradeChartAxisLabelFormatter implements ILabelFormatter<CategoryDateAxis> {

    private final SimpleDateFormat cursorDateFormat;
    private final SimpleDateFormat[] cursorFormats;
    private final SimpleDateFormat[] labelFormats;

    /**
     * Parallel to labelPatterns: the same index selects the cursor pattern matching a label
     * pattern.
     */
    private static final String[] cursorPatterns = new String[]{
            "MMM yyy",
            "yyy MMM",
            "dd MMM yyyy",
            "dd MMM HH:mm"
    };

    private static final String[] labelPatterns = new String[]{
            "yyyy",
            "MMM",
            "dd MMM",
            "HH:mm"
    };

    /**
     * Index into both pattern arrays, or negative to defer the choice to each date.
     */
    private int level;
    /**
     * Set when the axis supplies its own cursor pattern, which then takes precedence.
     */
    private boolean hasCursorFormat;

    public TradeChartAxisLabelFormatter() {
        this(Locale.getDefault(), TimeZone.getDefault());
    }

    public TradeChartAxisLabelFormatter(Locale locale, TimeZone timeZone) {
        this.cursorDateFormat = DateFormats.create("dd MMM yyyy", locale, timeZone);
        this.cursorFormats = DateFormats.create(cursorPatterns, locale, timeZone);
        this.labelFormats = DateFormats.create(labelPatterns, locale, timeZone);
    }

    @Override
    public void update(CategoryDateAxis axis) {
        // Resets to the finest pattern, "HH:mm", which stays in force when the date range is
        // undefined.
        level = labelPatterns.length - 1;

        final ICategoryLabelProvider labelProvider = Guard.instanceOfAndNotNull(axis.getLabelProvider(), ICategoryLabelProvider.class);

        final DoubleRange visibleRange = Guard.instanceOfAndNotNull(axis.getVisibleRange(), DoubleRange.class);

        // The minimum is floored, the maximum ceiled and both kept at or above 0, so a range of
        // -0.5 to 9.2 reads indices 0 and 10; CategoryLabelProviderBase further clamps an index to
        // the last item.
        final DateRange visibleDateRange = new DateRange(
                ComparableUtil.toDate(labelProvider.transformIndexToData((int) NumberUtil.constrain(Math.floor(visibleRange.getMin()), 0, Integer.MAX_VALUE))),
                ComparableUtil.toDate(labelProvider.transformIndexToData((int) NumberUtil.constrain(Math.ceil(visibleRange.getMax()), 0, Integer.MAX_VALUE)))
        );

        if (visibleDateRange.getIsDefined()) {
            long diff = visibleDateRange.getDiff().getTime();

            // A 3-year span gives "yyyy", a 1-month span a negative level, 3 days of hourly bars
            // "HH:mm", and 3 days of daily bars a negative level.
            if (diff > DateIntervalUtil.fromYears(2.0)) {
                level = 0;
            } else if (
                    diff > DateIntervalUtil.fromDays(14.0) ||
                            labelProvider.getBarTimeFrame() >= DateIntervalUtil.fromDays(1.0)) {

                // negative level: chosen per date in formatIndexFor
                level = -1;
            }
        }

        String cursorTextFormatting = axis.getCursorTextFormatting();
        hasCursorFormat = !StringUtil.isNullOrEmpty(cursorTextFormatting);

        if (hasCursorFormat) {
            cursorDateFormat.applyPattern(cursorTextFormatting);
        }
    }

    @Override
    public CharSequence formatLabel(Comparable dataValue) {
        Date date = ComparableUtil.toDate(dataValue);
        // With a negative level, the 1st of a month shows "MMM" and other days show "dd MMM".
        return labelFormats[formatIndexFor(date, false)].format(date);
    }

    @Override
    public CharSequence formatCursorLabel(Comparable dataValue) {
        Date date = ComparableUtil.toDate(dataValue);

        if (hasCursorFormat) {
            return cursorDateFormat.format(dataValue);
        } else {
            // With a negative level, the 1st of a month uses "yyy MMM" and other days use "dd MMM
            // yyyy".
            return cursorFormats[formatIndexFor(date, false)].format(date);
        }
    }

    /**
     * With a negative level, the first day of a month uses pattern 1 and other dates use pattern
     * 2, unless isStart is true, in which case pattern 2 is always used.
     */
    private int formatIndexFor(Date date, boolean isStart) {
        return level >= 0 ? level :
                date.getDate() == 1 && !isStart ? 1 : 2;
    }
}
