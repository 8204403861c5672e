// Part of a small stand-in replacement for the com.ixvevio chart library, written from its callers.
package com.ixvevio.core.common;

public interface Func1<T, R> {
    R func(T arg);
}
