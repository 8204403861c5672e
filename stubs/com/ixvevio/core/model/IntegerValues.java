// Part of a small stand-in replacement for the com.ixvevio chart library, written from its callers.
package com.ixvevio.core.model;

import java.util.Arrays;

public final class IntegerValues {
    private int[] items = new int[0];
    private int size;

    public int size() {
        return size;
    }

    public int[] getItemsArray() {
        return items;
    }

    public void add(int value) {
        setSize(size + 1);
        items[size - 1] = value;
    }

    public void clear() {
        size = 0;
    }

    public void setSize(int newSize) {
        if (items.length < newSize)
            items = Arrays.copyOf(items, Math.max(newSize, items.length * 2));
        size = newSize;
    }

    public void disposeItems() {
        items = new int[0];
        size = 0;
    }
}
