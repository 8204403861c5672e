/*
 * Draws donut chart segments onto a Canvas as ring-shaped paths, using the drawing state inherited
 * from the pie and donut drawing base. onBeginDrawing builds the inner circle's bounds from the
 * pass data's center and inner radius, drawDonutSegments draws each segment from precomputed start
 * and sweep angles, and onEndDrawing clears those bounds. Calls must come in that order, since
 * drawSegment relies on innerRect being set. Selected segments are pushed outward along their
 * middle angle before being drawn.
 */
package com.ixvevio.charting.visuals.renderableSeries;

import android.graphics.Canvas;
import android.graphics.RectF;

import com.ixvevio.charting.visuals.renderableSeries.data.DonutRenderPassData;
import com.ixvevio.core.model.FloatValues;
import com.ixvevio.drawing.common.BrushStyle;
import com.ixvevio.drawing.common.PenStyle;

import java.util.List;

public final class DonutDrawingManager extends PieDonutDrawingManagerBase<DonutRenderPassData> implements IDonutDrawingManager
{
    private final RectF innerRect = new RectF();

    @Override
    public void onBeginDrawing(Canvas canvas, DonutRenderPassData renderPassData)
    {
        super.onBeginDrawing(canvas, renderPassData);

        final float cx = renderPassData.center.x;
        final float cy = renderPassData.center.y;

        // Square bounds of the inner circle; with center (100, 100) and inner radius 40 it spans
        // 60..140 on both axes.
        innerRect.set(
                cx - renderPassData.innerRadius,
                cy - renderPassData.innerRadius,
                cx + renderPassData.innerRadius,
                cy + renderPassData.innerRadius);
    }

    @Override
    public void drawDonutSegments(List<IPieSegment> segments, FloatValues segmentsStartAngles, FloatValues segmentAngles,
            float innerAngleSpacing, float outerAngleSpacing, float selectedSegmentOffset)
    {
        // The loop runs over the start-angle count, so segments, start angles and sweep angles
        // must line up index by index.
        for (int i = 0, segmentsSize = segmentsStartAngles.size(); i < segmentsSize; i++)
        {
            final IPieSegment segment = segments.get(i);
            final float drawingStartAngle = segmentsStartAngles.get(i);
            final float drawingAngle = segmentAngles.get(i);

            if (segment.getIsSelected())
            {
                canvas.save();

                // A selected segment moves twice the configured offset along the line through its
                // middle; start 0, sweep 90 and offset 5 give a move of 10 at 45 degrees, about
                // (7.07, 7.07).
                final double segmentOffset = selectedSegmentOffset * 2;
                final double segmentAngle = drawingStartAngle + drawingAngle / 2f;
                final float segmentDx = (float) (segmentOffset * Math.cos(Math.toRadians(segmentAngle)));
                final float segmentDy = (float) (segmentOffset * Math.sin(Math.toRadians(segmentAngle)));

                // The shift sits inside save and restore, so only this segment is moved.
                canvas.translate(segmentDx, segmentDy);

                drawSegment(drawingStartAngle, drawingAngle, segment.getStrokeStyle(), segment.getFillStyle(), innerAngleSpacing, outerAngleSpacing);

                canvas.restore();
            }
            else
            {
                drawSegment(drawingStartAngle, drawingAngle, segment.getStrokeStyle(), segment.getFillStyle(), innerAngleSpacing, outerAngleSpacing);
            }
        }
    }

    private void drawSegment(float drawingStartAngle, float drawingAngle, PenStyle strokeStyle, BrushStyle fillStyle, float innerAngleSpacing, float outerAngleSpacing)
    {
        // Despite its name this is the sweep, capped just short of a full turn because arcTo
        // treats a 360 degree sweep as wrapping around, which would leave a single full segment
        // with no arc.
        final float drawingEndAngle = Math.min(drawingAngle, 359.99f);

        try
        {
            // The outer arc is trimmed by the outer spacing at both ends, and the inner arc then
            // runs backwards trimmed by the inner spacing; with start 0, sweep 90, outer spacing 2
            // and inner spacing 3 the outer edge covers 2..88 and the inner edge 87 back to 3, and
            // close joins the last point to the first.
            pathBuffer.arcTo(outerPieRect, drawingStartAngle + outerAngleSpacing, drawingEndAngle - outerAngleSpacing * 2, false);
            pathBuffer.arcTo(innerRect, drawingStartAngle + drawingEndAngle - innerAngleSpacing, -drawingEndAngle + innerAngleSpacing * 2, false);
            pathBuffer.close();

            if (fillStyle != null)
            {
                fillStyle.initPaint(paint, piePaintRect.left, piePaintRect.top, piePaintRect.right, piePaintRect.bottom);
                canvas.drawPath(pathBuffer, paint);
            }

            if (strokeStyle != null)
            {
                // Cleared first so the stroke does not inherit shader or style left on the shared
                // paint by the fill.
                paint.reset();
                strokeStyle.initPaint(paint);
                canvas.drawPath(pathBuffer, paint);
            }
        }
        finally
        {
            // Runs even if drawing throws, so the next segment starts from an empty path and a
            // clean paint.
            pathBuffer.reset();
            paint.reset();
        }
    }

    @Override
    public void onEndDrawing()
    {
        super.onEndDrawing();

        innerRect.setEmpty();
    }
}
