/*
 * A pinch zoom that acts on only one axis per gesture. At the start of the gesture, the wider
 * finger spread picks the X direction or the Y direction. Each zoom step of that gesture then
 * applies the chosen direction.
 */
package com.prirolix.irmobile.pyrometer.ui.graph;

import android.graphics.PointF;
import android.view.ScaleGestureDetector;

import com.ixvevio.charting.Direction2D;
import com.ixvevio.charting.modifiers.PinchZoomModifier;

class OneDirectionPinchZoomModifier extends PinchZoomModifier
{
    private Direction2D zoomDirection;

    @Override public boolean onScaleBegin(ScaleGestureDetector detector)
    {
        final float currentSpanX = detector.getCurrentSpanX();
        final float currentSpanY = detector.getCurrentSpanY();

        // Equal spans choose the Y direction.
        zoomDirection = currentSpanX > currentSpanY ? Direction2D.XDirection : Direction2D.YDirection;

        return super.onScaleBegin(detector);
    }

    @Override protected void performZoom(PointF point, double xScale, double yScale)
    {
        // The direction is applied on every step, so the choice made in onScaleBegin holds for the
        // whole gesture.
        setDirection(zoomDirection);

        super.performZoom(point, xScale, yScale);
    }
}
