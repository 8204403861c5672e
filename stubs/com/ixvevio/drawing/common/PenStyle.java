// Part of a small stand-in replacement for the com.ixvevio chart library, written from its callers.
package com.ixvevio.drawing.common;

import android.graphics.Paint;

public abstract class PenStyle {
    public abstract int getColor();

    public abstract void initPaint(Paint paint);
}
