/*
 * Reads color palettes from text files in the app's "palettes" asset folder. getNames takes the
 * "Name:" line from each file. get parses the file at a given index into a flat R,G,B int array of
 * exactly 240 colors. getGradientColors packs such an array into Android color ints. getNames and
 * get both list files through getFileNames, so an index into the names array selects the same file
 * in get.
 */
package com.prirolix.irmobile.camera;

import android.content.Context;
import android.graphics.Color;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

class Palette {
    private static final String DIRECTORY_NAME = "palettes";

    private static final int RGB_SIZE = 3;

    /**
     * Returns one entry per asset file, in listing order, or null if listing or reading fails. A
     * file with no "Name:" line leaves null in its slot.
     */
    static String[] getNames(Context context) {
        String[] fileNames = getFileNames(context);
        if (fileNames == null) {
            return null;
        }
        String[] names = new String[fileNames.length];
        try {
            for (int i = 0; i < fileNames.length; ++i) {
                InputStream inputStream = context.getAssets().open(DIRECTORY_NAME + "/" + fileNames[i]);
                BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
                String line;
                while ((line = reader.readLine()) != null) {
                    if (line.contains("Name:")) {
                        // Only the first matching line counts. The regex drops the label and at
                        // most one whitespace character, so "Name: Iron" becomes "Iron".
                        names[i] = line.replaceAll("Name:[\\s]?", "");
                        break;
                    }
                }
                reader.close();
                inputStream.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return names;
    }

    /**
     * Returns null when the index is past the listing, the Count line is missing or not exactly
     * 240, or reading fails.
     */
    static int[] get(int index, Context context) {
        String[] fileNames = getFileNames(context);
        if (index >= fileNames.length) {
            return null;
        }

        try {
            InputStream inputStream = context.getAssets().open(DIRECTORY_NAME + "/" + fileNames[index]);
            int[] colorTable = new int[240 * RGB_SIZE];
            String line;
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
            int size = -1;
            while ((line = reader.readLine()) != null) {
                if (line.contains("Count:")) {
                    // Strips whitespace, colons and letters so only the digits remain: "Count:
                    // 240" becomes "240", giving size 720, which matches the table length.
                    line = line.replaceAll("[\\s:A-Za-z]+", "");
                    size = Integer.parseInt(line) * RGB_SIZE;
                    if (size != colorTable.length) {
                        reader.close();
                        return null;
                    }
                    break;
                }
            }
            if (size == -1) {
                // "Count:" is missing
                reader.close();
                return null;
            }
            // Lines before "Data:" are skipped. Each later line "r;g;b" fills three consecutive
            // slots. Parsing stops at the first empty line or at end of file.
            boolean dataFound = false;
            line = reader.readLine();
            int i = 0;
            while (line != null && line.length() != 0) {
                if (dataFound == false) {
                    dataFound = line.contains("Data:");
                } else {
                    // Whitespace is removed first so that "12; 34; 56" still parses. The split
                    // limit of 3 keeps any extra fields inside the third value.
                    line = line.replaceAll("\\s", "");
                    String splitData[] = line.split(";", RGB_SIZE);
                    colorTable[i++] = Integer.parseInt(splitData[0]);
                    colorTable[i++] = Integer.parseInt(splitData[1]);
                    colorTable[i++] = Integer.parseInt(splitData[2]);
                }
                line = reader.readLine();
            }

            reader.close();
            inputStream.close();
            return colorTable;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Produces length / 3 colors, and any leftover values at the end are ignored. For example,
     * {255, 0, 0, 0, 0, 255} gives red, then blue.
     */
    static int[] getGradientColors(int[] palette) {
        int count = palette.length / RGB_SIZE;
        int[] colors = new int[count];
        for (int i = 0; i < count; ++i) {
            int index = i * RGB_SIZE;
            colors[i] = Color.rgb(palette[index], palette[index + 1], palette[index + 2]);
        }
        return colors;
    }

    /**
     * Returns null when the asset folder cannot be listed.
     */
    private static String[] getFileNames(Context context) {
        String[] fileNames = null;
        try {
            fileNames = context.getAssets().list(DIRECTORY_NAME);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return fileNames;
    }
}
