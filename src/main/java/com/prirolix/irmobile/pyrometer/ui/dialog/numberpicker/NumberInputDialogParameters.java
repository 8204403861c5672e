/*
 * Serializable holder that lets the dialog's title, number limit and preselected number travel in
 * a fragment argument Bundle; the final fields are set once by the constructor.
 */
package com.prirolix.irmobile.pyrometer.ui.dialog.numberpicker;

import com.prirolix.irmobile.pyrometer.ui.config.NumberLimit;

import java.io.Serializable;

/**
 * Container class for parameters of NumberInputFragment.newInstance()
 *
 */
public class NumberInputDialogParameters implements Serializable {

    final String title;
    final NumberLimit numberLimit;
    /**
     * Boxed, so a missing preselection can be null.
     */
    final Double preselectedNumber;

    public NumberInputDialogParameters(String title, NumberLimit numberLimit, Double preselectedNumber) {
        this.title = title;
        this.numberLimit = numberLimit;
        this.preselectedNumber = preselectedNumber;
    }

}
