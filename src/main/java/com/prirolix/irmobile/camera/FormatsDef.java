/*
 * Reads the Formats.def asset into a list of VideoFormat records, then filters that list for a
 * given device. load parses sections opened by a [Format] line and closed by [Format end], with
 * "Key = value" lines inside. getVideoFormats keeps the formats whose hardware and firmware
 * revision ranges contain the device's revisions and whose input size and rate match one of the
 * supplied settings triples. load must run first: until then the list is null and getVideoFormats
 * returns null. In pyrometer mode the file is ignored and formats are built from the settings
 * alone.
 */
package com.prirolix.irmobile.camera;

import android.content.Context;

import com.prirolix.uvccamera.FrameDescription;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class FormatsDef {

    /**
     * Returns false on any exception, such as a missing asset or a bad number, and on an unknown
     * key. The list is replaced at the start, so a failed load keeps the formats parsed before the
     * failure. Lines starting with "#" and lines outside a section are skipped.
     */
    public boolean load(Context context) {
        videoFormats = new ArrayList<>();

        try {
            InputStream is = context.getAssets().open("Formats.def");
            BufferedReader br = new BufferedReader(new InputStreamReader(is));

            VideoFormat videoFormat = null;
            boolean parseFormat = false;
            boolean running = true;
            while (running) {
                String line = br.readLine();

                if (null == line) {
                    running = false;
                    break;
                } else if (line.startsWith("#")) {
                    continue;
                } else if (line.contains("[Format]")) {
                    videoFormat = new VideoFormat();
                    videoFormats.add(videoFormat);
                    parseFormat = true;
                } else if (line.contains("[Format end]")) {
                    parseFormat = false;
                } else if (!parseFormat) {
                    continue;
                } else {
                    // The separator must be exactly " = " with single spaces; a line without it,
                    // or with it more than once, is skipped without error.
                    String[] parts = line.split(" = ");
                    if (2 != parts.length) {
                        continue;
                    }
                    switch (parts[0]) {
                        case "Name":
                            videoFormat.Name = parts[1];
                            break;
                        case "Guid":
                            videoFormat.GUID = parts[1];
                            break;
                        case "HWRev": {
                            //HWRev = (0..7)(0..7)
                            parts = parts[1].split("\\)\\(");
                            // Each group becomes an inclusive pair {low, high}: "(0..7)(0..7)"
                            // splits into "(0..7" and "0..7)", the parentheses are stripped, and
                            // {0, 7} is added twice. A group that is not "a..b" throws and makes
                            // load return false.
                            for (String it : parts) {
                                String[] range = it.replaceAll("[()]", "").split("\\.\\.");
                                videoFormat.HWRev.add(new int[]{Integer.parseInt(range[0]), Integer.parseInt(range[1])});
                            }
                        }
                        break;
                        case "FWRev": {
                            //FWRev = (0..0)
                            parts = parts[1].split("\\)\\(");
                            // Same range syntax as HWRev. Several groups give several pairs, and a
                            // revision matches if any one pair contains it.
                            for (String it : parts) {
                                String[] range = it.replaceAll("[()]", "").split("\\.\\.");
                                videoFormat.FWRev.add(new int[]{Integer.parseInt(range[0]), Integer.parseInt(range[1])});
                            }
                        }
                        break;
                        case "Channels": {
                            //Channels = 10
                            videoFormat.Channels = Integer.parseInt(parts[1]);
                        }
                        break;
                        case "In": {
                            //In = 640 480 30
                            parts = parts[1].split("\\s");

                            // Filled as width, height, frame rate; getVideoFormats compares these
                            // three with each settings triple. A value with fewer than three
                            // numbers throws, which fails the load.
                            videoFormat.In[0] = Integer.parseInt(parts[0]);
                            videoFormat.In[1] = Integer.parseInt(parts[1]);
                            videoFormat.In[2] = Integer.parseInt(parts[2]);
                        }
                        break;
                        case "Out": {
                            //Out = 62 62 15
                            parts = parts[1].split("\\s");

                            // Out is a list, so each Out line adds another width, height, rate
                            // triple. FrameData takes the first triple as the IR size and the
                            // second, if present, as the visual size.
                            videoFormat.Out.add(new int[]{Integer.parseInt(parts[0]), Integer.parseInt(parts[1]), Integer.parseInt(parts[2])});
                        }
                        break;
                        case "SFrames": {
                            //SFrames = 0
                            videoFormat.SFrames.add(Integer.parseInt(parts[1]));
                        }
                        break;
                        case "Def": {
                            //Def = (2 32 d:48 51 d:64)(1 s:80)
                            parts = parts[1].split("\\)\\(");

                            // Each Def line becomes its own list of parameter-frame strings with
                            // the parentheses removed. For example "(2 32 d:48 51 d:64)(1 s:80)"
                            // yields "2 32 d:48 51 d:64" and "1 s:80".
                            List<String> parameterFrame = new ArrayList<>();
                            videoFormat.Def.add(parameterFrame);

                            for (String it : parts) {
                                parameterFrame.add(it.replaceAll("[()]", ""));
                            }
                        }
                        break;
                        case "DeviceRes": {
                            //DeviceRes = 640 480 30
                            parts = parts[1].split("\\s");

                            videoFormat.DeviceRes[0] = Integer.parseInt(parts[0]);
                            videoFormat.DeviceRes[1] = Integer.parseInt(parts[1]);
                            videoFormat.DeviceRes[2] = Integer.parseInt(parts[2]);
                        }
                        break;
                        default:
                            // An unknown key inside a section stops the whole load with false,
                            // after closing both streams.
                            br.close();
                            is.close();
                            return false;
                    }
                }
            }

            br.close();
            is.close();
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    /**
     * videoSettings is read as flat triples of width, height and rate; for example {640,480,30,
     * 320,240,9} holds two triples. A format is kept when some HWRev pair contains hwRev, some
     * FWRev pair contains fwRev, and In equals one of the triples. File order is preserved. A
     * format with an empty HWRev or FWRev list never matches.
     */
    public VideoFormat[] getVideoFormats(int hwRev, int fwRev, int[] videoSettings, boolean pyrometer) {
        if (null == videoFormats) {
            return null;
        }

        if (pyrometer) {
            return createVideoPyrometerFormats(videoSettings);
        }

        // This local list shadows the field, so the loop below reaches the parsed formats through
        // this.videoFormats.
        List<VideoFormat> videoFormats = new ArrayList<>();

        for (VideoFormat it : this.videoFormats) {
            boolean found = false;
            for (int[] versionPair : it.HWRev) {
                if (versionPair[0] <= hwRev && hwRev <= versionPair[1]) {
                    found = true;
                    break;
                }
            }

            if (!found) {
                continue;
            }

            found = false;
            for (int[] versionPair : it.FWRev) {
                if (versionPair[0] <= fwRev && fwRev <= versionPair[1]) {
                    found = true;
                    break;
                }
            }
            if (!found) {
                continue;
            }
            int width = it.In[0];
            int height = it.In[1];
            int fps = it.In[2];

            // Integer division ignores a trailing incomplete group; a length of 7 checks only two
            // triples.
            for (int i = 0; i < videoSettings.length / 3; ++i) {
                if (width == videoSettings[3 * i] && height == videoSettings[3 * i + 1] && fps == videoSettings[3 * i + 2]) {
                    videoFormats.add(it);
                    break;
                }
            }
        }

        return videoFormats.toArray(new VideoFormat[0]);
    }

    private List<VideoFormat> videoFormats;

    /**
     * Each group of three settings becomes one format. The values are picked by the
     * FrameDescription ordinals of raw width, raw height and frame rate. The same size array is
     * used for In and for both Out entries, so FrameData reports equal IR and visual sizes. HWRev,
     * FWRev and Def stay as VideoFormat sets them.
     */
    private VideoFormat[] createVideoPyrometerFormats(int[] videoSettings) {
        List<VideoFormat> retValue = new ArrayList<>();

        for (int index = 0; index < videoSettings.length; index += 3) {
            VideoFormat vf = new VideoFormat();
            int[] iSize = {videoSettings[index + FrameDescription.RAW_WIDTH.ordinal()], videoSettings[index + FrameDescription.RAW_HEIGHT.ordinal()], videoSettings[index + FrameDescription.FPS.ordinal()]};
            vf.In = iSize;
            vf.Out = new ArrayList<>();
            vf.Out.add(iSize);
            vf.Out.add(iSize);
            retValue.add(vf);
        }
        return retValue.toArray(new VideoFormat[0]);
    }
}
