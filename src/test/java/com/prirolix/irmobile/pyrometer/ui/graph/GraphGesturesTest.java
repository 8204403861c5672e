/*
 * Synthesizes touch events on a 600x400 chart surface to check panning, one-direction pinch zoom
 * and the long-press value cursor. The surface carries the gesture modifier, the pinch modifier
 * and the gesture modifier's rollover modifier, plus a line series of eleven points at x 0..10
 * with y 20..30. It is drawn once before any touch so the axes can map values to pixels. touch()
 * keeps the down time of the current gesture in a field, so each gesture must begin with
 * ACTION_DOWN.
 */
package com.prirolix.irmobile.pyrometer.ui.graph;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixvevio.charting.model.dataSeries.IXyDataSeries;
import com.ixvevio.charting.visuals.IxveVioSurface;
import com.ixvevio.charting.visuals.axes.AxisAlignment;
import com.ixvevio.charting.visuals.axes.IAxis;
import com.ixvevio.data.model.DoubleRange;
import com.ixvevio.data.model.IRange;
import com.ixvevio.extensions.builders.IxveVioBuilder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Collections;

// The graph's gestures on a surface set up as IxveVioManager sets it up: time 0..10 of 0..12 on
// the clipped X axis, temperatures 20..30 shown over 0..50 on the left axis.
@RunWith(RobolectricTestRunner.class)
public class GraphGesturesTest {
    private IxveVioSurface surface;
    private IAxis xAxis;
    private IAxis yAxis;
    /**
     * Time of the latest ACTION_DOWN, used as the down time of every later event in the same
     * gesture.
     */
    private long downTime;

