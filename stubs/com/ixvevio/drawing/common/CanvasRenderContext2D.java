// Part of a small stand-in replacement for the com.ixvevio chart library, written from its callers.
package com.ixvevio.drawing.common;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.ixvevio.core.common.Action1;

// Draws textures onto an Android Canvas whose drawing area is width x height.
public class CanvasRenderContext2D implements IRenderContext2D {
    private final Canvas canvas;
    private final int width;
    private final int height;
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);

    public CanvasRenderContext2D(Canvas canvas, int width, int height) {
        this.canvas = canvas;
        this.width = width;
        this.height = height;
    }

    @Override
    public int getViewportWidth() {
        return width;
    }

    @Override
    public int getViewportHeight() {
        return height;
    }

    @Override
    public void drawCanvasTexture(ICanvasTexture2D texture, Action1<Canvas> drawAction) {
        drawAction.execute(new Canvas(texture.getBitmap()));
    }

    @Override
    public void drawTexture(ITexture2D texture, float left, float top, float right, float bottom) {
        paint.setAlpha(255);
        canvas.drawBitmap(texture.getBitmap(), null, new RectF(left, top, right, bottom), paint);
    }

    // xyCoords holds x,y pairs; offset and count are in points.
    @Override
    public void drawSprites(ITexture2D texture, float[] xyCoords, int offset, int count, float opacity) {
        paint.setAlpha(Math.round(opacity * 255));
        for (int i = offset; i < offset + count; i++)
            canvas.drawBitmap(texture.getBitmap(), xyCoords[2 * i], xyCoords[2 * i + 1], paint);
    }

    @Override
    public void save() {
        canvas.save();
    }

    @Override
    public void restore() {
        canvas.restore();
    }

    @Override
    public void translate(float dx, float dy) {
        canvas.translate(dx, dy);
    }
}
