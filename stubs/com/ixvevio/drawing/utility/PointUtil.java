// Part of a small stand-in replacement for the com.ixvevio chart library, written from its callers.
package com.ixvevio.drawing.utility;

public final class PointUtil {
    public static float distance(float x1, float y1, float x2, float y2) {
        return (float) Math.hypot(x2 - x1, y2 - y1);
    }
}
