/*
 * Shows the pyrometer's calibration gain and offset as an editable section and supplies the
 * numeric bounds for editing them. createSectionModel reads the calibration from the pyrometer on
 * every call, so the rows reflect the values held at that moment. createNumberLimit gives the
 * range for each row's ParamId. Selection uses the base class behaviour.
 */
package com.prirolix.irmobile.pyrometer.parametergroup;

import com.prirolix.irmobile.R;
import com.prirolix.irmobile.pyrometer.ParamId;
import com.prirolix.irmobile.pyrometer.models.Calibration;
import com.prirolix.irmobile.pyrometer.models.ModelInfo;
import com.prirolix.irmobile.pyrometer.provider.FormatProvider;
import com.prirolix.irmobile.pyrometer.type.Pyrometer;
import com.prirolix.irmobile.pyrometer.ui.config.NumberLimit;
import com.prirolix.irmobile.pyrometer.ui.config.ParameterGroupId;
import com.prirolix.irmobile.pyrometer.ui.config.TreeLabelValueModel;
import com.prirolix.irmobile.pyrometer.ui.config.sections.SectionHeaderModel;
import com.prirolix.irmobile.pyrometer.ui.config.sections.SectionModel;
import com.prirolix.irmobile.pyrometer.util.NumberFormat;

import java.util.Arrays;
import java.util.List;

public class CalibrationParameterGroup extends ParameterGroup {

    private Pyrometer pyrometer;

    public CalibrationParameterGroup(Pyrometer pyrometer) {
        groupId = ParameterGroupId.CALIBRATION;
        this.pyrometer = pyrometer;
    }

    @Override
    public SectionModel createSectionModel(FormatProvider provider) {
        // Both rows are built from this one Calibration object. Each row keeps the formatted text
        // for display and the raw double, boxed, as its value.
        Calibration cal = pyrometer.getCalibration();
        List<TreeLabelValueModel> cellModels = Arrays.asList(
                new TreeLabelValueModel(
                        provider.getString(R.string.config_calibration_gain),
                        provider.format(cal.gain, NumberFormat.THREE_DECIMALS),
                        ParamId.GAIN,
                        Double.valueOf(cal.gain)),
                new TreeLabelValueModel(
                        provider.getString(R.string.config_calibration_offset),
                        provider.format(cal.offset, NumberFormat.TEMPERATURE_DIFFERENCE_WITH_SIGN),
                        ParamId.OFFSET,
                        Double.valueOf(cal.offset)));
        return new SectionModel(new SectionHeaderModel(groupId, provider.getString(R.string.config_calibration)), cellModels);
    }

    @Override
    public NumberLimit createNumberLimit(ParamId paramId, ModelInfo modelInfo) {
        // Gain is bounded from 0.001 to 1.999, and its third argument, 3, matches its
        // THREE_DECIMALS display. Offset is bounded from -99 to 99. The limits ignore modelInfo,
        // and ids outside this group get null.
        switch (paramId) {
            case GAIN:
                return new NumberLimit(0.001, 1.999, 3);
            case OFFSET:
                return new NumberLimit(-99.0, 99.0, 1);
            default:
                return null;
        }
    }

}
