// Part of a small stand-in replacement for the com.ixvevio chart library, written from its callers.
package com.ixvevio.data.model;

import com.ixvevio.core.utility.ComparableUtil;
import com.ixvevio.data.numerics.SearchMode;

import java.util.ArrayList;
import java.util.Collections;

// A value list kept in ascending order by its user; findIndex searches it by bisection.
public class SmartList<T extends Comparable<T>> extends ArrayList<T> implements ISmartList<T> {
    @Override
    public int findIndex(T value, SearchMode searchMode) {
        if (isEmpty())
            return -1;
        final int found = Collections.binarySearch(this, value);
        if (found >= 0)
            return found;

        final int after = -found - 1;
        if (after == 0)
            return 0;
        if (after == size())
            return size() - 1;

        // Nearest of the two neighbours; a tie goes to the earlier one.
        final double target = ComparableUtil.toDouble(value);
        final double before = target - ComparableUtil.toDouble(get(after - 1));
        return ComparableUtil.toDouble(get(after)) - target < before ? after : after - 1;
    }
}
