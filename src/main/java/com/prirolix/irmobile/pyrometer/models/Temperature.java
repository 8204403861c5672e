/*
 * Holds one timestamped set of readings keyed by Temperature.Type, where each type ties a
 * PyrometerCommand to the color and short label used to show it. The map passed to the constructor
 * is kept as is, not copied, so later changes by the caller show through. Callers should test
 * hasTemperatureType before get, since get unboxes the mapped Float.
 */
package com.prirolix.irmobile.pyrometer.models;

import com.prirolix.irmobile.R;
import com.prirolix.irmobile.pyrometer.usb.PyrometerCommand;

import java.util.Map;
import java.util.Set;

public class Temperature {
    public enum Type {
        PROCESS(PyrometerCommand.ProcessTemperature, R.color.process_temperature, R.string.temperature_type_process_short),
        AVERAGE(PyrometerCommand.AverageTemperature, R.color.average_temperature, R.string.temperature_type_average_short),
        ACTUAL(PyrometerCommand.ActualTemperature, R.color.actual_temperature, R.string.temperature_type_actual_short),
        HEAD(PyrometerCommand.HeadTemperature, R.color.head_temperature, R.string.temperature_type_head_short),
        ELECTRONIC(PyrometerCommand.ElectronicTemperature, R.color.electronic_temperature, R.string.temperature_type_electronic_short),
        BOX(PyrometerCommand.BoxTemperature, R.color.box_temperature, R.string.temperature_type_box_short),
        RATIO(PyrometerCommand.RATIO_TEMPERATURE, R.color.ratio_temperature, R.string.temperature_type_ratio_short),
        RATIO_T1(PyrometerCommand.RATIO_T1_TEMPERATURE, R.color.ratio_t1_temperature, R.string.temperature_type_ratio_t1),
        RATIO_T2(PyrometerCommand.RATIO_T2_TEMPERATURE, R.color.ratio_t2_temperature, R.string.temperature_type_ratio_t2),
        ATTENUATION(PyrometerCommand.Attenuation, R.color.attenuation, R.string.temperature_type_attenuation_short);

        /**
         * color and typeStringId hold Android resource ids from R, not color values or label text.
         */
        public final int color;
        public final int typeStringId;
        public final PyrometerCommand command;

        Type(PyrometerCommand command, int color, int typeId) {
            this.command = command;
            this.color = color;
            this.typeStringId = typeId;
        }
    }

    private final Map<Type, Float> temperatureMap;
    private final long timeStamp;

    public boolean hasTemperatureType(final Type type)
    {
        // A linear scan of the key set; for an enum key this gives the same answer as
        // temperatureMap.containsKey(type).
        final Set<Type> keySet = temperatureMap.keySet();
        boolean result = false;
        for (final Type e : keySet) {
            if (e == type) {
                result = true;
                break;
            }
        }
        return(result);
    }


    public Temperature(final Map<Type, Float> temperatureMap, final long timeStamp) {
        this.temperatureMap = temperatureMap;
        this.timeStamp = timeStamp;
    }

    public float get(final Temperature.Type type) {
        // Returning float unboxes the mapped value, so a type absent from the map, or mapped to
        // null, throws NullPointerException.
        return temperatureMap.get(type);
    }

    public long getTimeStamp() {
        return timeStamp;
    }
}
