// Part of a small stand-in replacement for the com.ixvevio chart library, written from its callers.
package com.ixvevio.charting.visuals.renderableSeries.hitTest;

public class PieHitTestInfo {
    public boolean isHit;
    public int segmentIndex = -1;

    public void clear() {
        isHit = false;
        segmentIndex = -1;
    }
}
