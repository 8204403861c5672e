/*
 * Draws pie wedges from the start angles, sweeps and apex points that the pie series prepared.
 * Each wedge is built in the inherited path buffer, filled and then stroked with the inherited
 * paint, and both are reset after every segment. Selected wedges are drawn on a translated canvas,
 * which is restored afterwards.
 */
package com.ixvevio.charting.visuals.renderableSeries;

import com.ixvevio.charting.visuals.renderableSeries.data.PieRenderPassData;
import com.ixvevio.core.model.FloatValues;
import com.ixvevio.drawing.common.BrushStyle;
import com.ixvevio.drawing.common.PenStyle;

import java.util.List;

public final class PieDrawingManager extends PieDonutDrawingManagerBase<PieRenderPassData> implements IPieDrawingManager
{
    @Override
    public void drawPieSegments(List<IPieSegment> piePieSegments, FloatValues segmentsStartAngles, FloatValues segmentsAngles, FloatValues segmentsCenters, float outerAngleSpacing, float selectedSegmentOffset)
    {
        // Iterates by the number of start angles; the apex of segment i is read from
        // segmentsCenters at 2i (x) and 2i+1 (y).
        for (int i = 0, size = segmentsStartAngles.size(); i < size; i++)
        {
            IPieSegment renderableSegment = piePieSegments.get(i);

            float startAngle = segmentsStartAngles.get(i);
            float angle = segmentsAngles.get(i);
            float cX = segmentsCenters.get(i * 2);
            float cY = segmentsCenters.get(i * 2 + 1);

            if (renderableSegment.getIsSelected())
            {
                // save and restore bound the translation to this one wedge.
                canvas.save();

                // A selected wedge moves outward along its bisector by twice the offset: start 0,
                // sweep 90 and offset 10 give a 45 degree bisector and a shift of about 14.1 on
                // each axis.
                double angleBetween = startAngle + angle / 2.0f;
                float offsetX = (float) (selectedSegmentOffset*2 * Math.cos(Math.toRadians(angleBetween)));
                float offsetY = (float) (selectedSegmentOffset*2 * Math.sin(Math.toRadians(angleBetween)));
                canvas.translate(offsetX, offsetY);

                drawPieSegment(startAngle, angle, cX, cY, renderableSegment.getStrokeStyle(), renderableSegment.getFillStyle(), outerAngleSpacing);
                canvas.restore();
            }
            else
            {
                drawPieSegment(startAngle, angle, cX, cY, renderableSegment.getStrokeStyle(), renderableSegment.getFillStyle(), outerAngleSpacing);
            }
        }
    }

    // Methods
    private void drawPieSegment(float startAngle, float sweepAngle, float centerX, float centerY,
                                PenStyle strokeStyle, BrushStyle fillStyle, float outerAngleSpacing)
    {
        // The finally block resets the path and paint even if drawing throws, so the next wedge
        // starts from an empty path.
        try
        {
            pathBuffer.moveTo(centerX, centerY);
            // Trims outerAngleSpacing from both ends; a full 360 sweep is kept just below 360, as a
            // full-circle arcTo would collapse to nothing.
            pathBuffer.arcTo(outerPieRect, startAngle + outerAngleSpacing, Math.min(sweepAngle, 359.99f) - 2 * outerAngleSpacing, false);
            pathBuffer.lineTo(centerX, centerY);

            if (fillStyle != null)
            {
                fillStyle.initPaint(paint, piePaintRect.left, piePaintRect.top, piePaintRect.right, piePaintRect.bottom);
                canvas.drawPath(pathBuffer, paint);
            }

            if (strokeStyle != null)
            {
                // The paint is reset between fill and stroke so fill settings do not carry into
                // the stroke.
                paint.reset();
                strokeStyle.initPaint(paint);
                canvas.drawPath(pathBuffer, paint);
            }

        }
        finally
        {
            pathBuffer.reset();
            paint.reset();
        }
    }
}
