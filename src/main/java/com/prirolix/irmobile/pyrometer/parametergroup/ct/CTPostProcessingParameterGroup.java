/*
 * Builds the post-processing section (averaging and hold) for a CTv1 device and turns row edits
 * into device writes. createSectionModel snapshots Avg and CTHold into six rows, choosing some
 * param ids by device variant or by whether a valley time is set. createNumberLimit supplies input
 * ranges per id, and selectMode routes average-mode, hold-mode and hold-time edits. A hold-mode
 * choice becomes a short series of writes: it adjusts the advanced hold flag, seeds a zero hold
 * time from the other time or from DEFAULTHOLDTIME, and then notifies the view.
 */
package com.prirolix.irmobile.pyrometer.parametergroup.ct;

import com.prirolix.irmobile.R;
import com.prirolix.irmobile.common.Callback;
import com.prirolix.irmobile.pyrometer.ParamId;
import com.prirolix.irmobile.pyrometer.models.Avg;
import com.prirolix.irmobile.pyrometer.models.ModelInfo;
import com.prirolix.irmobile.pyrometer.models.ct.CTAdvHoldMode;
import com.prirolix.irmobile.pyrometer.models.ct.CTHold;
import com.prirolix.irmobile.pyrometer.models.enums.AvgMode;
import com.prirolix.irmobile.pyrometer.models.enums.HoldMode;
import com.prirolix.irmobile.pyrometer.parametergroup.ParameterGroup;
import com.prirolix.irmobile.pyrometer.provider.FormatProvider;
import com.prirolix.irmobile.pyrometer.type.CTv1;
import com.prirolix.irmobile.pyrometer.ui.config.NumberLimit;
import com.prirolix.irmobile.pyrometer.ui.config.ParameterGroupId;
import com.prirolix.irmobile.pyrometer.ui.config.PyrometerConfigViewManager;
import com.prirolix.irmobile.pyrometer.ui.config.TreeLabelValueModel;
import com.prirolix.irmobile.pyrometer.ui.config.sections.SectionHeaderModel;
import com.prirolix.irmobile.pyrometer.ui.config.sections.SectionModel;
import com.prirolix.irmobile.pyrometer.util.NumberFormat;

import java.util.Arrays;

public class CTPostProcessingParameterGroup extends ParameterGroup {
    private CTv1 ct;
    /**
     * Hold time written when entering peak or valley hold while both peak and valley times are 0.
     */
    private static final double DEFAULTHOLDTIME = 0.1;

    public CTPostProcessingParameterGroup(CTv1 ct) {
        super();
        groupId = ParameterGroupId.CT_POST_PROCESSING;
        this.ct = ct;
    }
    @Override
    public SectionModel createSectionModel(FormatProvider formatProvider) {
        Avg avg = ct.getAvg();
        CTHold hold = ct.getHold();
        // Row order is avg time, avg mode, hold mode, hold time, threshold, hysteresis. The avg
        // time row takes the MAVG id when ct.isM() is true, so createNumberLimit gives it a third
        // argument of 3 instead of 1.
        return new SectionModel(
                new SectionHeaderModel(
                        groupId,
                        formatProvider.getString(R.string.config_post_processing)),
                Arrays.asList(
                        new TreeLabelValueModel(
                                formatProvider.getString(R.string.config_post_processing_avg_time),
                                formatProvider.format(avg.time, NumberFormat.ONE_DECIMAL),
                                ct.isM() ?
                                        ParamId.CT_POST_PROCESSING_MAVG_TIME :
                                        ParamId.CT_POST_PROCESSING_AVG_TIME,
                                avg.time),
                        new TreeLabelValueModel(
                                formatProvider.getString(R.string.config_post_processing_avg_mode),
                                formatProvider.toText(avg.mode),
                                ParamId.CT_POST_POSTCESSING_AVG_MODE,
                                avg.mode),
                        new TreeLabelValueModel(
                                formatProvider.getString(R.string.config_post_processing_hold_mode),
                                formatProvider.toText(hold.getHoldMode()),
                                ParamId.CT_POST_PROCESSING_ADV_HOLD_MODE,
                                hold.getHoldMode()),
                        // The row edits the time it shows: the peak time unless a valley time is set.
                        new TreeLabelValueModel(
                                formatProvider.getString(R.string.config_post_processing_hold_time),
                                formatProvider.format(hold.getHoldTime(), NumberFormat.ONE_DECIMAL),
                                hold.valleyTime == 0 ?
                                        ParamId.CT_POST_PROCESSING_PEAK_HOLD_TIME :
                                        ParamId.CT_POST_PROCESSING_VALLEY_HOLD_TIME,
                                hold.getHoldTime()),
                        new TreeLabelValueModel(
                                formatProvider.getString(R.string.config_post_processing_adv_hold_threshold),
                                formatProvider.format(hold.advThreshold,
                                        NumberFormat.TEMPERATURE_WITH_SIGN),
                                ParamId.CT_POST_PROCESSING_ADV_HOLD_THRESHOLD,
                                hold.advThreshold),
                        new TreeLabelValueModel(
                                formatProvider.getString(R.string.config_post_processing_adv_hold_hysteresis),
                                formatProvider.format(hold.advHysteresis,
                                        NumberFormat.TEMPERATURE_WITH_SIGN),
                                ParamId.CT_POST_PROCESSSING_HOLD_HYSTERERIS,
                                hold.advHysteresis)));
    }

