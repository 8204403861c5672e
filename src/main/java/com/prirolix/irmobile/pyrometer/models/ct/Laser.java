/*
 * Mutable holder for the laser on/off state.
 */
package com.prirolix.irmobile.pyrometer.models.ct;

public class Laser {
    public boolean isLaserOn;

    public Laser(boolean isLaserOn) {
        this.isLaserOn = isLaserOn;
    }
}
