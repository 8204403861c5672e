// Part of a small stand-in replacement for the com.ixvevio chart library, written from its callers.
package com.ixvevio.charting.visuals.renderableSeries.seriesAnimators;

import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;

import com.ixvevio.charting.visuals.renderableSeries.IPieRenderableSeries;
import com.ixvevio.core.IServiceContainer;

// Sweeps the attached pie series open by animating its scale from 0 to 1.
public class PieDonutSeriesSweepAnimator implements ISeriesAnimator {
    private IPieRenderableSeries series;
    private ValueAnimator animator;

    @Override
    public void attachTo(IServiceContainer services) {
        series = services.getService(IPieRenderableSeries.class);
    }

    @Override
    public void detach() {
        cancelAnimation();
        series = null;
    }

    @Override
    public boolean isAttached() {
        return series != null;
    }

    @Override
    public void animate(long duration, TimeInterpolator interpolator) {
        final IPieRenderableSeries target = series;
        if (target == null)
            return;
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(duration);
        animator.setInterpolator(interpolator);
        animator.addUpdateListener(animation -> target.setScale((float) animation.getAnimatedValue()));
        animator.start();
    }

    @Override
    public void cancelAnimation() {
        if (animator != null)
            animator.cancel();
    }
}
