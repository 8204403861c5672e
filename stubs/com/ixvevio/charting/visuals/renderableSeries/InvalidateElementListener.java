// Part of a small stand-in replacement for the com.ixvevio chart library, written from its callers.
package com.ixvevio.charting.visuals.renderableSeries;

import com.ixvevio.core.framework.SmartProperty;
import com.ixvevio.core.framework.SmartPropertyBoolean;
import com.ixvevio.core.framework.SmartPropertyDouble;
import com.ixvevio.core.framework.SmartPropertyFloat;

// Redraws the series on any property change.
class InvalidateElementListener implements SmartProperty.IPropertyChangeListener, SmartPropertyBoolean.IPropertyChangeListener,
        SmartPropertyFloat.IPropertyChangeListener, SmartPropertyDouble.IPropertyChangeListener {
    private final Runnable invalidate;

    InvalidateElementListener(IPieRenderableSeries series) {
        invalidate = series::invalidateElement;
    }

    InvalidateElementListener(IRenderableSeries series) {
        invalidate = series::invalidateElement;
    }

    @Override
    public void onPropertyChanged(Object oldValue, Object newValue) {
        invalidate.run();
    }

    @Override
    public void onPropertyChanged(boolean oldValue, boolean newValue) {
        invalidate.run();
    }

    @Override
    public void onPropertyChanged(float oldValue, float newValue) {
        invalidate.run();
    }

    @Override
    public void onPropertyChanged(double oldValue, double newValue) {
        invalidate.run();
    }
}
