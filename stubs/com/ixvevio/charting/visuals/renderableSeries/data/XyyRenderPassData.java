// Part of a small stand-in replacement for the com.ixvevio chart library, written from its callers.
package com.ixvevio.charting.visuals.renderableSeries.data;

import com.ixvevio.core.model.FloatValues;

public class XyyRenderPassData extends XyRenderPassData {
    public final FloatValues y1Coords = new FloatValues();
}
