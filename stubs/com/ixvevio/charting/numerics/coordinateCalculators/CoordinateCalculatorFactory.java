// Part of a small stand-in replacement for the com.ixvevio chart library, written from its callers.
package com.ixvevio.charting.numerics.coordinateCalculators;

import com.ixvevio.charting.visuals.axes.AxisParams;

public final class CoordinateCalculatorFactory {
    // Category axes range over point indices, which map linearly.
    public static ICoordinateCalculator createCategoryCalculator(AxisParams axisParams, double physicalWidth, double physicalDepth) {
        return new LinearCoordinateCalculator(axisParams, physicalWidth);
    }
}
