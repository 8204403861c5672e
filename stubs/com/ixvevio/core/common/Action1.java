// Part of a small stand-in replacement for the com.ixvevio chart library, written from its callers.
package com.ixvevio.core.common;

public interface Action1<T> {
    void execute(T arg);
}
