// Part of a small stand-in replacement for the com.ixvevio chart library, written from its callers.
package com.ixvevio.charting.numerics.coordinateCalculators;

import com.ixvevio.charting.visuals.axes.AxisParams;
import com.ixvevio.data.model.IRange;

// Linear mapping of the axis' live visible range onto size pixels from offset; flipped puts the
// minimum at the far end (vertical axes).
public class LinearCoordinateCalculator implements ICoordinateCalculator {
    private final IRange range;
    private final float offset;
    private final double size;
    private final boolean flipped;

    public LinearCoordinateCalculator(AxisParams params, double size) {
        this.range = params.visibleRange;
        this.offset = params.offset;
        this.flipped = params.isFlipped;
        this.size = size;
    }

    @Override
    public float getCoordinate(double dataValue) {
        final double span = getVisibleMax() - getVisibleMin();
        // A zero-height range holds one value, drawn across the middle; the others lie outside.
        final double fraction = span == 0 ? 0.5 + Math.signum(dataValue - getVisibleMin()) : (dataValue - getVisibleMin()) / span;
        return (float) (offset + size * (flipped ? 1 - fraction : fraction));
    }

    @Override
    public double getDataValue(float coordinate) {
        final double fraction = (coordinate - offset) / size;
        return getVisibleMin() + (flipped ? 1 - fraction : fraction) * (getVisibleMax() - getVisibleMin());
    }

    @Override
    public double getVisibleMin() {
        return range.getMinAsDouble();
    }

    @Override
    public double getVisibleMax() {
        return range.getMaxAsDouble();
    }
}
