// Part of a small stand-in replacement for the com.ixvevio chart library, written from its callers.
package com.ixvevio.charting.visuals.renderableSeries.tooltips;

import android.graphics.Canvas;
import android.graphics.PointF;
import android.view.View;
import android.view.ViewGroup;

import com.ixvevio.charting.themes.IThemeable;
import com.ixvevio.charting.visuals.renderableSeries.IRenderableSeries;
import com.ixvevio.charting.visuals.renderableSeries.hitTest.HitTestInfo;
import com.ixvevio.core.common.Action2;

public interface ISeriesTooltip extends IThemeable {
    IRenderableSeries getRenderableSeries();
    HitTestInfo getSeriesInfo();
    void update(HitTestInfo hitTestInfo, boolean interpolate);
    void placeInto(ViewGroup parent);
    void removeFrom(ViewGroup parent);
    void updateTooltip(Action2<View, PointF> placer, PointF coordinates);
    void clear();
    void onDrawTooltipOverlay(Canvas canvas);
}
