package com.prirolix.irmobile;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.usb.UsbManager;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.VideoView;

import com.prirolix.irmobile.common.MainActivity;
import com.prirolix.irmobile.common.USBDevicesTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import standin.DownloadServer;

/**
 * Starts the app on Robolectric, its host, and does the host's part only: it attaches the USB device named by -Dusb
 * (VID:PID in hex) with its permission granted, creates MyApplication and MainActivity from the manifest, grants
 * CAMERA as a user would, runs the main looper in real time, presses the start screen's button named by -Dbutton
 * (camera, pyrometer, csvision) about once a second until the app starts another screen, builds each activity the
 * app starts from its intent, runs the download-server stand-in (stubs/downloads) as the app's HTTP proxy, opens the
 * videos it plays as the host's media player would (Robolectric shows no video frames), and after -Dseconds prints the
 * visible texts of the current screen and writes it to -Dpng.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

    @Test
    public void start() throws Exception {
        // An empty value means no button is ever pressed.
        String button = System.getProperty("button", "");
        long seconds = Long.getLong("seconds", 10);
        String png = System.getProperty("png", "target/screen.png");
        // Anything other than exactly two colon-separated parts attaches no device.
        String[] usb = System.getProperty("usb", "").split(":");
        Application app = RuntimeEnvironment.getApplication();
        if (usb.length == 2) {
            // The true grants the USB permission up front, so the app finds the device already
            // permitted.
            shadowOf(app.getSystemService(UsbManager.class)).addOrUpdateUsbDevice(
                    USBDevicesTest.device(Integer.parseInt(usb[0], 16), Integer.parseInt(usb[1], 16)), true);
        }
        // Port 0 lets the server pick a free port. The proxy port below is read back from it, so
        // it must be set after start().
        DownloadServer server = new DownloadServer(new File("stubs/downloads"), 0).start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getPort()));

        ActivityController<? extends Activity> top = Robolectric.buildActivity(MainActivity.class).setup();
        // The permission is granted before the callback runs, so a check made inside
        // onRequestPermissionsResult sees CAMERA granted. Granting it alone would not call the
        // activity back.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        top.get().onRequestPermissionsResult(1, new String[]{Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_GRANTED});

        long start = System.currentTimeMillis();
        // The first press comes after one second and then one every second. Long.MAX_VALUE means
        // never.
        long nextPress = button.isEmpty() ? Long.MAX_VALUE : 1000;
        while (System.currentTimeMillis() - start < seconds * 1000) {
            // Sleeping and idling by the same 20 ms keeps the looper's clock close to wall time,
            // so posted delays and background threads advance together.
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (System.currentTimeMillis() - start > nextPress) {
                nextPress += 1000;
                // Any name other than camera or pyrometer presses the csvision button.
                int id = button.equals("camera") ? R.id.simulate_camera_button
                        : button.equals("pyrometer") ? R.id.simulate_pyrometer_button : R.id.simulate_csvision_button;
                top.get().findViewById(id).performClick();
            }
            openVideo(top.get());
            Intent next = shadowOf(app).getNextStartedActivity();
            // Intents without a component are skipped rather than resolved.
            if (next != null && next.getComponent() != null) {
                // Presses stop for good after the first screen change.
                nextPress = Long.MAX_VALUE;
                Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                ActivityController<? extends Activity> previous = top;
                // The previous screen is torn down only after the new one is set up, so top never
                // refers to a destroyed activity.
                top = Robolectric.buildActivity(cls, next).setup();
                previous.pause().stop().destroy();
            }
        }
        Activity activity = top.get();
        View root = activity.getWindow().getDecorView();
        System.out.println("Screen: " + activity.getClass().getSimpleName());
        printTexts(root);
        // Math.max(1, ...) is needed because createBitmap rejects a zero width or height, which a
        // root that was never laid out reports.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen written to " + png);
        server.close();
    }

    /** The host's media player: it opens the file a VideoView is given and reports it prepared. */
    private static void openVideo(Activity activity) throws Exception {
        View view = activity.findViewById(R.id.videoView1);
        if (!(view instanceof VideoView)) return;
        ShadowVideoView video = shadowOf((VideoView) view);
        // A video that reports START is left alone. Until then the listener is called again on
        // every pass of the loop.
        if (video.getVideoURIString() == null || video.getOnPreparedListener() == null
                || video.getCurrentVideoState() == ShadowVideoView.START) return;
        // MediaInfo(1000, 0) gives a 1000 ms duration with no preparation delay. The player looks
        // this info up for the source when it is given it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video.getVideoURIString()), new ShadowMediaPlayer.MediaInfo(1000, 0));
        MediaPlayer mediaPlayer = new MediaPlayer();
        mediaPlayer.setDataSource(video.getVideoURIString());
        mediaPlayer.prepare();
        video.getOnPreparedListener().onPrepared(mediaPlayer);
    }

    private static void printTexts(View view) {
        // isShown also checks the ancestors, so a hidden view drops its whole subtree.
        if (!view.isShown()) return;
        if (view instanceof VideoView) {
            ShadowVideoView video = shadowOf((VideoView) view);
            System.out.println("  [video " + video.getVideoURIString()
                    + (video.getCurrentVideoState() == ShadowVideoView.START ? ", playing]" : "]"));
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
