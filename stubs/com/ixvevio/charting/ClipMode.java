// Part of a small stand-in replacement for the com.ixvevio chart library, written from its callers.
package com.ixvevio.charting;

public enum ClipMode {
    // Shifts the range back inside the limit, or makes it the limit when it is wider.
    ClipAtExtents
}
