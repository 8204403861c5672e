/*
 * Describes how the graph's temperature axis scales itself: not at all, fitted to one chosen
 * temperature type, or fitted to every series. As a Showable, it also supplies the string resource
 * that labels the current choice.
 */
package com.prirolix.irmobile.pyrometer.ui.graph;

import com.prirolix.irmobile.R;
import com.prirolix.irmobile.pyrometer.models.Temperature;
import com.prirolix.irmobile.pyrometer.models.enums.Showable;

public class AutoScale implements Showable
{
    public enum Mode
    {
        OFF,
        ONE_TEMPERATURE,
        ALL_TEMPERATURES
    }

    public Mode mode;
    public Temperature.Type temperatureType;

    AutoScale(final Mode mode)
    {
        this.mode = mode;
    }

    /**
     * This is the only constructor that sets temperatureType; the Mode constructor leaves it
     * unset.
     */
    AutoScale(final Temperature.Type temperatureType)
    {
        this.mode = Mode.ONE_TEMPERATURE;
        this.temperatureType = temperatureType;
    }

    @Override public int getStringId()
    {
        switch (mode)
        {
            case OFF:
                return R.string.common_off;

            case ONE_TEMPERATURE:
                // The label comes from the chosen temperature type, so this case needs
                // temperatureType to have been set.
                return temperatureType.typeStringId;

            case ALL_TEMPERATURES:
                return R.string.graph_autoscale_all;
        }

        throw new IllegalArgumentException("Unknown AutoScale:" + mode.toString() + temperatureType.toString());
    }
}
