/*
 * A numeric chart axis whose interactivity helper is wrapped so that each scroll gesture is
 * followed by clipping the axis range to the axis' visible-range limit. Zoom calls and explicit
 * clipRange calls pass straight through to the library's own helper. IxveVioManager uses this axis
 * for time, temperature and percent, and widens the limits as samples arrive. That keeps scrolling
 * inside the data seen so far plus a reserve.
 */
package com.prirolix.irmobile.pyrometer.ui.graph;

import android.content.Context;

import com.ixvevio.charting.ClipMode;
import com.ixvevio.charting.numerics.coordinateCalculators.ICoordinateCalculator;
import com.ixvevio.charting.visuals.axes.IAxis;
import com.ixvevio.charting.visuals.axes.IAxisInteractivityHelper;
import com.ixvevio.charting.visuals.axes.NumericAxis;
import com.ixvevio.data.model.IRange;

class ClippedAxis extends NumericAxis
{
    ClippedAxis(final Context context)
    {
        super(context);
    }

    /**
     * The library calls this to get the helper that applies gestures to the axis. The library's
     * own helper is kept and only decorated.
     */
    @Override protected IAxisInteractivityHelper createInteractivityHelper(ICoordinateCalculator coordinateCalculator)
    {
        final IAxisInteractivityHelper axisInteractivityHelper = super.createInteractivityHelper(coordinateCalculator);

        // The axis itself is passed so that its current limit can be read at each scroll rather
        // than captured once.
        return new AxisInteractivityHelperWrapper(axisInteractivityHelper, this);
    }

    /**
     * This wrapper delegates every call to the wrapped helper and adds a clip after the three
     * scroll variants.
     */
    private static class AxisInteractivityHelperWrapper implements IAxisInteractivityHelper
    {
        private final IAxisInteractivityHelper axisInteractivityHelper;
        private final IAxis axis;

        AxisInteractivityHelperWrapper(IAxisInteractivityHelper axisInteractivityHelper, IAxis axis)
        {
            this.axisInteractivityHelper = axisInteractivityHelper;
            this.axis = axis;
        }

        /**
         * Zooms are delegated unchanged and are not clipped here.
         */
        @Override public void zoom(final IRange iRange, final float fromCoordinate, final float toCoordinate)
        {
            axisInteractivityHelper.zoom(iRange,fromCoordinate,toCoordinate);
        }

        @Override public void zoomBy(final IRange iRange, final double minFraction, final double maxFraction)
        {
            axisInteractivityHelper.zoomBy(iRange,minFraction,maxFraction);
        }

        @Override public void scrollInMinDirection(final IRange iRange, final float pixels)
        {
            axisInteractivityHelper.scrollInMinDirection(iRange,pixels);
            // The limit is read on each scroll because IxveVioManager widens it as data arrives.
            axisInteractivityHelper.clipRange(iRange,axis.getVisibleRangeLimit(), ClipMode.ClipAtExtents);
        }

        @Override public void scrollInMaxDirection(final IRange iRange, final float pixels)
        {
            // The range is clipped after the scroll, so a pan past the end of the limit is pulled
            // back to it.
            axisInteractivityHelper.scrollInMaxDirection(iRange,pixels);
            axisInteractivityHelper.clipRange(iRange,axis.getVisibleRangeLimit(), ClipMode.ClipAtExtents);
        }

        @Override public void scroll(final IRange iRange, final float pixels)
        {
            // The range is shifted by the pixel distance first, then clipped to the limit that the
            // axis holds at this moment.
            axisInteractivityHelper.scroll(iRange,pixels);
            axisInteractivityHelper.clipRange(iRange,axis.getVisibleRangeLimit(), ClipMode.ClipAtExtents);
        }

        /**
         * Callers that clip explicitly keep their own limit and mode.
         */
        @Override public <T extends Comparable<T>> void clipRange(IRange<T> iRange, IRange<T> limit, ClipMode clipMode)
        {
            axisInteractivityHelper.clipRange(iRange,limit,clipMode);
        }
    }
}
