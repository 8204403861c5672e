/*
 * Holds the filter positions each with a device code and a drawable id, and cycles through them
 * with getNext. It implements neither Indexed nor Showable, so it is shown as an image rather than
 * a string.
 */
package com.prirolix.irmobile.pyrometer.models.enums;

import com.prirolix.irmobile.R;

public enum CSVisionFilterPosition {
    MAX_FILTER(0, R.drawable.ic_csvision_filter_max),
    DIMMED_FILTER(1, R.drawable.ic_csvision_filter_dimmed),
    NO_FILTER(2, R.drawable.ic_csvision_filter_off),
    ;
    private final int code;
    private final int imageId;


    CSVisionFilterPosition(int code, int imageId) {
        this.code = code;
        this.imageId = imageId;
    }

    public int getCode() {
        return this.code;
    }

    public int getImageId(){
        return this.imageId;
    }

    /**
     * An unknown code throws an unchecked RuntimeException rather than returning null or logging.
     */
    public static CSVisionFilterPosition withCode(int code){
        for (CSVisionFilterPosition mode : values()) {
            if (mode.code == code) {
                return mode;
            }
        }
        throw new RuntimeException("CSVisionFilterPosition code not found");
    }

    /**
     * Cycles NO_FILTER to DIMMED_FILTER to MAX_FILTER and back to NO_FILTER, so three calls return
     * to the start.
     */
    public CSVisionFilterPosition getNext(){
        switch (this){
            case NO_FILTER:
                return DIMMED_FILTER;
            case DIMMED_FILTER:
                return MAX_FILTER;
            case MAX_FILTER:
            default:
                return NO_FILTER;
        }
    }
}
