// Part of a small stand-in replacement for the com.ixvevio chart library, written from its callers.
package com.ixvevio.core.utility;

public final class NumberUtil {
    public static int constrain(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }

    public static double constrain(double value, double min, double max) {
        return Math.max(min, Math.min(max, value));
    }
}
