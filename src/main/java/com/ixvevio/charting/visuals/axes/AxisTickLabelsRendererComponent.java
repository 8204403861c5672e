/*
 * Measures, places, culls and draws the tick labels of one axis. measure rebuilds the TickLabel
 * list from the label provider's formatted texts and sets the measured size. arrange then fills
 * labelRects with four floats (left, top, right, bottom) per label, and fills labelsToDraw with
 * the indices of labels that survive culling. onDraw paints those labels into a cached canvas
 * texture the size of the viewport. The calls must run in the order measure, arrange, onDraw,
 * because each one reads the lists the one before it filled. The nested subclasses supply the
 * measuring and placement for horizontal and vertical axes.
 */
package com.ixvevio.charting.visuals.axes;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.text.DynamicLayout;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.view.Gravity;

import com.ixvevio.core.common.Action1;
import com.ixvevio.core.model.FloatValues;
import com.ixvevio.core.model.IntegerValues;
import com.ixvevio.drawing.common.IAssetManager2D;
import com.ixvevio.drawing.common.ICanvasTexture2D;
import com.ixvevio.drawing.common.IRenderContext2D;
import com.ixvevio.drawing.common.ResourceId;
import com.ixvevio.drawing.utility.AssetManagerUtil;

import java.util.ArrayList;
import java.util.List;

abstract class AxisTickLabelsRendererComponent extends AxisRendererComponent {
    /**
     * measure sets this paint from the axis tick label style, and the shared layout draws with it,
     * so drawing uses the style from the most recent measure.
     */
    private final TextPaint textPaint = new TextPaint();
    private final Paint.FontMetricsInt fontMetrics = new Paint.FontMetricsInt();

    /**
     * Key under which the buffer texture is stored in the asset manager and found again on later
     * frames.
     */
    private final ResourceId resourceId = new ResourceId();

    /**
     * Label i belongs to major tick i and owns floats 4*i to 4*i+3 in labelRects. labelsToDraw
     * holds indices into this list.
     */
    protected final ArrayList<TickLabel> tickLabels = new ArrayList<>();
    protected final IntegerValues labelsToDraw = new IntegerValues();
    protected final FloatValues labelRects = new FloatValues();

    private final SpannableStringBuilder text = new SpannableStringBuilder();
    /**
     * The layout has Integer.MAX_VALUE width, so label text never wraps. It renders whatever text
     * drawLabels has put into the builder.
     */
    private final DynamicLayout layout = new DynamicLayout(text, textPaint, Integer.MAX_VALUE,
            Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);

    public void measure(final IAxis axis) {
        // Releases the labels from the previous pass before anything else, including the early
        // returns below.
        TickLabel.recycle(tickLabels);

        if (!axis.getDrawLabels()) {
            setMeasuredDimensions(0, 0);
            return;
        }

        final List<CharSequence> texts = axis.getLabelProvider().getFormattedTickLabels();
        final AxisTickLabelStyle tickLabelStyle = axis.getAxisTickLabelStyle();

        // An empty label list gives a zero size, and no TickLabel is created.
        if (texts.size() <= 0) {
            setMeasuredDimensions(0, 0);
            return;
        }

        // The paint must be set from the style before the font metrics are read, because the
        // metrics decide the text height used for every label.
        axis.getTickLabelStyle().initPaint(textPaint);
        textPaint.getFontMetricsInt(fontMetrics);

        measureTickLabels(texts, textPaint, fontMetrics, tickLabelStyle);
    }

    protected abstract void measureTickLabels(final List<CharSequence> texts, final TextPaint paint, final Paint.FontMetricsInt fontMetrics, final AxisTickLabelStyle tickLabelStyle);

    public void arrange(final int width, final int height, final IAxis axis) {
        // Clearing first means the early return for zero labels leaves nothing for onDraw to draw.
        labelsToDraw.clear();

        final int tickLabelsCount = tickLabels.size();
        if (tickLabelsCount <= 0) {
            return;
        }

        // The subclass fills labelRects here, and the culling step below reads it.
        placeTickLabels(width, height, axis);

        if (axis.getIsLabelCullingEnabled()) {
            final int[] cullingPriorities = axis.getTickProvider().getTicks().getCullingPriorities().getItemsArray();
            // performCulling gets every label's rectangle and each tick's culling priority, and
            // writes the kept label indices into labelsToDraw.
            AxisNativeHelpers.performCulling(labelsToDraw, labelRects.getItemsArray(), cullingPriorities, tickLabelsCount);
        } else {
            // Without culling every label is drawn in order. For three labels, labelsToDraw
            // becomes [0, 1, 2].
            labelsToDraw.setSize(tickLabelsCount);
            final int[] labelsIdxs = labelsToDraw.getItemsArray();
            for (int i = 0; i < tickLabelsCount; ++i) {
                labelsIdxs[i] = i;
            }
        }
    }

    protected abstract void placeTickLabels(final int width, final int height, final IAxis axis);

