/*
 * Runs the simulator camera end to end. The @Before method connects, waits for the offered
 * formats, picks one from the format definitions, loads calibration from a local download server
 * and starts streaming; each test then reads frames through nextFrame. The scene's ADU values and
 * the calibration make every expected temperature exact: 8000 ADU gives 20 + 2000 × 0.02 = 60 °C.
 * The tests change the colour scale, calibration and temperature range on the running camera, take
 * and replay a snapshot, and record raw frames. They also drive UVCCamera's frame callback
 * directly through reflection for the visible-channel cases.
 */
package com.prirolix.irmobile.camera;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Color;
import android.os.Environment;

import com.prirolix.uvccamera.Frame;
import com.prirolix.uvccamera.IFrameCallback;
import com.prirolix.uvccamera.SnapshotMetadata;
import com.prirolix.uvccamera.TempRangeData;
import com.prirolix.uvccamera.UVCCamera;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;

import standin.DownloadServer;

/**
 * The simulator camera with the native library, joined as CameraActivity joins it: format from Formats.def, the
 * shipped calibration (6000 ADU = 20 °C, 0.02 °C per ADU), the Iron palette. Scene in ADU: background 6000 (top row)
 * .. 6400 (bottom row), a moving disc peaking at 8000.
 */
@RunWith(RobolectricTestRunner.class)
public class CameraTest {

  /**
   * This is the first pixel of row 119, the last of 120 rows, where the background is 6400 ADU,
   * i.e. 28 °C.
   */
  private static final int BOTTOM_LEFT = 160 * 119;

  private final Context context = RuntimeEnvironment.getApplication();
  /**
   * Index 5 is the Iron palette, and assertColour compares pixels against these triples.
   */
  private final int[] palette = Palette.get(5, context);
  private Camera camera;
  private VideoFormat[] videoFormats;
  private TemperatureRange tempRange;
  private TempRangeData tempRangeData;

  @Before
  public void connectAndStream() throws Exception {
    // The listener is called outside the test's flow, so the offered format ids come back through
    // an AtomicReference that CalibrationDataTest.await waits on.
    AtomicReference<int[]> reported = new AtomicReference<>();
    camera = Camera.create(Camera.Type.SIMULATOR, context);
    camera.setListener(new Camera.Listener() {
      @Override public void onCameraConnected(int[] videoFormatIds) { reported.set(videoFormatIds); }
      @Override public void onCameraDisconnected() {}
      @Override public void onCameraDetached() {}
      @Override public void onCameraError(int error) {}
      @Override public void onProgress(String text) {}
    });
    camera.connect();
    int[] availableVideoFormats = CalibrationDataTest.await(reported);
    FormatsDef formatsDef = new FormatsDef();
    formatsDef.load(context);
    // Formats are chosen from the camera's own revisions and offered ids; the first test asserts
    // that exactly one results.
    videoFormats = formatsDef.getVideoFormats(camera.getHardwareRevision(), camera.getFirmwareRevision(),
                                              availableVideoFormats, camera.isVideoPyrometer);
    // The list is set before an index into it is selected.
    camera.setVideoFormats(videoFormats);
    camera.setVideoFormat(0);
    camera.setPalette(palette);

    CalibrationData calibrationData = new CalibrationData(camera.getSerialNumber(), camera.isShortwave());
    AtomicReference<Boolean> loaded = new AtomicReference<>();
    AtomicReference<TempRangeData> range = new AtomicReference<>();
    // try-with-resources closes the local server once the download has reported. The finally block
    // clears the proxy properties so no later test inherits them.
    try (DownloadServer server = CalibrationDataTest.serve(CalibrationDataTest.DOWNLOADS)) {
      calibrationData.loadFromInternet(context, message -> {}, loaded::set);
      assertTrue(CalibrationDataTest.await(loaded));
    } finally {
      System.clearProperty("http.proxyHost");
      System.clearProperty("http.proxyPort");
    }
    // The pixel count 160 × 120 = 19200 is passed, and the result arrives through a callback, like
    // the download's.
    calibrationData.getTempRangeData(0, 0, camera.getWidth() * camera.getHeight(), (short) 0, context, range::set);
    tempRangeData = CalibrationDataTest.await(range);
    // Uses the first optics' first temperature range from the downloaded calibration.
    tempRange = calibrationData.getOpticsList().get(0).tempRanges.get(0);
    camera.setCaliMainSection(calibrationData.getMainSection());
    camera.setTemperatureRange(tempRange, tempRangeData);
    camera.startStreaming();
  }

