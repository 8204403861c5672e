// Part of a small stand-in replacement for the com.ixvevio chart library, written from its callers.
package com.ixvevio.charting.visuals.renderableSeries;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import com.ixvevio.charting.visuals.renderableSeries.data.XyRenderPassData;
import com.ixvevio.drawing.common.PenStyle;

// Draws the points as one polyline with the stroke style.
public class FastLineRenderableSeries extends XyRenderableSeriesBase {
    private final Paint paint = new Paint();
    private final Path path = new Path();

    public FastLineRenderableSeries() {
        super(new XyRenderPassData(), null, null);
    }

    public void setStrokeStyle(PenStyle strokeStyle) {
        strokeStyleProperty.setStrongValue(strokeStyle);
    }

    @Override
    public int getSeriesColor() {
        final PenStyle strokeStyle = strokeStyleProperty.getValue();
        return strokeStyle != null ? strokeStyle.getColor() : 0xFFFFFFFF;
    }

    @Override
    protected void internalDraw(Canvas canvas, XyRenderPassData renderPassData) {
        final PenStyle strokeStyle = strokeStyleProperty.getValue();
        if (strokeStyle == null || renderPassData.pointsCount() < 2)
            return;
        path.reset();
        path.moveTo(renderPassData.xCoords.get(0), renderPassData.yCoords.get(0));
        for (int i = 1; i < renderPassData.pointsCount(); i++)
            path.lineTo(renderPassData.xCoords.get(i), renderPassData.yCoords.get(i));
        strokeStyle.initPaint(paint);
        canvas.drawPath(path, paint);
    }
}