    @Override
    public void onDraw(final IRenderContext2D renderContext, final IAssetManager2D assetManager) {
        // With no labels left to draw, no texture is fetched or created.
        if (labelsToDraw.size() > 0){
            final int width = renderContext.getViewportWidth();
            final int height = renderContext.getViewportHeight();

            // Looks up the stored texture for this key at the viewport size. On null, a new
            // texture is created and stored under the same key for later frames.
            ICanvasTexture2D bufferTexture = AssetManagerUtil.tryGetTextureWithSize(assetManager, resourceId, width, height, ICanvasTexture2D.class);

            if (bufferTexture == null) {
                bufferTexture = assetManager.createCanvasTexture(width, height);
                assetManager.storeResource(resourceId, bufferTexture);
            }

            // drawAction paints the labels into the texture first. The whole texture is then drawn
            // over the viewport from (0, 0).
            renderContext.drawCanvasTexture(bufferTexture, drawAction);
            renderContext.drawTexture(bufferTexture, 0, 0, width, height);
        }
    }

    private final Action1<Canvas> drawAction = new Action1<Canvas>() {
        @Override
        public void execute(Canvas parameter) {

            final Canvas canvas = parameter;

            // Clears the texture to transparent so labels from the previous frame do not remain.
            canvas.drawColor(0x00000000, PorterDuff.Mode.CLEAR);

            drawLabels(canvas);
        }
    };

    private void drawLabels(final Canvas canvas) {
        final int tickLabelsCount = labelsToDraw.size();
        final int[] labelsIdxs = labelsToDraw.getItemsArray();
        final float[] labelRects = AxisTickLabelsRendererComponent.this.labelRects.getItemsArray();

        for (int i = 0; i < tickLabelsCount; ++i) {
            final int idx = labelsIdxs[i];
            final TickLabel tickLabel = tickLabels.get(idx);

            // Each label owns four floats. Index 2, for example, reads labelRects[8] to
            // labelRects[11].
            final int labelRectsIdx = idx * 4;
            final float left = labelRects[labelRectsIdx];
            final float top = labelRects[labelRectsIdx + 1];
            final float right = labelRects[labelRectsIdx + 2];
            final float bottom = labelRects[labelRectsIdx + 3];

            final int gravity = tickLabel.getGravity();

            // Gravity is split into its two axes. LEFT/TOP align to the rectangle edge plus an
            // offset, RIGHT/BOTTOM align the text's far edge minus an offset, and anything else
            // centres. Example: left 10, right 50, text width 20 centres to x = (10 + 50 - 20) / 2
            // = 20.
            final int verticalGravity = gravity & Gravity.VERTICAL_GRAVITY_MASK;
            final int horizontalGravity = gravity & Gravity.HORIZONTAL_GRAVITY_MASK;

            final float x;
            switch (horizontalGravity) {
                case Gravity.LEFT:
                    x = left + tickLabel.getLeftOffset();
                    break;
                case Gravity.RIGHT:
                    x = right - tickLabel.getTextWidth() - tickLabel.getRightOffset();
                    break;
                default:
                    x = (left + right - tickLabel.getTextWidth()) / 2;
            }

            final float y;
            switch (verticalGravity) {
                case Gravity.TOP:
                    y = top + tickLabel.getTopOffset();
                    break;
                case Gravity.BOTTOM:
                    y = bottom - tickLabel.getTextHeight() - tickLabel.getBottomOffset();
                    break;
                default:
                    y = (top + bottom - tickLabel.getTextHeight()) / 2;
            }

            // The canvas is translated so the layout, which draws at its origin, lands at (x, y).
            // The finally block empties the builder and restores the canvas even if drawing
            // throws, so the next label starts clean.
            canvas.save();
            try {
                canvas.translate(x, y);

                text.append(tickLabel.getText());
                layout.draw(canvas);
            } finally {
                text.clear();

                canvas.restore();
            }
        }
    }

    @Override
    public void dispose() {
        // Releases the labels and frees the backing arrays of both value lists.
        TickLabel.recycle(tickLabels);

        labelsToDraw.disposeItems();
        labelRects.disposeItems();
    }

    /**
     * Horizontal axis labels are centred on their tick's x coordinate and span the full component
     * height.
     */
    public static class HorizontalAxisTickLabelsRendererComponent extends AxisTickLabelsRendererComponent{
        @Override
        protected void measureTickLabels(final List<CharSequence> texts, final TextPaint paint, final Paint.FontMetricsInt fontMetrics, final AxisTickLabelStyle tickLabelStyle) {
            // Every label shares one text height taken from the font metrics, so only the widths
            // differ.
            final float textHeight = fontMetrics.bottom - fontMetrics.top;

            final int tickLabelsCount = texts.size();
            tickLabels.ensureCapacity(tickLabelsCount);

            for (int i = 0; i < tickLabelsCount; ++i) {
                final CharSequence text = texts.get(i);

                final float textWidth = Layout.getDesiredWidth(text, paint);
                final TickLabel tickLabel = TickLabel.obtain(text, textWidth, textHeight, tickLabelStyle);

                tickLabels.add(tickLabel);
            }

            // Only the height is reported. Example: top margin 4, text height 20 and bottom margin
            // 4 give 28.
            setMeasuredDimensions(0, (int) (tickLabelStyle.topMargin + textHeight + tickLabelStyle.bottomMargin));
        }

