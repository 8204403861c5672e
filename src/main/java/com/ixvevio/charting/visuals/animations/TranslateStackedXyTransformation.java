/*
 * Adds the lower edge of a stacked series, prevSeriesYCoords, to the y translate animation. Each
 * overridden step runs the TranslateXyTransformation step for yCoords first and then the same step
 * on prevSeriesYCoords with its own saved copy.
 */
package com.ixvevio.charting.visuals.animations;

import com.ixvevio.charting.visuals.renderableSeries.data.StackedSeriesRenderPassData;
import com.ixvevio.core.model.FloatValues;

public class TranslateStackedXyTransformation<T extends StackedSeriesRenderPassData> extends TranslateXyTransformation<T> {
    private final FloatValues originalPrevSeriesYCoords = new FloatValues();

    public TranslateStackedXyTransformation(final Class<T> renderPassDataType, final float fromValue) {
        super(renderPassDataType, fromValue);
    }

    @Override
    protected void saveOriginalData() {
        super.saveOriginalData();

        originalPrevSeriesYCoords.clear();
        // Copies the first pointsCount values, the same count used for yCoords.
        originalPrevSeriesYCoords.add(renderPassData.prevSeriesYCoords.getItemsArray(), 0, renderPassData.pointsCount());
    }

    @Override
    protected void onInternalRenderPassDataChanged() {
        super.onInternalRenderPassDataChanged();

        applyTransformationOnRenderPassDataChanged(renderPassData.prevSeriesYCoords);
    }

    @Override
    protected void prepareDataToTransformation()
    {
        super.prepareDataToTransformation();

        // Offset read the same way the parent reads it for yCoords. With an offset of 20 for both,
        // y 80 and previous 30 become 60 and 10, so the gap of 50 between them is kept.
        final float renderedFromValue = getOffset();
        final float[] prevSeriesYCoords = renderPassData.prevSeriesYCoords.getItemsArray();

        final int pointsCount = renderPassData.pointsCount();
        for (int i = 0; i < pointsCount; ++i) {
            prevSeriesYCoords[i] -= renderedFromValue;
        }
    }

    @Override
    protected void applyTransformationInternal(final float currentValue) {
        super.applyTransformationInternal(currentValue);

        transformValues(currentValue, renderPassData.prevSeriesYCoords, originalPrevSeriesYCoords);
    }

    @Override
    protected void discardTransformation() {
        super.discardTransformation();

        renderPassData.prevSeriesYCoords.clear();
        renderPassData.prevSeriesYCoords.add(originalPrevSeriesYCoords.getItemsArray(), 0, originalPrevSeriesYCoords.size());
    }

}
