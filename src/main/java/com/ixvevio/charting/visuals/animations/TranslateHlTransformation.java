/*
 * Applies the translate animation of TranslateXyTransformationBase to the high and low coordinates
 * of a series. saveOriginalData copies both arrays, and prepareDataToTransformation shifts the
 * live values by getOffset(). applyTransformationInternal passes each live array with its saved
 * copy to transformValues, and discardTransformation writes the copies back.
 */
package com.ixvevio.charting.visuals.animations;

import com.ixvevio.charting.visuals.renderableSeries.data.HlRenderPassData;
import com.ixvevio.core.model.FloatValues;

public class TranslateHlTransformation<T extends HlRenderPassData> extends TranslateXyTransformationBase<T> {
    private final FloatValues originalHighCoords = new FloatValues();
    private final FloatValues originalLowCoords = new FloatValues();

    public TranslateHlTransformation(final Class<T> renderPassDataType, final float fromValue) {
        super(renderPassDataType, fromValue);
    }

    @Override
    protected void saveOriginalData() {
        originalHighCoords.clear();
        originalLowCoords.clear();

        // Copies only the first pointsCount values of each backing array.
        originalHighCoords.add(renderPassData.highCoords.getItemsArray(), 0, renderPassData.pointsCount());
        originalLowCoords.add(renderPassData.lowCoords.getItemsArray(), 0, renderPassData.pointsCount());
    }

    @Override
    protected void onInternalRenderPassDataChanged() {
        if (!renderPassData.isValid()) {
            return;
        }

        // Invalid data is skipped; otherwise high and low each go through the base handling for
        // new data.
        applyTransformationOnRenderPassDataChanged(renderPassData.highCoords);
        applyTransformationOnRenderPassDataChanged(renderPassData.lowCoords);
    }

    @Override
    protected void prepareDataToTransformation()
    {
        final float renderedFromValue = getOffset();

        // Writes into the backing arrays directly, so only the first pointsCount items change.
        // Example: a high of 100 with an offset of 40 becomes 60.
        final float[] high = renderPassData.highCoords.getItemsArray();
        final float[] low = renderPassData.lowCoords.getItemsArray();
        final int pointsCount = renderPassData.pointsCount();
        for (int i = 0; i < pointsCount; ++i) {
            high[i] -= renderedFromValue;
            low[i] -= renderedFromValue;
        }
    }

    @Override
    protected void applyTransformationInternal(final float currentValue) {
        transformValues(currentValue, renderPassData.highCoords, originalHighCoords);
        transformValues(currentValue, renderPassData.lowCoords, originalLowCoords);
    }

    @Override
    protected void discardTransformation() {
        renderPassData.highCoords.clear();
        renderPassData.lowCoords.clear();
        renderPassData.highCoords.add(originalHighCoords.getItemsArray(), 0, originalHighCoords.size());
        renderPassData.lowCoords.add(originalLowCoords.getItemsArray(), 0, originalLowCoords.size());
    }
}
