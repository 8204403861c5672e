package com.prirolix.irmobile.pyrometer.ui.view;

import com.prirolix.irmobile.pyrometer.models.Temperature;

/**
 * Model object for the GraphLegend items.
 * Has a label, a value, a color and the Temperature.Type the item belongs to.
 */
public class KeyValueGraphLegendModel {

    private String label;
    private String value;
    private int color;
    private Temperature.Type temperatureType;

    public KeyValueGraphLegendModel(String label, String value, int color, Temperature.Type temperatureType) {
        this.label = label;
        this.value = value;
        this.color = color;
        this.temperatureType = temperatureType;
    }

    String getLabel() {
        return label;
    }

    public String getValue() {
        return value;
    }

    public int getColor() {
        return color;
    }

    Temperature.Type getTemperatureType() {
        return temperatureType;
    }
}
