/*
 * Draws a pie: the shared rebuild is extended with start angles, sweeps and shifted apex points
 * for each segment, which are then drawn through the IPieDrawingManager found in the series'
 * services. The gap between wedges is applied twice, as an angle trimmed from the outer arc and as
 * an apex shift along each bisector.
 */
package com.ixvevio.charting.visuals.renderableSeries;

import android.graphics.Canvas;

import com.ixvevio.charting.model.PieSegmentCollection;
import com.ixvevio.charting.visuals.renderableSeries.data.IPieDonutRenderPassData;
import com.ixvevio.charting.visuals.renderableSeries.data.PieRenderPassData;
import com.ixvevio.charting.visuals.renderableSeries.hitTest.IPieChartHitProvider;
import com.ixvevio.charting.visuals.renderableSeries.hitTest.PieHitProvider;

public class PieRenderableSeries extends PieDonutRenderableSeriesBase
{
    public PieRenderableSeries()
    {
        // The default series uses pie render data and a pie hit provider.
        this(new PieRenderPassData(), new PieHitProvider());
    }

    protected PieRenderableSeries(PieRenderPassData renderPassData, IPieChartHitProvider hitProvider)
    {
        super(renderPassData, hitProvider);
    }

    @Override
    protected void internalDraw(Canvas canvas, IPieDonutRenderPassData renderPassData)
    {
        PieRenderPassData pieRenderPassData = (PieRenderPassData) renderPassData;

        // The manager is taken from the service container, so the series must be attached to a
        // container that provides one.
        IPieDrawingManager pieDrawingManager = getServices().getService(IPieDrawingManager.class);

        pieDrawingManager.onBeginDrawing(canvas, pieRenderPassData);
        pieDrawingManager.drawPieSegments(getSegmentsCollection(), pieRenderPassData.segmentsStartAngles, pieRenderPassData.segmentsAngles,
                pieRenderPassData.segmentsCenters, pieRenderPassData.outerAngleSpacing, getSelectedSegmentOffset());

        if (getDrawLabels())
        {
            // Labels are placed at 70 percent of the outer radius around the layout center.
            pieDrawingManager.drawLabels(getSegmentsCollection(), pieRenderPassData.segmentsStartAngles, pieRenderPassData.segmentsAngles, center, outerRadius * 0.7f, getSelectedSegmentOffset());
        }

        pieDrawingManager.onEndDrawing();
    }

    @Override
    protected void internalUpdateRenderPassData(IPieDonutRenderPassData renderPassData)
    {
        super.internalUpdateRenderPassData(renderPassData);

        // Runs after the base has set degreesPerValue and startAngle, which the segment layout
        // reads.
        applySegmentLayout((PieRenderPassData) renderPassData);
    }

    private void applySegmentLayout(PieRenderPassData renderPassData)
    {
        // Each wedge edge keeps half the spacing, so the full spacing appears between neighbours.
        float scaledOuterArcSegmentsWidth = getSegmentSpacing() / 2.0f;
        renderPassData.outerAngleSpacing = calculateSpacingAngle(outerRadius, scaledOuterArcSegmentsWidth);
        float currentAngle = renderPassData.startAngle;

        PieSegmentCollection segments = getSegmentsCollection();
        for (int i = 0, size = segments.size(); i < size; i++)
        {
            IPieSegment segment = segments.get(i);
            // The sweep is value times degreesPerValue times scale, so with scale 0.5 the segments
            // fill half the circle.
            float sweepAngle = (float) (segment.getValue() * renderPassData.degreesPerValue) * getScale();

            // Moving the apex by w / sin(sweep/2) along the bisector leaves a gap of half-width w
            // on each side: w 2.5 and sweep 90 give about 3.54.
            float innerAngleSpacing = (float) (scaledOuterArcSegmentsWidth / Math.sin(Math.toRadians(sweepAngle / 2.0f)));
            float cX = (float) (center.x + innerAngleSpacing * Math.cos(Math.toRadians(currentAngle + sweepAngle / 2.0f)));
            float cY = (float) (center.y + innerAngleSpacing * Math.sin(Math.toRadians(currentAngle + sweepAngle / 2.0f)));

            renderPassData.segmentsStartAngles.add(currentAngle);
            renderPassData.segmentsAngles.add(sweepAngle);
            renderPassData.segmentsCenters.add(cX); //add X
            renderPassData.segmentsCenters.add(cY); //add Y

            // Each segment starts where the previous one ended.
            currentAngle += sweepAngle;
        }
    }

    private float calculateSpacingAngle(float outerRadius, float scaledOuterArcSegmentsWidth)
    {
        // Angle for half-width w at radius r is atan(w/r), e.g. w 2.5 at r 100 is about 1.43
        // degrees; radius 0 or less gives 0.
        return outerRadius > 0 ? (float) Math.toDegrees(Math.atan(scaledOuterArcSegmentsWidth / outerRadius)) : 0;
    }
}
