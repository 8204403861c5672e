/*
 * Plain enumeration of five device kinds, one being UNKNOWN.
 */
package com.prirolix.irmobile.common;

public enum DeviceType {
    UNKNOWN,
    INFRARED_CAMERA,
    STANDALONE_PYROMETER,
    PYROMETER_OF_VIDEO_PYROMETER,
    CAMERA_OF_VIDEO_PYROMETER
}
