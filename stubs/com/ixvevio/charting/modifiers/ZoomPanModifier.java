// Part of a small stand-in replacement for the com.ixvevio chart library, written from its callers.
package com.ixvevio.charting.modifiers;

import android.view.GestureDetector;
import android.view.MotionEvent;

import com.ixvevio.charting.visuals.axes.IAxis;
import com.ixvevio.core.IServiceContainer;

// Pans: a drag scrolls every X axis by its horizontal and every Y axis by its vertical distance,
// through each axis' interactivity helper.
public class ZoomPanModifier extends ChartModifierBase implements GestureDetector.OnGestureListener {
    private GestureDetector gestureDetector;

    @Override
    public void attachTo(IServiceContainer services) {
        super.attachTo(services);
        gestureDetector = new GestureDetector(parentSurface.getContext(), this);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return getIsEnabled() && gestureDetector.onTouchEvent(event);
    }

    @Override
    public boolean onDown(MotionEvent event) {
        return true;
    }

    @Override
    public void onShowPress(MotionEvent event) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent event) {
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent downEvent, MotionEvent moveEvent, float distanceX, float distanceY) {
        for (IAxis axis : parentSurface.getXAxes())
            axis.getCurrentInteractivityHelper().scroll(axis.getVisibleRange(), distanceX);
        for (IAxis axis : parentSurface.getYAxes())
            axis.getCurrentInteractivityHelper().scroll(axis.getVisibleRange(), distanceY);
        parentSurface.invalidateElement();
        return true;
    }

    @Override
    public void onLongPress(MotionEvent event) {
    }

    // No inertia here: a fling ends the pan where the finger left.
    @Override
    public boolean onFling(MotionEvent downEvent, MotionEvent moveEvent, float velocityX, float velocityY) {
        return false;
    }
}
