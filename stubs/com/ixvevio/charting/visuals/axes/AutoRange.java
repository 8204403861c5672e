// Part of a small stand-in replacement for the com.ixvevio chart library, written from its callers.
package com.ixvevio.charting.visuals.axes;

public enum AutoRange {
    // The visible range stays as set.
    Never,
    // The visible range fits the data (plus grow-by) on every render.
    Always
}
