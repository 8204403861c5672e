// Part of a small stand-in replacement for the com.ixvevio chart library, written from its callers.
package com.ixvevio.charting.visuals.axes.rangeCalculators;

import com.ixvevio.charting.visuals.axes.AxisBase;
import com.ixvevio.charting.visuals.renderableSeries.IRenderableSeries;
import com.ixvevio.data.model.DoubleRange;
import com.ixvevio.data.model.IRange;

// A category axis spans the point indices of the longest series on it.
public class CategoryRangeCalculationHelper implements IRangeCalculationHelper<Double> {
    @Override
    public IRange<Double> getDataRange(AxisBase<Double> axis) {
        int count = 0;
        for (IRenderableSeries series : axis.getParentSurface().getRenderableSeries()) {
            if (series.hasDataSeries() && axis.getAxisId().equals(series.getXAxisId()))
                count = Math.max(count, series.getDataSeries().getCount());
        }
        return count == 0 ? null : new DoubleRange(0d, count - 1d);
    }
}
