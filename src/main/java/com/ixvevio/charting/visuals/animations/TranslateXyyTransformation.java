/*
 * Extends the y translate to the second y series, y1Coords. Each override runs the yCoords step of
 * TranslateXyTransformation first and then the same step on y1Coords with its own saved copy, so
 * both lines of the series move together.
 */
package com.ixvevio.charting.visuals.animations;

import com.ixvevio.charting.visuals.renderableSeries.data.XyyRenderPassData;
import com.ixvevio.core.model.FloatValues;

public class TranslateXyyTransformation<T extends XyyRenderPassData> extends TranslateXyTransformation<T> {
    private final FloatValues originalY1Coords = new FloatValues();

    public TranslateXyyTransformation(final Class<T> renderPassDataType, final float fromValue) {
        super(renderPassDataType, fromValue);
    }

    @Override
    protected void saveOriginalData() {
        super.saveOriginalData();

        originalY1Coords.clear();
        // Uses the same pointsCount as the y copy, so the two copies have the same length.
        originalY1Coords.add(renderPassData.y1Coords.getItemsArray(), 0, renderPassData.pointsCount());
    }

    @Override
    protected void onInternalRenderPassDataChanged() {
        super.onInternalRenderPassDataChanged();

        applyTransformationOnRenderPassDataChanged(renderPassData.y1Coords);
    }

    @Override
    protected void prepareDataToTransformation()
    {
        super.prepareDataToTransformation();

        // Offset read the same way the parent reads it for yCoords. With an offset of 10 for both,
        // y 70 and y1 50 become 60 and 40, so their gap of 20 is kept.
        final float renderedFromValue = getOffset();
        final float[] y1Coords = renderPassData.y1Coords.getItemsArray();

        final int pointsCount = renderPassData.pointsCount();
        for (int i = 0; i < pointsCount; ++i) {
            y1Coords[i] -= renderedFromValue;
        }
    }

    @Override
    protected void applyTransformationInternal(final float currentValue) {
        super.applyTransformationInternal(currentValue);

        transformValues(currentValue, renderPassData.y1Coords, originalY1Coords);
    }

    @Override
    protected void discardTransformation() {
        super.discardTransformation();

        renderPassData.y1Coords.clear();
        renderPassData.y1Coords.add(originalY1Coords.getItemsArray(), 0, originalY1Coords.size());
    }

}