  @After
  public void disconnect() {
    camera.disconnect();
  }

  /**
   * Discards one frame, then polls every 10 ms for up to 500 tries, about 5 s, and fails if no
   * frame arrives.
   */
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

  /** Pixel i shows palette entry k (RGB_565 keeps 5 or 6 bits). */
  private void assertColour(int k, Frame frame, int i) {
    // Index i maps to column i % 160 and row i / 160. For example, BOTTOM_LEFT, 19040, gives
    // column 0, row 119.
    int colour = frame.color.getPixel(i % 160, i / 160);
    assertEquals(palette[3 * k], Color.red(colour), 8);
    assertEquals(palette[3 * k + 1], Color.green(colour), 8);
    assertEquals(palette[3 * k + 2], Color.blue(colour), 8);
  }

  @Test
  public void framesCarrySceneTemperaturesColoursAndSpots() throws Exception {
    assertEquals(1, videoFormats.length);
    assertEquals(160, camera.getWidth());
    assertEquals(120, camera.getHeight());
    camera.startStreaming(); // again while streaming: harmless

    Frame frame = nextFrame();
    int hot = frame.metadata.hotSpotPos;
    int cold = frame.metadata.coldSpotPos;
    assertEquals(60f, frame.getTemperature(hot), 0.01f);          // disc centre, 8000 ADU
    assertEquals(20f, frame.getTemperature(cold), 0.01f);         // top row, 6000 ADU
    assertEquals(28f, frame.getTemperature(BOTTOM_LEFT), 0.01f);  // bottom row, 6400 ADU
    // Every pixel lies between the metadata's cold and hot spot values, so those positions are the
    // true extremes.
    for (short t : frame.temperature) {
      assertTrue(t <= frame.temperature[hot] && t >= frame.temperature[cold]);
    }
    assertColour(239, frame, hot);  // min/max scale: the hot spot takes the palette's top,
    assertColour(0, frame, cold);   // the cold spot its bottom
    // 300 ms of streaming lets the disc move, so the next frame's hot spot lies elsewhere.
    Thread.sleep(300);
    assertNotEquals(hot, nextFrame().metadata.hotSpotPos); // the warm object moves

    // The UVCCamera is kept before disconnecting so it can still be polled afterwards.
    UVCCamera uvcCamera = camera.uvcCamera;
    camera.disconnect();
    // Takes off a frame that may have arrived before the stop; after 200 ms none may follow.
    uvcCamera.getFrame();
    Thread.sleep(200);
    assertNull(uvcCamera.getFrame()); // delivery stopped
    // a USB camera needs the device
    assertFalse(new UVCCamera().connectUsb(0x0403, 0xDE37, 3, 1, 2, "/dev/bus/usb", false, null));
  }

  @Test
  public void manualAndMinMaxColourScale() throws Exception {
    // On the 20 .. 60 °C scale, 28 °C is (28 − 20) / 40 = 0.2 of the way; 0.2 × 239 = 47.8 rounds
    // to entry 48.
    assertColour(48, nextFrame(), BOTTOM_LEFT);  // 28 °C on 20 .. 60 °C

    camera.setColorScaleMode(ColorScale.Mode.MANUAL);
    // Levels 0 .. 0.25 of the 40 °C span give 20 .. 30 °C. 28 °C is then 0.8 × 239 = 191.2, entry
    // 191, and the 60 °C hot spot clips to the top entry, 239.
    camera.setColorScaleLevel(0, 0.25f);         // 20 .. 30 °C
    Frame frame = nextFrame();
    assertColour(191, frame, BOTTOM_LEFT);
    assertColour(239, frame, frame.metadata.hotSpotPos);

    // Returning to min/max restores the 20 .. 60 °C scale and entry 48.
    camera.setColorScaleMode(ColorScale.Mode.MIN_MAX);
    assertColour(48, nextFrame(), BOTTOM_LEFT);
  }

