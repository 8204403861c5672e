// Part of a small stand-in replacement for the com.ixvevio chart library, written from its callers.
package com.ixvevio.data.numerics.math;

public final class DoubleMath implements IMath<Double> {
    public static final DoubleMath INSTANCE = new DoubleMath();

    @Override
    public Double fromDouble(double value) {
        return value;
    }

    @Override
    public double toDouble(Double value) {
        return value;
    }
}
