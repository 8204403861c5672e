/*
 * Lists the device kinds a Pyrometer reports through getType.
 */
package com.prirolix.irmobile.pyrometer.type;

public enum PyrometerType {
    SIMULATOR,
    CS_OLD,
    CS_MICRO,
    CS,
    CT,
    CTv2,
    CT_RATIO,
}
