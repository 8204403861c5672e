// Part of a small stand-in replacement for the com.ixvevio chart library, written from its callers.
package com.ixvevio.core.framework;

import java.util.Objects;

// A strong value always applies and sticks; a weak value (a theme default) applies only while no
// strong value was set. The listener hears every change of the effective value.
public class SmartProperty<T> {
    private final IPropertyChangeListener listener;
    private T value;
    private boolean hasStrongValue;

    public SmartProperty(IPropertyChangeListener listener) {
        this(listener, null);
    }

    public SmartProperty(IPropertyChangeListener listener, T defaultValue) {
        this.listener = listener;
        this.value = defaultValue;
    }

    public T getValue() {
        return value;
    }

    public void setStrongValue(T newValue) {
        hasStrongValue = true;
        apply(newValue);
    }

    public void setWeakValue(T newValue) {
        if (!hasStrongValue)
            apply(newValue);
    }

    private void apply(T newValue) {
        final T oldValue = value;
        value = newValue;
        if (listener != null && !Objects.equals(oldValue, newValue))
            listener.onPropertyChanged(oldValue, newValue);
    }

    public interface IPropertyChangeListener {
        void onPropertyChanged(Object oldValue, Object newValue);
    }
}
