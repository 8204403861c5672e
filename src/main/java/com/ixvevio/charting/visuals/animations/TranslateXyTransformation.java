/*
 * Translate animation for the y coordinates of an x/y series; the x coordinates are not touched.
 * saveOriginalData copies yCoords, and prepareDataToTransformation shifts it by getOffset().
 * applyTransformationInternal passes it with the copy to transformValues, and
 * discardTransformation writes the copy back.
 */
package com.ixvevio.charting.visuals.animations;

import com.ixvevio.charting.visuals.renderableSeries.data.XyRenderPassData;
import com.ixvevio.core.model.FloatValues;

public class TranslateXyTransformation<T extends XyRenderPassData> extends TranslateXyTransformationBase<T> {
    private final FloatValues originalYCoords = new FloatValues();

    public TranslateXyTransformation(final Class<T> renderPassDataType, final float fromValue) {
        super(renderPassDataType, fromValue);
    }

    @Override
    protected void saveOriginalData() {
        originalYCoords.clear();
        originalYCoords.add(renderPassData.yCoords.getItemsArray(), 0, renderPassData.pointsCount());
    }

    @Override
    protected void onInternalRenderPassDataChanged() {
        // Invalid data is left unchanged.
        if (!renderPassData.isValid()) {
            return;
        }

        applyTransformationOnRenderPassDataChanged(renderPassData.yCoords);
    }

    @Override
    protected void prepareDataToTransformation()
    {
        // Subtracted in place from the first pointsCount items. Example: y 120 with an offset of
        // 30 becomes 90.
        final float renderedFromValue = getOffset();
        final float[] yCoords = renderPassData.yCoords.getItemsArray();

        final int pointsCount = renderPassData.pointsCount();
        for (int i = 0; i < pointsCount; ++i) {
            yCoords[i] -= renderedFromValue;
        }
    }

    @Override
    protected void applyTransformationInternal(final float currentValue) {
        transformValues(currentValue, renderPassData.yCoords, originalYCoords);
    }

    @Override
    protected void discardTransformation() {
        renderPassData.yCoords.clear();
        renderPassData.yCoords.add(originalYCoords.getItemsArray(), 0, originalYCoords.size());
    }
}
