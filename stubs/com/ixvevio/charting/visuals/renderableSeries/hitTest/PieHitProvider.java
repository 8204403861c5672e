// Part of a small stand-in replacement for the com.ixvevio chart library, written from its callers.
package com.ixvevio.charting.visuals.renderableSeries.hitTest;

import com.ixvevio.charting.visuals.renderableSeries.IPieRenderableSeries;
import com.ixvevio.charting.visuals.renderableSeries.data.PieDonutRenderPassDataBase;
import com.ixvevio.core.IServiceContainer;

// Finds the segment under a point from the attached series' render pass data: by distance from the
// centre, then by angle (degrees clockwise from 3 o'clock, as the segments are laid out).
public class PieHitProvider implements IPieChartHitProvider {
    private IPieRenderableSeries series;

    @Override
    public void attachTo(IServiceContainer services) {
        series = services.getService(IPieRenderableSeries.class);
    }

    @Override
    public void detach() {
        series = null;
    }

    @Override
    public boolean isAttached() {
        return series != null;
    }

    @Override
    public void update(PieHitTestInfo hitTestInfo, float x, float y) {
        final PieDonutRenderPassDataBase data = (PieDonutRenderPassDataBase) series.getCurrentRenderPassData();
        final float dx = x - data.center.x;
        final float dy = y - data.center.y;
        if (!isWithinRadius(data, Math.hypot(dx, dy)))
            return;

        final double angle = Math.toDegrees(Math.atan2(dy, dx));
        for (int i = 0; i < data.segmentsAngles.size(); i++) {
            final double fromStart = ((angle - data.segmentsStartAngles.get(i)) % 360 + 360) % 360;
            if (fromStart < data.segmentsAngles.get(i)) {
                hitTestInfo.isHit = true;
                hitTestInfo.segmentIndex = i;
                return;
            }
        }
    }

    protected boolean isWithinRadius(PieDonutRenderPassDataBase data, double radius) {
        return radius <= data.outerRadius;
    }
}
