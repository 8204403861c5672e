// Part of a small stand-in replacement for the com.ixvevio chart library, written from its callers.
package com.ixvevio.charting.visuals.renderableSeries.data;

import com.ixvevio.charting.numerics.coordinateCalculators.ICoordinateCalculator;
import com.ixvevio.core.model.FloatValues;

// Pixel coordinates of an XY series for one frame, with the calculators that produced them.
public class XyRenderPassData implements ISeriesRenderPassData {
    public final FloatValues xCoords = new FloatValues();
    public final FloatValues yCoords = new FloatValues();
    public ICoordinateCalculator xCoordinateCalculator;
    public ICoordinateCalculator yCoordinateCalculator;

    public int pointsCount() {
        return xCoords.size();
    }

    @Override
    public boolean isValid() {
        return pointsCount() > 0;
    }
}
