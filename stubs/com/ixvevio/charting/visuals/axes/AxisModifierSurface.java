// Part of a small stand-in replacement for the com.ixvevio chart library, written from its callers.
package com.ixvevio.charting.visuals.axes;

import android.content.Context;

// Gestures on the axis area itself are not handled in this stand-in.
public class AxisModifierSurface implements IAxisModifierSurface {
    public AxisModifierSurface(Context context) {
    }
}
