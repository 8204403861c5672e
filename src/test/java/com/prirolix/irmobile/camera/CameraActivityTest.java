/*
 * Tests the simulator camera screen end to end. `CameraActivity` is built with the "simulator"
 * extra while a local DownloadServer acts as the HTTP proxy, and a TextWatcher records every text
 * the progress view shows. `waitFor` runs the main looper until a condition holds. The first test
 * expects the full sequence of progress messages, a saved calibration and a 160×120 frame with hot
 * and cold spot readings. The second removes the `.dat` files and expects the error message with
 * the main view hidden.
 */
package com.prirolix.irmobile.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.prirolix.irmobile.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.DownloadServer;

/** The simulator camera screen: calibration from the download-server stand-in, then live frames. */
@RunWith(RobolectricTestRunner.class)
public class CameraActivityTest {

  private DownloadServer server;
  private ActivityController<CameraActivity> controller;
  /**
   * Filled by the watcher installed in `open`, in the order the texts are set, duplicates
   * included.
   */
  private final List<String> progressTexts = new ArrayList<>();

  /**
   * `finish` is called before the lifecycle is driven to destroy, so the activity is shut down the
   * way a closed screen would be. The proxy is then cleared, as in `CalibrationDataTest`.
   */
  @After
  public void tearDown() throws IOException {
    controller.get().finish();
    controller.pause().stop().destroy();
    server.close();
    System.clearProperty("http.proxyHost");
    System.clearProperty("http.proxyPort");
  }

  /** Opens the simulator screen, recording every progress text it shows. */
  private CameraActivity open(File downloads) throws IOException {
    server = CalibrationDataTest.serve(downloads);
    Intent intent = new Intent(RuntimeEnvironment.getApplication(), CameraActivity.class)
        .putExtra("simulator", true);
    // Only `create` runs here, since the progress view exists once the layout is set. The watcher
    // is installed before start and resume, so texts set in those later steps are recorded.
    controller = Robolectric.buildActivity(CameraActivity.class, intent).create();
    TextView progressText = controller.get().findViewById(R.id.progress_text_view);
    progressText.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {}

      @Override
      public void afterTextChanged(Editable s) {
        progressTexts.add(s.toString());
      }
    });
    // `visible()` attaches the window, so visibility and drawing behave as on a shown screen.
    return controller.start().resume().visible().get();
  }

  /**
   * Polls up to 2000 times 10 ms and then asserts, so a condition never met fails the test instead
   * of hanging it.
   */
  private static void waitFor(BooleanSupplier condition) throws InterruptedException {
    for (int i = 0; i < 2000 && !condition.getAsBoolean(); i++) {
      Thread.sleep(10);
      shadowOf(Looper.getMainLooper()).idle();
    }
    assertTrue(condition.getAsBoolean());
  }

  /**
   * Drops the degree sign before parsing, so "59.8°" gives 59.8; any other unit text makes
   * `parseFloat` throw.
   */
  private static float degrees(TextView view) {
    return Float.parseFloat(view.getText().toString().replace("°", ""));
  }

  @Test
  public void downloadsCalibrationThenStreamsTemperatures() throws Exception {
    CameraActivity activity = open(CalibrationDataTest.DOWNLOADS);
    View progressView = activity.findViewById(R.id.progress_view);
    TextView hot = activity.findViewById(R.id.hot_spot_text_view);
    TextView cold = activity.findViewById(R.id.cold_spot_text_view);
    // Waiting for both conditions means the progress view has gone and at least one frame's
    // temperatures have been shown.
    waitFor(() -> progressView.getVisibility() == View.GONE && hot.getText().length() > 0);

    // The expected sequence is exact and ordered, from connecting through the download (0 and 50)
    // to streaming.
    assertEquals(List.of(activity.getString(R.string.message_connecting_to_device),
                         activity.getString(R.string.message_looking_for_calibration_files),
                         activity.getString(R.string.message_loading_calibration_files, 0),
                         activity.getString(R.string.message_loading_calibration_files, 50),
                         activity.getString(R.string.message_start_streaming)),
                 progressTexts);
    assertTrue(new File(activity.getFilesDir(), "Cali-16100059.xml").exists());
    assertEquals(View.VISIBLE, activity.findViewById(R.id.main_view).getVisibility());

    // the scene's warm disc peaks at 8000 ADU (60 °C), its coolest row is 6000 ADU (20 °C)
    assertEquals(60f, degrees(hot), 0.5f);
    assertEquals(20f, degrees(cold), 0.5f);
    // The cast assumes the frame view holds a BitmapDrawable.
    Bitmap frame = ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.frame_view))
        .getDrawable()).getBitmap();
    assertEquals(160, frame.getWidth());
    assertEquals(120, frame.getHeight());
    // The top-left pixel and the bottom-centre pixel must differ in colour, showing that the frame
    // is not a single flat colour.
    assertNotEquals(frame.getPixel(0, 0), frame.getPixel(80, 119));
  }

  @Test
  public void aMissingCalibrationFileEndsInAnError() throws Exception {
    // Like `aMissingFileFailsTheDownload`, this serves a copy of the calibration folder without
    // its `.dat` files.
    Path downloads = Files.createTempDirectory("downloads");
    Path files = Files.createDirectories(downloads.resolve(CalibrationDataTest.FILES));
    for (File file : new File(CalibrationDataTest.DOWNLOADS, CalibrationDataTest.FILES).listFiles()) {
      if (!file.getName().endsWith(".dat")) {
        Files.copy(file.toPath(), files.resolve(file.getName()));
      }
    }
    CameraActivity activity = open(downloads.toFile());
    TextView progressText = activity.findViewById(R.id.progress_text_view);
    String failed = activity.getString(R.string.message_loading_calibration_files_failed);

    // `contentEquals` compares the characters of the view's CharSequence, whatever its span type.
    waitFor(() -> failed.contentEquals(progressText.getText()));
    // On failure the spinner stops (INVISIBLE) but the progress view stays in place to show the
    // message, while the main view is never shown.
    assertEquals(View.INVISIBLE, activity.findViewById(R.id.progress_bar).getVisibility());
    assertEquals(View.GONE, activity.findViewById(R.id.main_view).getVisibility());
  }
}
