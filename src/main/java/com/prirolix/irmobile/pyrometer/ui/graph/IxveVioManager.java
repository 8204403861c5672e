/*
 * Builds and drives the temperature-over-time chart. It reuses the activity's IxveVioSurface, or
 * creates one with a time X axis and a temperature Y axis. It keeps one FIFO data series per
 * displayed temperature type, with a percent axis for attenuation. addTemperatures appends each
 * sample at its time in seconds since startTime. It widens the axes' visible-range limits, which
 * ClippedAxis clips scrolling against. It then scrolls the time window when tracking is on and
 * reapplies the listener's autoscale mode. updateTemperatureSeriesList resyncs the series with
 * preferences, and updateTemperatureScale converts stored values when the unit changes.
 */
package com.prirolix.irmobile.pyrometer.ui.graph;

import android.content.Context;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.prirolix.irmobile.R;
import com.prirolix.irmobile.common.PreferencesProvider;
import com.prirolix.irmobile.pyrometer.PyrometerActivity;
import com.prirolix.irmobile.pyrometer.models.Temperature;
import com.prirolix.irmobile.pyrometer.provider.FormatProvider;
import com.ixvevio.charting.model.AxisCollection;
import com.ixvevio.charting.model.RenderableSeriesCollection;
import com.ixvevio.charting.model.dataSeries.IXyDataSeries;
import com.ixvevio.charting.visuals.IxveVioSurface;
import com.ixvevio.charting.visuals.axes.AutoRange;
import com.ixvevio.charting.visuals.axes.AxisAlignment;
import com.ixvevio.charting.visuals.axes.AxisTitleOrientation;
import com.ixvevio.charting.visuals.axes.IAxis;
import com.ixvevio.charting.visuals.renderableSeries.IRenderableSeries;
import com.ixvevio.core.framework.UpdateSuspender;
import com.ixvevio.data.model.DoubleRange;
import com.ixvevio.data.model.IRange;
import com.ixvevio.data.model.ISciList;
import com.ixvevio.data.model.ISmartList;
import com.ixvevio.drawing.common.FontStyle;
import com.ixvevio.extensions.builders.IxveVioBuilder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

 class IxveVioManager
{
    private static final String TAG = "IxveVioManager";

    /**
     * This is the time axis' minimal zoom constraint, in the axis' units of seconds.
     */
    private static final double TIME_ZOOM_DEPTH = 0.01;
    /**
     * This value serves as the temperature axis' grow-by fraction on each side and as its minimal
     * zoom constraint.
     */
    private static final double TEMPERATURE_ZOOM_DEPTH = 0.1;
    /**
     * These are the starting visible-range limits of the time and temperature axes, restored by
     * clearGraph.
     */
    private static final double DEFAULT_VISIBLE_MAX = 10;
    private static final double DEFAULT_VISIBLE_MIN = 0;
    private static final String Y_AXIS_TEMPERATURE = "Temperature";
    private static final String Y_AXIS_PERCENT = "Percent";
    /**
     * This is the most points each data series keeps; beyond it, the oldest points are dropped
     * first.
     */
    private static final int FIFO_CAPACITY = 100_000;
    /**
     * This margin is added beyond the newest time and beyond each temperature when the limits are
     * widened. For example, a sample at 12.5 s raises the X limit's maximum to at least 1012.5.
     */
    private static final double RANGE_LIMIT_RESERVE = 1000;
    private static final double MILLISECONDS_IN_SECOND = 1000;

    private PreferencesProvider preferencesProvider;
    private FormatProvider formatProvider;
    private GraphManagerListener listener;

    private final IxveVioBuilder ixveVioBuilder;
    /**
     * The map is rebuilt from the surface's series in updateTemperatureSeriesList, so it mirrors
     * what is drawn.
     */
    private Map<Temperature.Type, IXyDataSeries<Double, Double>> temperatureSeriesMap = new EnumMap<>(Temperature.Type.class);
    private IxveVioSurface surface;
    /**
     * When true, new samples scroll the time window forward.
     */
    private boolean tracking;
    /**
     * This value is subtracted from each sample's timestamp before the difference is divided into
     * seconds.
     */
    private long startTime;
    private Context context;

