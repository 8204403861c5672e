/*
 * Exposes a constant's device code and list position per milliamp flag.
 */
package com.prirolix.irmobile.pyrometer.models.enums;

public interface Indexed {
    int getOrdinal(boolean isMilliAmp);

    int getCode();
}
