/*
 * Plain holder for a frame rate, a too-high flag and its display text.
 */
package com.prirolix.irmobile.camera;

class FrameRate {
    short frameRate = 0;
    boolean framerateistohighforIRmobile = false;
    String frameRateText = null;
}
