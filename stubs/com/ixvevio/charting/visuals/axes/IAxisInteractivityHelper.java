// Part of a small stand-in replacement for the com.ixvevio chart library, written from its callers.
package com.ixvevio.charting.visuals.axes;

import com.ixvevio.charting.ClipMode;
import com.ixvevio.data.model.IRange;

// Range arithmetic for gestures; pixel amounts are in the axis' own pixel direction.
public interface IAxisInteractivityHelper {
    void zoom(IRange range, float fromCoordinate, float toCoordinate);
    void zoomBy(IRange range, double minFraction, double maxFraction);
    void scrollInMinDirection(IRange range, float pixels);
    void scrollInMaxDirection(IRange range, float pixels);
    void scroll(IRange range, float pixels);
    <T extends Comparable<T>> void clipRange(IRange<T> range, IRange<T> limit, ClipMode clipMode);
}
