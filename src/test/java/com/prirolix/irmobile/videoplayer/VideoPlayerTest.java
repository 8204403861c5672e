/*
 * Runs the VideoPlayer activity against a local DownloadServer, which serves the files under a
 * folder. The JVM's HTTP proxy properties point at that server, so the activity's HTTP requests
 * reach it. One test checks that the demo is saved in the files directory, handed to the video
 * view and started once prepared. Two tests make the download fail, either because no server is
 * running or because the body breaks off midway. They check the failure text, the return to
 * MainActivity with its task cleared, and that no partial file is left. tearDown clears the proxy
 * properties and closes the server after each test.
 */
package com.prirolix.irmobile.videoplayer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

import com.prirolix.irmobile.R;
import com.prirolix.irmobile.common.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import standin.DownloadServer;

/** The demo video, downloaded from the mirrors' stand-in. */
@RunWith(RobolectricTestRunner.class)
public class VideoPlayerTest {

  /**
   * The downloaded demo must equal this file byte for byte.
   */
  private static final File VIDEO =
      new File("stubs/downloads/mirror-one.example/data/imager/firmware/CSvision.lol");

  /**
   * Set by serve in every test, so tearDown always has a server to close.
   */
  private DownloadServer server;

  /**
   * Port 0 lets the server take any free port, which then becomes the proxy port. With running
   * false the server is closed straight away, so requests sent through the proxy fail.
   */
  private void serve(boolean running) throws IOException {
    server = new DownloadServer(new File("stubs/downloads"), 0);
    System.setProperty("http.proxyHost", "127.0.0.1");
    System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
    if (running) {
      server.start();
    } else {
      server.close();
    }
  }

  @After
  public void tearDown() throws IOException {
    // Cleared so that later tests in the same JVM do not send their HTTP traffic to a closed port.
    System.clearProperty("http.proxyHost");
    System.clearProperty("http.proxyPort");
    server.close();
  }

  /** A server that answers every request with the start of a chunked body, then hangs up. */
  public static ServerSocket breakingOff() throws IOException {
    // Bound to loopback on a free port, with a backlog of 50 pending connections.
    ServerSocket serverSocket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
    Thread thread = new Thread(() -> {
      while (true) {
        try (Socket socket = serverSocket.accept()) {
          BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
          // Reads and discards the request headers, up to the blank line that ends them.
          for (String line = in.readLine(); line != null && !line.isEmpty(); line = in.readLine()) {}
          // Sends a single 3-byte chunk without the closing zero-length chunk, then the try block
          // closes the socket. The client therefore sees a chunked body end before it is complete.
          socket.getOutputStream().write(("HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n"
              + "Connection: close\r\n\r\n3\r\nabc\r\n").getBytes(StandardCharsets.ISO_8859_1));
        } catch (IOException e) {
          return; // closed
        }
      }
    });
    // As a daemon thread, the accept loop cannot keep the JVM alive after the tests finish.
    thread.setDaemon(true);
    thread.start();
    return serverSocket;
  }

  /**
   * Polls for up to 3000 rounds of 10 ms each, about 30 seconds, idling the main looper every
   * round. It never fails by itself, so callers assert the condition afterwards.
   */
  private static void waitFor(BooleanSupplier condition) throws InterruptedException {
    for (int i = 0; i < 3000 && !condition.getAsBoolean(); i++) {
      Thread.sleep(10);
      shadowOf(Looper.getMainLooper()).idle();
    }
  }

  @Test
  public void downloadsAndPlaysTheDemo() throws Exception {
    serve(true);
    // setup takes the activity through create, start and resume, and that starts the download.
    VideoPlayer activity = Robolectric.buildActivity(VideoPlayer.class).setup().get();
    VideoView videoView = activity.findViewById(R.id.videoView1);
    ShadowVideoView shadowVideoView = shadowOf(videoView);
    waitFor(() -> shadowVideoView.getVideoURIString() != null);

    File demo = new File(activity.getFilesDir(), "CSvision_demo.mp4");
    // The video URI is the plain path of the saved file in the activity's files directory.
    assertEquals(demo.getPath(), shadowVideoView.getVideoURIString());
    assertArrayEquals(Files.readAllBytes(VIDEO.toPath()), Files.readAllBytes(demo.toPath()));
    assertEquals(View.GONE, activity.findViewById(R.id.progress_view_videoplayer).getVisibility());

    // the host's media player opens the file and reports it prepared
    ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(demo.getPath()),
                                   new ShadowMediaPlayer.MediaInfo(1000, 0));
    MediaPlayer mediaPlayer = new MediaPlayer();
    mediaPlayer.setDataSource(demo.getPath());
    mediaPlayer.prepare();
    // The shadow does not prepare the video on its own, so the activity's listener is called by
    // hand. START then shows that the listener starts playback.
    shadowVideoView.getOnPreparedListener().onPrepared(mediaPlayer);
    assertEquals(ShadowVideoView.START, shadowVideoView.getCurrentVideoState());
  }

  @Test
  public void withoutServerReturnsToMainActivity() throws Exception {
    // No server is running, so the download fails at its first connection.
    serve(false);
    VideoPlayer activity = Robolectric.buildActivity(VideoPlayer.class).setup().get();
    TextView progressText = activity.findViewById(R.id.progress_text_view);
    String failed = activity.getString(R.string.message_loading_calibration_files_failed);
    waitFor(() -> failed.contentEquals(progressText.getText()));
    assertEquals(failed, progressText.getText().toString());

    // Advancing the looper clock by one second runs the work queued in that time, including the
    // start of MainActivity after the failure.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

    Intent intent = shadowOf(activity).getNextStartedActivity();
    assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
    assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
  }

  @Test
  public void aDownloadBrokenOffLeavesNoVideo() throws Exception {
    // serve sets the proxy host and gives tearDown a server to close. The proxy port is then
    // pointed at the breaking server instead.
    serve(false);
    try (ServerSocket brokenOff = breakingOff()) {
      System.setProperty("http.proxyPort", String.valueOf(brokenOff.getLocalPort()));
      VideoPlayer activity = Robolectric.buildActivity(VideoPlayer.class).setup().get();
      TextView progressText = activity.findViewById(R.id.progress_text_view);
      String failed = activity.getString(R.string.message_loading_calibration_files_failed);
      waitFor(() -> failed.contentEquals(progressText.getText()));
      assertEquals(failed, progressText.getText().toString());
      // A download that breaks off must leave no partial video behind.
      assertFalse(new File(activity.getFilesDir(), "CSvision_demo.mp4").exists());
    }
  }
}