    @Override
    public NumberLimit createNumberLimit(ParamId paramId, ModelInfo modelInfo) {
        // Threshold spans the model's minTemp to maxTemp. The three time ids span 0 to 999.9, and
        // hysteresis runs from 0 to the model's maxTemp. Ids without a numeric input, such as the
        // mode rows, return null.
        switch (paramId) {
            case CT_POST_PROCESSING_ADV_HOLD_THRESHOLD:
                return new NumberLimit(
                        modelInfo.minTemp,
                        modelInfo.maxTemp,
                       1);
            case CT_POST_PROCESSING_MAVG_TIME:
                return new NumberLimit(
                        0,
                        999.9,
                        3);
            case CT_POST_PROCESSING_AVG_TIME:
            case CT_POST_PROCESSING_VALLEY_HOLD_TIME:
            case CT_POST_PROCESSING_PEAK_HOLD_TIME:
                return new NumberLimit(
                        0,
                        999.9,
                        1);
            case CT_POST_PROCESSSING_HOLD_HYSTERERIS:
                return new NumberLimit(
                        0,
                        modelInfo.maxTemp,
                        1);
                default:
                    return null;
        }
    }

    @Override
    public void selectMode(TreeLabelValueModel cfg, PyrometerConfigViewManager viewManager) {
        switch (cfg.getParamId()) {
            // The chosen AvgMode's code is written first, and the view is updated only from the
            // completion callback of that write.
            case CT_POST_POSTCESSING_AVG_MODE:
                viewManager.selectMode(cfg.getLabel(),
                        AvgMode.values(),
                        (AvgMode) cfg.getObj(),
                        avgMode -> ct.setParameter(cfg.getParamId(),
                                avgMode.getCode(),
                                () -> viewManager.onModeSubmitted(avgMode,cfg)));

                break;
            // Delegates the choice of peak or valley id for the number dialog to
            // selectCTPostProcessingHoldTime.
            case CT_POST_PROCESSING_HOLD_TIME:
                selectCTPostProcessingHoldTime(cfg, viewManager);
                break;
            case CT_POST_PROCESSING_ADV_HOLD_MODE:
                // The selector's result goes to a callback that may issue several writes, built by
                // getHoldModeCallback.
                viewManager.selectMode(cfg.getLabel(),
                        HoldMode.values(),
                        (HoldMode) cfg.getObj(),
                        getHoldModeCallback(cfg, viewManager));
                break;
            default:
                super.selectMode(cfg, viewManager);
        }
    }

    /**
     * The CTHold reference is fetched once, when the selector opens. The advanced branches read
     * peakTime and valleyTime from that object when the choice arrives, while the other setters
     * call ct.getHold() again themselves.
     */
    private Callback<HoldMode> getHoldModeCallback(TreeLabelValueModel cfg, PyrometerConfigViewManager viewManager) {
        CTHold hold = ct.getHold();
        return holdMode -> {
                switch (holdMode) {
                    case ADV_PEAKHOLD:
                        setModeAdvPeakhold(cfg, viewManager, hold.peakTime, hold.valleyTime);
                        break;
                    case ADV_VALLEYHOLD:
                        setModeAdvValleyhold(cfg, viewManager, hold.valleyTime, hold.peakTime);
                        break;
                    case VALLEYHOLD:
                        setModeValleyHold(cfg, viewManager);
                        break;
                    case PEAKHOLD:
                        setModePeakhold(cfg, viewManager);
                        break;
                    case OFF:
                        setModeOff(cfg, viewManager);
                        break;
                    default:
                        // Any HoldMode value without a case here ends in IllegalArgumentException.
                        throw new IllegalArgumentException("Unknown config cell id: " + cfg.getParamId());
                }
        };
    }

    /**
     * Clears the advanced flag if it is set, then zeroes each nonzero hold time. Only the zeroing
     * writes carry the onModeSubmitted callback. If both times are already 0 the view is not
     * notified; if both are nonzero it is notified twice.
     */
    private void setModeOff(TreeLabelValueModel cfg, PyrometerConfigViewManager viewManager) {
        CTHold hold = ct.getHold();
        // This flag write passes no completion callback.
        if (hold.advHoldMode.isAdv()) {
            ct.setParameter(
                    ParamId.CT_POST_PROCESSING_ADV_HOLD_MODE,
                    CTAdvHoldMode.OFF.getCode());
        }

        if (hold.valleyTime != 0) {
            ct.setParameter(
                    ParamId.CT_POST_PROCESSING_VALLEY_HOLD_TIME,
                    0.0,
                    () -> viewManager.onModeSubmitted(HoldMode.OFF, cfg));
        }
        if (hold.peakTime != 0) {

            ct.setParameter(
                    ParamId.CT_POST_PROCESSING_PEAK_HOLD_TIME,
                    0.0,
                    () -> viewManager.onModeSubmitted(HoldMode.OFF, cfg));
        }
    }

