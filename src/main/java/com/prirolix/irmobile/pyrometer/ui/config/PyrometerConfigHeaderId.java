package com.prirolix.irmobile.pyrometer.ui.config;

/**
 * PyrometerConfigHeaderId is an enum that sorts each possible parameter group,
 * depending on its function in the app.
 * The order declared below is the one chosen to be displayed in the pyrometer
 * configuration menu.
 */
public enum PyrometerConfigHeaderId {
    /**
     * The order of the constants is the display order, so reordering them changes the menu.
     */
    General,
    MAOutput,
    Input,
    Output,
    FailSafe,
    Led,
    PostProcessing,
    MaterialTable,
    Calibration,
    Backup,
    Info,
    Headcode;
}
