/*
 * Holds one camera frame: raw temperatures, the thermal and visible bitmaps, and metadata.
 * UVCCamera builds one per frame format and refills it on each getFrame.
 */
package com.prirolix.uvccamera;

import android.graphics.Bitmap;

public class Frame {

    Frame(short[] temperature, Bitmap color, Bitmap visible, Metadata metadata) {
        this.temperature = temperature;
        this.color = color;
        this.visible = visible;
        this.metadata = metadata;
    }

    /**
     * Uses a row-major index; for example x=3, y=2, width=160 gives 3 + 2*160 = 323.
     */
    public float getTemperature(int x, int y, int width) {
        return getTemperature(x + y * width);
    }

    public float getTemperature(int i) {
        // A raw value of 1250 gives 1250/10 - 100 = 25.0 °C.
        return Utils.prirolixToCelsius(temperature[i]);
    }

    /**
     * Raw temperature values, one per pixel; convert with {@link Utils#prirolixToCelsius(short)}.
     */
    public short[] temperature;

    /**
     * Thermal image
     */
    public Bitmap color;

    /**
     * Visible light image
     */
    public Bitmap visible;

    public Metadata metadata;
}
