// Part of a small stand-in replacement for the com.ixvevio chart library, written from its callers.
package com.ixvevio.charting.modifiers;

import com.ixvevio.charting.visuals.IChartModifierSurface;
import com.ixvevio.charting.visuals.IIxveVioSurface;
import com.ixvevio.core.IServiceContainer;

// The surface hands each touch event to its modifiers in order; one that receives handled events
// also gets those an earlier modifier handled.
public abstract class ChartModifierBase implements IChartModifier {
    protected IIxveVioSurface parentSurface;
    private boolean isEnabled = true;
    private boolean receiveHandledEvents;

    @Override
    public boolean getIsEnabled() {
        return isEnabled;
    }

    public void setIsEnabled(boolean isEnabled) {
        this.isEnabled = isEnabled;
    }

    @Override
    public boolean getReceiveHandledEvents() {
        return receiveHandledEvents;
    }

    public void setReceiveHandledEvents(boolean receiveHandledEvents) {
        this.receiveHandledEvents = receiveHandledEvents;
    }

    @Override
    public IChartModifierSurface getModifierSurface() {
        return parentSurface.getModifierSurface();
    }

    @Override
    public void attachTo(IServiceContainer services) {
        parentSurface = services.getService(IIxveVioSurface.class);
    }

    @Override
    public void detach() {
        parentSurface = null;
    }

    @Override
    public boolean isAttached() {
        return parentSurface != null;
    }
}
