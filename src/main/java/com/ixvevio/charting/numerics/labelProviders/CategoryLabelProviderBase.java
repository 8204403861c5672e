/*
 * Converts category-axis values, which are data indices, into the x values of the first renderable
 * series bound to this axis, and formats those values with the inherited formatter. update() first
 * reloads xValues and xMath from that series, then asks the subclass for the bar time frame, and
 * only then runs the base update that reconfigures the formatter and rebuilds tick labels. Because
 * of this order, tick labels are formatted against freshly loaded x values. Index-to-date and
 * date-to-index conversions share the same cached xValues and xMath pair, so they reflect whatever
 * the last update found.
 */
package com.ixvevio.charting.numerics.labelProviders;

import com.ixvevio.charting.model.dataSeries.IXDataSeriesValues;
import com.ixvevio.charting.visuals.IIxveVioSurface;
import com.ixvevio.charting.visuals.axes.CategoryAxisBase;
import com.ixvevio.charting.visuals.renderableSeries.IRenderableSeries;
import com.ixvevio.core.common.Predicate;
import com.ixvevio.core.utility.ComparableUtil;
import com.ixvevio.core.utility.ListUtil;
import com.ixvevio.core.utility.NumberUtil;
import com.ixvevio.data.model.ISmartList;
import com.ixvevio.data.numerics.SearchMode;
import com.ixvevio.data.numerics.math.IMath;

import java.util.Date;
import java.util.Objects;

public abstract class CategoryLabelProviderBase<T extends CategoryAxisBase> extends FormatterLabelProviderBase<T> implements ICategoryLabelProvider {

    /**
     * Result of updateBarTimeFrame from the last update, exposed through getBarTimeFrame.
     */
    private double barTimeFrame;
    /**
     * Cached x values of the bound series; null until an update finds a matching series with data,
     * so conversions need an update first.
     */
    private ISmartList xValues;
    private IMath xMath;

    protected CategoryLabelProviderBase(Class<T> axisType, ILabelFormatter<T> formatter) {
        super(axisType, formatter);
    }

    @Override
    public final double getBarTimeFrame() {
        return barTimeFrame;
    }

    @Override
    public void update() {
        final T categoryAxis = axis;

        updateXValuesFor(categoryAxis);
        barTimeFrame = updateBarTimeFrame(categoryAxis, xValues, xMath);

        super.update();
    }

    /**
     * Picks the first series whose x-axis id equals this axis id; Objects.equals lets a null id
     * match a null id. If the surface, the series list, a matching series or its data series is
     * absent, the cached fields keep their previous values.
     */
    private void updateXValuesFor(final T categoryAxis) {
        final IIxveVioSurface renderSurface = categoryAxis.getParentSurface();

        if (renderSurface != null && renderSurface.getRenderableSeries() != null) {
            final String axisId = categoryAxis.getAxisId();

            final IRenderableSeries firstSeries = ListUtil.firstOrDefault(renderSurface.getRenderableSeries(), new Predicate<IRenderableSeries>() {
                @Override
                public boolean select(IRenderableSeries rs) {
                    return Objects.equals(rs.getXAxisId(), axisId);
                }
            });

            if (firstSeries != null && firstSeries.hasDataSeries()) {
                // The data series must implement IXDataSeriesValues for this cast to succeed.
                final IXDataSeriesValues dataSeries = (IXDataSeriesValues) firstSeries.getDataSeries();
                xValues = dataSeries.getXValues();
                xMath = dataSeries.getXMath();
            }
        }
    }

    @Override
    public CharSequence formatLabel(Comparable dataItem) {
        // The tick value is an index rounded to the nearest integer, so 2.6 selects item 3, and
        // that item's x value is what gets formatted.
        return super.formatLabel(indexToData((int) Math.round(ComparableUtil.toDouble(dataItem))));
    }

    @Override
    public CharSequence formatCursorLabel(Comparable dataItem) {
        return super.formatCursorLabel(indexToData((int) Math.round(ComparableUtil.toDouble(dataItem))));
    }

    @Override
    public final int transformDataToIndex(Date date) {
        return transformDataToIndexInternal(date.getTime(), SearchMode.Nearest, xValues, xMath);
    }

    /**
     * Converts a millisecond timestamp into the series' x type with xMath, then searches the list
     * with the given mode; the overload without a mode uses Nearest.
     */
    protected <TDataValue extends Comparable<TDataValue>> int transformDataToIndexInternal(final double dateTime, final SearchMode searchMode, final ISmartList<TDataValue> xValues, final IMath<TDataValue> xMath) {
        return xValues.findIndex(xMath.fromDouble(dateTime), searchMode);
    }

    @Override
    public final int transformDataToIndex(Date date, SearchMode searchMode) {
        return transformDataToIndexInternal(date.getTime(), searchMode, xValues, xMath);
    }

    @Override
    public final Date transformIndexToData(int index) {
        final double dateTime = indexToData(index);
        // The double timestamp is truncated to whole milliseconds.
        return new Date((long) dateTime);
    }

    private double indexToData(int index) {
        return transformIndexToDataInternal(index, xValues, xMath);
    }

    protected <TDataValue extends Comparable<TDataValue>> double transformIndexToDataInternal(int index, ISmartList<TDataValue> xValues, IMath<TDataValue> xMath) {
        // The index is clamped into the list, so on a 10-item list -5 reads item 0 and 100 reads
        // item 9.
        final TDataValue xValue = xValues.get(NumberUtil.constrain(index, 0, xValues.size() - 1));
        final double dateTime = xMath.toDouble(xValue);
        return dateTime;
    }

    /**
     * Called on every update with the freshly loaded values; the result becomes barTimeFrame.
     */
    protected abstract <TValue extends Comparable<TValue>> double updateBarTimeFrame(T axis, ISmartList<TValue> xValues, IMath<TValue> xMath);
}