    IxveVioManager(ViewGroup layout, Context context, long startTime, boolean tracking, GraphManagerListener listener)
    {
        this.context = context;
        this.startTime = startTime;
        this.tracking = tracking;

        // The context must be a PyrometerActivity; the cast fails for any other context.
        PyrometerActivity activity = (PyrometerActivity) this.context;
        preferencesProvider = activity.getPreferencesProvider();
        formatProvider = activity.getFormatProvider();
        this.listener = listener;

        // The builder is process-wide and is initialised only the first time a manager is created.
        if (IxveVioBuilder.instance() == null)
        {
            IxveVioBuilder.init(context);
        }

        ixveVioBuilder = IxveVioBuilder.instance();

        // initSurface must set surface first, because configSurface uses it and detaches it from
        // any old parent. Without the detach, addView below would fail, since an Android view can
        // have only one parent.
        initSurface();
        configSurface();

        final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1.0f);

        layout.addView(surface, layoutParams);
    }

    /**
     * The surface is cached on the activity, so a new manager reuses its series, axes and
     * modifiers. Only the first call builds them.
     */
    private void initSurface()
    {
        surface = ((PyrometerActivity)context).getIxveVioSurface();

        if (surface != null)
            return;

        try
        {
            IxveVioSurface.setRuntimeLicenseKey("YOUR_IXVEVIO_LICENSE_KEY");
        }
        catch (Exception e)
        {
            // A failure here is only logged, and the surface is still created.
            Log.e(TAG, e.getMessage());
        }

        surface = new IxveVioSurface(context);
        ((PyrometerActivity)context).setIxveVioSurface(surface);

        surface.setBackgroundColor(ContextCompat.getColor(context, R.color.backgroundDark));

        GestureModifier gestureModifier = new GestureModifier();
        // The modifier receives handled events, so panning still works when another handler has
        // consumed the touch.
        gestureModifier.setReceiveHandledEvents(true);

        OneDirectionPinchZoomModifier pinchZoomModifier = new OneDirectionPinchZoomModifier();
        pinchZoomModifier.setReceiveHandledEvents(true);

        // Order matters to IxveVio event routing: pan first, then pinch, then the rollover that
        // receives already handled events.
        Collections.addAll(surface.getChartModifiers(),
                gestureModifier,
                pinchZoomModifier,
                gestureModifier.getRolloverModifier());

        // This converts 12 sp into pixels for the axis title font.
        float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, context.getResources().getDisplayMetrics());
        FontStyle fontStyle = new FontStyle(textSize, ContextCompat.getColor(context, R.color.foregroundDark));

        IAxis xAxis = new ClippedAxis(context);
        // The time axis never auto-ranges; performTracking, jumpToNewestTimePosition and
        // clearGraph move it instead.
        xAxis.setAutoRange(AutoRange.Never);
        xAxis.setAxisTitle("S");
        xAxis.setTitleStyle(fontStyle);
        xAxis.setAxisTitleGravity(Gravity.END);
        xAxis.setMinimalZoomConstrain(TIME_ZOOM_DEPTH);
        // The limit starts at 0..10, and addTemperatures widens it as samples arrive.
        xAxis.setVisibleRangeLimit(new DoubleRange(DEFAULT_VISIBLE_MIN, DEFAULT_VISIBLE_MAX));

        surface.getXAxes().add(xAxis);

        IAxis yAxis = new ClippedAxis(context);
        yAxis.setAxisId(Y_AXIS_TEMPERATURE);
        yAxis.setAxisAlignment(AxisAlignment.Left);
        // The range grows by 10% of its span on each side. This axis auto-ranges until autoScale
        // switches it.
        yAxis.setGrowBy(new DoubleRange(TEMPERATURE_ZOOM_DEPTH, TEMPERATURE_ZOOM_DEPTH));
        yAxis.setAutoRange(AutoRange.Always);
        yAxis.setTitleStyle(fontStyle);
        yAxis.setAxisTitleGravity(Gravity.TOP);
        yAxis.setAxisTitleOrientation(AxisTitleOrientation.Horizontal);
        yAxis.setMinimalZoomConstrain(TEMPERATURE_ZOOM_DEPTH);
        yAxis.setVisibleRangeLimit(new DoubleRange(DEFAULT_VISIBLE_MIN, DEFAULT_VISIBLE_MAX));

        surface.getYAxes().add(yAxis);
    }

    /**
     * Calling this again is harmless: it adds the right-hand 0..100 axis only when that axis is
     * missing.
     */
    private void addYPercentAxis()
    {
        if (surface.getYAxes().getAxisById(Y_AXIS_PERCENT) != null)
        {
            return;
        }

        IAxis axisPercent = new ClippedAxis(context);
        axisPercent.setAxisAlignment(AxisAlignment.Right);
        axisPercent.setAxisId(Y_AXIS_PERCENT);
        axisPercent.setAutoRange(AutoRange.Never);
        // A constraint equal to the whole 0..100 limit keeps the axis from being zoomed narrower
        // than that span.
        axisPercent.setMinimalZoomConstrain(100.0);
        axisPercent.setVisibleRange(new DoubleRange(0.0, 100.0));
        axisPercent.setVisibleRangeLimit(new DoubleRange(0.0, 100.0));
        surface.getYAxes().add(axisPercent);
    }

    private void configSurface()
    {
        // Every touch tells the listener that a gesture started. Returning false leaves the event
        // to the chart modifiers.
        surface.setOnTouchListener((v, event) ->
        {
            listener.onStartGraphGesture();

            return false;
        });

        // This step matches the series to the preferences before the surface is shown.
        updateTemperatureSeriesList();

        final ViewGroup surfaceParent = (ViewGroup)surface.getParent();

        if (surfaceParent != null)
        {
            surfaceParent.removeView(surface);
        }
    }

    /**
     * Reconciles the surface's series with the preferred types in one suspended update. For
     * example, with types A and B shown and A removed from the preferences while C is added, A's
     * series is removed, a new series is built for C, and B keeps its data.
     */
    void updateTemperatureSeriesList()
    {
        UpdateSuspender.using(surface, () ->
        {
            temperatureSeriesMap.clear();
            RenderableSeriesCollection renderableSeries = surface.getRenderableSeries();

            for (IRenderableSeries rs : renderableSeries)
            {
                // The type is read back from the series name, which is set below from
                // type.toString().
                IXyDataSeries<Double, Double> dataSeries = (IXyDataSeries<Double, Double>)rs.getDataSeries();
                Temperature.Type type = Temperature.Type.valueOf(dataSeries.getSeriesName());
                temperatureSeriesMap.put(type, dataSeries);
            }

            List<Temperature.Type> displayedTemperatures = preferencesProvider.getDisplayedTemperatureList();

            List<Temperature.Type> toRemoveTypes = new ArrayList<>(temperatureSeriesMap.keySet());
            toRemoveTypes.removeAll(displayedTemperatures);

            // This removes, in place, the types that already have a series, leaving only those
            // that need a new one.
            displayedTemperatures.removeAll(temperatureSeriesMap.keySet());

            for (Temperature.Type type : toRemoveTypes)
            {
                IXyDataSeries<Double, Double> dataSeries = temperatureSeriesMap.get(type);

                for (IRenderableSeries rs : renderableSeries)
                {
                    if (rs.getDataSeries().equals(dataSeries))
                    {
                        temperatureSeriesMap.remove(type);
                        // The loop breaks right after the removal, so it does not keep iterating
                        // the collection it just changed.
                        renderableSeries.remove(rs);
                        break;
                    }
                }

                // The percent axis is dropped together with the attenuation series, its only user.
                if (type == Temperature.Type.ATTENUATION)
                {
                    IAxis yAxisById = surface.getYAxes().getAxisById(Y_AXIS_PERCENT);

                    if (yAxisById != null)
                    {
                        surface.getYAxes().remove(yAxisById);
                    }
                }
            }

            for (Temperature.Type type : displayedTemperatures)
            {
                IXyDataSeries<Double, Double> dataSeries = ixveVioBuilder
                        .newXyDataSeries(Double.class, Double.class)
                        .withSeriesName(type.toString())
                        .withFifoCapacity(FIFO_CAPACITY)
                        .build();

                // Attenuation is plotted against the percent axis, which is created on first use;
                // every other type uses the temperature axis.
                final String axisId = type == Temperature.Type.ATTENUATION ? Y_AXIS_PERCENT : Y_AXIS_TEMPERATURE;

                if (axisId.equals(Y_AXIS_PERCENT))
                {
                    addYPercentAxis();
                }

                IRenderableSeries series = ixveVioBuilder
                        .newLineSeries()
                        .withDataSeries(dataSeries)
                        .withYAxisId(axisId)
                        .withStrokeStyle(ContextCompat.getColor(context, type.color), 1.0f)
                        .build();

                renderableSeries.add(series);

                // Recording the series here keeps the map in step with the chart for later
                // appends.
                temperatureSeriesMap.put(type, dataSeries);
            }
        });
    }

    /**
     * Rewrites every stored temperature and the temperature axis' limit in place into the other
     * scale, then retitles the axis. Attenuation stays in percent.
     */
    void updateTemperatureScale(boolean fahrenheit)
    {
        for (IXyDataSeries<Double, Double> ds : temperatureSeriesMap.values())
        {
            // Attenuation is a percentage and is not converted.
            if (ds == temperatureSeriesMap.get(Temperature.Type.ATTENUATION)) continue;

            final ISciList<Double> yValues = ds.getYValues();

            for(int i = 0; i < ds.getCount(); i++)
            {
                Double temperature = yValues.get(i);

                // Each stored value is converted in place, so points keep their time and index.
                ds.updateYAt(i, formatProvider.convertToTemperatureScale(temperature, fahrenheit));
            }
        }

        IRange limitYRange = getYTemperatureAxis().getVisibleRangeLimit();
        limitYRange.setMinMaxDouble(formatProvider.convertToTemperatureScale(limitYRange.getMinAsDouble(), fahrenheit),
                formatProvider.convertToTemperatureScale(limitYRange.getMaxAsDouble(), fahrenheit));

        // The axis title is updated to match the new scale sign.
        setYTemperatureAxisTitle(fahrenheit);
    }

    void setYTemperatureAxisTitle(boolean fahrenheit)
    {
        getYTemperatureAxis().setAxisTitle(formatProvider.getScaleSign(fahrenheit));
    }

    /**
     * Empties every series in one suspended update, then resets the axes. The time window keeps
     * its width but moves to start at 0, so a window of 30..40 becomes 0..10. Both limits return
     * to 0..10, and the percent axis is left as it is.
     */
    void clearGraph()
    {
        UpdateSuspender.using(surface, () ->
        {
            for (IXyDataSeries<Double, Double> ds : temperatureSeriesMap.values())
            {
                ds.clear();
            }
        });

        IRange xVisibleRange = surface.getXAxes().get(0).getVisibleRange();
        double xVisibleRangeDelta = xVisibleRange.getMaxAsDouble() - xVisibleRange.getMinAsDouble();
        xVisibleRange.setMinMaxDouble(0, xVisibleRangeDelta);

        surface.getXAxes().get(0).setVisibleRangeLimit(new DoubleRange(DEFAULT_VISIBLE_MIN, DEFAULT_VISIBLE_MAX));
        getYTemperatureAxis().setVisibleRangeLimit(new DoubleRange(DEFAULT_VISIBLE_MIN, DEFAULT_VISIBLE_MAX));
    }

    /**
     * Returns true when no series holds values, which includes the case where there are no series
     * at all.
     */
    boolean isEmpty()
    {
        for (IXyDataSeries<Double, Double> ds : temperatureSeriesMap.values())
        {
            if (ds.getHasValues())
            {
                return false;
            }
        }

        return true;
    }

    /**
     * Does nothing when the value is unchanged. Any change fixes the temperature axis range until
     * the next sample reapplies the listener's mode. Turning tracking on also jumps to the newest
     * data.
     */
    void setTracking(boolean tracking)
    {
        if (this.tracking == tracking)
        {
            return;
        }

        this.tracking = tracking;

        autoScale(new AutoScale(AutoScale.Mode.OFF));

        if (tracking)
        {
            jumpToNewestTimePosition();
        }
    }

    void setStartTime(long startTime)
    {
        this.startTime = startTime;
    }

    void addTemperatures(Temperature temperatures)
    {
        // The sample time is converted to seconds; a timestamp 2500 ms after startTime gives 2.5.
        double time = (double)(temperatures.getTimeStamp() - startTime) / MILLISECONDS_IN_SECOND;

        IRange limitXRange = surface.getXAxes().get(0).getVisibleRangeLimit();

        // The X limit only ever grows, which keeps scrolling to the newest point possible.
        if (limitXRange.getMaxAsDouble() < time + RANGE_LIMIT_RESERVE)
        {
            limitXRange.setMax(time + RANGE_LIMIT_RESERVE);
        }

        IAxis yTemperatureAxis = getYTemperatureAxis();
        IRange limitYRange = yTemperatureAxis.getVisibleRangeLimit();

        for (Map.Entry<Temperature.Type, IXyDataSeries<Double, Double>> entry: temperatureSeriesMap.entrySet())
        {
            // A series whose type is missing from this sample gets no point for it.
            if (!temperatures.hasTemperatureType(entry.getKey()))
                continue;

            double temperatureValue = temperatures.get(entry.getKey());

            // Attenuation is a percentage on its own axis: stored as it is, outside the limits.
            if (entry.getKey() == Temperature.Type.ATTENUATION)
            {
                entry.getValue().append(time, temperatureValue);
                continue;
            }

            // Values are stored in the scale currently in use, so the axis and the data agree.
            double temperatureValueCurrentScale = formatProvider.convertToCurrentTemperatureScale(temperatureValue);

            // The Y limit is widened to the value plus or minus the reserve. For example, a value
            // of 250 with a limit of 0..10 gives a limit of -750..1250.
            double limitValueToCheck = temperatureValueCurrentScale - RANGE_LIMIT_RESERVE;

            if (limitValueToCheck < limitYRange.getMinAsDouble())
            {
                limitYRange.setMin(limitValueToCheck);
            }

            limitValueToCheck = temperatureValueCurrentScale + RANGE_LIMIT_RESERVE;

            if (limitValueToCheck > limitYRange.getMaxAsDouble())
            {
                limitYRange.setMax(limitValueToCheck);
            }

            entry.getValue().append(time, temperatureValueCurrentScale);
        }

        // Tracking runs before autoscale, so autoscale fits the window after it has moved.
        performTracking(time);
        autoScale(listener.getAutoscaleMode());
    }

    /**
     * Scrolls the time window only when tracking is on, there are at least two points in the first
     * series, and the new time lies beyond the window's right edge. The shift equals the gap to
     * the previous point. For example, a window of 0..10, a previous point at 9.8 and a new time
     * of 10.3 give an offset of 0.5 and a window of 0.5..10.5.
     */
    private void performTracking(double time)
    {
        if (!tracking || temperatureSeriesMap.isEmpty()) return;

        ISmartList<Double> timePoints = temperatureSeriesMap.values().iterator().next().getXValues();
        int pointsSize = timePoints.size();

        if (pointsSize < 2) return;

        IRange visibleRange = surface.getXAxes().get(0).getVisibleRange();
        double min = visibleRange.getMinAsDouble();
        double max = visibleRange.getMaxAsDouble();

        if (time <= max) return;

        double offset = time - timePoints.get(pointsSize - 2);
        visibleRange.setMinMaxDouble(min + offset, max + offset);
    }

    /**
     * Keeps the window's width and puts its right edge at the newest time, or at the width itself
     * if the data is shorter. For example, a window of 5..15 with the newest point at 42 becomes
     * 32..42. With the newest point at 4, it becomes 0..10.
     */
    void jumpToNewestTimePosition()
    {
        if (!tracking || temperatureSeriesMap.isEmpty()) return;

        ISmartList<Double> timePoints = temperatureSeriesMap.values().iterator().next().getXValues();
        double maxTimePoint = timePoints.isEmpty() ? 0 : (double)(timePoints.get(timePoints.size() - 1));

        IRange visibleRange = surface.getXAxes().get(0).getVisibleRange();
        double min = visibleRange.getMinAsDouble();
        double max = visibleRange.getMaxAsDouble();

        double newPosition = Math.max(max - min, maxTimePoint);

        visibleRange.setMinMaxDouble(min + (newPosition - max), newPosition);
    }

    private IAxis getYTemperatureAxis()
    {
        return surface.getYAxes().getAxisById(Y_AXIS_TEMPERATURE);
    }

    /**
     * Returns the first X axis, or null with a warning when the surface or its axes are not
     * available yet.
     */
    private @Nullable IAxis getXAxes()
    {
        if (surface == null)
        {
            Log.w(TAG, "Surface not initialized yet");
            return null;
        }

        AxisCollection axes = surface.getXAxes();

        if (axes == null || axes.isEmpty())
        {
            Log.w(TAG, "Axes null or empty: " + axes);
            return null;
        }

        return axes.get(0);
    }

    /**
     * OFF and ONE_TEMPERATURE stop IxveVio auto ranging; ONE_TEMPERATURE then sets the range by
     * hand from the chosen series.
     */
    void autoScale(AutoScale autoScale)
    {
        IAxis yAxis = getYTemperatureAxis();

        switch (autoScale.mode)
        {
            case OFF:
                yAxis.setAutoRange(AutoRange.Never);
                break;

            case ONE_TEMPERATURE:
                yAxis.setAutoRange(AutoRange.Never);
                autoScale(autoScale.temperatureType);
                break;

            // Only this case hands ranging back to the library.
            case ALL_TEMPERATURES:
                yAxis.setAutoRange(AutoRange.Always);
                break;
        }
    }

    /**
     * Fits the temperature axis to the chosen series' Y values within the current X window, padded
     * by 10% of their span on each side. For example, values of 20..70 give a range of 15..75, and
     * a flat series gets no padding. The type must have a series in the map.
     */
    private void autoScale(Temperature.Type temperatureType)
    {
        IAxis yAxis = getYTemperatureAxis();

        IXyDataSeries<Double, Double> yDataSeries = temperatureSeriesMap.get(temperatureType);

        final IRange<Double> windowedYRange = yDataSeries.getWindowedYRange(
                getXAxes().getCurrentCoordinateCalculator(), false);
        double minimum = windowedYRange.getMin();
        double maximum = windowedYRange.getMax();

        double margin = (maximum - minimum) * 0.1;

        yAxis.getVisibleRange().setMin(minimum - margin);
        yAxis.getVisibleRange().setMax(maximum + margin);
    }

    /**
     * The caller gets the live map, which this class clears and refills.
     */
    Map<Temperature.Type, IXyDataSeries<Double, Double>> getTemperatureSeriesMap()
    {
        return temperatureSeriesMap;
    }
}
