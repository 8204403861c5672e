/*
 * Exposes an Android string resource id used to label a constant.
 */
package com.prirolix.irmobile.pyrometer.models.enums;

public interface Showable {
    int getStringId();
}
