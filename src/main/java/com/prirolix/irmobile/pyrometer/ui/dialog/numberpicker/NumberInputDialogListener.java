package com.prirolix.irmobile.pyrometer.ui.dialog.numberpicker;

import com.prirolix.irmobile.pyrometer.ParamId;

/**
 * Receiver for results of NumberInputFragment when no target fragment is set.
 */
public interface NumberInputDialogListener {

    /**
     * Pass the parameter identifier and the selected value back to the activity.
     *
     * @param identifier The parameter ID
     * @param number The selected value
     */
    void onSubmitNumber(ParamId identifier, double number, NumberInputFragment fragment);

    /**
     * Performed when the dialog is rejected.
     *
     * @param identifier The parameter ID
     * @param preselectedNumber The initially selected value
     */
    void onCancel(ParamId identifier, double preselectedNumber);

}
