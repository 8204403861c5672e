package com.ixvevio.charting.visuals.axes;

import android.content.Context;

import com.ixvevio.charting.numerics.labelProviders.TradeChartAxisLabelProvider;
import com.ixvevio.charting.numerics.tickProviders.CategoryTickProvider;
import com.ixvevio.core.framework.SmartPropertyDouble;
import com.ixvevio.data.model.DoubleRange;
import com.ixvevio.data.model.IRange;

/**
 * A category axis whose labels are formatted as dates.
 *
 * @see AxisInfo
 * @see IAxis
 */
public class CategoryDateAxis extends CategoryAxisBase implements ICategoryDateAxis {
    public static final String DEFAULT_TEXT_FORMATTING = "dd MMM yyyy";

    /**
     * Starts at -1 and changes go through the shared axis property listener.
     */
    protected final SmartPropertyDouble barTimeFrameProperty = new SmartPropertyDouble(propertyChangeListener, -1);

    public CategoryDateAxis(final Context context) {
        this(new DoubleRange(0.0d, 10.0d), new AxisModifierSurface(context));
    }

    protected CategoryDateAxis(final IRange<Double> range, final IAxisModifierSurface axisModifierSurface) {
        super(range, axisModifierSurface);

         /* Default text formatting for description date time labels is defined as "dd MMM yyyy".*/
        textFormattingProperty.setWeakValue(DEFAULT_TEXT_FORMATTING);

        /* Default number of minor ticks displayed between each pair of major tickmarks is 3.*/
        minorsPerMajorProperty.setWeakValue(3);

        /* The internal TickProvider is changed to one is specifically suited for CategoryDateAxis.*/
        setTickProvider(new CategoryTickProvider());

        // Labels are formatted by the trade chart provider rather than the plain date format
        // alone.
        setLabelProvider(new TradeChartAxisLabelProvider());
    }

    /**
     * Gets the bar time frame for the data values in the category axis.
     *
     * @return The bar time frame.
     */
    @Override
    public double getBarTimeFrame() {
        return barTimeFrameProperty.getValue();
    }

    /**
     * Sets the bar time frame for the data values in the category axis.
     *
     * @param barTimeFrame The bar time frame.
     */
    public void setBarTimeFrame(final double barTimeFrame) {
        this.barTimeFrameProperty.setStrongValue(barTimeFrame);
    }
}
