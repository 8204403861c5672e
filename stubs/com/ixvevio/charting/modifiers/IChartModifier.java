// Part of a small stand-in replacement for the com.ixvevio chart library, written from its callers.
package com.ixvevio.charting.modifiers;

import android.view.MotionEvent;

import com.ixvevio.charting.visuals.IChartModifierSurface;
import com.ixvevio.core.framework.IAttachable;

public interface IChartModifier extends IAttachable {
    IChartModifierSurface getModifierSurface();
    boolean getIsEnabled();
    boolean getReceiveHandledEvents();
    // Returns whether the modifier handled the event.
    boolean onTouchEvent(MotionEvent event);
}
