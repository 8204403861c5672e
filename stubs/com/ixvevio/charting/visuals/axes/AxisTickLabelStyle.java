// Part of a small stand-in replacement for the com.ixvevio chart library, written from its callers.
package com.ixvevio.charting.visuals.axes;

// Placement of each tick label within its rectangle: gravity and margins in pixels.
public class AxisTickLabelStyle {
    public final int gravity;
    public final float leftMargin;
    public final float topMargin;
    public final float rightMargin;
    public final float bottomMargin;

    public AxisTickLabelStyle(int gravity, float leftMargin, float topMargin, float rightMargin, float bottomMargin) {
        this.gravity = gravity;
        this.leftMargin = leftMargin;
        this.topMargin = topMargin;
        this.rightMargin = rightMargin;
        this.bottomMargin = bottomMargin;
    }
}
