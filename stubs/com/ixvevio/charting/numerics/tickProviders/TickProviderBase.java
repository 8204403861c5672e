// Part of a small stand-in replacement for the com.ixvevio chart library, written from its callers.
package com.ixvevio.charting.numerics.tickProviders;

import com.ixvevio.charting.numerics.AxisProviderBase;
import com.ixvevio.charting.visuals.axes.IAxis;
import com.ixvevio.data.model.IRange;

// Major ticks at every multiple of a step across the axis' visible range; every other tick gets
// the higher culling priority, so crowded labels thin out evenly.
public abstract class TickProviderBase extends AxisProviderBase<IAxis> implements ITickProvider {
    protected static final int TARGET_TICK_COUNT = 6;

    private final AxisTicks ticks = new AxisTicks();

    protected TickProviderBase() {
        super(IAxis.class);
    }

    @Override
    public AxisTicks getTicks() {
        return ticks;
    }

    @Override
    public void update() {
        ticks.clear();
        final IRange range = axis.getVisibleRange();
        final double min = range.getMinAsDouble();
        final double max = range.getMaxAsDouble();
        if (max == min && !Double.isInfinite(min)) {   // a zero-height range: its one value
            ticks.add(min, 1);
            return;
        }
        if (!(max > min) || Double.isInfinite(max - min))
            return;

        final double step = getMajorDelta(max - min);
        for (long i = (long) Math.ceil(min / step); i * step <= max; i++)
            ticks.add(i * step, i % 2 == 0 ? 1 : 0);
    }

    protected abstract double getMajorDelta(double visibleDiff);

    // The smallest 1, 2 or 5 times a power of ten that is not below roughStep.
    protected static double niceStep(double roughStep) {
        final double magnitude = Math.pow(10, Math.floor(Math.log10(roughStep)));
        final double mantissa = roughStep / magnitude;
        return (mantissa <= 1 ? 1 : mantissa <= 2 ? 2 : mantissa <= 5 ? 5 : 10) * magnitude;
    }
}
