// Part of a small stand-in replacement for the com.ixvevio chart library, written from its callers.
package com.ixvevio.charting.visuals.renderableSeries.hitTest;

import com.ixvevio.charting.modifiers.IChartModifier;
import com.ixvevio.charting.visuals.renderableSeries.tooltips.ISeriesTooltip;

public interface ISeriesInfoProvider {
    ISeriesTooltip getSeriesTooltip();
    ISeriesTooltip getSeriesTooltip(Class<? extends IChartModifier> modifierType);
}
