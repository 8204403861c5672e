// Part of a small stand-in replacement for the com.ixvevio chart library, written from its callers.
package com.ixvevio.charting.visuals;

import android.content.Context;

import com.ixvevio.charting.model.PieChartModifierCollection;

public interface ISciPieChartSurface {
    Context getContext();
    int getTheme();
    PieChartModifierCollection getChartModifiers();
    void invalidateElement();
    void invalidateLayout();
}
