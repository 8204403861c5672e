/*
 * Bridges a native camera library, for a USB thermal camera or a simulator, to Java callers.
 * Native code reports each frame through onNewFrameCallback, which copies it under frameLock into
 * the incoming buffers. getFrame later copies those buffers into the single reused outgoingFrame,
 * so the two sides meet only through frameLock and hasNewFrame. A connect method creates the
 * native side. The buffers and incomingMetadata exist only after setFrameFormat runs, through
 * setFrameDescription, showSnapshot or hideSnapshot. Many public methods just log and forward to a
 * native call and ignore its boolean result.
 */
package com.prirolix.uvccamera;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class UVCCamera {

    /**
     * Lists properties for getProperty and setProperty; id is the number handed to native code.
     */
    public enum Property {
        /**
         * Exposure of the camera sensor
         */
        EXPOSURE(14);

        public final int id;

        Property(final int id) {
            this.id = id;
        }
    }

    private static final String TAG = "UVCCamera";

    /**
     * Guards every incoming field, outgoingFrame and hasNewFrame, which the native callback,
     * getFrame and setFrameFormat all touch.
     */
    private final Object frameLock = new Object();

    /**
     * The callback sets this flag; getFrame and setFrameFormat clear it. getFrame returns null
     * while it is false.
     */
    private boolean hasNewFrame;
    private short[] incomingTempFrame;
    private byte[] incomingColorFrame;
    private byte[] incomingVisibleFrame;
    private Metadata incomingMetadata;
    /**
     * Every getFrame call returns this same instance until the format changes, so a caller holding
     * it sees its contents overwritten by the next getFrame.
     */
    private Frame outgoingFrame;

    /**
     * Set only by connectUsb from uvcOnly, so it stays false after connectSimulator alone. When
     * true, getFrame decodes the visible bytes as a compressed image.
     */
    private boolean isVideoPyrometer;

    /**
     * Copies every native buffer into Java arrays before returning, so getFrame never reads the
     * native buffers themselves.
     */
    private final IFrameCallback onNewFrameCallback =
            new IFrameCallback() {

                @Override
                public void onNewFrame(ByteBuffer tempBuffer, ByteBuffer colorBuffer, ByteBuffer visibleBuffer, int flashAddress,
                                         short motorPos, int posHotSpot, int posColdSpot) {

                    synchronized (frameLock) {

                        if (tempBuffer != null) {

                            // Check if the size matches supposed buffer
                            final int newFrameSize = tempBuffer.asShortBuffer().capacity();
                            // Before any format is set, the expected size is 0, so any non-empty
                            // buffer is rejected. For a 160x120 format, 19200 shorts are expected,
                            // which is 38400 bytes.
                            final int expectedSize = incomingTempFrame == null ? 0 : incomingTempFrame.length;
                            if (newFrameSize != expectedSize) {
                                Log.d(TAG, String.format("Wrong new frame size = %d, expected size = %d",
                                    newFrameSize, expectedSize));

                                // Returning here drops the whole frame: color, visible data and
                                // metadata are not copied, and hasNewFrame keeps its old value.
                                return;
                            }

                            // The byte order must be set before asShortBuffer, because the view
                            // takes the order at creation. Bytes 0xE2, 0x04 read as 1250, which is
                            // 25.0 °C.
                            tempBuffer.order(ByteOrder.LITTLE_ENDIAN);
                            tempBuffer.asShortBuffer().get(incomingTempFrame);
                        }

                        if (colorBuffer != null) {
                            // Rewinds so the copy starts at byte 0. get then needs at least the
                            // array's length, 2 bytes per RGB_565 pixel, remaining in the buffer,
                            // or it throws BufferUnderflowException.
                            colorBuffer.rewind();
                            colorBuffer.get(incomingColorFrame);
                        }

                        if (visibleBuffer != null) {
                            // The array follows each buffer's capacity, so visible images of any
                            // length, such as compressed ones, fit without a fixed format.
                            if (incomingVisibleFrame == null || incomingVisibleFrame.length != visibleBuffer.capacity()) {
                                incomingVisibleFrame = new byte[visibleBuffer.capacity()];
                            }
                            visibleBuffer.get(incomingVisibleFrame);
                        }

                        incomingMetadata.flashAddress = flashAddress;
                        incomingMetadata.focusMotorPos = motorPos;
                        incomingMetadata.hotSpotPos = posHotSpot;
                        incomingMetadata.coldSpotPos = posColdSpot;

                        // The flag is set last, after all copies, so getFrame never sees a
                        // half-filled frame.
                        hasNewFrame = true;
                    }
                }
            };

    /**
     * Native functions.
     */

    private native boolean nativeCreate(IFrameCallback frameCallback, boolean isSimulator, AssetManager assetManager);

    private native boolean nativeConnectUsb(int vendorId, int productId, int fileDescriptor, int busNum, int devNum, String usbfs, boolean uvcOnly);

    private native boolean nativeConnectSimulator();

    private native int[] nativeGetSupportedVideoFormats();

    private native boolean nativeSetFrameDescription(int[] frameDescription, int[] extraFrameDescription);

    private native boolean nativeSetCaliMainSection(float[] caliMainSection);

    private native boolean nativeSetLongwaveTemperatureRange(short firstPixelVal, float[] temperatures,
                                                               double chipTempRef, double energyDeltaBXFRef,
                                                               double[] cosinus, double[] alpha,
                                                               double[] boxFactor, double[] boxOffset, int[] deadPixels);

    private native boolean nativeSetShortwaveTemperatureRange(byte[] tempRangeData, float tempMin, float tempMax);

    private native boolean nativeSetPalette(int[] palette);

    private native boolean nativeStartStreaming(boolean matchRatio);

    private native boolean nativeDestroy();

    private native boolean nativeSetColorScale(float scaleFactor, float scaleOffset);

    private native SnapshotMetadata nativeLoadSnapshot(String fileName);

    private native boolean nativeShowSnapshot();

    private native void nativeHideSnapshot();

    private native boolean nativeTakeSnapshot(SnapshotMetadata metaData);

    private native void nativeRecordFrames(boolean state, String fileName);

    private native int nativeGetProperty(int id);

    private native boolean nativeSetProperty(int id, int value);

    static {
        // Loads the library when the class initializes; if the library is absent, an
        // UnsatisfiedLinkError is thrown there.
        System.loadLibrary("UVCCameraNativeLibrary");
    }

    /**
     * Creates the native side before connecting. Only the connect result is returned; the
     * nativeCreate result is ignored.
     */
    public boolean connectUsb(int vendorID, int productID, int fd, int busNum, int devNum, String devName, boolean uvcOnly, AssetManager assetManager) {
        isVideoPyrometer = uvcOnly;

        Log.d(TAG, "nativeCreate(USB)");
        nativeCreate(onNewFrameCallback, false, assetManager);

        Log.d(TAG, String.format("nativeConnect(vendorId = %d, productId = %d, fileDescriptor = %d, busNum = %d, devNum = %d, usbfsName = %s, isVideoPyrometer = %b)",
                vendorID, productID, fd, busNum, devNum, devName, uvcOnly));
        return nativeConnectUsb(vendorID, productID, fd, busNum, devNum, devName, uvcOnly);
    }

    /**
     * Returns true whatever either native call reports.
     */
    public boolean connectSimulator(AssetManager assetManager) {
        Log.d(TAG, "nativeCreate(Simulator)");
        nativeCreate(onNewFrameCallback, true, assetManager);
        nativeConnectSimulator();

        return true;
    }

    public int[] getSupportedVideoFormats() {
        Log.d(TAG, "nativeGetSupportedVideoFormats()");
        return nativeGetSupportedVideoFormats();
    }

    public void setFrameDescription(int[] frameDescription, int[] extraFrameDescription) {
        // Resizes the Java buffers before native code learns the new format.
        setFrameFormat(frameDescription);

        Log.d(TAG, "nativeSetFrameDescription()");
        nativeSetFrameDescription(frameDescription, extraFrameDescription);
    }

    private void setFrameFormat(int[] frameSize) {
        // Reads by enum ordinal, so the array must follow FrameDescription's declaration order:
        // IR_WIDTH at index 3, IR_HEIGHT at 4, VIS_WIDTH at 7, VIS_HEIGHT at 8.
        setFrameFormat(frameSize[FrameDescription.IR_WIDTH.ordinal()],
                frameSize[FrameDescription.IR_HEIGHT.ordinal()],
                frameSize[FrameDescription.VIS_WIDTH.ordinal()],
                frameSize[FrameDescription.VIS_HEIGHT.ordinal()]);
    }

    /**
     * Replaces all buffers under the lock. The color array uses 2 bytes per pixel to match
     * RGB_565; for 160x120 that is 19200 shorts and 38400 bytes. A Frame returned earlier keeps
     * its old arrays.
     */
    private void setFrameFormat(int lwidth, int lheight, int vidWidth, int vidHeight) {
        synchronized (frameLock) {
            incomingTempFrame = new short[lwidth * lheight];
            incomingColorFrame = new byte[lwidth * lheight * 2];
            final Bitmap color = Bitmap.createBitmap(lwidth, lheight, Bitmap.Config.RGB_565);
            final Bitmap visible = vidWidth > 0 ? Bitmap.createBitmap(vidWidth, vidHeight, Bitmap.Config.RGB_565) : null;
            // Visible data of the old format is dropped; the next visible frame sizes the array anew.
            incomingVisibleFrame = null;
            incomingMetadata = new Metadata();
            outgoingFrame = new Frame(new short[lwidth * lheight], color, visible, new Metadata());
            // Discards any pending frame copied at the old size.
            hasNewFrame = false;
        }
    }

    private void setSnapshotFrameFormat(int lwidth, int lheight) {
        // Snapshots get no visible bitmap, since a width of 0 leaves it null.
        setFrameFormat(lwidth, lheight, 0, 0);
    }

    public void setCaliMainSection(float[] cal_main) {
        Log.d(TAG, "nativeSetCaliMainSection()");
        nativeSetCaliMainSection(cal_main);
    }

    /**
     * tempMin and tempMax are used only on the short-wave path. On the long-wave path,
     * temperatures and deadPixels must be non-null, and a null element throws NullPointerException
     * when unboxed.
     */
    public void setTemperatureRange(TempRangeData tempRangeData, float tempMin, float tempMax) {
        if (tempRangeData.shortwaveData == null) {
            // Long-wave
            final float[] temps = new float[tempRangeData.temperatures.size()];
            for (int i = 0; i < temps.length; i++) {
                temps[i] = tempRangeData.temperatures.get(i);
            }
            final int[] deadPixels = new int[tempRangeData.deadPixels.size()];
            for (int i = 0; i < deadPixels.length; i++) {
                deadPixels[i] = tempRangeData.deadPixels.get(i);
            }
            Log.d(TAG, "nativeSetLongwaveTemperatureRange()");
            nativeSetLongwaveTemperatureRange(tempRangeData.firstAdu, temps, tempRangeData.chipTempRef, tempRangeData.energyDeltaBXFRef, tempRangeData.cosinus, tempRangeData.alpha, tempRangeData.boxFactor, tempRangeData.boxOffset, deadPixels);
        }
        else {
            // Short-wave
            Log.d(TAG, "nativeSetShortwaveTemperatureRange()");
            nativeSetShortwaveTemperatureRange(tempRangeData.shortwaveData, tempMin, tempMax);
        }
    }

    public void setPalette(int[] palette) {
        Log.d(TAG, "nativeSetPalette()");
        nativeSetPalette(palette);
    }

    public void startStreaming(boolean matchRatio) {
        Log.d(TAG, String.format("nativeStartStreaming(%b)", matchRatio));
        nativeStartStreaming(matchRatio);
    }

    /**
     * Returns null when no new frame has arrived since the last call; otherwise it refills and
     * returns outgoingFrame.
     */
    public Frame getFrame() {
        synchronized (frameLock) {
            // Only return a Frame object, if there is an inbound frame.
            if (!hasNewFrame) {
                return null;
            }

            hasNewFrame = false;

            if (incomingTempFrame != null) {
                // Both arrays were allocated with lwidth*lheight elements in setFrameFormat, so
                // their lengths match.
                System.arraycopy(incomingTempFrame, 0,
                        outgoingFrame.temperature, 0, incomingTempFrame.length);
            }

            if (incomingColorFrame != null) {
                final ByteBuffer wrappedColor = ByteBuffer.wrap(incomingColorFrame);
                outgoingFrame.color.copyPixelsFromBuffer(wrappedColor);
            }

            if (incomingVisibleFrame != null) {
                // BitmapFactory allocates a new Bitmap per frame and returns null for bytes it
                // cannot decode, replacing the visible reference either way.
                if (isVideoPyrometer) {
                    // expects a compressed image, not an uncompressed one like IR camera
                    outgoingFrame.visible = BitmapFactory.decodeByteArray(incomingVisibleFrame, 0, incomingVisibleFrame.length);
                } else {
                    // This raw RGB_565 copy needs the visible bitmap from setFrameFormat, which
                    // exists only when vidWidth > 0.
                    final ByteBuffer wrappedVisible = ByteBuffer.wrap(incomingVisibleFrame);
                    outgoingFrame.visible.copyPixelsFromBuffer(wrappedVisible);
                }
            } else if (isVideoPyrometer) {
                // Clears any decoded visible image left from an earlier frame; the IR camera's
                // visible bitmap is kept for its later frames.
                outgoingFrame.visible = null;
            }

            // Copies into outgoingFrame's own Metadata, so callers never hold incomingMetadata,
            // which the callback overwrites.
            outgoingFrame.metadata.copyFrom(incomingMetadata);

            return outgoingFrame;
        }
    }

    public void disconnect() {
        Log.d(TAG, "nativeDestroy()");
        // Only the native side is destroyed; the Java buffers and outgoingFrame stay allocated.
        nativeDestroy();
    }

    /**
     * Sets color scale values.
     *
     * @param lowCelsius  Low value.
     * @param highCelsius High value.
     */
    public void setColorScale(float lowCelsius, float highCelsius) {
        Log.d(TAG, String.format("setColorScale(%2.1f, %2.1f)", lowCelsius, highCelsius));
        nativeSetColorScale(lowCelsius, highCelsius);
    }

    /**
     * Loads a snapshot file and shows it; returns null if it cannot be loaded.
     */
    public SnapshotMetadata showSnapshot(String filePath) {
        Log.d(TAG, String.format("nativeLoadSnapshot(%s)", filePath));
        // A null result means loading failed, and the buffers stay unchanged.
        final SnapshotMetadata snapshotMetadata = nativeLoadSnapshot(filePath);
        if (snapshotMetadata == null) {
            return null;
        }

        // Resizes to the snapshot's size after a successful load and before showing it. This
        // replaces the live format, which hideSnapshot restores.
        setSnapshotFrameFormat(snapshotMetadata.width, snapshotMetadata.height);

        Log.d(TAG, "nativeShowSnapshot()");
        nativeShowSnapshot();

        return snapshotMetadata;
    }

    /**
     * The caller must pass the live frame description so the buffers regain their streaming sizes
     * once the snapshot is hidden.
     */
    public void hideSnapshot(int[] frameDescription) {
        Log.d(TAG, "nativeHideSnapshot()");
        nativeHideSnapshot();

        setFrameFormat(frameDescription);
    }

    public boolean takeSnapshot(SnapshotMetadata metaData) {
        // Unlike most calls here, this one is not logged; the native result is returned as is.
        return nativeTakeSnapshot(metaData);
    }

    public void recordFrames(boolean state, String path) {
        Log.d(TAG, String.format("nativeRecordFrames(%b)", state));
        nativeRecordFrames(state, path);
    }

    public int getProperty(Property property) {
        Log.d(TAG, "nativeGetProperty()");
        // Passes the property's id, for example 14 for EXPOSURE, and returns the native value
        // unchanged.
        return nativeGetProperty(property.id);
    }

    public void setProperty(Property property, int newValue) {
        Log.d(TAG, String.format("nativeSetProperty(%s, %d)", property.toString(), newValue));
        nativeSetProperty(property.id, newValue);
    }
}
