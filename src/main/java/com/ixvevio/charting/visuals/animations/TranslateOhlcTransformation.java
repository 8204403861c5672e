/*
 * Applies the translate animation of TranslateXyTransformationBase to all four price arrays of an
 * OHLC series: open, high, low and close. Each array has its own saved copy. The arrays are
 * shifted together by getOffset() before animating, passed with their copies to transformValues on
 * each step, and restored from those copies on discard.
 */
package com.ixvevio.charting.visuals.animations;

import com.ixvevio.charting.visuals.renderableSeries.data.OhlcRenderPassData;
import com.ixvevio.core.model.FloatValues;

public class TranslateOhlcTransformation<T extends OhlcRenderPassData> extends TranslateXyTransformationBase<T> {
    private final FloatValues originalOpenCoords = new FloatValues();
    private final FloatValues originalHighCoords = new FloatValues();
    private final FloatValues originalLowCoords = new FloatValues();
    private final FloatValues originalCloseCoords = new FloatValues();

    public TranslateOhlcTransformation(final Class<T> renderPassDataType, final float fromValue) {
        super(renderPassDataType, fromValue);
    }

    @Override
    protected void saveOriginalData() {
        originalOpenCoords.clear();
        originalHighCoords.clear();
        originalLowCoords.clear();
        originalCloseCoords.clear();

        // Copies the first pointsCount values of each array, so all four copies have the same
        // length.
        originalOpenCoords.add(renderPassData.openCoords.getItemsArray(), 0, renderPassData.pointsCount());
        originalHighCoords.add(renderPassData.highCoords.getItemsArray(), 0, renderPassData.pointsCount());
        originalLowCoords.add(renderPassData.lowCoords.getItemsArray(), 0, renderPassData.pointsCount());
        originalCloseCoords.add(renderPassData.closeCoords.getItemsArray(), 0, renderPassData.pointsCount());
    }

    @Override
    protected void onInternalRenderPassDataChanged() {
        if (!renderPassData.isValid()) {
            return;
        }

        // Invalid data is left as it is; otherwise each of the four arrays gets the base handling
        // for new data.
        applyTransformationOnRenderPassDataChanged(renderPassData.openCoords);
        applyTransformationOnRenderPassDataChanged(renderPassData.highCoords);
        applyTransformationOnRenderPassDataChanged(renderPassData.lowCoords);
        applyTransformationOnRenderPassDataChanged(renderPassData.closeCoords);
    }

    @Override
    protected void prepareDataToTransformation() {
        // One offset is read once and used for all four arrays, so they shift by the same amount
        // and keep their order. Example: open 50, high 60, low 40 and close 55 with an offset of
        // 10 become 40, 50, 30 and 45.
        final float renderedFromValue = getOffset();

        final float[] open = renderPassData.openCoords.getItemsArray();
        final float[] high = renderPassData.highCoords.getItemsArray();
        final float[] low = renderPassData.lowCoords.getItemsArray();
        final float[] close = renderPassData.closeCoords.getItemsArray();
        final int pointsCount = renderPassData.pointsCount();
        for (int i = 0; i < pointsCount; ++i) {
            open[i] -= renderedFromValue;
            high[i] -= renderedFromValue;
            low[i] -= renderedFromValue;
            close[i] -= renderedFromValue;
        }
    }

    @Override
    protected void applyTransformationInternal(final float currentValue) {
        // Each live array is paired with its own saved copy.
        transformValues(currentValue, renderPassData.openCoords, originalOpenCoords);
        transformValues(currentValue, renderPassData.highCoords, originalHighCoords);
        transformValues(currentValue, renderPassData.lowCoords, originalLowCoords);
        transformValues(currentValue, renderPassData.closeCoords, originalCloseCoords);
    }

    @Override
    protected void discardTransformation() {
        // All four arrays are cleared before any is refilled, and each refill takes the full saved
        // size.
        renderPassData.openCoords.clear();
        renderPassData.highCoords.clear();
        renderPassData.lowCoords.clear();
        renderPassData.closeCoords.clear();
        renderPassData.openCoords.add(originalOpenCoords.getItemsArray(), 0, originalOpenCoords.size());
        renderPassData.highCoords.add(originalHighCoords.getItemsArray(), 0, originalHighCoords.size());
        renderPassData.lowCoords.add(originalLowCoords.getItemsArray(), 0, originalLowCoords.size());
        renderPassData.closeCoords.add(originalCloseCoords.getItemsArray(), 0, originalCloseCoords.size());
    }
}
