/*
 * Holds one video format definition as package-private fields written directly; UsbCamera checks
 * the size of Def to decide whether a visible channel exists.
 */
package com.prirolix.irmobile.camera;

import java.util.ArrayList;
import java.util.List;

public class VideoFormat
{
    String Name;
    String GUID;
    List<int[]> HWRev = new ArrayList<>();
    List<int[]> FWRev = new ArrayList<>();
    int[] In = new int[3];
    List<int[]> Out = new ArrayList<>();
    List<Integer> SFrames = new ArrayList<>();
    int Channels;
    List<List<String>> Def = new ArrayList<>();
    int[] DeviceRes = new int[3];

    VideoFormat() {}
}
