/*
 * Drives render-pass-data transformations by hand under Robolectric. Each test fills coordinate
 * lists and attaches the transformation through a service container holding a stub mountain
 * series. It then calls onAnimationStart, setCurrentProgress, transform, onRenderPassDataChanged
 * and detach in turn and reads the lists back. Sweeps are expected to cut the line at a fraction
 * of its path length. Translates are expected to lower values by the offset times the remaining
 * progress. Detach is expected to put the untouched values back.
 */
package com.ixvevio.charting.visuals.animations;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.graphics.Canvas;

import com.ixvevio.charting.visuals.renderableSeries.BaseMountainRenderableSeries;
import com.ixvevio.charting.visuals.renderableSeries.IRenderableSeries;
import com.ixvevio.charting.visuals.renderableSeries.data.HlRenderPassData;
import com.ixvevio.charting.visuals.renderableSeries.data.OhlcRenderPassData;
import com.ixvevio.charting.visuals.renderableSeries.data.StackedSeriesRenderPassData;
import com.ixvevio.charting.visuals.renderableSeries.data.XyRenderPassData;
import com.ixvevio.charting.visuals.renderableSeries.data.XyyRenderPassData;
import com.ixvevio.core.AttachableServiceContainer;
import com.ixvevio.core.model.FloatValues;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class TransformationsTest {

    private static void fill(FloatValues values, float... items) {
        // Clearing first makes the list hold exactly the given items even when it held values
        // before, which the mid-animation rebuild steps rely on.
        values.clear();
        values.add(items, 0, items.length);
    }

    private static float[] of(FloatValues values) {
        // Only the first size entries are copied, so spare capacity in the backing array never
        // reaches an assertion.
        return Arrays.copyOf(values.getItemsArray(), values.size());
    }

    // Attaches the transformation to a series whose current render pass data is the given one.
    private static void attach(BaseRenderPassDataTransformation<?> transformation, XyRenderPassData data) {
        // The points count is taken from xCoords, so every other list must already be filled to
        // the same length before this call.
        data.setPointsCount(data.xCoords.size());
        final AttachableServiceContainer services = new AttachableServiceContainer();
        // The series draws nothing; it exists only so the transformation can find an
        // IRenderableSeries service holding this data.
        services.registerService(IRenderableSeries.class, new BaseMountainRenderableSeries(data, null, null) {
            @Override
            protected void internalDraw(Canvas canvas, XyRenderPassData renderPassData) {
            }
        });
        // Attaching is what links the transformation to the data, so each caller fills the lists
        // before calling this.
        transformation.attachTo(services);
    }

    @Test
    public void sweepDrawsTheLineUpToTheProgressOfItsLengthAndRestoresItOnDetach() {
        final XyyRenderPassData data = new XyyRenderPassData();
        fill(data.xCoords, 0, 3, 3);
        fill(data.yCoords, 0, 0, 4);
        fill(data.y1Coords, 10, 20, 60);
        final SweepXyyTransformation<XyyRenderPassData> sweep = new SweepXyyTransformation<>(XyyRenderPassData.class);
        attach(sweep, data);

        // Half of the path length 3 + 4 ends an eighth into the second segment.
        sweep.onAnimationStart(0);
        // Worked trace: the path runs 3 along x, then 4 up y, for a length of 7. Progress 0.5
        // stops 3.5 along it, which is 0.5 into the second segment of length 4. The last point
        // therefore moves to y 0.5, and y1 moves to 20 + (60 - 20) / 8 = 25.
        sweep.setCurrentProgress(0.5f);
        sweep.transform();
        assertArrayEquals(new float[]{0, 3, 3}, of(data.xCoords), 0);
        assertArrayEquals(new float[]{0, 0, 0.5f}, of(data.yCoords), 1e-6f);
        assertArrayEquals(new float[]{10, 20, 25}, of(data.y1Coords), 1e-5f);

        // Detach is expected to restore the values held before the sweep, 4 and 60 at the last
        // point.
        sweep.detach();
        assertArrayEquals(new float[]{0, 0, 4}, of(data.yCoords), 0);
        assertArrayEquals(new float[]{10, 20, 60}, of(data.y1Coords), 0);
    }

    @Test
    public void sweepStartedBeforeAttachWaitsAndEmptiedDataStaysEmpty() {
        final SweepXyTransformation<XyRenderPassData> sweep = new SweepXyTransformation<>(XyRenderPassData.class);
        // There is no data yet when this start call runs; the test only requires that it does not
        // throw.
        sweep.onAnimationStart(0);

        final XyRenderPassData data = new XyRenderPassData();
        fill(data.xCoords, 0, 3, 3);
        fill(data.yCoords, 0, 0, 4);
        attach(sweep, data);
        sweep.onAnimationStart(0);

        // Data rebuilt empty mid-animation.
        data.xCoords.clear();
        data.yCoords.clear();
        data.setPointsCount(0);
        // With zero points the transformation must leave both lists empty rather than put points
        // back.
        sweep.onRenderPassDataChanged();
        assertEquals(0, data.xCoords.size());
        assertEquals(0, data.yCoords.size());
    }

    @Test
    public void translateMovesYFromTheOffsetAndFollowsRebuiltData() {
        final XyRenderPassData data = new XyRenderPassData();
        fill(data.xCoords, 1, 2);
        fill(data.yCoords, 200, 300);
        final TranslateXyTransformation<XyRenderPassData> translate = new TranslateXyTransformation<>(XyRenderPassData.class, 100);
        attach(translate, data);

        translate.onAnimationStart(0);
        // At progress 0 each y is reduced by the full offset: 200 - 100 = 100 and 300 - 100 = 200.
        assertArrayEquals(new float[]{100, 200}, of(data.yCoords), 0);
        translate.setCurrentProgress(0.5f);
        translate.transform();
        // Half progress removes half the offset: 200 - 50 = 150 and 300 - 50 = 250.
        assertArrayEquals(new float[]{150, 250}, of(data.yCoords), 0);

        // Data rebuilt mid-animation lands at the current progress.
        fill(data.xCoords, 1, 2, 3);
        fill(data.yCoords, 200, 300, 400);
        data.setPointsCount(3);
        translate.onRenderPassDataChanged();
        // The new third point 400 also lands at the current progress 0.5, giving 350, with no
        // fresh start call.
        assertArrayEquals(new float[]{150, 250, 350}, of(data.yCoords), 0);

        translate.detach();
        // Detach brings back the rebuilt values, including the point added mid-animation.
        assertArrayEquals(new float[]{200, 300, 400}, of(data.yCoords), 0);
    }

    @Test
    public void translateMovesEveryCoordinateListOfXyyHlOhlcAndStackedData() {
        final XyyRenderPassData xyy = new XyyRenderPassData();
        fill(xyy.xCoords, 1);
        fill(xyy.yCoords, 100);
        fill(xyy.y1Coords, 50);
        final TranslateXyyTransformation<XyyRenderPassData> xyyTranslate = new TranslateXyyTransformation<>(XyyRenderPassData.class, 10);
        attach(xyyTranslate, xyy);
        xyyTranslate.onAnimationStart(0.5f);
        // The XYY translate shifts both y lists: at 0.5 an offset of 10 takes off 5, so 100
        // becomes 95 and 50 becomes 45.
        assertArrayEquals(new float[]{95, 45}, new float[]{xyy.yCoords.get(0), xyy.y1Coords.get(0)}, 0);

        final HlRenderPassData hl = new HlRenderPassData();
        fill(hl.xCoords, 1);
        fill(hl.highCoords, 100);
        fill(hl.lowCoords, 80);
        final TranslateHlTransformation<HlRenderPassData> hlTranslate = new TranslateHlTransformation<>(HlRenderPassData.class, 10);
        attach(hlTranslate, hl);
        hlTranslate.onAnimationStart(0.5f);
        assertArrayEquals(new float[]{95, 75}, new float[]{hl.highCoords.get(0), hl.lowCoords.get(0)}, 0);
        hlTranslate.detach();
        assertArrayEquals(new float[]{100, 80}, new float[]{hl.highCoords.get(0), hl.lowCoords.get(0)}, 0);

        final OhlcRenderPassData ohlc = new OhlcRenderPassData();
        fill(ohlc.xCoords, 1);
        fill(ohlc.openCoords, 90);
        fill(ohlc.highCoords, 100);
        fill(ohlc.lowCoords, 80);
        fill(ohlc.closeCoords, 85);
        final TranslateOhlcTransformation<OhlcRenderPassData> ohlcTranslate = new TranslateOhlcTransformation<>(OhlcRenderPassData.class, 10);
        attach(ohlcTranslate, ohlc);
        ohlcTranslate.onAnimationStart(0.5f);
        // All four OHLC lists drop by the same 5 at half progress.
        assertArrayEquals(new float[]{85, 95, 75, 80},
                new float[]{ohlc.openCoords.get(0), ohlc.highCoords.get(0), ohlc.lowCoords.get(0), ohlc.closeCoords.get(0)}, 0);

        final StackedSeriesRenderPassData stacked = new StackedSeriesRenderPassData();
        fill(stacked.xCoords, 1);
        fill(stacked.yCoords, 100);
        fill(stacked.prevSeriesYCoords, 120);
        final TranslateStackedXyTransformation<StackedSeriesRenderPassData> stackedTranslate =
                new TranslateStackedXyTransformation<>(StackedSeriesRenderPassData.class, 10);
        attach(stackedTranslate, stacked);
        // Progress 1 leaves the stacked values as given; restarting at progress 0 then reduces
        // prevSeriesYCoords by the full 10, to 110.
        stackedTranslate.onAnimationStart(1);
        assertEquals(100, stacked.yCoords.get(0), 0);
        assertEquals(120, stacked.prevSeriesYCoords.get(0), 0);
        stackedTranslate.onAnimationStart(0);
        assertEquals(110, stacked.prevSeriesYCoords.get(0), 0);
    }
}
