/*
 * Extends the sweep to a second y series, y1Coords. Each overridden step calls the x/y version
 * first and then does the same to y1, so y1 gains exactly the points that x and y gain and its
 * indices stay aligned with theirs.
 */
package com.ixvevio.charting.visuals.animations;

import com.ixvevio.charting.visuals.renderableSeries.data.XyyRenderPassData;
import com.ixvevio.core.model.FloatValues;

public class SweepXyyTransformation<T extends XyyRenderPassData> extends SweepXyTransformation<T> {
    private final FloatValues originalY1Coords = new FloatValues();

    public SweepXyyTransformation(final Class<T> renderPassDataType) {
        super(renderPassDataType);
    }

    @Override
    protected final void saveOriginalData() {
        super.saveOriginalData();

        originalY1Coords.clear();
        originalY1Coords.add(renderPassData.y1Coords.getItemsArray(), 0, renderPassData.pointsCount());
    }

    @Override
    protected void addAdditionalValueToTransformedData(int index, float weight) {
        super.addAdditionalValueToTransformedData(index, weight);

        // Uses the same weight as x and y, so the y1 end point lies at the same fraction of its
        // segment.
        final float y1 = originalY1Coords.get(index - 1) + (originalY1Coords.get(index) - originalY1Coords.get(index - 1)) * weight;
        renderPassData.y1Coords.add(y1);

    }

    @Override
    protected void addValueToTransformedData(final int index) {
        super.addValueToTransformedData(index);
        renderPassData.y1Coords.add(originalY1Coords.get(index));
    }

    @Override
    protected final void discardTransformation() {
        super.discardTransformation();

        renderPassData.y1Coords.clear();
        renderPassData.y1Coords.add(originalY1Coords.getItemsArray(), 0, originalY1Coords.size());
    }

    @Override
    protected final void prepareDataToTransformation() {
        super.prepareDataToTransformation();

        // Cuts y1 back to its first saved value, matching the reset of x and y.
        renderPassData.y1Coords.clear();
        renderPassData.y1Coords.add(originalY1Coords.get(0));
    }
}
