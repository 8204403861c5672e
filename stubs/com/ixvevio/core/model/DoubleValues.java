// Part of a small stand-in replacement for the com.ixvevio chart library, written from its callers.
package com.ixvevio.core.model;

import java.util.Arrays;

public final class DoubleValues {
    private double[] items = new double[0];
    private int size;

    public int size() {
        return size;
    }

    public double[] getItemsArray() {
        return items;
    }

    public void add(double value) {
        if (items.length == size)
            items = Arrays.copyOf(items, Math.max(8, size * 2));
        items[size++] = value;
    }

    public void clear() {
        size = 0;
    }
}
