/*
 * Plain mutable data record describing one temperature range and its frame rates.
 */
package com.prirolix.irmobile.camera;

import java.util.List;

class TemperatureRange {
    int fid;
    int min;
    int max;
    double lambda;
    int skim;
    List<FrameRate> frameRates;
}
