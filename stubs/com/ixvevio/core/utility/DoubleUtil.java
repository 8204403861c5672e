// Part of a small stand-in replacement for the com.ixvevio chart library, written from its callers.
package com.ixvevio.core.utility;

public final class DoubleUtil {
    public static double log(double value, double base) {
        return Math.log(value) / Math.log(base);
    }
}
