// Part of a small stand-in replacement for the com.ixvevio chart library, written from its callers.
package com.ixvevio.data.model;

import com.ixvevio.data.numerics.SearchMode;

public interface ISmartList<T extends Comparable<T>> extends ISciList<T> {
    int findIndex(T value, SearchMode searchMode);
}
