/*
 * Builds a read-only information section that shows the pyrometer's serial number, firmware
 * revision and temperature range. The serial number and firmware revision are shown through
 * String.valueOf and stored as Integer values. The temperature range is text from the model info.
 * No number limits or selection handling are defined, so the base class defaults apply: no limit,
 * and an IllegalArgumentException on selection.
 */
package com.prirolix.irmobile.pyrometer.parametergroup;

import com.prirolix.irmobile.R;
import com.prirolix.irmobile.pyrometer.ParamId;
import com.prirolix.irmobile.pyrometer.provider.FormatProvider;
import com.prirolix.irmobile.pyrometer.type.Pyrometer;
import com.prirolix.irmobile.pyrometer.ui.config.ParameterGroupId;
import com.prirolix.irmobile.pyrometer.ui.config.TreeLabelValueModel;
import com.prirolix.irmobile.pyrometer.ui.config.sections.SectionHeaderModel;
import com.prirolix.irmobile.pyrometer.ui.config.sections.SectionModel;

import java.util.Arrays;
import java.util.List;

public class InfoParameterGroup extends ParameterGroup {

    private final Pyrometer pyrometer;

    public InfoParameterGroup(Pyrometer pyrometer) {
        groupId = ParameterGroupId.INFO;
        this.pyrometer = pyrometer;
    }

    @Override
    public SectionModel createSectionModel(FormatProvider provider) {
        // The range row passes the model info's range text through String.valueOf for both the
        // displayed value and the raw value, so the two slots hold equal strings.
        List<TreeLabelValueModel> cellModels = Arrays.asList(
                new TreeLabelValueModel(
                        provider.getString(R.string.info_serial_number),
                        String.valueOf(pyrometer.getSerialNumber()),
                        ParamId.SERIAL_NUMBER,
                        Integer.valueOf(pyrometer.getSerialNumber())),
                new TreeLabelValueModel(
                        provider.getString(R.string.info_firmware),
                        String.valueOf(pyrometer.getFirmwareRevision()),
                        ParamId.FIRMWARE_REVISION,
                        Integer.valueOf(pyrometer.getFirmwareRevision())),
                new TreeLabelValueModel(
                        provider.getString(R.string.info_temp_range),
                        String.valueOf(pyrometer.getModelInfo().getTemperatureRangeString(provider)),
                        ParamId.TEMPERATURE_RANGE,
                        String.valueOf(pyrometer.getModelInfo().getTemperatureRangeString(provider))));
        return new SectionModel(new SectionHeaderModel(groupId, provider.getString(R.string.info)), cellModels);
    }
}
