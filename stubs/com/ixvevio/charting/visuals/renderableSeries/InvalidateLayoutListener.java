// Part of a small stand-in replacement for the com.ixvevio chart library, written from its callers.
package com.ixvevio.charting.visuals.renderableSeries;

import com.ixvevio.core.framework.SmartProperty;
import com.ixvevio.core.framework.SmartPropertyFloat;

// Lays the series out again on any property change.
class InvalidateLayoutListener implements SmartProperty.IPropertyChangeListener, SmartPropertyFloat.IPropertyChangeListener {
    private final IPieRenderableSeries series;

    InvalidateLayoutListener(IPieRenderableSeries series) {
        this.series = series;
    }

    @Override
    public void onPropertyChanged(Object oldValue, Object newValue) {
        series.invalidateLayout();
    }

    @Override
    public void onPropertyChanged(float oldValue, float newValue) {
        series.invalidateLayout();
    }
}
