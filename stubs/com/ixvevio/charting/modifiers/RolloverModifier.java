// Part of a small stand-in replacement for the com.ixvevio chart library, written from its callers.
package com.ixvevio.charting.modifiers;

import android.graphics.PointF;
import android.view.MotionEvent;

import com.ixvevio.charting.modifiers.behaviors.VerticalSliceBehaviorBase;
import com.ixvevio.core.AttachableServiceContainer;
import com.ixvevio.core.IServiceContainer;

// Shows each series' value nearest the finger's x while the finger is down (one vertical slice);
// disabling it mid-gesture takes the tooltips away at the next event.
public class RolloverModifier extends ChartModifierBase {
    private final AttachableServiceContainer services = new AttachableServiceContainer();
    private final VerticalSliceBehaviorBase<RolloverModifier> sliceBehavior = new VerticalSliceBehaviorBase<RolloverModifier>(RolloverModifier.class) {
    };
    private boolean active;

    public RolloverModifier() {
        services.registerService(RolloverModifier.class, this);
        sliceBehavior.slices.add(sliceBehavior.new Slice());
    }

    @Override
    public void attachTo(IServiceContainer services) {
        super.attachTo(services);
        this.services.attachTo(services);
        sliceBehavior.attachTo(this.services);
        sliceBehavior.setObservableSeries(parentSurface.getRenderableSeries());
    }

    @Override
    public void detach() {
        sliceBehavior.setObservableSeries(null);
        sliceBehavior.detach();
        services.detach();
        super.detach();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        final PointF point = new PointF(event.getX(), event.getY());
        final int action = event.getActionMasked();
        if (!getIsEnabled() || action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            if (active)
                sliceBehavior.onEndUpdate(point, false);
            active = false;
            return false;
        }

        for (VerticalSliceBehaviorBase<RolloverModifier>.Slice slice : sliceBehavior.slices)
            slice.xyCoordinate.set(point);
        if (active)
            sliceBehavior.onUpdate(point, false);
        else
            sliceBehavior.onBeginUpdate(point, false);
        active = true;
        return true;
    }
}
