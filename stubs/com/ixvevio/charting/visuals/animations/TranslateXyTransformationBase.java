// Part of a small stand-in replacement for the com.ixvevio chart library, written from its callers.
package com.ixvevio.charting.visuals.animations;

import com.ixvevio.charting.visuals.renderableSeries.data.XyRenderPassData;
import com.ixvevio.core.model.FloatValues;

// Slides coordinates in from fromValue pixels before their place: at progress p each value sits
// fromValue * (1 - p) pixels short of its original.
public abstract class TranslateXyTransformationBase<T extends XyRenderPassData> extends BaseRenderPassDataTransformation<T> {
    private final float fromValue;

    protected TranslateXyTransformationBase(Class<T> renderPassDataType, float fromValue) {
        super(renderPassDataType);
        this.fromValue = fromValue;
    }

    protected float getOffset() {
        return fromValue;
    }

    @Override
    public void onAnimationStart(float startValue) {
        if (isAttached() && renderPassData.isValid())
            prepareDataToTransformation();
        super.onAnimationStart(startValue);
    }

    @Override
    protected final void applyTransformation() {
        if (renderPassData.isValid())
            applyTransformationInternal(getCurrentTransformationValue());
    }

    protected void transformValues(float progress, FloatValues coordinates, FloatValues originalCoordinates) {
        final float shift = getOffset() * (1 - progress);
        coordinates.setSize(originalCoordinates.size());
        final float[] values = coordinates.getItemsArray();
        for (int i = 0; i < originalCoordinates.size(); i++)
            values[i] = originalCoordinates.get(i) - shift;
    }

    // Freshly rebuilt coordinates are their originals; moves them to the current progress.
    protected void applyTransformationOnRenderPassDataChanged(FloatValues coordinates) {
        final float shift = getOffset() * (1 - getCurrentTransformationValue());
        final float[] values = coordinates.getItemsArray();
        for (int i = 0; i < coordinates.size(); i++)
            values[i] -= shift;
    }

    protected abstract void prepareDataToTransformation();

    protected abstract void applyTransformationInternal(float currentValue);
}
