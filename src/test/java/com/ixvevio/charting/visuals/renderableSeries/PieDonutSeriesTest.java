/*
 * Lays out, draws and hit-tests pie and donut series under Robolectric. The helpers add segments
 * and attach the series to a container holding a stub pie surface and both drawing managers. They
 * then push a PieChartLayoutState through updateLayoutPassData and draw into a 200 by 200 bitmap.
 * The tests read the render pass data, hit-test points and check pixels, calling the drawing
 * managers directly when pixels must appear.
 */
package com.ixvevio.charting.visuals.renderableSeries;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.ixvevio.charting.model.PieChartModifierCollection;
import com.ixvevio.charting.model.PieSegmentCollection;
import com.ixvevio.charting.visuals.ISciPieChartSurface;
import com.ixvevio.charting.visuals.PieChartLayoutState;
import com.ixvevio.charting.visuals.renderableSeries.data.DonutRenderPassData;
import com.ixvevio.charting.visuals.renderableSeries.data.PieRenderPassData;
import com.ixvevio.charting.visuals.renderableSeries.hitTest.PieHitTestInfo;
import com.ixvevio.core.AttachableServiceContainer;
import com.ixvevio.drawing.common.SolidBrushStyle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class PieDonutSeriesTest {

    /**
     * A minimal surface: theme 0, a new modifier collection on every call, and invalidation calls
     * that do nothing.
     */
    private static final ISciPieChartSurface SURFACE = new ISciPieChartSurface() {
        @Override
        public Context getContext() {
            return RuntimeEnvironment.getApplication();
        }

        @Override
        public int getTheme() {
            return 0;
        }

        @Override
        public PieChartModifierCollection getChartModifiers() {
            return new PieChartModifierCollection();
        }

        @Override
        public void invalidateElement() {
        }

        @Override
        public void invalidateLayout() {
        }
    };

    // Segments 1, 1 and 2 on a surface with drawing managers, laid out around (100, 100).
    private static Bitmap layOutAndDraw(PieDonutRenderableSeriesBase series, float innerRadius) {
        // The values add up to 4, so the segments take 90, 90 and 180 degrees.
        return layOutAndDraw(series, innerRadius, 1, 1, 2);
    }

    private static Bitmap layOutAndDraw(PieDonutRenderableSeriesBase series, float innerRadius, double... values) {
        for (double value : values)
            series.getSegmentsCollection().add(new PieSegment(value, new SolidBrushStyle(0xFFFF0000), null));
        // Segments are added before attaching, and the series is laid out only once it is
        // attached.
        attach(series);
        layOut(series, 100, innerRadius);

        final Bitmap bitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        series.onDraw(new Canvas(bitmap));
        return bitmap;
    }

    private static void attach(PieDonutRenderableSeriesBase series) {
        final AttachableServiceContainer services = new AttachableServiceContainer();
        services.registerService(ISciPieChartSurface.class, SURFACE);
        services.registerService(IPieDrawingManager.class, new PieDrawingManager());
        services.registerService(IDonutDrawingManager.class, new DonutDrawingManager());
        series.attachTo(services);
    }

    private static void layOut(PieDonutRenderableSeriesBase series, float center, float innerRadius) {
        // The layout's outerRadius is where this series starts, and 50 pixels per relative unit
        // give its ring width. So a pie at 0 reaches radius 50, and a donut at 20 spans 20 to 70.
        final PieChartLayoutState layout = new PieChartLayoutState();
        layout.center.set(center, center);
        layout.pixelPerRelativeUnit = 50;
        layout.outerRadius = innerRadius;
        series.updateLayoutPassData(layout);
    }

    private static int hit(PieDonutRenderableSeriesBase series, float x, float y) {
        final PieHitTestInfo info = new PieHitTestInfo();
        series.hitTest(info, x, y);
        // -1 stands for a point that hits no segment.
        return info.isHit ? info.segmentIndex : -1;
    }

    private static boolean blank(Bitmap bitmap) {
        final int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        // A pixel of 0 is fully transparent, as every pixel of a new ARGB_8888 bitmap is.
        return Arrays.stream(pixels).allMatch(pixel -> pixel == 0);
    }

    @Test
    public void pieSegmentsSpanAnglesByValueAndAreHitByAngleButNotDrawnWithoutLicence() {
        final PieRenderableSeries pie = new PieRenderableSeries();
        final Bitmap bitmap = layOutAndDraw(pie, 0);

        final PieRenderPassData data = (PieRenderPassData) pie.getCurrentRenderPassData();
        // Start angles are running sums of the sweeps: 0, 0 + 90, 90 + 90.
        assertArrayEquals(new float[]{0, 90, 180}, Arrays.copyOf(data.segmentsStartAngles.getItemsArray(), 3), 0);
        assertArrayEquals(new float[]{90, 90, 180}, Arrays.copyOf(data.segmentsAngles.getItemsArray(), 3), 0);
        assertEquals(50, data.outerRadius, 0);

        // Angles run from the positive x axis toward positive y, which is down the screen. Around
        // centre (100, 100): (120, 120) sits at 45 degrees in segment 0, (80, 120) at 135 in
        // segment 1, and (100, 60) at 270 in segment 2. (100, 160) is 60 out, past the radius of
        // 50.
        assertEquals(0, hit(pie, 120, 120));
        assertEquals(1, hit(pie, 80, 120));
        assertEquals(2, hit(pie, 100, 60));
        assertEquals("outside the radius", -1, hit(pie, 100, 160));

        assertTrue("no licence, so the series draws nothing", blank(bitmap));

        ((PieSegment) pie.getSegmentsCollection().get(1)).setIsSelected(true);
        // Selecting a single segment marks the whole series as selected.
        assertTrue(pie.getIsSelected());
        assertEquals(1, pie.getSelectedSegmentsCollection().size());
    }

    @Test
    public void donutRingStartsAtTheLayoutRadiusAndItsHoleIsNoHit() {
        final DonutRenderableSeries donut = new DonutRenderableSeries();
        final Bitmap bitmap = layOutAndDraw(donut, 20);

        final DonutRenderPassData data = (DonutRenderPassData) donut.getCurrentRenderPassData();
        assertEquals(20, data.innerRadius, 0);
        assertEquals(70, data.outerRadius, 0);
        // Trace: (110, 110) is about 14 from the centre, inside the hole of 20. (130, 130) is
        // about 42 away, within the ring at 45 degrees. (160, 160) is about 85 away, past 70.
        assertEquals(-1, hit(donut, 110, 110));
        assertEquals(0, hit(donut, 130, 130));
        assertEquals(-1, hit(donut, 160, 160));
        assertTrue(blank(bitmap));
    }

    @Test
    public void gapsBetweenSegmentsAreTheSegmentSpacing() {
        final DonutRenderableSeries donut = new DonutRenderableSeries();
        layOutAndDraw(donut, 20);
        final DonutRenderPassData donutData = (DonutRenderPassData) donut.getCurrentRenderPassData();
        // Each end gives up half the spacing of 5.
        assertEquals(2.5, 70 * Math.sin(Math.toRadians(donutData.outerAngleSpacing)), 0.05);
        // The same 2.5 gap at the smaller inner radius needs a wider angle, so the inner and outer
        // spacings differ.
        assertEquals(2.5, 20 * Math.sin(Math.toRadians(donutData.innerAngleSpacing)), 0.05);

        final PieRenderableSeries pie = new PieRenderableSeries();
        layOutAndDraw(pie, 0);
        final PieRenderPassData pieData = (PieRenderPassData) pie.getCurrentRenderPassData();
        assertEquals(2.5, 50 * Math.sin(Math.toRadians(pieData.outerAngleSpacing)), 0.05);
        // The tip of the 90 degree segment 0 moves out along its middle, 2.5 off both its sides.
        assertEquals(2.5, Math.hypot(pieData.segmentsCenters.get(0) - 100, pieData.segmentsCenters.get(1) - 100) * Math.sin(Math.toRadians(45)), 0.05);
    }

    @Test
    public void aSingleSegmentIsDrawnWhole() {
        final PieRenderableSeries pie = new PieRenderableSeries();
        // With spacing 0 and a single value of 3, the one segment covers the full 360 degrees.
        pie.setSegmentSpacing(0);
        layOutAndDraw(pie, 0, 3);
        final PieRenderPassData pieData = (PieRenderPassData) pie.getCurrentRenderPassData();
        final Bitmap pieBitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        final PieDrawingManager pieManager = new PieDrawingManager();
        pieManager.onBeginDrawing(new Canvas(pieBitmap), pieData);
        pieManager.drawPieSegments(pie.getSegmentsCollection(), pieData.segmentsStartAngles, pieData.segmentsAngles, pieData.segmentsCenters, pieData.outerAngleSpacing, 0);
        pieManager.onEndDrawing();
        // (130, 100) and (70, 100) lie 30 either side of the centre, so both halves of the disc
        // are filled.
        assertEquals(0xFFFF0000, pieBitmap.getPixel(130, 100));
        assertEquals(0xFFFF0000, pieBitmap.getPixel(70, 100));

        final DonutRenderableSeries donut = new DonutRenderableSeries();
        layOutAndDraw(donut, 20, 3);
        final DonutRenderPassData donutData = (DonutRenderPassData) donut.getCurrentRenderPassData();
        final Bitmap donutBitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        final DonutDrawingManager donutManager = new DonutDrawingManager();
        donutManager.onBeginDrawing(new Canvas(donutBitmap), donutData);
        donutManager.drawDonutSegments(donut.getSegmentsCollection(), donutData.segmentsStartAngles, donutData.segmentsAngles,
                donutData.innerAngleSpacing, donutData.outerAngleSpacing, 0);
        donutManager.onEndDrawing();
        // (55, 100) and (100, 145) are 45 from the centre, between the radii 20 and 70.
        assertEquals(0xFFFF0000, donutBitmap.getPixel(55, 100));
        assertEquals(0xFFFF0000, donutBitmap.getPixel(100, 145));
        assertEquals("the hole", 0, donutBitmap.getPixel(100, 100));
    }

    @Test
    public void newLayoutAndReattachRebuildTheData() {
        final PieRenderableSeries pie = new PieRenderableSeries();
        layOutAndDraw(pie, 0);
        final PieRenderPassData data = (PieRenderPassData) pie.getCurrentRenderPassData();

        layOut(pie, 60, 0);
        // Drawing on a Canvas with no bitmap is enough here for the new layout to reach the data.
        pie.onDraw(new Canvas());
        // The data object read earlier is updated in place rather than replaced.
        assertEquals(60, data.center.x, 0);
        // Relative to the new centre (60, 60), (80, 80) lies at 45 degrees, in segment 0.
        assertEquals(0, hit(pie, 80, 80));

        pie.detach();
        attach(pie);
        pie.onDraw(new Canvas());
        // Reattaching and drawing again leaves the data valid and the hit test unchanged.
        assertTrue(data.isValid());
        assertEquals(0, hit(pie, 80, 80));
    }

    @Test
    public void noSegmentsCollectionIsNotRebuilt() {
        final PieRenderableSeries pie = new PieRenderableSeries();
        layOutAndDraw(pie, 0);

        pie.setSegmentsCollection(null);
        pie.onDraw(new Canvas());
        pie.detach();
        attach(pie);
        // With no segments collection, the reattached series reports no hit where segment 0 used
        // to be.
        assertEquals(-1, hit(pie, 120, 120));
    }

    @Test
    public void selectionFollowsTheSegmentsCollection() {
        final PieRenderableSeries pie = new PieRenderableSeries();
        final PieSegment selected = new PieSegment(1, new SolidBrushStyle(0xFFFF0000), null);
        selected.setIsSelected(true);
        pie.getSegmentsCollection().add(selected);
        // A segment selected before attach is already counted.
        assertEquals("selected before the series is attached", 1, pie.getSelectedSegmentsCollection().size());

        // Three more segments follow the selected one, so index 1 is the first of them.
        layOutAndDraw(pie, 0);
        ((PieSegment) pie.getSegmentsCollection().get(1)).setIsSelected(true);
        final PieSegment old = (PieSegment) pie.getSegmentsCollection().get(1);
        // Swapping in a new collection drops the selection built from the old one.
        pie.setSegmentsCollection(new PieSegmentCollection());
        assertEquals(0, pie.getSelectedSegmentsCollection().size());
        assertFalse(pie.getIsSelected());
        old.setIsSelected(false);
        old.setIsSelected(true);
        // Toggling a segment of the old collection no longer reaches the series.
        assertEquals(0, pie.getSelectedSegmentsCollection().size());
        assertFalse(pie.getIsSelected());
    }
}
