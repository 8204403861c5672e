// Part of a small stand-in replacement for the com.ixvevio chart library, written from its callers.
package com.ixvevio.charting.visuals.renderableSeries.hitTest;

// The data point a hit test found; empty while dataSeriesIndex is -1.
public class HitTestInfo {
    public boolean isHit;
    public boolean isWithinDataBounds;
    public int dataSeriesIndex = -1;
    public double xValue;
    public double yValue;
    public float xCoordinate;
    public float yCoordinate;

    public boolean isEmpty() {
        return dataSeriesIndex < 0;
    }

    public void clear() {
        isHit = false;
        isWithinDataBounds = false;
        dataSeriesIndex = -1;
    }

    public void set(HitTestInfo other) {
        isHit = other.isHit;
        isWithinDataBounds = other.isWithinDataBounds;
        dataSeriesIndex = other.dataSeriesIndex;
        xValue = other.xValue;
        yValue = other.yValue;
        xCoordinate = other.xCoordinate;
        yCoordinate = other.yCoordinate;
    }
}
