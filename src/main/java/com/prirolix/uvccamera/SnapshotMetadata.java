/*
 * Plain snapshot data: UVCCamera.showSnapshot gets one from native loading and sizes its buffers
 * from width and height.
 */
package com.prirolix.uvccamera;

@SuppressWarnings("unused")
public class SnapshotMetadata {
    public String filePath;
    public float tempMinRange;
    public float tempMaxRange;
    public int width;
    public int height;
    public double lambda;
    public int optics;
    public int serialNumber;
    public int firmwareRev;
    public int hardwareRev;
}
