// Part of a small stand-in replacement for the com.ixvevio chart library, written from its callers.
package com.ixvevio.core.utility;

public final class Guard {
    public static void notNull(Object value, String name) {
        if (value == null)
            throw new IllegalArgumentException("Null argument: " + name);
    }

    // Null passes; a value of another type throws.
    public static <T> T instanceOf(Object value, Class<T> type) {
        if (value != null && !type.isInstance(value))
            throw new IllegalArgumentException(value.getClass().getName() + " is not a " + type.getName());
        return type.cast(value);
    }

    public static <T> T instanceOfAndNotNull(Object value, Class<T> type) {
        notNull(value, type.getSimpleName());
        return instanceOf(value, type);
    }

    public static <T> T as(Object value, Class<T> type) {
        return type.isInstance(value) ? type.cast(value) : null;
    }
}
