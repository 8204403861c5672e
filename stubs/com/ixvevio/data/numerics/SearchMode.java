// Part of a small stand-in replacement for the com.ixvevio chart library, written from its callers.
package com.ixvevio.data.numerics;

public enum SearchMode {
    Nearest
}
