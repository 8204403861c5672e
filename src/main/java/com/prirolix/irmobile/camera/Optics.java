/*
 * Data holder for a lens: serial number, G7 flag, FOV and temperature ranges.
 */
package com.prirolix.irmobile.camera;

import java.util.List;

class Optics {
    int serialNumber;
    boolean isG7;
    int FOV;
    List<TemperatureRange> tempRanges;
}
