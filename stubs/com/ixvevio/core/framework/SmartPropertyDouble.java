// Part of a small stand-in replacement for the com.ixvevio chart library, written from its callers.
package com.ixvevio.core.framework;

public class SmartPropertyDouble {
    private final IPropertyChangeListener listener;
    private double value;

    public SmartPropertyDouble(IPropertyChangeListener listener, double defaultValue) {
        this.listener = listener;
        this.value = defaultValue;
    }

    public double getValue() {
        return value;
    }

    public void setStrongValue(double newValue) {
        final double oldValue = value;
        value = newValue;
        if (Double.compare(oldValue, newValue) != 0 && listener != null)
            listener.onPropertyChanged(oldValue, newValue);
    }

    public interface IPropertyChangeListener {
        void onPropertyChanged(double oldValue, double newValue);
    }
}