        @Override
        protected void placeTickLabels(final int width, final int height, final IAxis axis) {
            final float[] majorTickCoordinates = axis.getTickCoordinatesProvider().getTickCoordinates().getMajorTickCoordinates().getItemsArray();
            final int tickLabelsCount = tickLabels.size();

            labelRects.setSize(tickLabelsCount * 4);
            final float[] labelRects = this.labelRects.getItemsArray();

            float l, t, r, b;

            final boolean autoFit = axis.getAutoFitMarginalLabels();
            float delta;

            final float offset = axis.getAxisOffset();
            int coordinateIdx, labelRectsIdx = 0;

            for (int i = 0; i < tickLabelsCount; ++i) {
                // The tick coordinate, shifted by the axis offset, is truncated to int. Label i is
                // paired with major tick i, so there must be at least as many major tick
                // coordinates as labels.
                coordinateIdx = (int) (majorTickCoordinates[i] - offset);
                delta = (float) tickLabels.get(i).getWidth() / 2;

                l = coordinateIdx - delta;
                r = coordinateIdx + delta;

                // When autoFit is on, labels past an edge are shifted back inside. Width 100, tick
                // 95 and label width 20 give l=85, r=105, which shift by 5 to 80..100. Tick 5
                // gives l=-5, r=15, which become 0..20. The right check runs last, so when both
                // sides overflow the right edge wins.
                if (autoFit) {
                    if (l < 0) {
                        r -= l;
                        l = 0;
                    }
                    if (r > width) {
                        delta = r - width;
                        l -= delta;
                        r -= delta;
                    }
                }

                t = 0;
                b = height;

                labelRects[labelRectsIdx++] = l;
                labelRects[labelRectsIdx++] = t;
                labelRects[labelRectsIdx++] = r;
                labelRects[labelRectsIdx++] = b;
            }
        }
    }

    /**
     * Vertical axis labels are centred on their tick's y coordinate and span the full component
     * width.
     */
    public static class VerticalAxisTickLabelsRendererComponent extends AxisTickLabelsRendererComponent{
        @Override
        protected void measureTickLabels(final List<CharSequence> texts, final TextPaint paint, final Paint.FontMetricsInt fontMetrics, final AxisTickLabelStyle tickLabelStyle) {
            final float textHeight = fontMetrics.bottom - fontMetrics.top;

            float maxTextWidth = 0;

            final int tickLabelsCount = texts.size();
            tickLabels.ensureCapacity(tickLabelsCount);

            for (int i = 0; i < tickLabelsCount; ++i) {
                final CharSequence text = texts.get(i);

                final float textWidth = Layout.getDesiredWidth(text, paint);

                final TickLabel tickLabel = TickLabel.obtain(text, textWidth, textHeight, tickLabelStyle);

                // The component width is the widest label's getWidth. Labels of widths 30, 45 and
                // 38 give a measured width of 45, and the height is reported as 0.
                maxTextWidth = Math.max(tickLabel.getWidth(), maxTextWidth);

                tickLabels.add(tickLabel);
            }

            setMeasuredDimensions((int) maxTextWidth, 0);
        }

        @Override
        protected void placeTickLabels(final int width, final int height, final IAxis axis) {
            final float[] majorTickCoordinates = axis.getTickCoordinatesProvider().getTickCoordinates().getMajorTickCoordinates().getItemsArray();
            final int tickLabelsCount = tickLabels.size();

            labelRects.setSize(tickLabelsCount * 4);
            final float[] labelRects = this.labelRects.getItemsArray();

            float l, t, r, b;

            final boolean autoFit = axis.getAutoFitMarginalLabels();
            float delta;

            final float offset = axis.getAxisOffset();
            int coordinateIdx, labelRectsIdx = 0;

            for (int i = 0; i < tickLabelsCount; ++i) {
                // Same pairing and truncation as the horizontal case, but along y.
                coordinateIdx = (int) (majorTickCoordinates[i] - offset);

                delta = (float) tickLabels.get(i).getHeight() / 2;

                t = coordinateIdx - delta;
                b = coordinateIdx + delta;

                // Same shifting applied vertically. Height 200, tick 2 and label height 20 give
                // t=-8, b=12, which become 0..20.
                if (autoFit) {
                    if (t < 0) {
                        b -= t;
                        t = 0;
                    }
                    if (b > height) {
                        delta = b - height;
                        t -= delta;
                        b -= delta;
                    }
                }

                l = 0;
                r = width;

                labelRects[labelRectsIdx++] = l;
                labelRects[labelRectsIdx++] = t;
                labelRects[labelRectsIdx++] = r;
                labelRects[labelRectsIdx++] = b;
            }
        }
    }
}
