package com.prirolix.irmobile.pyrometer.ui.config;

/**
 * ParameterGroupId is an enum that sorts each possible parameter in a group,
 * depending on its function in the config menu.
 * The order declared below is the one chosen to be displayed in the pyrometer
 * configuration menu.
 */
public enum ParameterGroupId {
    /**
     * Models: CT, CSmicro, Pyroview.
     */
    GENERAL,
    /**
     * Models: CT, CSmicro
     */
    MA_OUTPUT,
    /**
     * Models: CT, CSmicro, Pyroview
     */
    INPUT,
    /**
     * Models: CT, CSmicro, Pyroview
     */
    OUTPUT,
    /**
     * Models: CT, CSmicro
     */
    LED,
    /**
     * Models: CSmicro, Pyroview
     */
    ALARM_1,
    /**
     * Models: CSmicro, Pyroview
     */
    ALARM_2,
    /**
     * Models: Pyroview
     */
    OUTPUTSIGNAL_1,
    /**
     * Models: Pyroview
     */
    OUTPUTSIGNAL_2,
    /**
     * Models: CT Version 2.
     */
    CT_V2_OUTPUT_0,
    /**
     * Models: CT Version 2.
     */
    CT_V2_OUTPUT_1,
    /**
     * Models: CSmicro head code
     */
    HEADCODE,
    /**
     * Models: CSmicro, Pyroview.
     */
    POST_PROCESSING,
    /**
     * Models: CT (multipoint).
     */
    CT_POST_PROCESSING,
    /**
     * Models: CSmicro, Pyroview.
     */
    MATERIAL_TABLE,
    /**
     * Models: CT, CSmicro, Pyroview.
     */
    CALIBRATION,
    /**
     * Models: CT, CSmicro
     */
    FAIL_SAFE,
    /**
     * Models: CT (single point version 2)
     */
    CT_FAILSAFE,
    /**
     * Models: CT, CSmicro, Pyroview.
     */
    BACKUP,
    /**
     * Models: Pyroview.
     */
    VIDEO,
    /**
     * Models: CT, CSmicro, Used for all other information values that are read-only.
     */
    INFO,

    /**
     * The position in the declaration decides the order in the menu, so a new constant placed here
     * comes after INFO.
     */
    INFOV2
}
