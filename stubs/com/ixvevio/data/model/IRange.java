// Part of a small stand-in replacement for the com.ixvevio chart library, written from its callers.
package com.ixvevio.data.model;

import com.ixvevio.data.numerics.math.IMath;

public interface IRange<T extends Comparable<T>> {
    T getMin();
    T getMax();
    void setMin(T min);
    void setMax(T max);
    void setMinMax(T min, T max);
    double getMinAsDouble();
    double getMaxAsDouble();
    void setMinMaxDouble(double min, double max);
    T getDiff();
    IMath<T> getMath();
}
