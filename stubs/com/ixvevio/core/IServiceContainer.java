// Part of a small stand-in replacement for the com.ixvevio chart library, written from its callers.
package com.ixvevio.core;

public interface IServiceContainer {
    <T> T getService(Class<T> serviceType);
}