  @Test
  public void calibrationCorrectsPixelsAndShortwaveInterpolates() throws Exception {
    // Pixel 10 is in the top row at 6000 ADU. A factor of 1.1 gives 6600 ADU, and 20 + 600 × 0.02
    // = 32 °C.
    tempRangeData.cosinus[10] = 1.1;
    tempRangeData.deadPixels.add(5);
    // The edited cosinus and dead-pixel list are handed to the camera again together with the
    // range.
    camera.setTemperatureRange(tempRange, tempRangeData);
    Frame frame = nextFrame();
    assertEquals(32f, frame.getTemperature(10), 0.01f); // 6000 ADU x 1.1
    assertEquals(frame.getTemperature(4), frame.getTemperature(5), 0f); // dead pixel takes its neighbour

    // shortwave table: 0 °C at 6000 ADU, 40 °C at 8000 ADU for every pixel, held within 0 .. 35 °C
    int n = 160 * 120;
    // Layout: 14 header bytes are skipped, then come two tables, each a leading short followed by
    // one short per pixel, all little-endian. The total is 14 + 2 × (2 + 2n) bytes.
    ByteBuffer dat = ByteBuffer.allocate(14 + 2 * (2 + 2 * n)).order(ByteOrder.LITTLE_ENDIAN).position(14);
    dat.putShort((short) 1000);
    for (int i = 0; i < n; i++) dat.putShort((short) 6000);
    dat.putShort((short) 1400);
    for (int i = 0; i < n; i++) dat.putShort((short) 8000);
    TempRangeData shortwave = new TempRangeData();
    shortwave.shortwaveData = dat.array();
    // Only max is set. The hot spot's 40 °C at 8000 ADU is held to 35 °C.
    TemperatureRange limits = new TemperatureRange();
    limits.max = 35;
    camera.setTemperatureRange(limits, shortwave);
    frame = nextFrame();
    assertEquals(0f, frame.getTemperature(frame.metadata.coldSpotPos), 0.01f);
    // 6400 ADU lies 400 / 2000 = 0.2 of the way from 6000 to 8000 ADU, so the result is 0.2 × 40 =
    // 8 °C.
    assertEquals(8f, frame.getTemperature(BOTTOM_LEFT), 0.01f);
    assertEquals(35f, frame.getTemperature(frame.metadata.hotSpotPos), 0.01f);
  }

  @Test
  public void snapshotShownAgainHasItsTemperaturesAndMetadata() throws Exception {
    // Snapshots land in this folder. It is emptied before each attempt, so exactly one file
    // remains.
    File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "IRmobile");
    short[] taken;
    do { // until no frame came between reading it and the snapshot
      taken = nextFrame().temperature.clone();
      File[] old = folder.listFiles();
      for (int i = 0; old != null && i < old.length; i++) old[i].delete();
      // 29 is the optics value the metadata must return further down.
      assertTrue(camera.takeSnapshot(29, "IRmobile"));
    } while (camera.getFrame() != null);
    File[] files = folder.listFiles();
    assertEquals(1, files.length);
    String path = files[0].getPath();
    // The file name ends with the camera's serial number, which metadata.serialNumber confirms.
    assertTrue(path.endsWith(" 16100059.tiff"));

    assertTrue(camera.showSnapshot(path));
    assertTrue(camera.isShowingSnapshot());
    // Two consecutive frames equal the stored temperatures, so the still image is repeated instead
    // of live data.
    assertArrayEquals(taken, nextFrame().temperature);
    assertArrayEquals(taken, nextFrame().temperature);
    SnapshotMetadata metadata = camera.uvcCamera.showSnapshot(path); // only UVCCamera hands the metadata on
    assertEquals(160, metadata.width);
    assertEquals(120, metadata.height);
    assertEquals(16100059, metadata.serialNumber);
    assertEquals(29, metadata.optics);
    assertEquals(-20f, metadata.tempMinRange, 0f);
    assertEquals(100f, metadata.tempMaxRange, 0f);
    assertEquals(8.0, metadata.lambda, 0);
    // These are the same hardware and firmware revisions CameraAssetsTest uses to pick the
    // simulator format.
    assertEquals(400, metadata.hardwareRev);
    assertEquals(2439, metadata.firmwareRev);

    camera.hideSnapshot();
    assertFalse(camera.isShowingSnapshot());
    // After hideSnapshot, the moving disc makes the live frame differ from the stored one.
    assertFalse(Arrays.equals(taken, nextFrame().temperature)); // live again

