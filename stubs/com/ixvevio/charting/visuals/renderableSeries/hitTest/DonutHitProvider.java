// Part of a small stand-in replacement for the com.ixvevio chart library, written from its callers.
package com.ixvevio.charting.visuals.renderableSeries.hitTest;

import com.ixvevio.charting.visuals.renderableSeries.data.DonutRenderPassData;
import com.ixvevio.charting.visuals.renderableSeries.data.PieDonutRenderPassDataBase;

// A pie hit test that also misses the hole.
public class DonutHitProvider extends PieHitProvider {
    @Override
    protected boolean isWithinRadius(PieDonutRenderPassDataBase data, double radius) {
        return super.isWithinRadius(data, radius) && radius >= ((DonutRenderPassData) data).innerRadius;
    }
}
