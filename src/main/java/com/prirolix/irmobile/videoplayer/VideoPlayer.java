/*
 * Shows a looping demo video stored in the app's files directory, fetching it first if it is
 * missing. onCreate checks for the file and registers a USB attach/detach receiver. onResume
 * either plays the file or starts a background download; the download thread tries each server in
 * turn, then posts back to the UI thread to play the result or show a failure message. A playback
 * error, a USB attach and a failed download all unregister the receiver and leave for MainActivity
 * in a fresh task. The two boolean flags are shared between the UI thread and the download thread.
 */
package com.prirolix.irmobile.videoplayer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.PixelFormat;
import android.hardware.usb.UsbManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.MediaController;
import android.widget.VideoView;

import com.prirolix.irmobile.R;
import com.prirolix.irmobile.common.BaseActivity;
import com.prirolix.irmobile.common.MainActivity;
import com.prirolix.irmobile.common.ProgressView;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class VideoPlayer extends BaseActivity {

    private static final String TAG = VideoPlayer.class.getSimpleName();

    public IntentFilter USBconnectdisconnect_intentFilter;    // for USB device attached - detached
    public UsbManager current_usbManager;

    private Thread DownloadProcess;
    /**
     * Static, so the download thread's posts reach the views set by the most recent onCreate.
     */
    private static VideoView videoView1;
    private static ProgressView progressView;
    String appDir;
    /**
     * Videolibrarycomplete says the video file is on disk. DownloadProcessON is set when a
     * download starts and is not cleared here, so one activity instance starts at most one
     * download.
     */
    boolean DownloadProcessON, Videolibrarycomplete; // if the demo video is already available

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView( R.layout.activity_video_player );
        Log.d( TAG, "VideoPlayer selected...");
        getWindow().setFormat( PixelFormat.UNKNOWN );

        getActionBar().hide();

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        videoView1 = (VideoView)findViewById( R.id.videoView1 );

        progressView = findViewById(R.id.progress_view_videoplayer);

        // register receiver to listen if USB attached detached
        USBconnectdisconnect_intentFilter = new IntentFilter();
        USBconnectdisconnect_intentFilter.addAction( UsbManager.ACTION_USB_DEVICE_ATTACHED );
        USBconnectdisconnect_intentFilter.addAction( UsbManager.ACTION_USB_DEVICE_DETACHED );
        registerReceiver( currentUSBBroasdcastReceiver, USBconnectdisconnect_intentFilter );

        Videolibrarycomplete = false;
        appDir = getFilesDir().getPath();

        // Only whether the file exists is checked, not its size or content.
        File File_demoVideo = new File( appDir + "/CSvision_demo.mp4" );
        if( File_demoVideo.exists() )  Videolibrarycomplete = true;
        DownloadProcessON = false;
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Coming back while a download runs neither plays nor starts a second download; the
        // download thread itself starts playback when it finishes.
        if( Videolibrarycomplete )  PlayCSvsionVideo();
        else if( !DownloadProcessON ) DownloadVideos();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Other exit paths unregister first. Unregistering a receiver twice throws
        // IllegalArgumentException, which is caught here.
        try {
            unregisterReceiver( currentUSBBroasdcastReceiver );
        } catch( IllegalArgumentException e ) {
            // already unregistered before returning to the MainActivity
        }
    }

    void PlayCSvsionVideo() {
        MediaController mediaController = new MediaController( VideoPlayer.this );
        mediaController.setAnchorView( videoView1 );
        // A plain file path, parsed as a URI.
        Uri video = Uri.parse( appDir + "/CSvision_demo.mp4" );

        videoView1.setMediaController( mediaController );
        videoView1.setVideoURI( video );
        videoView1.seekTo( 1 );
        videoView1.requestFocus();

        // Completion rebuilds the controller and listeners and reloads the same file, so the video
        // loops indefinitely.
        videoView1.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            public void onCompletion(MediaPlayer mp) {
                PlayCSvsionVideo();
            }
        }
        );

        videoView1.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mediaPlayer, int i, int i1) {
                // The receiver is removed before leaving so it cannot fire again; onDestroy then
                // tolerates the second unregister.
                unregisterReceiver(currentUSBBroasdcastReceiver);
                Intent main_selected = new Intent( VideoPlayer.this, MainActivity.class );
                main_selected.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK );
                startActivity( main_selected );
                // Returning true marks the error as handled, so MediaPlayer does not also call the
                // completion listener and restart playback.
                return true;
            }
        });

        videoView1.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            public void onPrepared(MediaPlayer mp) {
                // Scaling is applied once the video is prepared, just before start: the view is
                // stretched 4.0 times horizontally and 3.9 times vertically.
                videoView1.setScaleX( 4.0f );
                videoView1.setScaleY( 3.9f );
                videoView1.start();
            }
        });
    }

    // for USB - device attached: return to the MainActivity
    BroadcastReceiver currentUSBBroasdcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, "currentUSBBroasdcastReceiver");
            String action = intent.getAction();
            // Only an attach leaves the activity; a detach is just logged.
            switch (action) {
                case UsbManager.ACTION_USB_DEVICE_ATTACHED: {
                    Log.v(TAG, "ACTION_USB_DEVICE_ATTACHED.");
                    // Unregistered first, so a second attach broadcast cannot launch MainActivity
                    // again.
                    unregisterReceiver( currentUSBBroasdcastReceiver );
                    Intent main_selected = new Intent( VideoPlayer.this, MainActivity.class );
                    // NEW_TASK together with CLEAR_TASK starts MainActivity in a fresh task,
                    // removing this activity from the back stack.
                    main_selected.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK );
                    startActivity( main_selected );
                } break;
                case UsbManager.ACTION_USB_DEVICE_DETACHED: {
                    Log.v(TAG, "ACTION_USB_DEVICE_DETACHED");
                    break;
                }
            }
        }
    };

    void DownloadVideos()
    {
        showProgressView(R.string.message_loading_temperature_graph,true);    // show progressView
        // Set here, before the thread starts, so an onResume in between cannot start a second
        // thread; run sets it again.
        DownloadProcessON = true;
        DownloadProcess = new Thread( new DownloadProcessClass( this ) );
        DownloadProcess.start();
    }

    // Process the Download of files
    private class DownloadProcessClass implements Runnable {
        private Context ContextofMainAcitivity;

        public DownloadProcessClass( Context _context ) {
            ContextofMainAcitivity = _context;
        }

        public void run() {
            int Server_counter;

            DownloadProcessON = true;
            File pathto_file = null;
            boolean FileDownloadComplete;
            // Servers are tried in this order, with the same file name appended to each.
            String Server_Paths[] = {
                    "http://mirror-one.example/data/imager/firmware/",
                    "http://mirror-two.example/data/imager/firmware/",
                    "http://mirror-three.example/data/imager/firmware/" };

            pathto_file = new File( appDir, "CSvision_demo.mp4" );

            Server_counter = 0;
            FileDownloadComplete = false;

            // Try the servers in order until one delivers the CSvision.lol file
            while( (Server_counter < 3) && !FileDownloadComplete)
            {
                FileDownloadComplete = downloadFileFromInternet( Server_Paths[ Server_counter ] + "CSvision.lol", pathto_file );

                if( !FileDownloadComplete ) {
                    Log.d( TAG, "Server: " + Server_Paths[ Server_counter ] + "contains no files or is death" );
                }

                Server_counter++;
            }

            // The outcome depends on whether the file is present, not on FileDownloadComplete.
            File File_demoVideo = new File( appDir + "/CSvision_demo.mp4" );
            if( File_demoVideo.exists() ) {
                // Posted through the view, so the flag change and playback run on the UI thread.
                videoView1.post( new Runnable() {@Override public void run() {
                    Videolibrarycomplete = true;
                    hideProgressView();
                    PlayCSvsionVideo();
                } } );
            } else {
                videoView1.post( new Runnable() {@Override public void run() {
                    showProgressView(R.string.message_loading_calibration_files_failed,true);    // show progressView
                    // This Handler is created on the UI thread inside the posted runnable, so the
                    // jump to MainActivity runs there too, after 1000 ms; the failure message
                    // stays up for about a second.
                    new Handler().postDelayed( new Runnable() {
                        public void run() {
                            unregisterReceiver(currentUSBBroasdcastReceiver);
                            Intent main_selected = new Intent( VideoPlayer.this, MainActivity.class );
                            main_selected.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK );
                            startActivity( main_selected );
                        }}, 1000 );
                } } );
            }
        }

        private boolean downloadFileFromInternet(String url, File dst )
        {
            // 1. Check if the external file is present in the server
            try
            {
                URL link_server = new URL( url );
                HttpURLConnection requestConnection;
                requestConnection = (HttpURLConnection) link_server.openConnection();

                // Check if the server has the requested file
                requestConnection.setInstanceFollowRedirects( false );
                requestConnection.setRequestMethod("HEAD");
                if( requestConnection.getResponseCode() != HttpURLConnection.HTTP_OK )
                    return false;
                else Log.d( TAG, "Download the file: " + url );

                // URL.openStream fetches the body on a new connection, separate from the HEAD
                // probe.
                InputStream tempInputStream = link_server.openStream();
                // The output opens with append false, so an earlier file is overwritten. Both
                // streams close when the block ends, even on failure.
                try( DataInputStream stream = new DataInputStream( tempInputStream );
                     FileOutputStream fos = new FileOutputStream( dst, false ) ) {
                    byte[] buffer = new byte[ 1024 * 10 ];  // 10Kbyte chunks
                    int length;

                    // read returns -1 at the end of the stream. With a 10 KB buffer it never
                    // returns 0, so the copy ends only at the end of the stream.
                    while( (length = stream.read( buffer) ) > 0 ) {
                        fos.write( buffer, 0, length );
                    }
                }
                Log.d( TAG, "Download finished " );
                return true;
            }
            catch( IOException e) {
                // Reached by a failure in either the HEAD probe or the copy; the stack trace is
                // printed and the caller moves on to the next server.
                e.printStackTrace();
                dst.delete();   // a download broken off leaves no partial video
                return false;
            }
        }
    }

    @Override
    protected void showProgressView(String message, boolean showProgressBar) {
        // runOnUiThread lets the download thread call this; on the UI thread it runs at once.
        runOnUiThread(() -> progressView.show(message, showProgressBar));
    }

    protected boolean isprogressViewActive() {
        // True only while the view is VISIBLE; INVISIBLE and GONE both count as inactive.
        return progressView.getVisibility() == View.VISIBLE;
    }

    @Override
    protected void hideProgressView() {
        runOnUiThread(() -> progressView.hide());
    }
}
