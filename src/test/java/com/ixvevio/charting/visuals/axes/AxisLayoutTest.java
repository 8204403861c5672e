/*
 * Lays out tick labels and titles of Robolectric axes without a chart surface. The helper measures
 * and arranges a bottom NumericAxis, then measures and arranges a horizontal tick-label component
 * against it. The tests read back the label rectangles and the indices chosen for drawing. The
 * title test draws into a bitmap to find where ink lands.
 */
package com.ixvevio.charting.visuals.axes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.Gravity;

import com.ixvevio.drawing.common.AssetManager2D;
import com.ixvevio.drawing.common.CanvasRenderContext2D;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AxisLayoutTest {

    // A bottom axis over 0..10 whose plot area is width pixels wide, with its labels laid out.
    private static AxisTickLabelsRendererComponent labelsOfBottomAxis(int width) {
        final NumericAxis axis = new NumericAxis(RuntimeEnvironment.getApplication());
        axis.setAxisAlignment(AxisAlignment.Bottom);
        axis.measure();
        // The first rect is a 40 pixel axis band under a plot area of the same width, so ticks
        // spread across 0..width.
        axis.arrange(new Rect(0, 400, width, 440), new Rect(0, 0, width, 400));

        final AxisTickLabelsRendererComponent labels = new AxisTickLabelsRendererComponent.HorizontalAxisTickLabelsRendererComponent();
        labels.measure(axis);
        // The label component must be measured before it is arranged in the width by 40 band.
        labels.arrange(width, 40, axis);
        return labels;
    }

    @Test
    public void tickLabelsCentreOnTheirTicksWithTheEndLabelsKeptInside() {
        final AxisTickLabelsRendererComponent labels = labelsOfBottomAxis(500);
        // Each label takes four floats: index 4i is its left edge and 4i + 2 its right edge.
        final float[] rects = labels.labelRects.getItemsArray();

        assertEquals("ticks 0, 2 .. 10 all shown", 6, labels.labelsToDraw.size());
        assertEquals(0, rects[0], 0);
        // Label 5, for tick 10, ends exactly at 500 instead of overhanging, just as label 0 starts
        // at 0.
        assertEquals(500, rects[5 * 4 + 2], 0);
        // Tick 4 over 0..10 on 500 pixels falls at 4 / 10 * 500 = 200.
        assertEquals("label 4 centred on x 200", 200, (rects[2 * 4] + rects[2 * 4 + 2]) / 2, 0);
    }

    @Test
    public void crowdedTickLabelsAreCulledKeepingTheFirst() {
        // At 40 pixels the six labels cannot all fit side by side.
        final AxisTickLabelsRendererComponent labels = labelsOfBottomAxis(40);

        assertTrue(labels.labelsToDraw.size() < 6);
        assertEquals(0, labels.labelsToDraw.getItemsArray()[0]);
    }

    @Test
    public void titleIsPlacedByItsGravityAndRotatedOnVerticalAxes() {
        final NumericAxis axis = new NumericAxis(RuntimeEnvironment.getApplication());
        axis.setAxisTitle("S");
        axis.setAxisTitleGravity(Gravity.END);
        final AxisTitleRendererComponent title = new AxisTitleRendererComponent.HorizontalAxisTitleRendererComponent();
        title.measure(axis);
        title.arrange(new Rect(0, 0, 500, 40), axis);

        final Bitmap bitmap = Bitmap.createBitmap(500, 40, Bitmap.Config.ARGB_8888);
        title.onDraw(new CanvasRenderContext2D(new Canvas(bitmap), 500, 40), new AssetManager2D());
        int leftmost = -1;
        // Columns are scanned left to right, and the first column with any non-transparent pixel
        // is the left edge of the drawn title.
        for (int x = 0; x < 500 && leftmost < 0; x++) {
            for (int y = 0; y < 40; y++) {
                if (bitmap.getPixel(x, y) != 0) {
                    leftmost = x;
                    break;
                }
            }
        }
        assertTrue("drawn at the right end", leftmost >= 500 - title.getMeasuredWidth());

        axis.setAxisTitle("Temperature");
        final AxisTitleRendererComponent vertical = new AxisTitleRendererComponent.VerticalFlippedAxisTitleRendererComponent();
        vertical.measure(axis);
        // The flipped vertical component is expected to stand the text on end, so an eleven-letter
        // title measures several times taller than wide.
        assertTrue(vertical.getMeasuredHeight() > 3 * vertical.getMeasuredWidth());
    }
}
