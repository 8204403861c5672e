// Part of a small stand-in replacement for the com.ixvevio chart library, written from its callers.
package com.ixvevio.core.utility;

public final class StringUtil {
    public static boolean isNullOrEmpty(String value) {
        return value == null || value.isEmpty();
    }
}
