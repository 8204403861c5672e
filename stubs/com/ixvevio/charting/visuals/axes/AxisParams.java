// Part of a small stand-in replacement for the com.ixvevio chart library, written from its callers.
package com.ixvevio.charting.visuals.axes;

import com.ixvevio.data.model.IRange;

// What a coordinate calculator maps: the live visible range onto pixels from offset, reversed when
// flipped.
public class AxisParams {
    public final IRange visibleRange;
    public final float offset;
    public final boolean isFlipped;

    public AxisParams(IRange visibleRange, float offset, boolean isFlipped) {
        this.visibleRange = visibleRange;
        this.offset = offset;
        this.isFlipped = isFlipped;
    }
}
