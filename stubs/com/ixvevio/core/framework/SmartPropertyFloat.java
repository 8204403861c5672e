// Part of a small stand-in replacement for the com.ixvevio chart library, written from its callers.
package com.ixvevio.core.framework;

public class SmartPropertyFloat {
    private final IPropertyChangeListener listener;
    private float value;

    public SmartPropertyFloat(IPropertyChangeListener listener, float defaultValue) {
        this.listener = listener;
        this.value = defaultValue;
    }

    public float getValue() {
        return value;
    }

    public void setStrongValue(float newValue) {
        final float oldValue = value;
        value = newValue;
        if (Float.compare(oldValue, newValue) != 0 && listener != null)
            listener.onPropertyChanged(oldValue, newValue);
    }

    public interface IPropertyChangeListener {
        void onPropertyChanged(float oldValue, float newValue);
    }
}
