// Part of a small stand-in replacement for the com.ixvevio chart library, written from its callers.
package com.ixvevio.charting.visuals.axes.rangeCalculators;

import com.ixvevio.charting.visuals.axes.AxisBase;
import com.ixvevio.data.model.IRange;

public interface IRangeCalculationHelper<T extends Comparable<T>> {
    // The range of the data drawn on the axis, null when there is none.
    IRange<T> getDataRange(AxisBase<T> axis);
}
