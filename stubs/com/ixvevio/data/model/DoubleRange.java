// Part of a small stand-in replacement for the com.ixvevio chart library, written from its callers.
package com.ixvevio.data.model;

import com.ixvevio.data.numerics.math.DoubleMath;

public class DoubleRange extends Range<Double> {
    public DoubleRange(Double min, Double max) {
        super(min, max, DoubleMath.INSTANCE);
    }
}