    File notTiff = new File(folder, "x.tiff");
    // The file opens like a big-endian TIFF header, 'MM' followed by 42, but ends five bytes
    // later, so showSnapshot must refuse it and stay live.
    Files.write(notTiff.toPath(), new byte[]{'M', 'M', 0, 42, 1, 2, 3, 4, 5});
    assertFalse(camera.showSnapshot(notTiff.getPath()));
    assertFalse(camera.isShowingSnapshot());
  }

  @Test
  public void recordingWritesRawFrames() throws Exception {
    camera.recordFrames(true, context);
    // Two frames are streamed while recording is on.
    nextFrame();
    nextFrame();
    camera.recordFrames(false, context);
    File file = new File(context.getCacheDir(), Camera.RECORD_FILE_NAME);
    long size = file.length();
    // Each raw frame is 160 × 121 shorts, the 120 IR rows plus one more row, which makes 38720
    // bytes. The file must hold a whole number of frames, and at least two.
    int frameBytes = 160 * 121 * 2;
    assertTrue(size >= 2L * frameBytes && size % frameBytes == 0);
    // After 100 ms the copy in DCIM still has the cache file's length, so nothing was written
    // after stopping.
    Thread.sleep(100);
    assertEquals(size, new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM),
                                Camera.RECORD_FILE_NAME).length()); // stopped

    ByteBuffer raw = ByteBuffer.wrap(Files.readAllBytes(file.toPath())).order(ByteOrder.LITTLE_ENDIAN);
    // Scans the first frame's 19200 IR words; they must span exactly the scene's 6000 .. 8000 ADU.
    int min = 65535, max = 0;
    for (int i = 0; i < 160 * 120; i++) {
      min = Math.min(min, raw.getShort(2 * i));
      max = Math.max(max, raw.getShort(2 * i));
    }
    assertEquals(6000, min);
    assertEquals(8000, max);
    // Byte offset 2 × 19201 is the second word after the 19200 IR words.
    assertEquals(1300, raw.getShort(2 * 19201)); // chip temperature word in the metadata
  }

  /** A USB camera's frames with a visible channel, 4 x 2 pixels each, as the native side hands them on. */
  private static IFrameCallback visibleChannel(UVCCamera uvcCamera) throws Exception {
    // Reflection reaches two private members: setFrameFormat(4, 2, 4, 2) sets both sizes to 4 × 2,
    // and onNewFrameCallback is the callback the native side calls.
    Method format = UVCCamera.class.getDeclaredMethod("setFrameFormat", int.class, int.class, int.class, int.class);
    format.setAccessible(true);
    format.invoke(uvcCamera, 4, 2, 4, 2);
    Field callback = UVCCamera.class.getDeclaredField("onNewFrameCallback");
    callback.setAccessible(true);
    return (IFrameCallback) callback.get(uvcCamera);
  }

  private static void send(IFrameCallback callback, boolean visible) {
    // The buffers are zero-filled; only whether the visible buffer is null varies, and the
    // remaining arguments are all zero.
    callback.onNewFrame(ByteBuffer.allocate(16), ByteBuffer.allocate(16), visible ? ByteBuffer.allocate(16) : null,
                        0, (short) 0, 0, 0);
  }

  @Test
  public void visibleImageStartingAfterTheFirstFrameIsShown() throws Exception {
    UVCCamera uvcCamera = new UVCCamera();
    IFrameCallback callback = visibleChannel(uvcCamera);
    // The first frame has no visible image and is taken off before any frame with one arrives.
    send(callback, false);
    uvcCamera.getFrame();
    send(callback, true);
    // The later frame still yields a visible bitmap 4 pixels wide.
    assertEquals(4, uvcCamera.getFrame().visible.getWidth());
  }

  @Test
  public void snapshotAfterVisibleFramesHasNoVisibleImage() throws Exception {
    UVCCamera uvcCamera = new UVCCamera();
    IFrameCallback callback = visibleChannel(uvcCamera);
    send(callback, true);
    uvcCamera.getFrame();
    Method snapshotFormat = UVCCamera.class.getDeclaredMethod("setSnapshotFrameFormat", int.class, int.class);
    snapshotFormat.setAccessible(true);
    snapshotFormat.invoke(uvcCamera, 4, 2); // as showSnapshot sets it
    // After the switch to the snapshot format, a frame without visible data must not reuse the
    // earlier visible bitmap.
    send(callback, false);
    assertNull(uvcCamera.getFrame().visible);
  }
}
