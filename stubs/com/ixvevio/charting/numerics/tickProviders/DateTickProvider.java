// Part of a small stand-in replacement for the com.ixvevio chart library, written from its callers.
package com.ixvevio.charting.numerics.tickProviders;

// Ticks at calendar-like steps of epoch milliseconds, from a second to a year.
public class DateTickProvider extends TickProviderBase {
    private static final long SECOND = 1000, MINUTE = 60 * SECOND, HOUR = 60 * MINUTE, DAY = 24 * HOUR;
    private static final long[] STEPS = {
            SECOND, 2 * SECOND, 5 * SECOND, 10 * SECOND, 30 * SECOND,
            MINUTE, 2 * MINUTE, 5 * MINUTE, 10 * MINUTE, 30 * MINUTE,
            HOUR, 2 * HOUR, 6 * HOUR, 12 * HOUR,
            DAY, 2 * DAY, 7 * DAY, 14 * DAY, 30 * DAY, 91 * DAY, 182 * DAY, 365 * DAY};

    @Override
    protected double getMajorDelta(double visibleDiff) {
        final double rough = visibleDiff / TARGET_TICK_COUNT;
        for (long step : STEPS) {
            if (step >= rough)
                return step;
        }
        return Math.ceil(rough / STEPS[STEPS.length - 1]) * STEPS[STEPS.length - 1];
    }
}
