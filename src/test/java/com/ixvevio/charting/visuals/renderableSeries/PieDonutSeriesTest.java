package com.ixvevio.charting.visuals.renderableSeries;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.ixvevio.charting.model.PieChartModifierCollection;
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
        for (double value : new double[]{1, 1, 2})
            series.getSegmentsCollection().add(new PieSegment(value, new SolidBrushStyle(0xFFFF0000), null));
        final AttachableServiceContainer services = new AttachableServiceContainer();
        services.registerService(ISciPieChartSurface.class, SURFACE);
        services.registerService(IPieDrawingManager.class, new PieDrawingManager());
        services.registerService(IDonutDrawingManager.class, new DonutDrawingManager());
        series.attachTo(services);

        final PieChartLayoutState layout = new PieChartLayoutState();
        layout.center.set(100, 100);
        layout.pixelPerRelativeUnit = 50;
        layout.outerRadius = innerRadius;
        series.updateLayoutPassData(layout);

        final Bitmap bitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        series.onDraw(new Canvas(bitmap));
        return bitmap;
    }

    private static int hit(PieDonutRenderableSeriesBase series, float x, float y) {
        final PieHitTestInfo info = new PieHitTestInfo();
        series.hitTest(info, x, y);
        return info.isHit ? info.segmentIndex : -1;
    }

    private static boolean blank(Bitmap bitmap) {
        final int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        return Arrays.stream(pixels).allMatch(pixel -> pixel == 0);
    }

    @Test
    public void pieSegmentsSpanAnglesByValueAndAreHitByAngleButNotDrawnWithoutLicence() {
        final PieRenderableSeries pie = new PieRenderableSeries();
        final Bitmap bitmap = layOutAndDraw(pie, 0);

        final PieRenderPassData data = (PieRenderPassData) pie.getCurrentRenderPassData();
        assertArrayEquals(new float[]{0, 90, 180}, Arrays.copyOf(data.segmentsStartAngles.getItemsArray(), 3), 0);
        assertArrayEquals(new float[]{90, 90, 180}, Arrays.copyOf(data.segmentsAngles.getItemsArray(), 3), 0);
        assertEquals(50, data.outerRadius, 0);

        assertEquals(0, hit(pie, 120, 120));
        assertEquals(1, hit(pie, 80, 120));
        assertEquals(2, hit(pie, 100, 60));
        assertEquals("outside the radius", -1, hit(pie, 100, 160));

        assertTrue("no licence, so the series draws nothing", blank(bitmap));

        ((PieSegment) pie.getSegmentsCollection().get(1)).setIsSelected(true);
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
        assertEquals(-1, hit(donut, 110, 110));
        assertEquals(0, hit(donut, 130, 130));
        assertEquals(-1, hit(donut, 160, 160));
        assertTrue(blank(bitmap));
    }
}
