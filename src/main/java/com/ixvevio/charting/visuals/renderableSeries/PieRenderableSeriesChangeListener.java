package com.ixvevio.charting.visuals.renderableSeries;

/**
 * A callback interface which can be used to signal a Pie series property change
 */
public interface PieRenderableSeriesChangeListener
{
    /**
     * Called with the series whose visibility or selection changed.
     */
    void onRenderableSeriesChanged(IPieRenderableSeries series);
}
