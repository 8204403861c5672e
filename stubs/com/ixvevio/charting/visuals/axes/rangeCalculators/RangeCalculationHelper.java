// Part of a small stand-in replacement for the com.ixvevio chart library, written from its callers.
package com.ixvevio.charting.visuals.axes.rangeCalculators;

import com.ixvevio.charting.visuals.IIxveVioSurface;
import com.ixvevio.charting.visuals.axes.AxisBase;
import com.ixvevio.charting.visuals.axes.IAxis;
import com.ixvevio.charting.visuals.renderableSeries.IRenderableSeries;
import com.ixvevio.data.model.IRange;
import com.ixvevio.data.model.Range;
import com.ixvevio.data.numerics.math.IMath;

// Union of the ranges of the series drawn on the axis: their X ranges for an X axis; for a Y axis
// their Y values inside the visible range of each series' X axis.
public class RangeCalculationHelper<T extends Comparable<T>> implements IRangeCalculationHelper<T> {
    @Override
    public IRange<T> getDataRange(AxisBase<T> axis) {
        final IIxveVioSurface surface = axis.getParentSurface();
        final boolean isXAxis = axis.isXAxis();
        double min = Double.POSITIVE_INFINITY, max = Double.NEGATIVE_INFINITY;
        for (IRenderableSeries series : surface.getRenderableSeries()) {
            if (!series.hasDataSeries() || !series.getDataSeries().getHasValues()
                    || !axis.getAxisId().equals(isXAxis ? series.getXAxisId() : series.getYAxisId()))
                continue;
            final IRange range;
            if (isXAxis) {
                range = series.getXRange();
            } else {
                final IAxis xAxis = surface.getXAxes().getAxisById(series.getXAxisId());
                if (xAxis == null)
                    continue;
                range = series.getYRange(xAxis.getCurrentCoordinateCalculator(), false);
            }
            if (Double.isNaN(range.getMinAsDouble()))
                continue;
            min = Math.min(min, range.getMinAsDouble());
            max = Math.max(max, range.getMaxAsDouble());
        }
        if (min > max)
            return null;
        final IMath<T> math = axis.getVisibleRange().getMath();
        return new Range<>(math.fromDouble(min), math.fromDouble(max), math);
    }
}
