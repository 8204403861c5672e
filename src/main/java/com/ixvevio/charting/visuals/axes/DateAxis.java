package com.ixvevio.charting.visuals.axes;

import android.content.Context;

import com.ixvevio.charting.numerics.labelProviders.DateLabelProvider;
import com.ixvevio.charting.numerics.tickProviders.DateTickProvider;
import com.ixvevio.charting.visuals.axes.rangeCalculators.DateRangeCalculationHelper;
import com.ixvevio.core.utility.ComparableUtil;
import com.ixvevio.core.utility.DateIntervalUtil;
import com.ixvevio.data.model.DateRange;
import com.ixvevio.data.model.IRange;

import java.util.Date;

/**
 * A DateAxis provides a format for displaying {@link Date} values.
 * The DateAxis's default text formatting is "dd MMM yyyy".
 *
 * @see AxisInfo
 * @see IAxis
 */
public class DateAxis extends AxisBase<Date> {
    public static final String DEFAULT_TEXT_FORMATTING = "dd MMM yyyy";

    public DateAxis(final Context context) {
        this(createDefaultRange(), new AxisModifierSurface(context));
    }

    protected DateAxis(final IRange<Date> range, final IAxisModifierSurface axisModifierSurface) {
        super(range, axisModifierSurface);

        /* Default text formatting for description date time labels is defined as "dd MMM yyyy".*/
        textFormattingProperty.setWeakValue(DEFAULT_TEXT_FORMATTING);

        /* Default number of minor ticks displayed between each pair of major tickmarks is 5.*/
        minorsPerMajorProperty.setWeakValue(5);

        /* The internal TickProvider is changed to one is specifically suited for DateAxis.*/
        setTickProvider(new DateTickProvider());

        /* The internal LabelProvider is changed to one is specifically suited for DateAxis.*/
        setLabelProvider(new DateLabelProvider());

        setRangeCalculationHelper(new DateRangeCalculationHelper());
    }

    @Override
    protected boolean isZoomConstrainSatisfied(final IRange<Date> rangeDate) {
        // Zoom limits are compared with the range length in milliseconds, so a limit of 86400000
        // allows no less than one day.
        final Comparable minimumZoomConstrain = getMinimalZoomConstrain();
        final Comparable maximumZoomConstrain = getMaximumZoomConstrain();
        return (minimumZoomConstrain == null || ComparableUtil.toDouble(rangeDate.getDiff().getTime()) >= ComparableUtil.toDouble(minimumZoomConstrain))
                && (maximumZoomConstrain == null || ComparableUtil.toDouble(rangeDate.getDiff().getTime()) <= ComparableUtil.toDouble(maximumZoomConstrain));
    }

    @Override
    protected Class<? extends IRange<Date>> getVisibleRangeType() {
        return DateRange.class;
    }

    @Override
    protected Class<Date> getType() {
        return Date.class;
    }

    @Override
    protected Class<? extends Comparable> getZoomConstrainType() {
        // Zoom limits are given as Long millisecond spans, which matches the getTime differences
        // compared above.
        return Long.class;
    }

    /**
     * The default visible range covers the day before and the day after the time of construction.
     */
    private static DateRange createDefaultRange() {
        final Date now = new Date();
        final Date min = new Date(now.getTime() - DateIntervalUtil.fromDays(1));
        final Date max = new Date(now.getTime() + DateIntervalUtil.fromDays(1));

        return new DateRange(min, max);
    }
}
