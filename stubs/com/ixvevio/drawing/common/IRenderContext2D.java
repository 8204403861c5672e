// Part of a small stand-in replacement for the com.ixvevio chart library, written from its callers.
package com.ixvevio.drawing.common;

import android.graphics.Canvas;

import com.ixvevio.core.common.Action1;

public interface IRenderContext2D {
    int getViewportWidth();
    int getViewportHeight();
    void drawCanvasTexture(ICanvasTexture2D texture, Action1<Canvas> drawAction);
    void drawTexture(ITexture2D texture, float left, float top, float right, float bottom);
    void drawSprites(ITexture2D texture, float[] xyCoords, int offset, int count, float opacity);
    void save();
    void restore();
    void translate(float dx, float dy);
}
