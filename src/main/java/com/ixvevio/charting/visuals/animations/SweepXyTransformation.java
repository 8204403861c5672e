/*
 * Reveals an x/y line step by step along its path length. It keeps a copy of the original
 * coordinates and their total length. On each applyTransformation it turns progress into a target
 * length and appends original points to the live lists until the next segment would pass that
 * target, then ends with one point interpolated inside that segment. _lastTransformedIndex and
 * _transformedLength record how far the walk has reached between calls, and
 * prepareDataToTransformation resets both to the first point.
 */
package com.ixvevio.charting.visuals.animations;

import com.ixvevio.charting.visuals.renderableSeries.data.XyRenderPassData;
import com.ixvevio.core.IServiceContainer;
import com.ixvevio.core.model.FloatValues;
import com.ixvevio.drawing.utility.PointUtil;

public class SweepXyTransformation<T extends XyRenderPassData> extends BaseRenderPassDataTransformation<T> {
    private final FloatValues originalXCoords = new FloatValues();
    private final FloatValues originalYCoords = new FloatValues();

    private int _lastTransformedIndex;
    private float _transformedLength;
    private float _totalLength;

    public SweepXyTransformation(final Class<T> renderPassDataType) {
        super(renderPassDataType);
    }

    @Override
    public void attachTo(final IServiceContainer services) {
        // When the data is valid, the base attachTo has already saved the originals, so the length
        // below is measured on them.
        super.attachTo(services);

        if (!renderPassData.isValid()) {
            return;
        }

        calculateTotalLength();
    }

    protected void saveOriginalData() {
        if (!renderPassData.isValid()) {
            return;
        }

        originalXCoords.clear();
        originalYCoords.clear();

        originalXCoords.add(renderPassData.xCoords.getItemsArray(), 0, renderPassData.pointsCount());
        originalYCoords.add(renderPassData.yCoords.getItemsArray(), 0, renderPassData.pointsCount());
    }

    @Override
    public final void onAnimationStart(final float starValue) {
        super.onAnimationStart(starValue);

        // The base call has stored the start progress; after it, the live lists are cut back to
        // the first original point so the sweep can grow from there.
        if (!isAttached() || !renderPassData.isValid()) {
            return;
        }

        prepareDataToTransformation();
    }

    protected final void applyTransformation() {
        if (!renderPassData.isValid()) {
            return;
        }

        // Example: a total length of 10 and progress of 0.25 give a target length of 2.5.
        final float length = _totalLength * getCurrentTransformationValue();

        int index;
        // Starts after the last whole point that was appended, so earlier points are not added
        // again.
        for (index = _lastTransformedIndex + 1; index < renderPassData.pointsCount(); ++index) {
            final float segmentLength = PointUtil.distance(
                    originalXCoords.get(index - 1), originalYCoords.get(index - 1),
                    originalXCoords.get(index), originalYCoords.get(index)
            );

            // With 2 already covered, a segment of 1 and a target of 2.5, the weight is 0.5 and
            // the point halfway along the segment is appended. Otherwise the whole point is taken
            // and the walk moves on.
            if (_transformedLength + segmentLength > length) {
                final float weight = (length - _transformedLength) / segmentLength;
                addAdditionalValueToTransformedData(index, weight);
                break;
            } else {
                addValueToTransformedData(index);
                _transformedLength += segmentLength;
                _lastTransformedIndex = index;
            }
        }
    }

    protected void addAdditionalValueToTransformedData(final int index, final float weight) {
        // Interpolates linearly from point index - 1 toward point index by weight.
        final float x = originalXCoords.get(index - 1) + (originalXCoords.get(index) - originalXCoords.get(index - 1)) * weight;
        final float y = originalYCoords.get(index - 1) + (originalYCoords.get(index) - originalYCoords.get(index - 1)) * weight;

        renderPassData.xCoords.add(x);
        renderPassData.yCoords.add(y);
    }

    protected void addValueToTransformedData(final int index) {
        renderPassData.xCoords.add(originalXCoords.get(index));
        renderPassData.yCoords.add(originalYCoords.get(index));
    }

    protected final void onInternalRenderPassDataChanged() {
        // Invalid new data was not saved, so the saved copy is stale; the data is left as it is.
        if (!renderPassData.isValid()) {
            return;
        }

        prepareDataToTransformation();
        calculateTotalLength();
        applyTransformation();
    }

    protected void prepareDataToTransformation() {
        // Index 0 counts as already appended, so the walk resumes at index 1.
        _lastTransformedIndex = 0;
        _transformedLength = 0;

        renderPassData.xCoords.clear();
        renderPassData.yCoords.clear();

        // Reads saved point 0, so at least one point must have been saved.
        renderPassData.xCoords.add(originalXCoords.get(0));
        renderPassData.yCoords.add(originalYCoords.get(0));
    }

    protected void discardTransformation() {
        renderPassData.xCoords.clear();
        renderPassData.yCoords.clear();

        renderPassData.xCoords.add(originalXCoords.getItemsArray(), 0, originalXCoords.size());
        renderPassData.yCoords.add(originalYCoords.getItemsArray(), 0, originalYCoords.size());
    }

    private void calculateTotalLength() {
        // Sums PointUtil.distance between consecutive saved points. With fewer than two points the
        // total stays 0.
        _totalLength = 0;
        for (int i = 1; i < renderPassData.pointsCount(); ++i) {
            _totalLength += PointUtil.distance(
                    originalXCoords.get(i - 1), originalYCoords.get(i - 1),
                    originalXCoords.get(i), originalYCoords.get(i)
            );
        }
    }
}
