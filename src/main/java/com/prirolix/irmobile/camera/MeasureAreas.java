/*
 * Holds three measurement points on an image, hot, cold and free, each with an on/off flag that
 * starts active. Hot and cold are set from a linear pixel index. fixCoordinates moves points that
 * lie outside the image: hot and cold go to the origin, and the free spot goes to the centre.
 */
package com.prirolix.irmobile.camera;

import android.graphics.Point;

public class MeasureAreas {

    public boolean hotSpotActive = true;
    public boolean coldSpotActive = true;
    public boolean freeSpotActive = true;
    public Point hotSpot = new Point();
    public Point coldSpot = new Point();
    public Point freeSpot = new Point();

    MeasureAreas() {

    }

    /**
     * Row-major index to coordinates; width must be nonzero. Index 1285 with width 640 gives x 5,
     * y 2.
     */
    void setHotSpot(int pixelPos, int width) {
        hotSpot.x = (pixelPos % width);
        hotSpot.y = (pixelPos / width);
    }

    void setColdSpot(int pixelPos, int width) {
        coldSpot.x = (pixelPos % width);
        coldSpot.y = (pixelPos / width);
    }

    void fixCoordinates(int width, int height) {
        if(hotSpot.x < 0 || hotSpot.x >= width ||
                hotSpot.y < 0 || hotSpot.y >= height) {
            hotSpot.x = hotSpot.y = 0;
        }

        if(coldSpot.x < 0 || coldSpot.x >= width ||
                coldSpot.y < 0 || coldSpot.y >= height) {
            coldSpot.x = coldSpot.y = 0;
        }

        if(freeSpot.x < 0 || freeSpot.x >= width ||
                freeSpot.y < 0 || freeSpot.y >= height) {
            freeSpot.x = width / 2;
            freeSpot.y = height / 2;
        }
    }

    void clear() {
        coldSpot.x = coldSpot.y = hotSpot.x = hotSpot.y = freeSpot.x = freeSpot.y = 0;
    }
}
