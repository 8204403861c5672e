/*
 * Exercises a SpritePointMarker, which stamps a bitmap drawn by its callback at each given point.
 * Drawing is checked pixel by pixel on a Canvas-backed render context. Texture creation is counted
 * through an AssetManager2D subclass, and invalidation through a stub series registered in a
 * service container.
 */
package com.ixvevio.charting.visuals.pointmarkers;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.ixvevio.charting.visuals.renderableSeries.BaseMountainRenderableSeries;
import com.ixvevio.charting.visuals.renderableSeries.IRenderableSeries;
import com.ixvevio.charting.visuals.renderableSeries.data.XyRenderPassData;
import com.ixvevio.core.AttachableServiceContainer;
import com.ixvevio.drawing.common.AssetManager2D;
import com.ixvevio.drawing.common.CanvasRenderContext2D;
import com.ixvevio.drawing.common.ITexture2D;
import com.ixvevio.drawing.common.SolidBrushStyle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PointMarkerTest {

    private static SpritePointMarker squareMarker() {
        // The callback fills the whole canvas it is given, so the marker comes out as a solid
        // square of its set size.
        return new SpritePointMarker((canvas, strokePaint, fillPaint) -> canvas.drawRect(0, 0, canvas.getWidth(), canvas.getHeight(), fillPaint));
    }

    @Test
    public void spriteIsStampedCentredOnEveryPoint() {
        final SpritePointMarker marker = squareMarker();
        marker.setSize(10, 10);
        final Bitmap bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);

        // Coordinates are x, y pairs read from index 0 for 2 points: (50, 50) and (80, 20).
        marker.onDraw(new CanvasRenderContext2D(new Canvas(bitmap), 100, 100), new AssetManager2D(),
                marker.getStrokeStyle(), new SolidBrushStyle(0xFF00FF00), 1f, new float[]{50, 50, 80, 20}, 0, 2);

        // A 10 by 10 square centred on (50, 50) covers pixels 45..54. So (46, 54) is inside, while
        // (56, 50) and (50, 60) below fall outside.
        assertEquals(0xFF00FF00, bitmap.getPixel(46, 54));
        assertEquals(0xFF00FF00, bitmap.getPixel(80, 20));
        assertEquals(0, bitmap.getPixel(56, 50));
        assertEquals(0, bitmap.getPixel(50, 60));
    }

    @Test
    public void spriteTextureIsMadeOnceForRepeatedDraws() {
        final SpritePointMarker marker = squareMarker();
        marker.setSize(10, 10);
        final int[] textures = new int[1];
        // Counts each texture while still creating it the normal way.
        final AssetManager2D assetManager = new AssetManager2D() {
            @Override
            public ITexture2D createTexture(Bitmap bitmap) {
                textures[0]++;
                return super.createTexture(bitmap);
            }
        };
        final CanvasRenderContext2D renderContext = new CanvasRenderContext2D(new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)), 100, 100);
        final SolidBrushStyle brush = new SolidBrushStyle(0xFF00FF00);

        for (int i = 0; i < 3; i++)
            marker.onDraw(renderContext, assetManager, marker.getStrokeStyle(), brush, 1f, new float[]{50, 50}, 0, 1);

        // Three draws with the same size and style create the sprite texture once, so later draws
        // reuse it.
        assertEquals(1, textures[0]);
    }

    @Test
    public void changesRedrawTheAttachedSeriesOnly() {
        final int[] invalidations = new int[1];
        final AttachableServiceContainer services = new AttachableServiceContainer();
        // The series draws nothing and only counts invalidateElement calls.
        services.registerService(IRenderableSeries.class, new BaseMountainRenderableSeries(new XyRenderPassData(), null, null) {
            @Override
            protected void internalDraw(Canvas canvas, XyRenderPassData renderPassData) {
            }

            @Override
            public void invalidateElement() {
                invalidations[0]++;
            }
        });
        final SpritePointMarker marker = squareMarker();

        // This is set before attach, so there is nothing to invalidate yet.
        marker.setSize(5, 5);
        marker.attachTo(services);
        // Setting the same size again does not count; only setWidth and setFillStyle below do.
        marker.setSize(5, 5);
        marker.setWidth(8);
        marker.setFillStyle(new SolidBrushStyle(0xFF0000FF));
        assertEquals("a real size change and a style change", 2, invalidations[0]);

        marker.detach();
        // After detach, changes no longer reach the series.
        marker.setHeight(9);
        assertEquals(2, invalidations[0]);
    }
}
