/*
 * Builds a read-only information section for a CSOld device: serial number, firmware revision,
 * emissivity, transmission and temperature range, each shown as String.valueOf text. No limit or
 * mode handling is overridden, so those requests go to the ParameterGroup superclass.
 */
package com.prirolix.irmobile.pyrometer.parametergroup.csm;

import com.prirolix.irmobile.R;
import com.prirolix.irmobile.pyrometer.ParamId;
import com.prirolix.irmobile.pyrometer.parametergroup.ParameterGroup;
import com.prirolix.irmobile.pyrometer.provider.FormatProvider;
import com.prirolix.irmobile.pyrometer.type.CSOld;
import com.prirolix.irmobile.pyrometer.ui.config.ParameterGroupId;
import com.prirolix.irmobile.pyrometer.ui.config.TreeLabelValueModel;
import com.prirolix.irmobile.pyrometer.ui.config.sections.SectionHeaderModel;
import com.prirolix.irmobile.pyrometer.ui.config.sections.SectionModel;

import java.util.Arrays;

public class V2InfoParameterGroup extends ParameterGroup {

    /**
     * Source of every value in the section, read afresh each time createSectionModel runs.
     */
    private CSOld csOld;

    public V2InfoParameterGroup(CSOld csOld) {
        this.groupId = ParameterGroupId.INFOV2;
        this.csOld = csOld;
    }

    @Override
    public SectionModel createSectionModel(FormatProvider formatProvider) {
        // Serial number and firmware keep their raw values as the row object. Emissivity,
        // transmission and range store the same string as their text. The range string is computed
        // twice from the model info with the given formatProvider.
        return new SectionModel(
                new SectionHeaderModel(groupId, formatProvider.getString(R.string.info)),
                Arrays.asList(
                        new TreeLabelValueModel(
                                formatProvider.getString(R.string.info_serial_number), String.valueOf(csOld.getSerialNumber()), ParamId.SERIAL_NUMBER, csOld.getSerialNumber()),
                        new TreeLabelValueModel(
                                formatProvider.getString(R.string.info_firmware), String.valueOf(csOld.getFirmwareRevision()), ParamId.FIRMWARE_REVISION, csOld.getFirmwareRevision()),
                        new TreeLabelValueModel(
                                formatProvider.getString(R.string.config_general_emissivity), String.valueOf(csOld.getEmissivity()), ParamId.EMISSIVITY_READ_ONLY, String.valueOf(csOld.getEmissivity())),
                        new TreeLabelValueModel(
                                formatProvider.getString(R.string.config_general_transmission), String.valueOf(csOld.getTransmission()), ParamId.TRANSMISSION_READ_ONLY, String.valueOf(csOld.getTransmission())),
                        new TreeLabelValueModel(
                                formatProvider.getString(R.string.info_temp_range), String.valueOf(csOld.getModelInfo().getTemperatureRangeString(formatProvider)), ParamId.TEMPERATURE_RANGE, String.valueOf(csOld.getModelInfo().getTemperatureRangeString(formatProvider)))
                ));
    }
}
