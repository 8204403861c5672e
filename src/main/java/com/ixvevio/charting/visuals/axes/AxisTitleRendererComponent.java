/*
 * Measures, positions and draws an axis title. measure decides visibility (a non-null title whose
 * style is visible) and caches the text. arrange places a box of the measured size inside the
 * available rectangle, using the axis title gravity. onDraw renders the cached text into a texture
 * the size of that box and draws it there. The horizontal subclass draws the text as it is, while
 * the vertical ones swap the measured width and height and rotate the canvas +90 or -90 degrees.
 */
package com.ixvevio.charting.visuals.axes;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.text.DynamicLayout;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.view.Gravity;

import com.ixvevio.core.common.Action1;
import com.ixvevio.drawing.common.FontStyle;
import com.ixvevio.drawing.common.IAssetManager2D;
import com.ixvevio.drawing.common.ICanvasTexture2D;
import com.ixvevio.drawing.common.IRenderContext2D;
import com.ixvevio.drawing.common.ResourceId;
import com.ixvevio.drawing.utility.AssetManagerUtil;

abstract class AxisTitleRendererComponent extends AxisTitleRendererBase{
    /**
     * Only measure sets this. While it is false, arrange and onDraw return at once and bounds
     * keeps its previous value.
     */
    private boolean visible;

    private CharSequence text;

    private final ResourceId resourceId = new ResourceId();
    private final Rect bounds = new Rect();

    @Override
    public void dispose() {
        text = null;
    }

    @Override
    public void measure(final IAxis axis) {
        final FontStyle fontStyle = axis.getTitleStyle();
        final CharSequence text = axis.getAxisTitle();
        // A null title or a hidden style gives a zero size and clears the cached text.
        visible = text != null && fontStyle.isVisible();

        if (visible) {
            this.text = text;
            internalMeasure(text, fontStyle);
        } else {
            this.text = null;
            setMeasuredDimensions(0, 0);
        }
    }

    protected abstract void internalMeasure(CharSequence text, FontStyle fontStyle);

    @Override
    public void arrange(final Rect availableRect, final IAxis axis) {
        if (!visible) {
            return;
        }

        final int gravity = axis.getAxisTitleGravity();
        // Gravity.apply fits the measured box into availableRect. Example: CENTER, measured 40x10
        // and available (0,0,100,20) give bounds (30,5,70,15).
        Gravity.apply(gravity, getMeasuredWidth(), getMeasuredHeight(), availableRect, bounds);
    }

    @Override
    public void onDraw(final IRenderContext2D renderContext, final IAssetManager2D assetManager) {
        if (!visible) {
            return;
        }

        // The texture size follows the bounds from the last arrange, so the title must be arranged
        // before it is drawn.
        final int width = bounds.width();
        final int height = bounds.height();

        ICanvasTexture2D bufferTexture = AssetManagerUtil.tryGetTextureWithSize(assetManager, resourceId, width, height, ICanvasTexture2D.class);

        if (bufferTexture == null) {
            bufferTexture = assetManager.createCanvasTexture(width, height);
            assetManager.storeResource(resourceId, bufferTexture);
        }

        renderContext.drawCanvasTexture(bufferTexture, drawAction);
        renderContext.drawTexture(bufferTexture, bounds.left, bounds.top, bounds.right, bounds.bottom);
    }

    private final Action1<Canvas> drawAction = new Action1<Canvas>() {
        @Override
        public void execute(Canvas parameter) {

            final Canvas canvas = parameter;

            // Clears to transparent so the previous title does not show through.
            canvas.drawColor(0x00000000, PorterDuff.Mode.CLEAR);

            // Draws the text cached by the last measure, not the axis's current title.
            drawTitle(canvas, text);
        }
    };

    protected abstract void drawTitle(Canvas canvas, CharSequence title);

    public static abstract class VerticalTitleRendererComponentBase extends AxisTitleRendererComponent{
        /**
         * This paint has package access, so the subclasses' layouts draw with the style that
         * internalMeasure sets here.
         */
        final TextPaint textPaint = new TextPaint();
        private final Paint.FontMetricsInt fontMetrics = new Paint.FontMetricsInt();

        @Override
        protected void internalMeasure(final CharSequence text, final FontStyle fontStyle) {
            fontStyle.initPaint(textPaint);
            textPaint.getFontMetricsInt(fontMetrics);

            final float textMeasuredHeight = fontMetrics.bottom - fontMetrics.top;
            final float textWidth = Layout.getDesiredWidth(text, textPaint);

            // the title is rotated, so width and height swap
            setMeasuredDimensions(Math.round(textMeasuredHeight), Math.round(textWidth));
        }
    }

    public static class VerticalAxisTitleRendererComponent extends VerticalTitleRendererComponentBase {
        private final SpannableStringBuilder text = new SpannableStringBuilder();
        /**
         * This layout is built on the base class textPaint, so it renders with the title style
         * from internalMeasure.
         */
        private final DynamicLayout layout = new DynamicLayout(text, textPaint, Integer.MAX_VALUE,
                Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);

        @Override
        protected void drawTitle(final Canvas canvas, final CharSequence title) {
            try{
                canvas.save();

                // Moving the origin to the right edge and rotating +90 makes the text read top to
                // bottom. The line height then extends leftward from the right edge, which matches
                // the measured width, i.e. the text height.
                canvas.translate(canvas.getWidth(), 0);
                canvas.rotate(+90.0f);

                text.append(title);
                layout.draw(canvas);
            } finally {
                text.clear();

                canvas.restore();
            }
        }
    }

    public static class VerticalFlippedAxisTitleRendererComponent extends VerticalTitleRendererComponentBase {
        private final SpannableStringBuilder text = new SpannableStringBuilder();
        private final DynamicLayout layout = new DynamicLayout(text, textPaint, Integer.MAX_VALUE,
                Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);

        @Override
        protected void drawTitle(final Canvas canvas, final CharSequence title) {
            try{
                canvas.save();

                // Moving the origin to the bottom edge and rotating -90 makes the text read bottom
                // to top. The line height then extends rightward from the left edge.
                canvas.translate(0, canvas.getHeight());
                canvas.rotate(-90.0f);

                text.append(title);
                layout.draw(canvas);

            } finally {
                text.clear();

                canvas.restore();
            }
        }
    }

    /**
     * Draws the title unrotated at the texture origin, and its size is simply the text width by
     * the font height.
     */
    public static class HorizontalAxisTitleRendererComponent extends AxisTitleRendererComponent{
        private final TextPaint textPaint = new TextPaint();
        private final Paint.FontMetricsInt fontMetrics = new Paint.FontMetricsInt();

        private final SpannableStringBuilder text = new SpannableStringBuilder();
        private final DynamicLayout layout = new DynamicLayout(text, textPaint, Integer.MAX_VALUE,
                Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);

        @Override
        protected void internalMeasure(final CharSequence text, final FontStyle fontStyle) {
            fontStyle.initPaint(textPaint);
            textPaint.getFontMetricsInt(fontMetrics);

            // The height comes from the font metrics (bottom - top), not from the glyphs in the
            // title, so every title in one style has the same height.
            final int height = Math.round(fontMetrics.bottom - fontMetrics.top);
            final int width = Math.round(Layout.getDesiredWidth(text, textPaint));
            setMeasuredDimensions(width, height);
        }

        @Override
        protected void drawTitle(final Canvas canvas, final CharSequence title) {
            try {
                text.append(title);
                layout.draw(canvas);
            } finally {
                text.clear();
            }
        }
    }
}
