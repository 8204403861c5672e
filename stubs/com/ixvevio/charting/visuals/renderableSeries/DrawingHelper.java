// Part of a small stand-in replacement for the com.ixvevio chart library, written from its callers.
package com.ixvevio.charting.visuals.renderableSeries;

import com.ixvevio.data.model.IRange;

final class DrawingHelper {
    // Widens an X range by half a column on each side; a column is dataPointWidth of the average
    // spacing between points.
    static void adjustRangeForDataPointWidth(IRange xRange, int count, double dataPointWidth) {
        if (count < 2)
            return;
        final double min = xRange.getMinAsDouble();
        final double max = xRange.getMaxAsDouble();
        final double halfColumn = (max - min) / (count - 1) * dataPointWidth / 2;
        xRange.setMinMaxDouble(min - halfColumn, max + halfColumn);
    }
}
