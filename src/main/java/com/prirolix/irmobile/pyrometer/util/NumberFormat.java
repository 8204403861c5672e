/*
 * Enumerates the number display formats as plain constants with no fields or behavior.
 */
package com.prirolix.irmobile.pyrometer.util;

public enum NumberFormat {
    INTEGER,
    ONE_DECIMAL,
    TWO_DECIMALS,
    THREE_DECIMALS,
    TEMPERATURE_WITH_SIGN,
    TEMPERATURE_DIFFERENCE_WITH_SIGN,
    TEMPERATURE_HS_WITH_SIGN,
    BURST_DELAY,
    PERCENT
}
