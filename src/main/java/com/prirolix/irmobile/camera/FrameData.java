/*
 * Turns a parsed VideoFormat into the numeric frame layout and turns Def strings into lists of
 * metadata offsets. getFrameDescription fills a 10-slot array, indexed by FrameDescription
 * ordinals, with the raw size, frame rate and IR size. It also fills the IR start taken from the
 * first "d:" buffer; when there are two or more Out sizes it adds the visual size and a start from
 * the last Def line. GetMetadataPositions expands each Def line, with GetMetadataPosition doing
 * one parameter frame at a time, into one flat array of offsets covering every "m:" buffer.
 */
package com.prirolix.irmobile.camera;

import com.prirolix.uvccamera.FrameDescription;

import java.util.ArrayList;
import java.util.List;

public class FrameData {
    /**
     * Out must hold at least one size. The IR start is the first number of the first parameter
     * frame that has a "d:" token, plus the sizes of the tokens before that one. For "2 32 d:48 51
     * d:64" this gives IR raw width 48 and start 2; for "4 1 s:10 d:20" it gives width 20 and
     * start 4 + 10 = 14. These values keep the file's units, while GetMetadataPosition doubles
     * them. With no "d:" anywhere, both the width and the start stay 0.
     */
    public static int[] getFrameDescription(VideoFormat videoFormat) {
        int[] frameDescription = new int[10];

        frameDescription[FrameDescription.RAW_WIDTH.ordinal()] = videoFormat.In[0];
        frameDescription[FrameDescription.RAW_HEIGHT.ordinal()] = videoFormat.In[1];
        frameDescription[FrameDescription.FPS.ordinal()] = videoFormat.In[2];
        frameDescription[FrameDescription.IR_WIDTH.ordinal()] = videoFormat.Out.get(0)[0];
        frameDescription[FrameDescription.IR_HEIGHT.ordinal()] = videoFormat.Out.get(0)[1];

        int startPos = 0;
        boolean found = false;
        for (List<String> d : videoFormat.Def) {
            if (found) {
                break;
            }
            for (String s : d) {
                if (found) {
                    break;
                }
                String[] so = s.trim().split(" ");
                for (int i = 2; i < so.length; ++i) {
                    if (so[i].startsWith("d:")) {
                        frameDescription[FrameDescription.IR_RAW_WIDTH.ordinal()] = Integer.valueOf(so[i].substring(2));
                        found = true;
                        startPos = Integer.valueOf(so[0]);
                        for (int j = 2; j < i; ++j) {
                            startPos += Integer.valueOf(so[j].substring(2));
                        }
                        break;
                    }
                }
            }
        }
        frameDescription[FrameDescription.IR_START_POS.ordinal()] = startPos;

        // A single Out size means no visual stream, so the visual width, height and start stay 0.
        if (1 == videoFormat.Out.size()) {
            return frameDescription;
        }

        frameDescription[FrameDescription.VIS_WIDTH.ordinal()] = videoFormat.Out.get(1)[0];
        frameDescription[FrameDescription.VIS_HEIGHT.ordinal()] = videoFormat.Out.get(1)[1];

        // Last line must contain visual/metadata information
        startPos = 0;
        // Only the first parameter frame of the last Def line is searched. If it has no "d:"
        // token, the visual start stays 0.
        if (videoFormat.Def.size() > 0) {
            String[] s = videoFormat.Def.get(videoFormat.Def.size() - 1).get(0).trim().split(" ");
            for(int j = 2; j < s.length; ++j) {
                if (s[j].startsWith("d:")) {
                    startPos = Integer.valueOf(s[0]);
                    for (int k = 2; k < j; ++k) {
                        startPos += Integer.valueOf(s[k].substring(2));
                    }
                    break;
                }
            }
        }

        frameDescription[FrameDescription.VIS_START_POS.ordinal()] = startPos;

        return frameDescription;
    }

    /**
     * Buffer kinds in a parameter frame, chosen by the token's first letter: 'd' for Data, 'm' for
     * Metadata, 's' for Skip.
     */
    private enum FrameDataType {Data, Metadata, Skip}

    /**
     * The first pass stores each frame's offsets and adds up a total length per Def line. The
     * second pass copies each line's frames, in order, into one array of that length.
     * GetMetadataPosition must return non-null for every frame, or the clone call throws.
     */
    public static List<int[]> GetMetadataPositions(List<List<String>> videoFormatDef) {
        List<int[][]> temp = new ArrayList<>();
        List<Integer> lengths = new ArrayList<>();

        int fIndex = 0;
        for (List<String> def : videoFormatDef) {
            int[][] row = new int[def.size()][];
            temp.add(row);

            lengths.add(0);
            int pIndex = 0;
            for (String d : def) {
                row[pIndex] = GetMetadataPosition(d).clone();
                lengths.set(fIndex, lengths.get(fIndex) + row[pIndex].length);
                ++pIndex;
            }
            ++fIndex;
        }

        List<int[]> positions = new ArrayList<>();
        int index = 0;
        for (int[][] definitions : temp) {
            int[] position = new int[lengths.get(index++)];
            positions.add(position);

            int pos = 0;
            for (int[] p : definitions) {
                System.arraycopy(p, 0, position, pos, p.length);
                pos += p.length;
            }
        }
        return positions;
    }

    /**
     * Tokens are a start offset, a cycle count, then letter:size buffers, and every offset and
     * size is doubled. For each cycle it walks the buffers in order: it records every offset
     * inside an 'm' buffer and jumps over the others. For "1 2 d:1 m:2" the offset starts at 2 and
     * the sizes are 2 and 4, giving {4,5,6,7,10,11,12,13}.
     */
    private static int[] GetMetadataPosition(String parameterFrame) {
        //(2 32 d:48 51 d:64)
        String[] parts = parameterFrame.replaceAll("^\\s+", "").replaceAll("\\s+$", "").split("\\s+");

        int offset = Integer.parseInt(parts[0]) * 2;

        long cycle = Long.parseLong(parts[1]);

        // bufferCount is the number of ':' characters, so it must equal the number of buffer
        // tokens. A token that starts with anything other than 'm', 'd' or 's' returns null.
        int bufferCount = parameterFrame.length() - parameterFrame.replace(":", "").length();
        if (0 == bufferCount) {
            return null;
        }
        int[] bufferSize = new int[bufferCount];
        FrameDataType[] bufferType = new FrameDataType[bufferCount];

        int bInt = 0;
        for (int j = 2; j < parts.length; ++j) {
            char c = parts[j].charAt(0);
            switch (c) {
                case 'm':
                    bufferType[bInt] = FrameDataType.Metadata;
                    break;
                case 'd':
                    bufferType[bInt] = FrameDataType.Data;
                    break;
                case 's':
                    bufferType[bInt] = FrameDataType.Skip;
                    break;
                default:
                    return null;
            }
            bufferSize[bInt++] = Integer.valueOf(parts[j].substring(2)) * 2;
        }

        int len = 0;
        for (int j = 0; j < bufferCount; ++j) {
            if (FrameDataType.Metadata == bufferType[j]) {
                len += bufferSize[j];
            }
        }
        // With no 'm' buffer the length is 0 and an empty array comes back, not null.
        int[] position = new int[len * (int) cycle];

        len = 0;
        for (int j = 0; j < cycle; ++j) {
            for (int k = 0; k < bufferCount; ++k) {
                if (FrameDataType.Metadata == bufferType[k]) {
                    for (int z = 0; z < bufferSize[k]; ++z) {
                        position[len++] = offset++;
                    }
                } else {
                    offset += bufferSize[k];
                }
            }
        }

        return position;
    }
}
