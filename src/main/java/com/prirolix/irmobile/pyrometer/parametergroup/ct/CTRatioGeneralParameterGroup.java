/*
 * Builds the general section for a CTratio device and handles its row edits. createSectionModel
 * lists emissivity, slope, two transmissions and process source, read from the device at call
 * time. createNumberLimit bounds the four numeric rows. selectMode handles the process-source
 * choice and descriptor rows and passes every other id to the base class.
 */
package com.prirolix.irmobile.pyrometer.parametergroup.ct;

import com.prirolix.irmobile.R;
import com.prirolix.irmobile.pyrometer.ParamId;
import com.prirolix.irmobile.pyrometer.models.ModelInfo;
import com.prirolix.irmobile.pyrometer.models.enums.CTRatioProcessSource;
import com.prirolix.irmobile.pyrometer.parametergroup.ParameterGroup;
import com.prirolix.irmobile.pyrometer.provider.FormatProvider;
import com.prirolix.irmobile.pyrometer.type.CTratio;
import com.prirolix.irmobile.pyrometer.ui.config.NumberLimit;
import com.prirolix.irmobile.pyrometer.ui.config.ParameterGroupId;
import com.prirolix.irmobile.pyrometer.ui.config.PyrometerConfigViewManager;
import com.prirolix.irmobile.pyrometer.ui.config.TreeLabelValueModel;
import com.prirolix.irmobile.pyrometer.ui.config.sections.SectionHeaderModel;
import com.prirolix.irmobile.pyrometer.ui.config.sections.SectionModel;

import java.util.ArrayList;
import java.util.List;

public class CTRatioGeneralParameterGroup extends ParameterGroup {
    private CTratio ctRatio;

    public CTRatioGeneralParameterGroup(CTratio ctRatio) {
        super();
        groupId = ParameterGroupId.GENERAL;
        this.ctRatio = ctRatio;
    }

    @Override
    public SectionModel createSectionModel(FormatProvider formatProvider) {
        // Both transmission labels share one resource string with the channel number appended
        // after a space.
        String transmission1 = formatProvider.getString(R.string.config_general_transmission) +
                " 1";
        String transmission2 = formatProvider.getString(R.string.config_general_transmission) +
                " 2";

        List<TreeLabelValueModel> cfg = new ArrayList<>();
        // Emissivity and slope use the constructor that takes a string resource id plus the
        // FormatProvider. The other rows are given a ready label and preformatted text.
        cfg.add(new TreeLabelValueModel(
                R.string.config_general_emissivity,
                ctRatio.getEmissivity(),
                ParamId.EMISSIVITY_CT_RATIO,
                formatProvider));
        cfg.add(new TreeLabelValueModel(
                R.string.config_general_slope,
                ctRatio.getSlope(),
                ParamId.SLOPE,
                formatProvider));
        cfg.add(new TreeLabelValueModel(
                transmission1,
                formatProvider.format(
                        ctRatio.getTransmission1(),
                        ParamId.TRANSMISSION_1.numberFormat),
                ParamId.TRANSMISSION_1,
                ctRatio.getTransmission1()));
        cfg.add(new TreeLabelValueModel(
                transmission2,
                formatProvider.format(
                        ctRatio.getTransmission2(),
                        ParamId.TRANSMISSION_2.numberFormat),
                ParamId.TRANSMISSION_2,
                ctRatio.getTransmission2()));
        cfg.add(new TreeLabelValueModel(
                formatProvider.getString(R.string.config_process_source),
                formatProvider.toText(ctRatio.getProcessSource()),
                ParamId.CT_RATIO_PROCESS_SOURCE,
                ctRatio.getProcessSource()));
        return new SectionModel(
                new SectionHeaderModel(
                        groupId,
                        formatProvider.getString(R.string.config_general)),
                cfg);
    }

    @Override
    public NumberLimit createNumberLimit(ParamId paramId, ModelInfo modelInfo) {
        // Emissivity and both transmissions accept 0.1 to 1.1, and slope accepts 0.8 to 1.2, each
        // with a third argument of 3. Process source and other ids get null.
        switch (paramId) {
            case EMISSIVITY_CT_RATIO:
            case TRANSMISSION_1:
            case TRANSMISSION_2:
                return new NumberLimit(0.1,1.1,3);
            case SLOPE:
                return new NumberLimit(0.8,1.2,3);
            default:
                return null;
        }
    }

    @Override
    public void selectMode(TreeLabelValueModel cfg, PyrometerConfigViewManager viewManager) {
        switch (cfg.getParamId()) {
            case CT_RATIO_PROCESS_SOURCE:
                // Writes the chosen source's code and notifies the view only when that write
                // completes. The cast needs a CTRatioProcessSource as the row object.
                viewManager.selectMode(cfg.getLabel(),
                        CTRatioProcessSource.values(),
                        (CTRatioProcessSource) cfg.getObj(),
                        processSource -> ctRatio.setParameter(cfg.getParamId(),
                                processSource.getCode(),
                                () -> viewManager.onModeSubmitted(processSource,cfg)));
                break;
            case INFO_DESCRIPTOR:
                // The row object must be a String. It is shown in a descriptor dialog filed under
                // the GENERAL group.
                viewManager.showDescriptorDialog(ParameterGroupId.GENERAL,
                        cfg.getParamId(),
                        (String) cfg.getObj());
                break;
            default:
                super.selectMode(cfg, viewManager);
        }
    }
}
