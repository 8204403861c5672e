// Part of a small stand-in replacement for the com.ixvevio chart library, written from its callers.
package com.ixvevio.charting.visuals;

import android.content.Context;

import com.ixvevio.charting.model.AxisCollection;
import com.ixvevio.charting.model.RenderableSeriesCollection;

public interface IIxveVioSurface {
    Context getContext();
    AxisCollection getXAxes();
    AxisCollection getYAxes();
    RenderableSeriesCollection getRenderableSeries();
    IChartModifierSurface getModifierSurface();
    void invalidateElement();
}
