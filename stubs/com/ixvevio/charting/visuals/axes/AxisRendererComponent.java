// Part of a small stand-in replacement for the com.ixvevio chart library, written from its callers.
package com.ixvevio.charting.visuals.axes;

import com.ixvevio.core.framework.IDisposable;
import com.ixvevio.drawing.common.IAssetManager2D;
import com.ixvevio.drawing.common.IRenderContext2D;

// One drawn part of an axis (tick labels or title) with the size it asked for.
abstract class AxisRendererComponent implements IDisposable {
    private int measuredWidth;
    private int measuredHeight;

    abstract void measure(IAxis axis);

    abstract void onDraw(IRenderContext2D renderContext, IAssetManager2D assetManager);

    protected void setMeasuredDimensions(int width, int height) {
        measuredWidth = width;
        measuredHeight = height;
    }

    int getMeasuredWidth() {
        return measuredWidth;
    }

    int getMeasuredHeight() {
        return measuredHeight;
    }
}
