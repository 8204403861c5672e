// Part of a small stand-in replacement for the com.ixvevio chart library, written from its callers.
package com.ixvevio.core.utility;

import java.util.Date;

public final class ComparableUtil {
    public static double toDouble(Comparable value) {
        if (value instanceof Number)
            return ((Number) value).doubleValue();
        if (value instanceof Date)
            return ((Date) value).getTime();
        throw new IllegalArgumentException("Cannot convert " + value + " to a number");
    }

    public static Date toDate(Comparable value) {
        return value instanceof Date ? (Date) value : new Date((long) toDouble(value));
    }
}
