package com.prirolix.irmobile.pyrometer.ui.graph;

import android.content.Context;

import com.ixvevio.charting.ClipMode;
import com.ixvevio.charting.numerics.coordinateCalculators.ICoordinateCalculator;
import com.ixvevio.charting.visuals.axes.IAxis;
import com.ixvevio.charting.visuals.axes.IAxisInteractivityHelper;
import com.ixvevio.charting.visuals.axes.NumericAxis;
import com.ixvevio.data.model.IRange;

/**
 * Numeric axis whose scroll gestures cannot move the visible range past the axis' visible range
 * limit.
 */
class ClippedAxis extends NumericAxis
{
    ClippedAxis(final Context context)
    {
        super(context);
    }

    /**
     * Wraps the default helper so every scroll is followed by a clip against the current limit.
     */
    @Override protected IAxisInteractivityHelper createInteractivityHelper(ICoordinateCalculator coordinateCalculator)
    {
        final IAxisInteractivityHelper axisInteractivityHelper = super.createInteractivityHelper(coordinateCalculator);

        return new AxisInteractivityHelperWrapper(axisInteractivityHelper, this);
    }

    /**
     * Forwards every call to the wrapped helper; only the three scroll calls add a clip
     * afterwards.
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
         * Zooms are passed through unclipped; the minimal zoom constraint set on the axis bounds
         * them instead.
         */
        @Override public void zoom(final IRange iRange, final float v, final float v1)
        {
            axisInteractivityHelper.zoom(iRange,v,v1);
        }

        @Override public void zoomBy(final IRange iRange, final double v, final double v1)
        {
            axisInteractivityHelper.zoomBy(iRange,v,v1);
        }

        @Override public void scrollInMinDirection(final IRange iRange, final float v)
        {
            axisInteractivityHelper.scrollInMinDirection(iRange,v);
            // The limit is read on each scroll because IxveVioManager widens it as data arrives.
            axisInteractivityHelper.clipRange(iRange,axis.getVisibleRangeLimit(), ClipMode.ClipAtExtents);
        }

        @Override public void scrollInMaxDirection(final IRange iRange, final float v)
        {
            axisInteractivityHelper.scrollInMaxDirection(iRange,v);
            axisInteractivityHelper.clipRange(iRange,axis.getVisibleRangeLimit(), ClipMode.ClipAtExtents);
        }

        @Override public void scroll(final IRange iRange, final float v)
        {
            axisInteractivityHelper.scroll(iRange,v);
            axisInteractivityHelper.clipRange(iRange,axis.getVisibleRangeLimit(), ClipMode.ClipAtExtents);
        }

        @Override public <T extends Comparable<T>> void clipRange(IRange<T> iRange, IRange<T> iRange2, ClipMode clipMode)
        {
            axisInteractivityHelper.clipRange(iRange,iRange2,clipMode);
        }
    }
}
