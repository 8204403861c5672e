// Part of a small stand-in replacement for the com.ixvevio chart library, written from its callers.
package com.ixvevio.charting.visuals.axes;

import android.view.View;

import com.ixvevio.charting.themes.IThemeable;
import com.ixvevio.core.common.Action1;

public interface IAxisTooltip extends IThemeable {
    AxisInfo getAxisInfo();
    IAxis getAxis();
    void update(Comparable value);
    void updateTooltip(Action1<View> ownerUpdate);
    void clear();
}
