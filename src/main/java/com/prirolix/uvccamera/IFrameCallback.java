package com.prirolix.uvccamera;

import java.nio.ByteBuffer;

/**
 * Frames sent by the infrared and visible light cameras.
 */
public interface IFrameCallback {

    /**
     * New frame from the USB camera.
     *
     * @param tempBuffer    thermal image as raw temperature values
     * @param colorBuffer   graphical representation of the thermal image
     * @param visibleBuffer visible light image
     * @param flashAddress  internal code
     * @param focusPos      focus motor position
     * @param hotSpotPos    hot spot position
     * @param coldSpotPos   cold spot position
     */
    @SuppressWarnings("unused")
    void onNewFrame(ByteBuffer tempBuffer, ByteBuffer colorBuffer, ByteBuffer visibleBuffer, int flashAddress, short focusPos, int hotSpotPos, int coldSpotPos);
}
