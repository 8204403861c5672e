// Part of a small stand-in replacement for the com.ixvevio chart library, written from its callers.
package com.ixvevio.core.utility;

// Durations in milliseconds.
public final class DateIntervalUtil {
    private static final long MILLISECONDS_IN_DAY = 24L * 60 * 60 * 1000;

    public static long fromDays(double days) {
        return Math.round(days * MILLISECONDS_IN_DAY);
    }

    public static long fromYears(double years) {
        return fromDays(years * 365);
    }
}
