// Part of a small stand-in replacement for the com.ixvevio chart library, written from its callers.
package com.ixvevio.core.framework;

// Same strong/weak precedence as SmartProperty, for an int.
public class SmartPropertyInteger {
    private final IPropertyChangeListener listener;
    private int value;
    private boolean hasStrongValue;

    public SmartPropertyInteger(IPropertyChangeListener listener) {
        this.listener = listener;
    }

    public void setStrongValue(int newValue) {
        hasStrongValue = true;
        apply(newValue);
    }

    public void setWeakValue(int newValue) {
        if (!hasStrongValue)
            apply(newValue);
    }

    private void apply(int newValue) {
        final int oldValue = value;
        value = newValue;
        if (oldValue != newValue && listener != null)
            listener.onPropertyChanged(oldValue, newValue);
    }

    public interface IPropertyChangeListener {
        void onPropertyChanged(int oldValue, int newValue);
    }
}
