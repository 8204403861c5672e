// Part of a small stand-in replacement for the com.ixvevio chart library, written from its callers.
package com.ixvevio.core.utility;

import com.ixvevio.core.common.Predicate;

public final class ListUtil {
    public static <T> T firstOrDefault(Iterable<T> items, Predicate<T> predicate) {
        for (T item : items) {
            if (predicate.select(item))
                return item;
        }
        return null;
    }

    public static <T> boolean any(Iterable<T> items, Predicate<T> predicate) {
        return firstOrDefault(items, predicate) != null;
    }
}
