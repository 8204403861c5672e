/*
 * Defines a ratio pyrometer on CTv2 with its own parameter set: emissivity, slope, two
 * transmissions, a process source and two configurable analog outputs. Reloading reads nineteen
 * parameters in one batch, then caches the laser state, rebuilds the parameter groups and notifies
 * the caller. Getters read the shared parameters map and convert stored codes to enums.
 * getRatioOutputs assembles both outputs from their source and scale values.
 */
package com.prirolix.irmobile.pyrometer.type;

import com.prirolix.irmobile.R;
import com.prirolix.irmobile.common.CompletionCallback;
import com.prirolix.irmobile.pyrometer.ParamId;
import com.prirolix.irmobile.pyrometer.models.Temperature;
import com.prirolix.irmobile.pyrometer.models.csm.OutputScale;
import com.prirolix.irmobile.pyrometer.models.ct.CTRatioOutput;
import com.prirolix.irmobile.pyrometer.models.enums.CTRatioOutputSource;
import com.prirolix.irmobile.pyrometer.models.enums.CTRatioProcessSource;
import com.prirolix.irmobile.pyrometer.parametergroup.InfoParameterGroup;
import com.prirolix.irmobile.pyrometer.parametergroup.ct.CTRatioGeneralParameterGroup;
import com.prirolix.irmobile.pyrometer.parametergroup.ct.CTRatioOutputParameterGroup;
import com.prirolix.irmobile.pyrometer.provider.FormatProvider;
import com.prirolix.irmobile.pyrometer.usb.UsbSerialProvider;

import java.util.Arrays;
import java.util.Map;

public class CTratio extends CTv2 {

    /**
     * Holds seven values, in the order getSupportedTemperatures returns them, and callers receive
     * this array itself.
     */
    private final Temperature.Type[] supportedTemperatures = {
            Temperature.Type.PROCESS,
            Temperature.Type.RATIO,
            Temperature.Type.RATIO_T1,
            Temperature.Type.RATIO_T2,
            Temperature.Type.ATTENUATION,
            Temperature.Type.HEAD,
            Temperature.Type.BOX
    };

    public CTratio(UsbSerialProvider usbSerialProvider) {
        super(usbSerialProvider);
    }

    @Override
    public PyrometerType getType() {
        return PyrometerType.CT_RATIO;
    }

    @Override
    void reloadConfig(CompletionCallback completionCallback) {
        // This does not call the CTv2 reload, so this list alone decides what is read.
        readParameters(
                Arrays.asList(
                        ParamId.MODEL_INFO,
                        ParamId.FIRMWARE_REVISION,
                        ParamId.SERIAL_NUMBER,
                        ParamId.EMISSIVITY_CT_RATIO,
                        ParamId.SLOPE,
                        ParamId.TRANSMISSION_1,
                        ParamId.TRANSMISSION_2,
                        ParamId.CT_RATIO_PROCESS_SOURCE,
                        ParamId.OUTPUT_0_SOURCE,
                        ParamId.OUTPUT_0_MIN_TEMP,
                        ParamId.OUTPUT_0_MAX_TEMP,
                        ParamId.OUTPUT_0_MIN_SIGNAL_MA,
                        ParamId.OUTPUT_0_MAX_SIGNAL_MA,
                        ParamId.OUTPUT_1_SOURCE,
                        ParamId.OUTPUT_1_MIN_TEMP,
                        ParamId.OUTPUT_1_MAX_TEMP,
                        ParamId.OUTPUT_1_MIN_SIGNAL_MA,
                        ParamId.OUTPUT_1_MAX_SIGNAL_MA,
                        ParamId.CT_LASER
                ),
                () -> {
                    // Caches the laser state for this object; the cast unboxes, so CT_LASER must
                    // be present in the map.
                    this.laserShines = (boolean) parameters.get(ParamId.CT_LASER);
                    fillParameterGroupList();
                    completionCallback.onComplete();
                }
        );
    }

