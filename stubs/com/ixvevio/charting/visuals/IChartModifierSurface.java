// Part of a small stand-in replacement for the com.ixvevio chart library, written from its callers.
package com.ixvevio.charting.visuals;

import android.view.View;
import android.view.ViewGroup;

// Hosts the overlay views of chart modifiers.
public interface IChartModifierSurface {
    // Adds the view unless it already has a parent.
    void safeAdd(View view, ViewGroup.LayoutParams layoutParams);
    // Removes the view if it is a child here.
    void safeRemove(View view);
}
