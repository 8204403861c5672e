/*
 * Draws a pie-style series as a donut, a ring with a hollow middle, by working out per-segment
 * angles and handing them to an IDonutDrawingManager from the series services. When render pass
 * data is updated, each segment's start and sweep angle is computed from its value,
 * degreesPerValue and the scale, together with angular gaps at the inner and outer edges that turn
 * segmentSpacing into a fixed distance between neighbours. internalDraw then runs the manager in
 * its fixed order: begin, segments, optional labels, end. The inner radius is kept in a field that
 * the layout update sets and the render pass update copies into the pass data.
 */
package com.ixvevio.charting.visuals.renderableSeries;

import android.graphics.Canvas;

import com.ixvevio.charting.model.PieSegmentCollection;
import com.ixvevio.charting.visuals.PieChartLayoutState;
import com.ixvevio.charting.visuals.renderableSeries.data.DonutRenderPassData;
import com.ixvevio.charting.visuals.renderableSeries.data.IPieDonutRenderPassData;
import com.ixvevio.charting.visuals.renderableSeries.hitTest.DonutHitProvider;
import com.ixvevio.charting.visuals.renderableSeries.hitTest.IPieChartHitProvider;

public class DonutRenderableSeries extends PieDonutRenderableSeriesBase
{
    protected float innerRadius;

    public DonutRenderableSeries()
    {
        this(new DonutRenderPassData(), new DonutHitProvider());
    }

    protected DonutRenderableSeries(DonutRenderPassData initialPassData, IPieChartHitProvider hitProvider)
    {
        super(initialPassData, hitProvider);
    }

    @Override
    protected void internalDraw(Canvas canvas, IPieDonutRenderPassData renderPassData)
    {
        // The cast assumes the current pass data is the DonutRenderPassData type this series is
        // built with.
        final DonutRenderPassData donutRenderPassData = (DonutRenderPassData) getCurrentRenderPassData();

        final IDonutDrawingManager drawingManager = getServices().getService(IDonutDrawingManager.class);

        drawingManager.onBeginDrawing(canvas, donutRenderPassData);

        final PieSegmentCollection segmentsCollection = getSegmentsCollection();

        drawingManager.drawDonutSegments(segmentsCollection, donutRenderPassData.segmentsStartAngles, donutRenderPassData.segmentsAngles,
                donutRenderPassData.innerAngleSpacing, donutRenderPassData.outerAngleSpacing, getSelectedSegmentOffset());

        if (getDrawLabels())
        {
            // Labels sit halfway across the ring, e.g. inner radius 50 and outer radius 100 place
            // them at 75.
            final float labelsRadius = (innerRadius + outerRadius) * 0.5f;

            drawingManager.drawLabels(segmentsCollection, donutRenderPassData.segmentsStartAngles, donutRenderPassData.segmentsAngles,
                    center, labelsRadius, getSelectedSegmentOffset());
        }

        // Ends the drawing even when labels are off, so the manager's inner bounds are cleared
        // after every draw.
        drawingManager.onEndDrawing();
    }

    @Override
    public void updateLayoutPassData(PieChartLayoutState layoutState)
    {
        // innerRadius is set before the base update runs, so anything the base update triggers
        // already sees the new value.
        innerRadius = layoutState.outerRadius;

        super.updateLayoutPassData(layoutState);
    }

    @Override
    protected void internalUpdateRenderPassData(IPieDonutRenderPassData passData)
    {
        super.internalUpdateRenderPassData(passData);

        DonutRenderPassData renderPassData = (DonutRenderPassData) passData;

        computeSegmentAngles(renderPassData);

        renderPassData.innerRadius = innerRadius;
    }

    private void computeSegmentAngles(DonutRenderPassData renderPassData)
    {
        // Half the segment spacing is taken off each end of a segment, so two neighbours together
        // leave the full spacing between them.
        final float spacing = getSegmentSpacing() / 2;

        renderPassData.innerAngleSpacing = computeAngleSpacing(innerRadius, spacing);
        renderPassData.outerAngleSpacing = computeAngleSpacing(outerRadius, spacing);

        float startAngle = renderPassData.startAngle;

        final PieSegmentCollection segmentsCollection = getSegmentsCollection();
        final int numSegments = segmentsCollection.size();

        for (int i = 0; i < numSegments; i++)
        {
            final IPieSegment segment = segmentsCollection.get(i);
            // Sweep angle is value times degreesPerValue times the scale; values 30 and 70 at 3.6
            // degrees per value and scale 1 give 108 and 252 degrees.
            final float angle = (float) (segment.getValue() * renderPassData.degreesPerValue) * getScale();

            renderPassData.segmentsStartAngles.add(startAngle);
            renderPassData.segmentsAngles.add(angle);

            // Each segment starts where the previous one ended, so with a start angle of 0 the
            // example above starts its segments at 0 and 108.
            startAngle += angle;
        }
    }

    private float computeAngleSpacing(float radius, float spacing)
    {
        // Angle at which the half-spacing lies off the radius, taken at each end of a segment;
        // spacing 5 at radius 50 gives about 2.9 degrees. Zero radius gives no spacing.
        return radius > 0 ? (float) Math.toDegrees(Math.atan(spacing / radius)) : 0;
    }
}
