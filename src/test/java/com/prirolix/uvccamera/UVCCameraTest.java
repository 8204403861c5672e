package com.prirolix.uvccamera;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Color;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

/**
 * The native library with the simulator camera: 160 x 121 raw words at 27 Hz, IR 160 x 120, metadata after the IR
 * rows. Scene in ADU: background 6000 (top row) .. 6400 (bottom row), a moving disc peaking at 8000.
 */
@RunWith(RobolectricTestRunner.class)
public class UVCCameraTest {

    // RAW_WIDTH, RAW_HEIGHT, FPS, IR_WIDTH, IR_HEIGHT, IR_START_POS, IR_RAW_WIDTH, VIS_WIDTH, VIS_HEIGHT, VIS_START_POS
    private static final int[] FD = {160, 121, 27, 160, 120, 0, 160, 0, 0, 0};
    // byte offsets of the metadata words (Def = (0 120 d:160)(19200 1 m:4 s:156))
    private static final int[] META = {38400, 38401, 38402, 38403, 38404, 38405, 38406, 38407};

    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    private final UVCCamera camera = new UVCCamera();

    @Before
    public void connect() {
        Context context = RuntimeEnvironment.getApplication();
        camera.connectSimulator(context.getAssets());
        camera.setFrameDescription(FD, META);
        int[] palette = new int[720]; // blue (0) .. red (239)
        for (int i = 0; i < 240; i++) {
            palette[3 * i] = i;
            palette[3 * i + 2] = 239 - i;
        }
        camera.setPalette(palette);
    }

    @After
    public void disconnect() {
        camera.disconnect();
    }

    /** ADU 5000..9000 -> 0..40 °C; pixel 5 dead, pixel 10 with gain 1.1. */
    private void setLongwaveRange() {
        TempRangeData data = new TempRangeData();
        data.firstAdu = 5000;
        data.temperatures = new ArrayList<>();
        for (int i = 0; i <= 4000; i++) {
            data.temperatures.add(i * 0.01f);
        }
        int n = 160 * 120;
        data.cosinus = new double[n];
        Arrays.fill(data.cosinus, 1.0);
        data.cosinus[5] = 0;
        data.cosinus[10] = 1.1;
        data.alpha = new double[n];
        data.boxFactor = new double[n];
        data.boxOffset = new double[n];
        data.deadPixels = new ArrayList<>(Collections.singletonList(5));
        camera.setTemperatureRange(data, 0, 40);
    }

