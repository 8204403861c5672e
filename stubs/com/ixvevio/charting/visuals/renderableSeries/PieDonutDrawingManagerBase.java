// Part of a small stand-in replacement for the com.ixvevio chart library, written from its callers.
package com.ixvevio.charting.visuals.renderableSeries;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;

import com.ixvevio.charting.visuals.renderableSeries.data.PieDonutRenderPassDataBase;
import com.ixvevio.core.model.FloatValues;

import java.text.DecimalFormat;
import java.util.List;

// Holds the canvas and the pie's bounding square while one series is drawn; labels show each
// segment's value at its middle angle.
public abstract class PieDonutDrawingManagerBase<T extends PieDonutRenderPassDataBase> {
    protected Canvas canvas;
    protected final Path pathBuffer = new Path();
    protected final Paint paint = new Paint();
    protected final RectF outerPieRect = new RectF();
    protected final RectF piePaintRect = new RectF();

    private final Paint labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final DecimalFormat labelFormat = new DecimalFormat("0.##");

    public void onBeginDrawing(Canvas canvas, T renderPassData) {
        this.canvas = canvas;
        final float r = renderPassData.outerRadius;
        outerPieRect.set(renderPassData.center.x - r, renderPassData.center.y - r, renderPassData.center.x + r, renderPassData.center.y + r);
        piePaintRect.set(outerPieRect);
    }

    public void drawLabels(List<IPieSegment> segments, FloatValues segmentsStartAngles, FloatValues segmentsAngles, PointF center, float radius, float selectedSegmentOffset) {
        labelPaint.setTextAlign(Paint.Align.CENTER);
        for (int i = 0; i < segmentsStartAngles.size(); i++) {
            final IPieSegment segment = segments.get(i);
            final double angle = Math.toRadians(segmentsStartAngles.get(i) + segmentsAngles.get(i) / 2);
            final float distance = radius + (segment.getIsSelected() ? selectedSegmentOffset * 2 : 0);
            canvas.drawText(labelFormat.format(segment.getValue()),
                    (float) (center.x + distance * Math.cos(angle)), (float) (center.y + distance * Math.sin(angle)), labelPaint);
        }
    }

    public void onEndDrawing() {
        canvas = null;
        outerPieRect.setEmpty();
        piePaintRect.setEmpty();
    }
}
