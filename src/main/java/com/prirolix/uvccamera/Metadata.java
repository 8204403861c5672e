package com.prirolix.uvccamera;

/**
 * Per-frame values reported alongside the image by IFrameCallback.
 */
public class Metadata {

    /**
     * Copies fields into this instance so the outgoing frame keeps its own object across frames.
     */
    public void copyFrom(Metadata metadata) {
        this.flashAddress = metadata.flashAddress;
        this.focusMotorPos = metadata.focusMotorPos;
        this.hotSpotPos = metadata.hotSpotPos;
        this.coldSpotPos = metadata.coldSpotPos;
    }

    /**
     * internal address pointing to the frame in flash memory
     */
    public int flashAddress;

    /**
     * current focus position
     */
    public short focusMotorPos;

    /**
     * @see IFrameCallback#onNewFrame(ByteBuffer, ByteBuffer, ByteBuffer, int, short, int, int)
     */
    public int hotSpotPos;

    /**
     * @see IFrameCallback#onNewFrame(ByteBuffer, ByteBuffer, ByteBuffer, int, short, int, int)
     */
    @SuppressWarnings("unused")
    public int coldSpotPos;
}
