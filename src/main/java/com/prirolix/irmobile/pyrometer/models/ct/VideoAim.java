package com.prirolix.irmobile.pyrometer.models.ct;

/**
 * Immutable aiming marker described by an integer diameter and X/Y offsets.
 */
public class VideoAim {

    public VideoAim(int diameter, int offsetX, int offsetY) {
        this.diameter = diameter;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
    }

    public final int diameter;
    public final int offsetX;
    public final int offsetY;
}
