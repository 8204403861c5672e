// Part of a small stand-in replacement for the com.ixvevio chart library, written from its callers.
package com.ixvevio.charting.numerics.labelProviders;

import com.ixvevio.charting.visuals.axes.CategoryDateAxis;
import com.ixvevio.data.model.ISmartList;
import com.ixvevio.data.numerics.math.IMath;

public class TradeChartAxisLabelProvider extends CategoryLabelProviderBase<CategoryDateAxis> {
    public TradeChartAxisLabelProvider() {
        super(CategoryDateAxis.class, new TradeChartAxisLabelFormatter());
    }

    // The axis' own bar time frame when set, else the smallest step between consecutive X values
    // (-1 with fewer than two values).
    @Override
    protected <TValue extends Comparable<TValue>> double updateBarTimeFrame(CategoryDateAxis axis, ISmartList<TValue> xValues, IMath<TValue> xMath) {
        if (axis.getBarTimeFrame() > 0)
            return axis.getBarTimeFrame();
        double smallest = -1;
        for (int i = 1; xValues != null && i < xValues.size(); i++) {
            final double step = xMath.toDouble(xValues.get(i)) - xMath.toDouble(xValues.get(i - 1));
            if (smallest < 0 || step < smallest)
                smallest = step;
        }
        return smallest;
    }
}
