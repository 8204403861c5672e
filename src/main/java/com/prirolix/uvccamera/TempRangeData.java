/*
 * Carries temperature-range calibration; UVCCamera.setTemperatureRange uses the long-wave fields
 * when shortwaveData is null and otherwise only shortwaveData.
 */
package com.prirolix.uvccamera;

import java.util.ArrayList;

public class TempRangeData {

    public byte[] shortwaveData;
    public short firstAdu;
    public ArrayList<Float> temperatures;
    public double chipTempRef;
    public double energyDeltaBXFRef;
    public double[] cosinus;
    public double[] alpha;
    public double[] boxFactor;
    public double[] boxOffset;
    public ArrayList<Integer> deadPixels;
}
