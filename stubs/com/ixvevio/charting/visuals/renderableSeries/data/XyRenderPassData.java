// Part of a small stand-in replacement for the com.ixvevio chart library, written from its callers.
package com.ixvevio.charting.visuals.renderableSeries.data;

import com.ixvevio.charting.numerics.coordinateCalculators.ICoordinateCalculator;
import com.ixvevio.core.model.FloatValues;

// Pixel coordinates of an XY series for one frame, with the calculators that produced them. The
// points count is that of the data; transformations may rewrite the coordinate lists meanwhile.
public class XyRenderPassData implements ISeriesRenderPassData {
    public final FloatValues xCoords = new FloatValues();
    public final FloatValues yCoords = new FloatValues();
    public ICoordinateCalculator xCoordinateCalculator;
    public ICoordinateCalculator yCoordinateCalculator;
    private int pointsCount;

    public int pointsCount() {
        return pointsCount;
    }

    public void setPointsCount(int pointsCount) {
        this.pointsCount = pointsCount;
    }

    @Override
    public boolean isValid() {
        return pointsCount() > 0;
    }
}
