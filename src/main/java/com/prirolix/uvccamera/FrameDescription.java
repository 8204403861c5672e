/*
 * Names the slots of a frame description array, which UVCCamera reads by ordinal.
 */
package com.prirolix.uvccamera;

public enum FrameDescription {
    RAW_WIDTH, RAW_HEIGHT, FPS, IR_WIDTH, IR_HEIGHT, IR_START_POS, IR_RAW_WIDTH, VIS_WIDTH, VIS_HEIGHT, VIS_START_POS
}
