// Part of a small stand-in replacement for the com.ixvevio chart library, written from its callers.
package com.ixvevio.drawing.common;

import android.graphics.DashPathEffect;
import android.graphics.Paint;

public class SolidPenStyle extends PenStyle {
    private final int color;
    private final boolean antiAliasing;
    private final float thickness;
    private final float[] strokeDashArray;

    public SolidPenStyle(int color, boolean antiAliasing, float thickness, float[] strokeDashArray) {
        this.color = color;
        this.antiAliasing = antiAliasing;
        this.thickness = thickness;
        this.strokeDashArray = strokeDashArray;
    }

    @Override
    public int getColor() {
        return color;
    }

    @Override
    public void initPaint(Paint paint) {
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(color);
        paint.setAntiAlias(antiAliasing);
        paint.setStrokeWidth(thickness);
        paint.setPathEffect(strokeDashArray != null ? new DashPathEffect(strokeDashArray, 0) : null);
    }
}
