// Part of a small stand-in replacement for the com.ixvevio chart library, written from its callers.
package com.ixvevio.charting.numerics.tickProviders;

public class NumericTickProvider extends TickProviderBase {
    @Override
    protected double getMajorDelta(double visibleDiff) {
        return niceStep(visibleDiff / TARGET_TICK_COUNT);
    }
}
