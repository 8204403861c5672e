/*
 * Lists the camera series the app distinguishes, plus an Unknown value.
 */
package com.prirolix.irmobile.camera;

enum Series {
    Unknown,
    PI,
    Xi,
    ;
}