    @Override
    void fillParameterGroupList() {
        // Clearing first keeps repeated reloads from stacking duplicate groups.
        clearParameterGroups();
        addParameterGroup(new CTRatioGeneralParameterGroup(this));
        // The second argument selects output 0 or output 1, matching the OUTPUT_0 and OUTPUT_1
        // parameter ids.
        addParameterGroup(new CTRatioOutputParameterGroup(this, 0));
        addParameterGroup(new CTRatioOutputParameterGroup(this, 1));
        addParameterGroup(new InfoParameterGroup(this));
    }

    @Override
    public Temperature.Type[] getSupportedTemperatures() {
        return supportedTemperatures;
    }

    @Override
    public int getSeriesId() {
        return R.string.pyrometer_series_ct_ratio;
    }

    @Override
    public double getEmissivity() {
        return (double) parameters.get(ParamId.EMISSIVITY_CT_RATIO);
    }

    public double getSlope() {
        return (double) parameters.get(ParamId.SLOPE);
    }

    public double getTransmission1() {
        return (double) parameters.get(ParamId.TRANSMISSION_1);
    }

    public double getTransmission2() {
        return (double) parameters.get(ParamId.TRANSMISSION_2);
    }

    public CTRatioProcessSource getProcessSource() {
        int processSource = (int) parameters.get(ParamId.CT_RATIO_PROCESS_SOURCE);
        return CTRatioProcessSource.withCode(processSource);
    }

    /**
     * Each call builds fresh CTRatioOutput objects from the cached values. Each one pairs the
     * source code mapped to an enum with a scale from minimum and maximum temperature to minimum
     * and maximum milliamp signal.
     */
    public CTRatioOutput[] getRatioOutputs() {
        // first output
        int output0Source = (int) parameters.get(ParamId.OUTPUT_0_SOURCE);
        // Temperatures and milliamp limits are stored as doubles and the source as an int code,
        // and each cast must match or it throws.
        double output0MinTemp = (double) parameters.get(ParamId.OUTPUT_0_MIN_TEMP);
        double output0MaxTemp = (double) parameters.get(ParamId.OUTPUT_0_MAX_TEMP);
        double output0MinSignalMA = (double) parameters.get(ParamId.OUTPUT_0_MIN_SIGNAL_MA);
        double output0MaxSignalMA = (double) parameters.get(ParamId.OUTPUT_0_MAX_SIGNAL_MA);
        CTRatioOutput ratioOutput0 = new CTRatioOutput(
                CTRatioOutputSource.withCode(output0Source),
                new OutputScale(output0MinTemp, output0MaxTemp, output0MinSignalMA, output0MaxSignalMA)
        );

        // second output
        int output1Source = (int) parameters.get(ParamId.OUTPUT_1_SOURCE);
        double output1MinTemp = (double) parameters.get(ParamId.OUTPUT_1_MIN_TEMP);
        double output1MaxTemp = (double) parameters.get(ParamId.OUTPUT_1_MAX_TEMP);
        double output1MinSignalMA = (double) parameters.get(ParamId.OUTPUT_1_MIN_SIGNAL_MA);
        double output1MaxSignalMA = (double) parameters.get(ParamId.OUTPUT_1_MAX_SIGNAL_MA);
        // Built exactly like the first output, but from the OUTPUT_1 ids.
        CTRatioOutput ratioOutput1 = new CTRatioOutput(
                CTRatioOutputSource.withCode(output1Source),
                new OutputScale(output1MinTemp, output1MaxTemp, output1MinSignalMA, output1MaxSignalMA)
        );

        // Index 0 holds output 0 and index 1 holds output 1, the same indices the output parameter
        // groups use.
        return new CTRatioOutput[]{ratioOutput0, ratioOutput1};
    }

    @Override
    public Map<String, String> exportConfig(FormatProvider formatProvider) {
        return null;
    }

}
