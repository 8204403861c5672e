// Part of a small stand-in replacement for the com.ixvevio chart library, written from its callers.
package com.ixvevio.charting.visuals.renderableSeries.data;

import android.graphics.PointF;

import com.ixvevio.charting.utility.DefaultReadWriteLock;
import com.ixvevio.charting.utility.IReadWriteLock;
import com.ixvevio.core.model.FloatValues;

// Segment angles of one pie or donut frame; valid from a completed update until the next clear
// or dispose.
public abstract class PieDonutRenderPassDataBase implements IPieDonutRenderPassData {
    public final FloatValues segmentsStartAngles = new FloatValues();
    public final FloatValues segmentsAngles = new FloatValues();
    public final PointF center = new PointF();
    public float degreesPerValue;
    public float startAngle;
    public float outerRadius;
    public float outerAngleSpacing;

    private final IReadWriteLock lock = new DefaultReadWriteLock();
    private boolean valid;

    @Override
    public IReadWriteLock getLock() {
        return lock;
    }

    @Override
    public void clear() {
        valid = false;
        segmentsStartAngles.clear();
        segmentsAngles.clear();
    }

    @Override
    public void onBeginDataUpdate() {
        valid = false;
    }

    @Override
    public void onEndDataUpdate() {
        valid = true;
    }

    @Override
    public boolean isValid() {
        return valid;
    }

    @Override
    public void dispose() {
        clear();
    }
}
