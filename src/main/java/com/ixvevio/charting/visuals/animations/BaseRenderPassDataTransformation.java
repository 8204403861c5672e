/*
 * Binds an animation's progress value to the render-pass data of one renderable series, which
 * subclasses rewrite in place. attachTo finds the series in the service container, checks its
 * current render-pass data against the expected type and, when that data is valid, has the
 * subclass save a copy. onAnimationStart stores the start progress and applies once, transform
 * applies on demand, and onRenderPassDataChanged re-saves and rebuilds only while attached and
 * animating. detach has the subclass write the saved copy back before dropping its references.
 */
package com.ixvevio.charting.visuals.animations;

import com.ixvevio.charting.visuals.renderableSeries.IRenderableSeries;
import com.ixvevio.charting.visuals.renderableSeries.data.ISeriesRenderPassData;
import com.ixvevio.core.IServiceContainer;
import com.ixvevio.core.utility.Guard;

public abstract class BaseRenderPassDataTransformation<TRenderPassData extends ISeriesRenderPassData> implements IRenderPassDataTransformation {
    private IRenderableSeries _renderableSeries;
    protected TRenderPassData renderPassData;

    private final Class<TRenderPassData> renderPassDataType;
    private boolean _animating;
    private boolean _attached;
    private float _currentProgress;
    private float _lastProgress;

    protected BaseRenderPassDataTransformation(Class<TRenderPassData> renderPassDataType) {
        this.renderPassDataType = renderPassDataType;
    }

    public final void setCurrentProgress(float currentProgress) {
        _currentProgress = currentProgress;
    }

    /**
     * Returns the progress change since the previous call and moves _lastProgress forward, so the
     * delta is used up: progress 0.3 and then 0.5 gives 0.2, and a second call with no new
     * progress gives 0.
     */
    public final float getCurrentDelta() {
        final float currentProgress = _currentProgress;
        final float delta = currentProgress - _lastProgress;
        _lastProgress = currentProgress;
        return delta;
    }

    public final float getCurrentTransformationValue() {
        return _currentProgress;
    }

    public void onAnimationStart(float starValue) {
        setCurrentProgress(starValue);
        this._animating = true;

        if (_attached) {
            applyTransformation();
        }
    }

    public void onAnimationEnd() {
        this._animating = false;

        if (_attached) {
            // Progress is reset only while attached, and the data is not restored here; restoring
            // happens in detach.
            _currentProgress = 0f;
            _lastProgress = 0f;
        }
    }

    public final void transform() {
        if (_attached) {
            applyTransformation();
        }
    }

    public final void onRenderPassDataChanged() {

        if (_attached && _animating) {

            // The copy is refreshed first so that the subclass rebuild reads the new data and not
            // the previous data.
            saveOriginalData();

            onInternalRenderPassDataChanged();
        }
    }

    protected abstract void onInternalRenderPassDataChanged();

    protected abstract void saveOriginalData();

    public void attachTo(final IServiceContainer services) {
        _renderableSeries = services.getService(IRenderableSeries.class);
        renderPassData = Guard.instanceOf(_renderableSeries.getCurrentRenderPassData(), renderPassDataType);
        _attached = true;

        // Invalid data is not copied, so the saved copies keep an earlier snapshot or stay empty.
        if (renderPassData.isValid()) {
            saveOriginalData();
        }
    }

    public void detach() {
        // Runs before renderPassData is cleared because subclasses write their saved copies back
        // into it.
        discardTransformation();

        _renderableSeries = null;
        renderPassData = null;
        _attached = false;
    }

    public final boolean isAttached() {
        return _attached;
    }

    protected abstract void applyTransformation();

    protected abstract void discardTransformation();
}
