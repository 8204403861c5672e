// Part of a small stand-in replacement for the com.ixvevio chart library, written from its callers.
package com.ixvevio.core;

import com.ixvevio.core.framework.IAttachable;

import java.util.HashMap;
import java.util.Map;

// Services registered here win; anything else is looked up in the container this one is attached to.
public class AttachableServiceContainer implements IServiceContainer, IAttachable {
    private final Map<Class<?>, Object> services = new HashMap<>();
    private IServiceContainer parent;

    public <T> void registerService(Class<T> serviceType, T service) {
        services.put(serviceType, service);
    }

    @Override
    public <T> T getService(Class<T> serviceType) {
        final Object service = services.get(serviceType);
        if (service == null && parent != null)
            return parent.getService(serviceType);
        return serviceType.cast(service);
    }

    @Override
    public void attachTo(IServiceContainer services) {
        parent = services;
    }

    @Override
    public void detach() {
        parent = null;
    }

    @Override
    public boolean isAttached() {
        return parent != null;
    }
}
