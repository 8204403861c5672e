// Part of a small stand-in replacement for the com.ixvevio chart library, written from its callers.
package com.ixvevio.core.common;

public interface Action2<T1, T2> {
    void execute(T1 arg1, T2 arg2);
}
