// Part of a small stand-in replacement for the com.ixvevio chart library, written from its callers.
package com.ixvevio.data.numerics.math;

import java.util.Date;

public interface IMath<T extends Comparable<T>> {
    T fromDouble(double value);

    double toDouble(T value);

    default T min(T a, T b) {
        return a.compareTo(b) <= 0 ? a : b;
    }

    default T max(T a, T b) {
        return a.compareTo(b) >= 0 ? a : b;
    }

    @SuppressWarnings("unchecked")
    static <T extends Comparable<T>> IMath<T> of(Class<T> type) {
        if (type == Double.class)
            return (IMath<T>) DoubleMath.INSTANCE;
        if (type == Date.class)
            return (IMath<T>) DateMath.INSTANCE;
        throw new IllegalArgumentException("No math for " + type.getName());
    }
}
