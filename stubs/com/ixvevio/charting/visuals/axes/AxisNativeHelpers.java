// Part of a small stand-in replacement for the com.ixvevio chart library, written from its callers.
package com.ixvevio.charting.visuals.axes;

import com.ixvevio.core.model.IntegerValues;

import java.util.ArrayList;
import java.util.List;

final class AxisNativeHelpers {
    // Keeps labels in order of priority (higher first, then by index), dropping any whose
    // rectangle (left, top, right, bottom at 4 * index) overlaps one already kept.
    static void performCulling(IntegerValues labelsToDraw, float[] rects, int[] priorities, int count) {
        labelsToDraw.clear();
        final List<Integer> order = new ArrayList<>();
        for (int i = 0; i < count; i++)
            order.add(i);
        order.sort((a, b) -> Integer.compare(priorities[b], priorities[a]));

        for (int index : order) {
            boolean overlaps = false;
            for (int k = 0; k < labelsToDraw.size() && !overlaps; k++)
                overlaps = intersect(rects, index, labelsToDraw.getItemsArray()[k]);
            if (!overlaps)
                labelsToDraw.add(index);
        }
    }

    private static boolean intersect(float[] rects, int a, int b) {
        return rects[4 * a] < rects[4 * b + 2] && rects[4 * b] < rects[4 * a + 2]
                && rects[4 * a + 1] < rects[4 * b + 3] && rects[4 * b + 1] < rects[4 * a + 3];
    }
}
