// Part of a small stand-in replacement for the com.ixvevio chart library, written from its callers.
package com.ixvevio.charting.visuals.renderableSeries.data;

import com.ixvevio.core.model.FloatValues;

public class PieRenderPassData extends PieDonutRenderPassDataBase {
    // x,y pairs: the tip of each wedge.
    public final FloatValues segmentsCenters = new FloatValues();

    @Override
    public void clear() {
        super.clear();
        segmentsCenters.clear();
    }
}
