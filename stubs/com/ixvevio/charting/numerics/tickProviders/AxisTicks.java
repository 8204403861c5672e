// Part of a small stand-in replacement for the com.ixvevio chart library, written from its callers.
package com.ixvevio.charting.numerics.tickProviders;

import com.ixvevio.core.model.DoubleValues;
import com.ixvevio.core.model.IntegerValues;

// Major tick values with a culling priority each (higher is kept first).
public class AxisTicks {
    private final DoubleValues majorTicks = new DoubleValues();
    private final IntegerValues cullingPriorities = new IntegerValues();

    public DoubleValues getMajorTicks() {
        return majorTicks;
    }

    public IntegerValues getCullingPriorities() {
        return cullingPriorities;
    }

    void clear() {
        majorTicks.clear();
        cullingPriorities.clear();
    }

    void add(double value, int cullingPriority) {
        majorTicks.add(value);
        cullingPriorities.add(cullingPriority);
    }
}
