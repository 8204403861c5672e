// Part of a small stand-in replacement for the com.ixvevio chart library, written from its callers.
package com.ixvevio.data.model;

import com.ixvevio.data.numerics.math.IMath;

// A mutable min..max pair; the math converts its ends to and from double.
public class Range<T extends Comparable<T>> implements IRange<T> {
    private final IMath<T> math;
    private T min;
    private T max;

    public Range(T min, T max, IMath<T> math) {
        this.min = min;
        this.max = max;
        this.math = math;
    }

    @Override
    public T getMin() {
        return min;
    }

    @Override
    public T getMax() {
        return max;
    }

    @Override
    public void setMin(T min) {
        this.min = min;
    }

    @Override
    public void setMax(T max) {
        this.max = max;
    }

    @Override
    public void setMinMax(T min, T max) {
        this.min = min;
        this.max = max;
    }

    @Override
    public double getMinAsDouble() {
        return math.toDouble(min);
    }

    @Override
    public double getMaxAsDouble() {
        return math.toDouble(max);
    }

    @Override
    public void setMinMaxDouble(double min, double max) {
        setMinMax(math.fromDouble(min), math.fromDouble(max));
    }

    @Override
    public T getDiff() {
        return math.fromDouble(getMaxAsDouble() - getMinAsDouble());
    }

    @Override
    public IMath<T> getMath() {
        return math;
    }

    public boolean getIsDefined() {
        return min != null && max != null && min.compareTo(max) <= 0;
    }
}
