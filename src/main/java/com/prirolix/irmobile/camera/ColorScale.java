/*
 * Holds the settings of one color scale: a mode for how the range is picked, plus a min/max pair
 * and a left/right pair of temperatures. Mode maps to fixed integers so it can be stored as a
 * number and read back.
 */
package com.prirolix.irmobile.camera;

public class ColorScale {
    public Mode mode = Mode.MIN_MAX;
    public float minTemp;
    public float maxTemp;

    public float leftTemp;
    public float rightTemp;


    /**
     * All five fields are primitives or enum constants, so the target ends up independent of src.
     */
    void copyFrom(ColorScale src) {
        this.mode = src.mode;
        this.minTemp = src.minTemp;
        this.maxTemp = src.maxTemp;
        this.leftTemp = src.leftTemp;
        this.rightTemp = src.rightTemp;
    }

    public enum Mode {
        MANUAL(0),
        MIN_MAX(1),
        THREE_SIGMA(2);

        private final int value;
        Mode(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }


        /**
         * Anything other than 0, 1 or 2 falls back to MANUAL rather than failing; for example 7 or
         * -1 both give MANUAL.
         */
        public static Mode fromInteger(int value) {
            switch (value) {
                case 0: return MANUAL;
                case 1: return MIN_MAX;
                case 2: return THREE_SIGMA;
                default: return MANUAL;
            }
        }
    }
}
