/*
 * Builds the CSmicro post-processing section from its averaging and hold settings. It also gives
 * number ranges for the numeric rows and handles the averaging and hold mode pickers.
 * createSectionModel reads fresh CSMAvg and Hold snapshots on each call and emits a flat list of
 * seven rows, each holding formatted text plus the raw value. selectMode writes a chosen mode to
 * the device with setParameter. Ids not covered fall back to the superclass in selectMode and get
 * null from createNumberLimit.
 */
package com.prirolix.irmobile.pyrometer.parametergroup.csm;

import com.prirolix.irmobile.R;
import com.prirolix.irmobile.pyrometer.ParamId;
import com.prirolix.irmobile.pyrometer.models.ModelInfo;
import com.prirolix.irmobile.pyrometer.models.csm.CSMAvg;
import com.prirolix.irmobile.pyrometer.models.csm.Hold;
import com.prirolix.irmobile.pyrometer.models.enums.AvgMode;
import com.prirolix.irmobile.pyrometer.models.enums.HoldMode;
import com.prirolix.irmobile.pyrometer.parametergroup.ParameterGroup;
import com.prirolix.irmobile.pyrometer.provider.FormatProvider;
import com.prirolix.irmobile.pyrometer.type.CSmicro;
import com.prirolix.irmobile.pyrometer.ui.config.NumberLimit;
import com.prirolix.irmobile.pyrometer.ui.config.ParameterGroupId;
import com.prirolix.irmobile.pyrometer.ui.config.PyrometerConfigViewManager;
import com.prirolix.irmobile.pyrometer.ui.config.TreeLabelValueModel;
import com.prirolix.irmobile.pyrometer.ui.config.sections.SectionHeaderModel;
import com.prirolix.irmobile.pyrometer.ui.config.sections.SectionModel;
import com.prirolix.irmobile.pyrometer.util.NumberFormat;

import java.util.Arrays;

public class PostProcessingCSMParameterGroup extends ParameterGroup {

    /**
     * Device supplying the averaging and hold snapshots and receiving mode writes.
     */
    private CSmicro csMicro;

    public PostProcessingCSMParameterGroup(CSmicro csMicro) {
        this.groupId = ParameterGroupId.POST_PROCESSING;
        this.csMicro = csMicro;
    }

    @Override
    public SectionModel createSectionModel(FormatProvider formatProvider) {
        // Read once per call, so every row shows the values as of this call.
        final CSMAvg avg = csMicro.getAvg();
        final Hold hold = csMicro.getHold();

        // Rows here carry no Children, so the list is flat. The three temperature values use
        // TEMPERATURE_WITH_SIGN, while the times use two and one decimals.
        return new SectionModel(
                new SectionHeaderModel(groupId, formatProvider.getString(R.string.config_post_processing)),
                Arrays.asList(
                        new TreeLabelValueModel(
                                formatProvider.getString(R.string.config_post_processing_avg_time),
                                formatProvider.format(avg.time, NumberFormat.TWO_DECIMALS), ParamId.POST_PROCESSING_AVG_TIME, avg.time),
                        new TreeLabelValueModel(
                                formatProvider.getString(R.string.config_post_processing_avg_mode),
                                formatProvider.toText(avg.mode), ParamId.POST_PROCESSING_AVG_MODE, avg.mode),
                        new TreeLabelValueModel(
                                formatProvider.getString(R.string.config_post_processing_avg_hysteresis),
                                formatProvider.format(avg.smartThreshold, NumberFormat.TEMPERATURE_WITH_SIGN), ParamId.POST_PROCESSING_SMART_THRESHOLD, avg.smartThreshold),
                        new TreeLabelValueModel(
                                formatProvider.getString(R.string.config_post_processing_hold_mode),
                                formatProvider.toText(hold.mode), ParamId.POST_PROCESSING_HOLD_MODE, hold.mode),
                        new TreeLabelValueModel(
                                formatProvider.getString(R.string.config_post_processing_hold_time),
                                formatProvider.format(hold.time, NumberFormat.ONE_DECIMAL), ParamId.POST_PROCESSING_HOLD_TIME, hold.time),
                        new TreeLabelValueModel(
                                formatProvider.getString(R.string.config_post_processing_adv_hold_threshold),
                                formatProvider.format(hold.advThreshold, NumberFormat.TEMPERATURE_WITH_SIGN), ParamId.POST_PROCESSING_ADV_HOLD_THRESHOLD, hold.advThreshold),
                        new TreeLabelValueModel(
                                formatProvider.getString(R.string.config_post_processing_adv_hold_hysteresis),
                                formatProvider.format(hold.advHysteresis, NumberFormat.TEMPERATURE_WITH_SIGN), ParamId.POST_PROCESSING_HOLD_HYSTERESIS, hold.advHysteresis)
                ));
    }

    @Override
    public NumberLimit createNumberLimit(ParamId paramId, ModelInfo modelInfo) {
        // The third argument lines up with the display decimals above: 2 for averaging time, shown
        // with TWO_DECIMALS, and 1 for hold time, shown with ONE_DECIMAL. The mode ids are not
        // listed and get null.
        switch (paramId) {
            case POST_PROCESSING_AVG_TIME:
                return new NumberLimit(0d, 999.9d, 2);
            case POST_PROCESSING_SMART_THRESHOLD:
                // Smart threshold and hold hysteresis start at 0 and are capped by the modelInfo
                // argument's maxTemp.
                return new NumberLimit(0d, modelInfo.maxTemp, 1);
            case POST_PROCESSING_HOLD_TIME:
                return new NumberLimit(0d, 999.9d, 1);
            case POST_PROCESSING_ADV_HOLD_THRESHOLD:
                // The advanced hold threshold spans the model's full temperature range.
                return new NumberLimit(modelInfo.minTemp, modelInfo.maxTemp, 1);
            case POST_PROCESSING_HOLD_HYSTERESIS:
                return new NumberLimit(0d, modelInfo.maxTemp, 1);
        }

        return null;
    }

    @Override
    public void selectMode(TreeLabelValueModel treeLabelValueModel, PyrometerConfigViewManager viewManager) {
        // Both mode rows follow one pattern. A picker opens preselected with the row's current
        // value and the chosen mode's code is written. onModeSubmitted is passed as setParameter's
        // callback.
        switch (treeLabelValueModel.getParamId()) {
            case POST_PROCESSING_AVG_MODE:
                viewManager.selectMode(treeLabelValueModel.getLabel(), AvgMode.values(), (AvgMode) treeLabelValueModel.getObj(),
                        avgMode -> csMicro.setParameter(treeLabelValueModel.getParamId(), avgMode.getCode(), () -> viewManager.onModeSubmitted(avgMode, treeLabelValueModel)));
                break;
            case POST_PROCESSING_HOLD_MODE:
                viewManager.selectMode(treeLabelValueModel.getLabel(), HoldMode.values(), (HoldMode) treeLabelValueModel.getObj(),
                        holdMode -> csMicro.setParameter(treeLabelValueModel.getParamId(), holdMode.getCode(), () -> viewManager.onModeSubmitted(holdMode, treeLabelValueModel)));
                break;
            default:
                super.selectMode(treeLabelValueModel, viewManager);
                break;
        }
    }
}