    @Before
    public void setUp() {
        final Context context = RuntimeEnvironment.getApplication();
        surface = new IxveVioSurface(context);
        final GestureModifier gestureModifier = new GestureModifier();
        // Both modifiers are set to receive events already marked handled, so each one still sees
        // touches that another modifier has taken.
        gestureModifier.setReceiveHandledEvents(true);
        final OneDirectionPinchZoomModifier pinchZoomModifier = new OneDirectionPinchZoomModifier();
        pinchZoomModifier.setReceiveHandledEvents(true);
        Collections.addAll(surface.getChartModifiers(), gestureModifier, pinchZoomModifier, gestureModifier.getRolloverModifier());

        xAxis = new ClippedAxis(context);
        xAxis.setVisibleRangeLimit(new DoubleRange(0.0, 12.0));
        surface.getXAxes().add(xAxis);
        yAxis = new ClippedAxis(context);
        yAxis.setAxisId("Temperature");
        yAxis.setAxisAlignment(AxisAlignment.Left);
        yAxis.setVisibleRange(new DoubleRange(0.0, 50.0));
        // The Y limit is wider than the shown 0..50. The horizontal pinch test checks that Y stays
        // at 0..50 regardless.
        yAxis.setVisibleRangeLimit(new DoubleRange(-100.0, 100.0));
        surface.getYAxes().add(yAxis);

        IxveVioBuilder.init(context);
        final IXyDataSeries<Double, Double> dataSeries = IxveVioBuilder.instance().newXyDataSeries(Double.class, Double.class)
                .withSeriesName("PROCESS").build();
        for (int i = 0; i <= 10; i++)
            dataSeries.append((double) i, 20.0 + i);
        surface.getRenderableSeries().add(IxveVioBuilder.instance().newLineSeries()
                .withDataSeries(dataSeries).withYAxisId("Temperature").withStrokeStyle(0xFFFF0000, 1f).build());

        surface.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        surface.layout(0, 0, 600, 400);
        // Drawing once gives the axes working coordinate calculators, which the long-press test
        // uses to turn time 5.2 into a pixel.
        surface.draw(new Canvas(Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888)));
    }

    // Sends one event with a pointer at each x (all at y 200).
    private void touch(int action, float... xs) {
        final MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[xs.length];
        final MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[xs.length];
        for (int i = 0; i < xs.length; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xs[i];
            coords[i].y = 200;
        }
        if (action == MotionEvent.ACTION_DOWN)
            downTime = SystemClock.uptimeMillis();
        // Pointer i gets id i, and every pointer sits at y 200, so pinches are purely horizontal.
        // Pressure and size are 1, and the remaining fields are 0.
        surface.dispatchTouchEvent(MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, xs.length, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    private void drag(float fromX, float toX) {
        touch(MotionEvent.ACTION_DOWN, fromX);
        touch(MotionEvent.ACTION_MOVE, toX);
        touch(MotionEvent.ACTION_UP, toX);
    }

    private void pinch(float startSpan, float... spans) {
        // Two fingers centred on x 300: the first goes down at 300 - startSpan/2, and the second
        // joins at 300 + startSpan/2 as pointer index 1. Each move then sets a new span, for
        // example 200 px, then 300 px, then 400 px.
        touch(MotionEvent.ACTION_DOWN, 300 - startSpan / 2);
        touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 300 - startSpan / 2, 300 + startSpan / 2);
        for (float span : spans)
            touch(MotionEvent.ACTION_MOVE, 300 - span / 2, 300 + span / 2);
    }

    private static void assertRange(double min, double max, IRange range) {
        assertEquals(min, range.getMinAsDouble(), 1e-4);
        assertEquals(max, range.getMaxAsDouble(), 1e-4);
    }

    @Test
    public void panScrollsTimeButNotPastTheLimit() {
        // A 50 px drag to the left brings later times into view while the window stays 10 wide.
        drag(300, 250);
        final IRange range = xAxis.getVisibleRange();
        assertTrue(range.getMinAsDouble() > 0);
        assertEquals(10, range.getMaxAsDouble() - range.getMinAsDouble(), 1e-4);

        // A 450 px drag to the right would scroll past time 0, so the window stops at 0..10.
        drag(100, 550);
        assertRange(0, 10, range);
    }

    @Test
    public void horizontalPinchZoomsTimeOnlyAndZoomingOutStopsAtTheLimit() {
        // Spreading the fingers from 200 to 400 px narrows the time window from 10 to 7.5, while Y
        // stays at 0..50.
        pinch(200, 300, 400);
        assertEquals(7.5, xAxis.getVisibleRange().getMaxAsDouble() - xAxis.getVisibleRange().getMinAsDouble(), 1e-4);
        assertRange(0, 50, yAxis.getVisibleRange());

        // Pinching from 500 in to 250 px would widen time past its limit, so the window stops at
        // the full 0..12.
        pinch(500, 450, 250);
        assertRange(0, 12, xAxis.getVisibleRange());
    }

    @Test
    public void longPressShowsTheNearestValueUntilTheChartIsScrolled() {
        final ViewGroup overlay = (ViewGroup) surface.getChildAt(0);
        // Pixel position of time 5.2. The nearest point is at time 5, with value 25.
        final float x = xAxis.getCurrentCoordinateCalculator().getCoordinate(5.2);

        touch(MotionEvent.ACTION_DOWN, x);
        touch(MotionEvent.ACTION_MOVE, x);
        // This move comes before the long-press delay has passed, so no cursor is shown yet.
        assertEquals("no cursor before the long press", 0, overlay.getChildCount());
        // Advancing the main looper by one second lets the pending long press fire before the next
        // move.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        touch(MotionEvent.ACTION_MOVE, x);
        assertEquals("PROCESS: 25.0", ((TextView) overlay.getChildAt(0)).getText().toString());
        touch(MotionEvent.ACTION_UP, x);
        assertEquals(0, overlay.getChildCount());

        // After a long press, a new down shows the cursor at once, and a 100 px move that scrolls
        // the chart removes it.
        touch(MotionEvent.ACTION_DOWN, x);
        assertEquals(1, overlay.getChildCount());
        touch(MotionEvent.ACTION_MOVE, x - 100);
        assertEquals(0, overlay.getChildCount());
    }
}