    /**
     * Drops advanced mode if active and seeds a zero peak time. For example, peak 0 and valley 2.5
     * writes 2.5, and both 0 writes 0.1. The view is then notified at once rather than from a
     * write callback.
     */
    private void setModePeakhold(TreeLabelValueModel cfg, PyrometerConfigViewManager viewManager) {
        CTHold hold = ct.getHold();
        if (hold.advHoldMode.isAdv()) {
            ct.setParameter(
                    ParamId.CT_POST_PROCESSING_ADV_HOLD_MODE,
                    CTAdvHoldMode.OFF.getCode());
        }

        if (hold.peakTime == 0) {
            ct.setParameter(
                    ParamId.CT_POST_PROCESSING_PEAK_HOLD_TIME,
                    hold.valleyTime == 0 ? DEFAULTHOLDTIME : hold.valleyTime);  // Default
                                                                                // PeakHold-holdtime must
                                                                                // be > 0.
        }

        viewManager.onModeSubmitted(HoldMode.PEAKHOLD,cfg);
    }

    /**
     * Mirror of setModePeakhold for the valley time: a zero valley time is seeded from peakTime,
     * or from DEFAULTHOLDTIME when that is also 0.
     */
    private void setModeValleyHold(TreeLabelValueModel cfg, PyrometerConfigViewManager viewManager) {
        CTHold hold = ct.getHold();
        if (hold.advHoldMode.isAdv()) {
            ct.setParameter(
                    ParamId.CT_POST_PROCESSING_ADV_HOLD_MODE,
                    CTAdvHoldMode.OFF.getCode());
        }

        if (hold.valleyTime == 0) {
            ct.setParameter(
                    ParamId.CT_POST_PROCESSING_VALLEY_HOLD_TIME,
                    hold.peakTime == 0 ? DEFAULTHOLDTIME : hold.peakTime);
        }

        viewManager.onModeSubmitted(HoldMode.VALLEYHOLD,cfg);
    }

    /**
     * The flag write is skipped when the device is already in an advanced mode. A zero peakTime is
     * seeded from valleyTime or DEFAULTHOLDTIME, using the values captured by getHoldModeCallback.
     */
    private void setModeAdvPeakhold(TreeLabelValueModel cfg, PyrometerConfigViewManager viewManager, double peakTime, double valleyTime) {
        if (!ct.getHold().advHoldMode.isAdv()) {
            ct.setParameter(
                    ParamId.CT_POST_PROCESSING_ADV_HOLD_MODE,
                    CTAdvHoldMode.ADV_PEAK_HOLD.getCode());
        }

        if (peakTime == 0) {
            ct.setParameter(
                    ParamId.CT_POST_PROCESSING_PEAK_HOLD_TIME,
                    valleyTime == 0 ? DEFAULTHOLDTIME : valleyTime);
        }
        viewManager.onModeSubmitted(HoldMode.ADV_PEAKHOLD,cfg);
    }

    /**
     * Same order as setModeAdvPeakhold: a conditional flag write, then seeding of a zero valley
     * time from peakTime or DEFAULTHOLDTIME, then notifying the view with ADV_VALLEYHOLD.
     */
    private void setModeAdvValleyhold(TreeLabelValueModel cfg, PyrometerConfigViewManager viewManager, double valleyTime, double peakTime) {
        if (!ct.getHold().advHoldMode.isAdv()) {
            ct.setParameter(
                    ParamId.CT_POST_PROCESSING_ADV_HOLD_MODE,
                    CTAdvHoldMode.ADV_PEAK_HOLD.getCode());
        }

        if (valleyTime == 0) {
            ct.setParameter(
                    ParamId.CT_POST_PROCESSING_VALLEY_HOLD_TIME,
                    peakTime == 0 ? DEFAULTHOLDTIME : peakTime);
        }
        viewManager.onModeSubmitted(HoldMode.ADV_VALLEYHOLD,cfg);
    }

    /**
     * Opens the number dialog for the hold time the row shows: peak while valleyTime is 0, valley
     * otherwise, both with a fixed range of 0 to 999.9. The (Double) cast needs the row object to
     * be a Double. No callback is passed, so handling of the entered value rests with viewManager.
     */
    private void selectCTPostProcessingHoldTime(TreeLabelValueModel cfg, PyrometerConfigViewManager viewManager) {
        NumberLimit limit = new NumberLimit(
                0,
                999.9,
                1);
        if (ct.getHold().valleyTime == 0) {
            viewManager.showNumberInputDialog(ParamId.CT_POST_PROCESSING_PEAK_HOLD_TIME,
                    cfg.getLabel(),
                    limit,
                    (Double) cfg.getObj());
        }
        else {
            viewManager.showNumberInputDialog(ParamId.CT_POST_PROCESSING_VALLEY_HOLD_TIME,
                    cfg.getLabel(),
                    limit,
                    (Double) cfg.getObj());
        }
    }

}