    private Frame nextFrame() throws InterruptedException {
        camera.getFrame(); // drops a frame made before the last change
        for (int i = 0; i < 500; i++) {
            Frame frame = camera.getFrame();
            if (frame != null) {
                return frame;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("no frame");
    }

    @Test
    public void simulatorReportsItsFormatStreamsAndStopsOnDisconnect() throws Exception {
        assertArrayEquals(new int[]{160, 121, 27}, camera.getSupportedVideoFormats());
        setLongwaveRange();
        camera.startStreaming(false);
        camera.startStreaming(false); // again while streaming: harmless
        assertNotNull(nextFrame());

        camera.disconnect();
        camera.getFrame();
        Thread.sleep(200);
        assertNull(camera.getFrame());

        // a USB camera needs the device
        assertFalse(new UVCCamera().connectUsb(0x0403, 0xDE37, 3, 1, 2, "/dev/bus/usb", false, null));
    }

    @Test
    public void framesCarrySceneTemperaturesColoursAndSpots() throws Exception {
        setLongwaveRange();
        camera.startStreaming(false);
        Frame frame = nextFrame();
        int hot = frame.metadata.hotSpotPos;
        int cold = frame.metadata.coldSpotPos;
        assertEquals(30.0f, frame.getTemperature(hot), 0.01f);  // disc centre, 8000 ADU
        assertEquals(10.0f, frame.getTemperature(cold), 0.01f); // top row, 6000 ADU
        assertEquals(14.0f, frame.getTemperature(160 * 119), 0.01f); // bottom row, 6400 ADU
        assertEquals(16.0f, frame.getTemperature(10), 0.01f);   // 6000 ADU x 1.1
        assertEquals(frame.getTemperature(4), frame.getTemperature(5), 0f); // dead pixel takes its neighbour
        for (short t : frame.temperature) {
            assertTrue(t <= frame.temperature[hot] && t >= frame.temperature[cold]);
        }
        // automatic scale: hot spot gets the palette's top (red), cold spot its bottom (blue)
        int hotColor = frame.color.getPixel(hot % 160, hot / 160);
        int coldColor = frame.color.getPixel(cold % 160, cold / 160);
        assertTrue(Color.red(hotColor) > 230 && Color.blue(hotColor) < 8);
        assertTrue(Color.blue(coldColor) > 230 && Color.red(coldColor) < 8);

        Thread.sleep(300);
        assertTrue(nextFrame().metadata.hotSpotPos != hot); // the warm object moves
    }

    @Test
    public void manualAndAutomaticColourScale() throws Exception {
        setLongwaveRange();
        camera.startStreaming(false);
        camera.setColorScale(0, 60);
        Frame frame = nextFrame();
        int hot = frame.metadata.hotSpotPos;
        assertEquals(123, Color.red(frame.color.getPixel(hot % 160, hot / 160)), 8); // 30 °C: index 120 of 0..239
        assertEquals(41, Color.red(frame.color.getPixel(0, 0)), 8);                  // 10 °C: index 40

        camera.setColorScale(0, 0); // automatic: 10 .. 30 °C
        frame = nextFrame();
        hot = frame.metadata.hotSpotPos;
        assertTrue(Color.red(frame.color.getPixel(hot % 160, hot / 160)) > 230);
        assertTrue(Color.red(frame.color.getPixel(0, 0)) < 8);
    }

    @Test
    public void shortwaveRangeInterpolatesPerPixelWithinItsLimits() throws Exception {
        int n = 160 * 120;
        ByteBuffer dat = ByteBuffer.allocate(14 + 2 * (2 + 2 * n)).order(ByteOrder.LITTLE_ENDIAN);
        dat.position(14);
        dat.putShort((short) 1000); // 0 °C at 6000 ADU
        for (int i = 0; i < n; i++) dat.putShort((short) 6000);
        dat.putShort((short) 1400); // 40 °C at 8000 ADU
        for (int i = 0; i < n; i++) dat.putShort((short) 8000);
        TempRangeData data = new TempRangeData();
        data.shortwaveData = dat.array();
        camera.setTemperatureRange(data, 0, 35);
        camera.startStreaming(false);
        Frame frame = nextFrame();
        assertEquals(0.0f, frame.getTemperature(frame.metadata.coldSpotPos), 0.01f);
        assertEquals(8.0f, frame.getTemperature(160 * 119), 0.01f); // 6400 ADU
        assertEquals(35.0f, frame.getTemperature(frame.metadata.hotSpotPos), 0.01f); // 40 °C held at tMax
    }

    @Test
    public void snapshotShownAgainHasItsTemperaturesAndMetadata() throws Exception {
        setLongwaveRange();
        camera.startStreaming(false);
        SnapshotMetadata m = new SnapshotMetadata();
        m.filePath = new File(dir.getRoot(), "2024-01-02 03-04-05 16100059.tiff").getPath();
        m.serialNumber = 16100059;
        m.optics = 38;
        m.tempMinRange = -20;
        m.tempMaxRange = 100.5f;
        m.lambda = 11.25;
        m.hardwareRev = 400;
        m.firmwareRev = 2439;
        short[] taken;
        do { // until no frame came between reading it and the snapshot
            taken = nextFrame().temperature.clone();
            assertTrue(camera.takeSnapshot(m));
        } while (camera.getFrame() != null);

        SnapshotMetadata loaded = camera.showSnapshot(m.filePath);
        assertEquals(m.filePath, loaded.filePath);
        assertEquals(160, loaded.width);
        assertEquals(120, loaded.height);
        assertEquals(16100059, loaded.serialNumber);
        assertEquals(38, loaded.optics);
        assertEquals(-20f, loaded.tempMinRange, 0f);
        assertEquals(100.5f, loaded.tempMaxRange, 0f);
        assertEquals(11.25, loaded.lambda, 0);
        assertEquals(400, loaded.hardwareRev);
        assertEquals(2439, loaded.firmwareRev);
        Thread.sleep(300);
        assertArrayEquals(taken, nextFrame().temperature);
        assertArrayEquals(taken, nextFrame().temperature);

        camera.hideSnapshot(FD);
        Thread.sleep(300);
        assertFalse(Arrays.equals(taken, nextFrame().temperature)); // live again

        File notTiff = dir.newFile("x.tiff");
        Files.write(notTiff.toPath(), new byte[]{'M', 'M', 0, 42, 1, 2, 3, 4, 5});
        assertNull(camera.showSnapshot(notTiff.getPath()));
    }

    @Test
    public void recordingWritesRawFrames() throws Exception {
        setLongwaveRange();
        File file = new File(dir.getRoot(), "simulator_video.bin");
        camera.startStreaming(false);
        camera.recordFrames(true, file.getPath());
        nextFrame();
        nextFrame();
        camera.recordFrames(false, file.getPath());
        long size = file.length();
        int frameBytes = 160 * 121 * 2;
        assertTrue(size >= 2L * frameBytes && size % frameBytes == 0);
        Thread.sleep(100);
        assertEquals(size, file.length()); // stopped

        ByteBuffer raw = ByteBuffer.wrap(Files.readAllBytes(file.toPath())).order(ByteOrder.LITTLE_ENDIAN);
        int min = 65535, max = 0;
        for (int i = 0; i < 160 * 120; i++) {
            min = Math.min(min, raw.getShort(2 * i));
            max = Math.max(max, raw.getShort(2 * i));
        }
        assertEquals(6000, min);
        assertEquals(8000, max);
        assertEquals(1300, raw.getShort(2 * 19201)); // chip temperature word in the metadata
    }
}
