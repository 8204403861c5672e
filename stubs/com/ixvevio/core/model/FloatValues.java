// Part of a small stand-in replacement for the com.ixvevio chart library, written from its callers.
package com.ixvevio.core.model;

import java.util.Arrays;

// Growable float list; getItemsArray hands out the backing array, which may be longer than size.
public final class FloatValues {
    private float[] items = new float[0];
    private int size;

    public int size() {
        return size;
    }

    public float get(int index) {
        if (index < 0 || index >= size)
            throw new IndexOutOfBoundsException("Index " + index + ", size " + size);
        return items[index];
    }

    public float[] getItemsArray() {
        return items;
    }

    public void add(float value) {
        ensureCapacity(size + 1);
        items[size++] = value;
    }

    public void add(float[] values, int offset, int count) {
        ensureCapacity(size + count);
        System.arraycopy(values, offset, items, size, count);
        size += count;
    }

    public void clear() {
        size = 0;
    }

    public void setSize(int newSize) {
        ensureCapacity(newSize);
        size = newSize;
    }

    public void disposeItems() {
        items = new float[0];
        size = 0;
    }

    private void ensureCapacity(int capacity) {
        if (items.length < capacity)
            items = Arrays.copyOf(items, Math.max(capacity, items.length * 2));
    }
}
