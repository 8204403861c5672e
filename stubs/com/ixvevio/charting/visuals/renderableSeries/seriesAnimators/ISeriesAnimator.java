// Part of a small stand-in replacement for the com.ixvevio chart library, written from its callers.
package com.ixvevio.charting.visuals.renderableSeries.seriesAnimators;

import android.animation.TimeInterpolator;

import com.ixvevio.core.framework.IAttachable;

public interface ISeriesAnimator extends IAttachable {
    void animate(long duration, TimeInterpolator interpolator);
    void cancelAnimation();
}
