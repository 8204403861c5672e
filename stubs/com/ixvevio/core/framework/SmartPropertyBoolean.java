// Part of a small stand-in replacement for the com.ixvevio chart library, written from its callers.
package com.ixvevio.core.framework;

public class SmartPropertyBoolean {
    private final IPropertyChangeListener listener;
    private boolean value;

    public SmartPropertyBoolean(IPropertyChangeListener listener) {
        this(listener, false);
    }

    public SmartPropertyBoolean(IPropertyChangeListener listener, boolean defaultValue) {
        this.listener = listener;
        this.value = defaultValue;
    }

    public boolean getValue() {
        return value;
    }

    public void setStrongValue(boolean newValue) {
        final boolean oldValue = value;
        value = newValue;
        if (oldValue != newValue && listener != null)
            listener.onPropertyChanged(oldValue, newValue);
    }

    public interface IPropertyChangeListener {
        void onPropertyChanged(boolean oldValue, boolean newValue);
    }
}
