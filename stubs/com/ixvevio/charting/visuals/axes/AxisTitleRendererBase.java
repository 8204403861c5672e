// Part of a small stand-in replacement for the com.ixvevio chart library, written from its callers.
package com.ixvevio.charting.visuals.axes;

import android.graphics.Rect;

abstract class AxisTitleRendererBase extends AxisRendererComponent {
    abstract void arrange(Rect availableRect, IAxis axis);
}
