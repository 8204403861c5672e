// Part of a small stand-in replacement for the com.ixvevio chart library, written from its callers.
package com.ixvevio.charting.modifiers;

import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import com.ixvevio.charting.Direction2D;
import com.ixvevio.charting.visuals.axes.IAxis;
import com.ixvevio.core.IServiceContainer;
import com.ixvevio.data.model.IRange;

// Pinch zoom about the gesture's focus point, on the axes of the chosen direction.
public class PinchZoomModifier extends ChartModifierBase implements ScaleGestureDetector.OnScaleGestureListener {
    private ScaleGestureDetector scaleGestureDetector;
    private Direction2D direction = Direction2D.XyDirection;

    public void setDirection(Direction2D direction) {
        this.direction = direction;
    }

    @Override
    public void attachTo(IServiceContainer services) {
        super.attachTo(services);
        scaleGestureDetector = new ScaleGestureDetector(parentSurface.getContext(), this);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!getIsEnabled())
            return false;
        scaleGestureDetector.onTouchEvent(event);
        return scaleGestureDetector.isInProgress();
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        return true;
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        performZoom(new PointF(detector.getFocusX(), detector.getFocusY()), detector.getScaleFactor(), detector.getScaleFactor());
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
    }

    // A scale above 1 zooms in: the visible range shrinks by that factor about the point.
    protected void performZoom(PointF point, double xScale, double yScale) {
        if (direction != Direction2D.YDirection) {
            for (IAxis axis : parentSurface.getXAxes())
                zoom(axis, point.x, xScale);
        }
        if (direction != Direction2D.XDirection) {
            for (IAxis axis : parentSurface.getYAxes())
                zoom(axis, point.y, yScale);
        }
        parentSurface.invalidateElement();
    }

    private static void zoom(IAxis axis, float coordinate, double scale) {
        final IRange range = axis.getVisibleRange();
        final double min = range.getMinAsDouble();
        final double fraction = (axis.getCurrentCoordinateCalculator().getDataValue(coordinate) - min) / (range.getMaxAsDouble() - min);
        final double grow = 1 / scale - 1;
        axis.getCurrentInteractivityHelper().zoomBy(range, fraction * grow, (1 - fraction) * grow);
    }
}
