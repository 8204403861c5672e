// Part of a small stand-in replacement for the com.ixvevio chart library, written from its callers.
package com.ixvevio.charting.numerics.tickProviders;

// Ticks at whole point indices.
public class CategoryTickProvider extends TickProviderBase {
    @Override
    protected double getMajorDelta(double visibleDiff) {
        return Math.max(1, Math.round(niceStep(visibleDiff / TARGET_TICK_COUNT)));
    }
}
