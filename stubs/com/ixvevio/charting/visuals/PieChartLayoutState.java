// Part of a small stand-in replacement for the com.ixvevio chart library, written from its callers.
package com.ixvevio.charting.visuals;

import android.graphics.PointF;

// Shared by the pie series of one surface while they are laid out: each adds its ring width to
// outerRadius.
public class PieChartLayoutState {
    public final PointF center = new PointF();
    public float outerRadius;
    public float pixelPerRelativeUnit;
}
