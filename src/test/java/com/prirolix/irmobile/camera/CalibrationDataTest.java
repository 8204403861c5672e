/*
 * Tests downloading and reading the calibration for serial 16100059, with a local DownloadServer
 * set as the JVM's HTTP proxy in place of the real host. Callbacks from `CalibrationData` are
 * caught in AtomicReferences, and `await` runs the main looper until one is filled in. Three cases
 * are covered: a full download that is then read back from local storage, a download with the
 * `.dat` files missing, and a connection that breaks off. `serve` and `await`, along with
 * DOWNLOADS and FILES, are shared with `CameraActivityTest`.
 */
package com.prirolix.irmobile.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.prirolix.irmobile.R;
import com.prirolix.irmobile.videoplayer.VideoPlayerTest;
import com.prirolix.uvccamera.TempRangeData;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import standin.DownloadServer;

/** The simulator's calibration (serial 16100059) downloaded from the download-server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CalibrationDataTest {

  /**
   * Folder served by DownloadServer in the tests that expect success.
   */
  static final File DOWNLOADS = new File("stubs/downloads");
  /**
   * Path under the served folder to the calibration files; the failure tests copy this folder
   * without its `.dat` files.
   */
  static final String FILES = "calibration-1.example/data/imager/16/1610/Califiles SN16100059/";

  /**
   * Each test must assign this before `tearDown` runs, because `tearDown` closes it.
   */
  private DownloadServer server;

  /** Points the JVM's HTTP proxy at a stand-in serving folder. */
  static DownloadServer serve(File folder) throws IOException {
    DownloadServer server = new DownloadServer(folder, 0).start();
    System.setProperty("http.proxyHost", "127.0.0.1");
    System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
    return server;
  }

  @After
  public void tearDown() throws IOException {
    // Clearing the proxy keeps later tests in the same JVM from sending requests to a closed port.
    System.clearProperty("http.proxyHost");
    System.clearProperty("http.proxyPort");
    server.close();
  }

  /** Runs the main looper until the background task has handed its result over. */
  static <T> T await(AtomicReference<T> result) throws InterruptedException {
    for (int i = 0; i < 1000 && result.get() == null; i++) {
      Thread.sleep(10);
      shadowOf(Looper.getMainLooper()).idle();
    }
    return result.get();
  }

  @Test
  public void downloadsAndReadsTheCalibration() throws Exception {
    server = serve(DOWNLOADS);
    Context context = RuntimeEnvironment.getApplication();
    CalibrationData data = new CalibrationData(16100059, false);
    List<String> progress = new ArrayList<>();
    AtomicReference<Boolean> loaded = new AtomicReference<>();

    // Nothing is stored yet, so the later `true` from a fresh instance can only come from this
    // download.
    assertFalse(data.loadFromLocalStorage(context));
    data.loadFromInternet(context, progress::add, loaded::set);

    assertTrue(await(loaded));
    // The list is exact, so any extra, missing or reordered progress message fails the test.
    assertEquals(List.of(context.getString(R.string.message_loading_calibration_files, 0),
                         context.getString(R.string.message_loading_calibration_files, 50)),
                 progress);
    assertTrue(new CalibrationData(16100059, false).loadFromLocalStorage(context));
    Optics optics = data.getOpticsList().get(0);
    assertEquals(29, optics.FOV);
    assertEquals(-20, optics.tempRanges.get(0).min);
    assertEquals(100, optics.tempRanges.get(0).max);
    assertEquals(0.1f, data.getMainSection().tempChipFactor, 0);

    AtomicReference<TempRangeData> range = new AtomicReference<>();
    // The third argument is 160 × 120 = 19200, matching the frame size the camera test checks;
    // index 19199 below is the last pixel of `cosinus`.
    data.getTempRangeData(0, 0, 160 * 120, (short) 0, context, range::set);
    TempRangeData tempRangeData = await(range);
    assertNotNull(tempRangeData);
    assertEquals(6000, tempRangeData.firstAdu);
    // With 2001 entries, index 2000 is the last one.
    assertEquals(2001, tempRangeData.temperatures.size());
    assertEquals(60f, tempRangeData.temperatures.get(2000), 0);
    assertEquals(25.0, tempRangeData.chipTempRef, 1e-9);
    assertEquals(1.0, tempRangeData.cosinus[160 * 120 - 1], 0);
    assertEquals(0.0, tempRangeData.boxOffset[0], 0);
    assertTrue(tempRangeData.deadPixels.isEmpty());
  }

  @Test
  public void aMissingFileFailsTheDownload() throws Exception {
    Path folder = Files.createTempDirectory("downloads");
    Path files = Files.createDirectories(folder.resolve(FILES));
    for (File file : new File(DOWNLOADS, FILES).listFiles()) {
      if (!file.getName().endsWith(".dat")) {
        Files.copy(file.toPath(), files.resolve(file.getName()));
      }
    }
    server = serve(folder.toFile());
    AtomicReference<Boolean> loaded = new AtomicReference<>();

    new CalibrationData(16100059, false)
        .loadFromInternet(RuntimeEnvironment.getApplication(), message -> {}, loaded::set);

    assertFalse(await(loaded));
  }

  @Test
  public void aDownloadBrokenOffLeavesNoFile() throws Exception {
    server = serve(DOWNLOADS);
    // Requests go to `brokenOff`'s port instead of the DownloadServer's. The server is still
    // started so that `tearDown` has something to close.
    try (ServerSocket brokenOff = VideoPlayerTest.breakingOff()) {
      System.setProperty("http.proxyPort", String.valueOf(brokenOff.getLocalPort()));
      Context context = RuntimeEnvironment.getApplication();
      AtomicReference<Boolean> loaded = new AtomicReference<>();

      new CalibrationData(16100059, false).loadFromInternet(context, message -> {}, loaded::set);

      assertFalse(await(loaded));
      // A failed download must not leave a cached `Cali-16100059.xml` behind, or a later
      // `loadFromLocalStorage` would pick it up.
      assertFalse(new File(context.getFilesDir(), "Cali-16100059.xml").exists());
    }
  }
}
