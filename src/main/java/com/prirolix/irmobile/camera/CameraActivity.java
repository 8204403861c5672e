package com.prirolix.irmobile.camera;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.prirolix.irmobile.R;
import com.prirolix.irmobile.camera.ui.LabelDrawer;
import com.prirolix.irmobile.camera.ui.SettingsActivity;
import com.prirolix.irmobile.camera.ui.rangeseekbar.OnRangeChangedListener;
import com.prirolix.irmobile.camera.ui.rangeseekbar.RangeSeekBar;
import com.prirolix.irmobile.common.BaseActivity;
import com.prirolix.irmobile.common.MainActivity;
import com.prirolix.irmobile.common.MyApplication;
import com.prirolix.irmobile.common.PreferencesProvider;
import com.prirolix.irmobile.common.USBDevices;
import com.prirolix.irmobile.common.ui.FileListActivity;
import com.prirolix.uvccamera.Frame;
import com.prirolix.uvccamera.TempRangeData;
import com.prirolix.uvccamera.Utils;

import java.util.List;
import java.util.Locale;

public final class CameraActivity extends BaseActivity
    implements Camera.Listener {

  public static final String ACTION_USB_PERMISSION = "com.irmobile.Camera.USB_PERMISSION";

  private static final String TAG = "CameraActivity";
  private static final boolean RECORD_MODE = false;

  private static final int SETTINGS_ACTIVITY_REQUEST_CODE = 1;
  private static final int FILE_LIST_ACTIVITY_REQUEST_CODE = 2;

  private boolean fahrenheit;
  private int opticsIndex;
  private int tempRangeIndex;
  private int videoFormatIndex;

  private volatile boolean streamingActive;
  private volatile boolean refreshScreenActive;
  private boolean visibleChannelActive;
  private boolean recordActive = false;

  private PreferencesProvider preferencesProvider;

  private ImageView frameView;
  private LabelDrawer labelDrawer;
  private RangeSeekBar colorScaleBar;
  private RangeSeekBar focusMotorBar;
  private TextView coldSpotTextView;
  private TextView hotSpotTextView;
  private TextView freeSpotTextView;

  public IntentFilter USBconnectdisconnect_intentFilter; // set filter for broadcast receiver to
                                                         // recognize new hardware attach or detach
  public int MaxNumberofconnectedUSBdevices;
  boolean EndSimulatorRequest;
  USBDevices[] currentUSBDevicesExt;

  Button manualButton;
  Button minMaxButton;
  Button threeSigmaButton;
  private Camera camera;

  private Thread frameShowThread;
  private boolean focusMotorBarInitialized;
  private long lastMoveFocusMotorTime;
  private long lastShowTempTime;
  private long lastFrameTime;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Log.d(TAG, "onCreate()");
    app = (MyApplication)getApplication();

    if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
      requestWindowFeature(Window.FEATURE_NO_TITLE);
      getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                           WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    setContentView(R.layout.activity_camera);

    boolean simulator = false;

    // The USB device slots come from the intent. Without extras currentUSBDevicesExt stays null
    // and MaxNumberofconnectedUSBdevices stays 0, so the detach loop does nothing.
    Bundle extras = getIntent().getExtras();
    if (extras != null) {
      simulator = extras.getBoolean("simulator", false);
      MaxNumberofconnectedUSBdevices = extras.getInt("USBArraySize");
      currentUSBDevicesExt = new USBDevices[MaxNumberofconnectedUSBdevices];

      for (int i = 0; i < MaxNumberofconnectedUSBdevices; i++) {
        currentUSBDevicesExt[i] = extras.getParcelable("USBArray" + i);
      }
    }

    EndSimulatorRequest = false;
    USBconnectdisconnect_intentFilter = new IntentFilter();
    USBconnectdisconnect_intentFilter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
    USBconnectdisconnect_intentFilter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);

    registerReceiver(currentUSBBroasdcastReceiver, USBconnectdisconnect_intentFilter);
    createCamera(simulator);

    frameView = (ImageView)findViewById(R.id.frame_view);
    frameView.setOnTouchListener(onFrameViewTouch);

    labelDrawer = new LabelDrawer((ImageView)findViewById(R.id.label_view));

    freeSpotTextView = (TextView)findViewById(R.id.free_spot_text_view);
    hotSpotTextView = (TextView)findViewById(R.id.hot_spot_text_view);
    coldSpotTextView = (TextView)findViewById(R.id.cold_spot_text_view);

    colorScaleBar = (RangeSeekBar)findViewById(R.id.color_scale_bar);
    colorScaleBar.setOnRangeChangedListener(onColorScaleChangedListener);
    colorScaleBar.setValue(colorScaleBar.getMinProgress(), colorScaleBar.getMaxProgress());
    focusMotorBar = (RangeSeekBar)findViewById(R.id.focus_motor_bar);
    focusMotorBar.setOnRangeChangedListener(onFocusMotorBarChangedListener);
    manualButton = (Button)findViewById(R.id.manual_button);
    minMaxButton = (Button)findViewById(R.id.min_max_button);
    threeSigmaButton = (Button)findViewById(R.id.three_sigma_button);

    // If the formats file cannot be loaded, onCreate stops after showing the error, and the later
    // setup steps below are skipped. The failed formats are not kept and the camera is not
    // connected.
    if (app.formatsDef == null) {
      app.formatsDef = new FormatsDef();
      if (!app.formatsDef.load(this)) {
        app.formatsDef = null;
        showError(R.string.message_loading_formats_file_failed);
        return;
      }
    }
    if (app.measureAreas == null) {
      app.measureAreas = new MeasureAreas();
    }
    preferencesProvider = getPreferencesProvider();
    reloadSettings();
    setPalette();
    updateColorScaleUI();
  }

  @Override
  protected void onStart() {
    super.onStart();
    Log.d(TAG, "onStart()");
    connectCamera();
  }

  @Override
  protected void onResume() {
    super.onResume();
    Log.d(TAG, "onResume()");
    // Streaming resumes only when calibration data is present, or for video pyrometers, and no
    // progress view is shown.
    if ((camera.hasCaliData() || camera.isVideoPyrometer) && !progressViewActive()) {
      startShow();
    }
  }

  @Override
  protected void onPause() {
    super.onPause();
    Log.d(TAG, "onPause()");
    // While a USB attach is restarting the app in simulator mode, onFinish is skipped here.
    stopShow();
    if (EndSimulatorRequest)
      return;

    if (isFinishing())
      onFinish();
  }

  /**
   * The listener and the USB receiver are removed on every destroy. Full teardown through onFinish
   * happens only when the activity is really finishing, so the camera held by app survives a
   * configuration change.
   */
  @Override
  public void onDestroy() {
    Log.d(TAG, "onDestroy()");
    super.onDestroy();

    Log.d(TAG, "....disconnectCamera");
    if (camera != null)
      camera.removeListener();
    try {
      unregisterReceiver(currentUSBBroasdcastReceiver);
    } catch (IllegalArgumentException e) {
      // already unregistered by the USB attach or detach path
    }

    if (isFinishing())
      onFinish();
  }

  /**
   * Releases the shared camera and clears the app-level camera state. Returns at once if this
   * already ran, because camera is then null, so calling it from both onPause and onDestroy is
   * harmless.
   */
  protected void onFinish() {
    if (camera == null)
      return;
    Log.d(TAG, "onFinish()");

    disconnectCamera();
    camera.destroy();
    camera = null;
    app.clearCameraVariables();
  }

  /**
   * The Camera instance lives in the application object and is reused across activity instances;
   * only the listener is rebound to this activity.
   */
  private void createCamera(boolean simulator) {
    if (app.camera == null) {
      app.camera = Camera.create(simulator ? Camera.Type.SIMULATOR : Camera.Type.INFRARED, this);
    }
    app.camera.setListener(this);
    camera = app.camera;
  }

  private void connectCamera() {
    if (camera != null && app.formatsDef != null && !camera.isConnected()) {
      showProgressView(R.string.message_connecting_to_device, true);
      camera.connect();
    }
  }

  static final int PERMISSION_EXTERNAL_STORAGE_CODE = 2;

  @Override
  public void onRequestPermissionsResult(int requestCode,
                                         @NonNull String[] permissions,
                                         @NonNull int[] grantResults) {
    // An empty result, which happens when the request is cancelled, counts as denied.
    boolean permissionDenied =
        grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED;
    if (requestCode == PERMISSION_EXTERNAL_STORAGE_CODE) {
      if (permissionDenied) {
        showMessage(R.string.message_access_denied);
      } else {
        takeSnapshot();
      }
    }
  }

  private void disconnectCamera() {
    if (camera != null && camera.isConnected()) {
      stopShow();
      camera.disconnect();
    }
  }

  @Override
  public void onCameraConnected(int[] availableVideoFormats) {
    Log.v(TAG, "onCameraConnected()");
    if (app.formatsDef == null) {
      return;
    }
    VideoFormat[] videoFormats =
        app.formatsDef.getVideoFormats(camera.getHardwareRevision(), camera.getFirmwareRevision(),
                                       availableVideoFormats, camera.isVideoPyrometer);
    camera.setVideoFormats(videoFormats);
    app.lastCameraSerialNumber = preferencesProvider.getLastCameraSerialNumber();
    int cameraSerialNumber = camera.getSerialNumber();

    // A camera whose serial number differs from the last saved one starts from the default
    // preferences. This happens before the video format is applied, so the format index used below
    // is already the reset value.
    if (cameraSerialNumber != app.lastCameraSerialNumber) {
      resetDefaultCameraSettings();
      app.lastCameraSerialNumber = camera.getSerialNumber();
    }
    camera.setVideoFormat(videoFormatIndex);

    // Video pyrometers skip the palette, color scale and calibration steps entirely and start
    // streaming at once.
    if (camera.isVideoPyrometer) {
      onReadyToStartStreaming();
      return;
    }
    // The free spot is centered on the new frame size each time a camera connects.
    app.measureAreas.freeSpot.x = camera.width / 2;
    app.measureAreas.freeSpot.y = camera.height / 2;

    setPalette();

    ColorScale colorScale = preferencesProvider.getColorScale();
    camera.setColorScale(colorScale);
    app.calibrationData = new CalibrationData(cameraSerialNumber, camera.isShortwave());
    if (app.calibrationData.loadFromLocalStorage(this)) {

      // Shortwave calibration ties each temperature range to a set of frame rates. If the saved
      // range does not allow the current frame rate, the video format is changed and the method
      // returns early. The reconnect triggered by changeVideoFormat runs onCameraConnected again,
      // and that pass then reaches readCalibrationData.
      if (camera.isShortwave()) {
        // Shortwave cameras: check that the selected temperature range supports the current
        // frame rate
        Log.v(TAG, "Camera is shortwave - check whether v user selected Temperaturerange "
                       + tempRangeIndex + "supports the selected Framerate: " + videoFormatIndex);
        Optics optics = app.calibrationData.getOpticsList().get(opticsIndex);
        List<FrameRate> userFrameRates = optics.tempRanges.get(tempRangeIndex).frameRates;
        boolean userTempRangeSupportsUserFramerate = false;
        for (FrameRate frameRate : userFrameRates) {
          if (frameRate.frameRate == camera.getFrameRate()) {
            userTempRangeSupportsUserFramerate = true;
            Log.v(TAG, "User selected Temperaturerange " + tempRangeIndex
                           + "supports the selected Framerate: " + videoFormatIndex);
            break;
          }
        }

        if (!userTempRangeSupportsUserFramerate) {
          Log.v(TAG, "The user-selected Temperatur-range " + tempRangeIndex
                         + " does not support the selected Framerate: " + videoFormatIndex
                         + " - try to find an alternative Framerate first");
          // The user selected temperature range does not support the Framerate the user selected
          // before. Try to find a different Framerate first
          boolean nocommonFrameRate = true;
          int alternativeVideoFormatIndex = 0;
          // Finds the index of the first video format whose frame rate (In[2]) appears in the
          // range's frame rate list. The index only counts up while no match has been found, so it
          // ends on the matching format.
          for (VideoFormat videoFormat : videoFormats) {
            for (FrameRate frameRate : userFrameRates) {
              if (videoFormat.In[2] == frameRate.frameRate) {
                nocommonFrameRate = false;
                break;
              }
            }
            if (!nocommonFrameRate)
              break;
            alternativeVideoFormatIndex++;
          }
          // Found a new Framerate that is supported by the selected Temprange
          if (!nocommonFrameRate) {
            videoFormatIndex = alternativeVideoFormatIndex;
            preferencesProvider.setVideoFormat(alternativeVideoFormatIndex);
            preferencesProvider.setTempRange(tempRangeIndex);
            Log.v(TAG, "Found a new Video formatindex: " + alternativeVideoFormatIndex
                           + " that supports the user selected Temperature range: " + tempRangeIndex);
            changeVideoFormat(videoFormatIndex);
          } else {
            // The selected temperature range supports none of the device's frame rates, so fall
            // back to the first video format and temperature range.
            videoFormatIndex = 0;
            preferencesProvider.setVideoFormat(0);
            tempRangeIndex = 0;
            preferencesProvider.setTempRange(0);
            Log.v(TAG, " The user selected Temperature range has no Framerates supported by the "
                           + "device - set default values instead");
            changeVideoFormat(videoFormatIndex);
          }
          return;
        }
      }
      readCalibrationData();
    } else {
      Log.d(TAG, "!loadFromLocalStorage");
      reloadCalibrationData();
    }
  }

  /**
   * The Xi80 reads its calibration from the camera's flash memory; every other model loads it from
   * the internet. Both paths end in readCalibrationData on success, or in an error view on
   * failure.
   */
  private void reloadCalibrationData() {
    showProgressView(R.string.message_looking_for_calibration_files, true);
    stopShow();
    if (camera.getModel() == Model.Xi80) {
      camera.loadCaliDataFromFlashMemory(this::onCaliDataLoadFromFlashMemoryFinished);
    } else {
      app.calibrationData.loadFromInternet(this, this::onProgress,
                                           this::onCaliDataLoadFromInternetFinished);
    }
  }

  @Override
  public void onProgress(String message) {
    showProgressView(message, true);
  }

  public void onCaliDataLoadFromInternetFinished(boolean success) {
    if (success) {
      readCalibrationData();
    } else {
      showError(R.string.message_loading_calibration_files_failed);
    }
  }

  private void onCaliDataLoadFromFlashMemoryFinished(byte[] bytes) {
    if ((bytes == null) || !app.calibrationData.loadFromFlashMemory(bytes, this)) {
      showError(R.string.message_loading_calibration_files_failed);
      return;
    }
    readCalibrationData();
  }

  private void readCalibrationData() {
    camera.setCaliMainSection(app.calibrationData.getMainSection());
    getTemperatureRangeData();
  }

  /**
   * The pixel count and, for shortwave cameras only, the frame rate select the matching
   * temperature range data. For example, a 382 x 288 frame gives 110016 pixels. A frame rate of 0
   * is passed for non-shortwave cameras. The Xi1M uses the call that also takes the width and
   * height.
   */
  private void getTemperatureRangeData() {
    if (app.firstFrameShown) {
      showProgressView(R.string.message_looking_for_calibration_files, true);
    }

    int pixels = camera.width * camera.height;
    short frameRate = 0;
    if (camera.isShortwave()) {
      frameRate = camera.getFrameRate();
    }

    if (camera.getModel() != Model.Xi1M) {
      app.calibrationData.getTempRangeData(opticsIndex, tempRangeIndex, pixels, frameRate, this,
                                           this::onGetTempRangeDataFinished);
    } else {
      app.calibrationData.getTempRangeData_plus_suffix(
          opticsIndex, tempRangeIndex, pixels, camera.width, camera.height, frameRate, this,
          this::onGetTempRangeDataFinished);
    }
  }

  public void onGetTempRangeDataFinished(TempRangeData tempRangeData) {
    if (tempRangeData == null) {
      showError(R.string.message_loading_calibration_files_failed);
      return;
    }
    // A result that arrives after the activity started finishing is dropped so that streaming does
    // not restart.
    if (isFinishing()) {
      return;
    }
    Optics optics = app.calibrationData.getOpticsList().get(opticsIndex);
    TemperatureRange tempRange = optics.tempRanges.get(tempRangeIndex);
    camera.setTemperatureRange(tempRange, tempRangeData);
    onReadyToStartStreaming();
  }

  private void onReadyToStartStreaming() {
    app.firstFrameShown = false;
    showProgressView(R.string.message_start_streaming, true);
    startShow();
  }

  /**
   * Saves the serial number and color scale before clearing the calibration data and measure
   * areas. The next onCameraConnected compares against that saved serial number.
   */
  @Override
  public void onCameraDisconnected() {
    Log.d(TAG, "onCameraDisconnected");
    stopShow();
    preferencesProvider.setLastCameraSerialNumber(app.lastCameraSerialNumber);
    ColorScale colorScale = camera.getColorScale();
    preferencesProvider.setColorScale(colorScale);
    app.lastCameraSerialNumber = 0;
    app.calibrationData = null;
    app.measureAreas.clear();

    runOnUiThread(() -> { frameView.setImageResource(0); });

    app.firstFrameShown = false;
  }

  /**
   * Restarts MainActivity in a fresh task, clearing this activity. The extra tells MainActivity
   * that the device was lost while the camera was in use.
   */
  @Override
  public void onCameraDetached() {
    Log.d(TAG, "onCameraDetached");

    app.setNewActivityWillBeCreated();

    Intent intent = new Intent(CameraActivity.this, MainActivity.class);
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);
    intent.putExtra("DevicelostfromongoingProcess", true);
    CameraActivity.this.startActivity(intent);
  }

  @Override
  public void onCameraError(int messageId) {
    Log.d(TAG, "onCameraError");
    showError(messageId);
  }

  private void startShow() {
    // Calling this a second time while streaming is a no-op, so only one frame thread exists at a
    // time.
    if (streamingActive) {
      return;
    }
    Log.d(TAG, "startShow()");

    if (camera.isVideoPyrometer) {
      visibleChannelActive = true;
    }
    camera.startStreaming();
    lastFrameTime = System.currentTimeMillis();
    streamingActive = true;
    frameShowThread = new Thread(showFramesRunnable, "Frame show thread");
    frameShowThread.start();

    boolean canTakeSnapshots = camera != null && camera.canTakeSnapshots();
    findViewById(R.id.snapshot_button).setVisibility(canTakeSnapshots ? View.VISIBLE : View.INVISIBLE);
  }

  /**
   * The loop thread is interrupted and joined before this method returns, so once stopShow returns
   * no frame loop touches the camera. Do not call this from the frame thread itself, because join
   * would wait on its own thread.
   */
  private void stopShow() {
    if (!streamingActive) {
      return;
    }
    Log.d(TAG, "stopShow()");

    // The flag is cleared before the interrupt so that the loop stops even if the interrupt lands
    // outside a sleep.
    streamingActive = false;

    if (frameShowThread != null) {
      Log.d(TAG, "frameShowThread.interrupt()");
      frameShowThread.interrupt();
      try {
        frameShowThread.join();
      } catch (InterruptedException e) {
        e.printStackTrace();
      }
      frameShowThread = null;
    }
    focusMotorBarInitialized = false;
  }

  /**
   * Background loop that pulls frames from the camera while streamingActive is set and hands each
   * one to the UI thread. Only one UI update is queued at a time: refreshScreenActive is set
   * before posting and cleared by the posted block, and while it is set the loop sleeps in 10 ms
   * steps instead of fetching frames, so frames never pile up behind a slow UI thread.
   */
  private final Runnable showFramesRunnable = () -> {
    try {
      Log.d(TAG, "Started frame show thread");

      float freeTemp = 0, hotTemp = 0, coldTemp = 0;

      while (streamingActive) {
        if (refreshScreenActive) {
          Thread.sleep(10);
          continue;
        }
        long currentTime = System.currentTimeMillis();
        long frameDelay = currentTime - lastFrameTime;
        // When the camera is frame rate limited, frames are spaced at least 111 ms apart, which is
        // about 9 frames per second. This is the same 9 Hz that showSettingsActivity lists for
        // every format in that case. For example, if 40 ms have passed, the loop sleeps 71 ms and
        // then checks again.
        if (camera.frameRateLimited && frameDelay < 111) {
          Thread.sleep(111 - frameDelay);
          continue;
        }
        Frame frame = camera.getFrame();
        if (frame == null) {
          // If no frame has ever been shown and 10 s have passed since the last frame, or since
          // startShow, the camera is reconnected and this thread ends. streamingActive stays true,
          // so a later startShow returns early; the new connection reaches streaming through
          // onCameraConnected.
          if (frameDelay >= 10000 && !app.firstFrameShown) {
            Log.e(TAG, "First frame timeout");
            camera.renewFlag();
            Thread.sleep(1000);
            camera.disconnect();
            camera.connect();
            break;
          }
          Thread.sleep(10);
          continue;
        }
        // lastFrameTime only moves forward when a frame arrives, so frameDelay measures the time
        // since the last real frame, not the time since the last poll.
        lastFrameTime = currentTime;

        // The first frame after streaming starts initialises the color scale bar and hides the
        // progress view. onReadyToStartStreaming and onCameraDisconnected clear this flag, so the
        // step runs again after every reconnect.
        if (!app.firstFrameShown) {
          app.firstFrameShown = true;
          initColorScaleBar();
          camera.onFirstFrameShown();
          hideProgressView();
        }

        final Bitmap frameColor = visibleChannelActive ? frame.visible : frame.color;

        if (!visibleChannelActive) {
          // Spot positions and temperatures are recomputed at most every 200 ms. Between those
          // updates the last values are reused, so the numbers on screen change more slowly than
          // the image.
          if ((currentTime - lastShowTempTime) >= 200) {
            app.measureAreas.setHotSpot(frame.metadata.hotSpotPos, camera.width);
            app.measureAreas.setColdSpot(frame.metadata.coldSpotPos, camera.width);
            // Spot coordinates are clamped to the current frame size before any temperature
            // lookup, because the free spot may still hold a position from an earlier resolution.
            app.measureAreas.fixCoordinates(camera.width, camera.height);
            freeTemp = frame.getTemperature(app.measureAreas.freeSpot.x, app.measureAreas.freeSpot.y,
                    camera.width);
            hotTemp = frame.getTemperature(app.measureAreas.hotSpot.x, app.measureAreas.hotSpot.y,
                    camera.width);
            coldTemp = frame.getTemperature(app.measureAreas.coldSpot.x, app.measureAreas.coldSpot.y,
                    camera.width);
            if (camera.getColorScale().mode != ColorScale.Mode.MANUAL) {
              updateColorScaleBarText();
            }
            lastShowTempTime = currentTime;
          }

          labelDrawer.drawLabels(frameColor.getWidth(), frameColor.getHeight(), app.measureAreas);
        } else
          labelDrawer.clear();

        final float freeTemperature = Utils.scaleTemperature(freeTemp, fahrenheit);
        final float hotTemperature = Utils.scaleTemperature(hotTemp, fahrenheit);
        final float coldTemperature = Utils.scaleTemperature(coldTemp, fahrenheit);

        refreshScreenActive = true;
        runOnUiThread(() -> {
          // This block can run after stopShow has already cleared streamingActive. It must still
          // clear refreshScreenActive, or a later frame loop would wait forever.
          if (!streamingActive) {
            refreshScreenActive = false;
            return;
          }
          frameView.setImageBitmap(frameColor);
          frameView.invalidate();
          labelDrawer.invalidate();
          freeSpotTextView.setVisibility(app.measureAreas.freeSpotActive ? View.VISIBLE : View.GONE);
          hotSpotTextView.setVisibility(app.measureAreas.hotSpotActive ? View.VISIBLE : View.GONE);
          coldSpotTextView.setVisibility(app.measureAreas.coldSpotActive ? View.VISIBLE : View.GONE);
          freeSpotTextView.setText(String.format(Locale.getDefault(), "%2.1f°", freeTemperature));
          hotSpotTextView.setText(String.format(Locale.getDefault(), "%2.1f°", hotTemperature));
          coldSpotTextView.setText(String.format(Locale.getDefault(), "%2.1f°", coldTemperature));

          if (!focusMotorBarInitialized) {
            initFocusMotorBar();
          }
          refreshScreenActive = false;
        });
      }
    } catch (InterruptedException ignored) {
    }
    Log.d(TAG, "Stopped frame show thread");
  };

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.camera_menu, menu);
    menu.getItem(0).setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS);
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    showSettingsActivity();
    return true;
  }

  private void showSettingsActivity() {
    if (!camera.hasCaliData()) {
      return;
    }

    VideoFormat[] videoFormats = camera.getVideoFormats();
    String[] allVideoFormats = new String[videoFormats.length];
    for (int i = 0; i < videoFormats.length; ++i) {
      int frameRate;
      if (camera.frameRateLimited) {
        frameRate = 9;
      } else {
        frameRate = videoFormats[i].Out.get(0)[2];
      }
      String videoFormatString = String.format(Locale.getDefault(), "%d x %d @ %dHz",
          videoFormats[i].Out.get(0)[0],
          videoFormats[i].Out.get(0)[1],
          frameRate);
      allVideoFormats[i] = videoFormatString;
    }

    int opticsCount = app.calibrationData.getOpticsList().size();
    String[] allOpticsStrings = new String[opticsCount];
    for (int i = 0; i < opticsCount; ++i) {
      Optics optics = app.calibrationData.getOpticsList().get(i);
      allOpticsStrings[i] = String.format(Locale.getDefault(), "%d°", optics.FOV);
    }

    List<TemperatureRange> tempRanges = app.calibrationData.getOpticsList().get(opticsIndex).tempRanges;
    String[] allTempRangeStrings = new String[tempRanges.size()];
    int tempRangeIndex = 0;
    for (TemperatureRange tempRange : tempRanges) {
      allTempRangeStrings[tempRangeIndex++] = getTempRangeString(tempRange);
    }

    String[] allPalettes = Palette.getNames(this);

    String infoString =
        String.format(Locale.getDefault(), "%s #%d HW %d FW %d",
                      getString(camera.getModel().resId), camera.getSerialNumber(),
                      camera.getHardwareRevision(), camera.getFirmwareRevision());

    Intent intent = new Intent(CameraActivity.this, SettingsActivity.class);
    intent.putExtra("videoFormats", allVideoFormats);
    intent.putExtra("allOptics", allOpticsStrings);
    intent.putExtra("tempRanges", allTempRangeStrings);
    intent.putExtra("palettes", allPalettes);
    intent.putExtra("supportVisibleChannel", camera.supportsVisibleChannel());
    intent.putExtra("cameraInfo", infoString);
    startActivityForResult(intent, SETTINGS_ACTIVITY_REQUEST_CODE);
  }

  private String getTempRangeString(TemperatureRange tempRange) {
    int minTemp = (int)Utils.scaleTemperature(tempRange.min, fahrenheit);
    int maxTemp = (int)Utils.scaleTemperature(tempRange.max, fahrenheit);
    String scaleType =
        getString(fahrenheit ? R.string.temperature_scale_fahrenheit : R.string.temperature_scale_celsius);

    return String.format(Locale.getDefault(), "%d .. %d %s", minTemp, maxTemp, scaleType);
  }

  private void initFocusMotorBar() {
    focusMotorBarInitialized = true;
    if ((camera.isConnected()) && (camera.series == Series.Xi)) {
      focusMotorBar.setVisibility(View.VISIBLE);
      float value = camera.getRelFocusMotorPos();
      // A position of 0 or less leaves the bar where it is.
      if (value > 0) {
        focusMotorBar.setValue(value);
      }
    } else {
      focusMotorBar.setVisibility(View.INVISIBLE);
    }
  }

  /**
   * Maps the touch point through the inverse of the image matrix into bitmap pixels. The free spot
   * moves only when the result falls inside the camera frame. When the visible channel is shown,
   * the touch is consumed without moving the spot.
   */
  private View.OnTouchListener onFrameViewTouch = (v, event) -> {
    frameView.performClick();
    int action = event.getAction();
    if (action != MotionEvent.ACTION_DOWN && action != MotionEvent.ACTION_MOVE) {
      return false;
    }
    if (visibleChannelActive) {
      return true;
    }
    ImageView imageView = (ImageView)v;

    Matrix viewToBitmapMatrix = new Matrix();
    imageView.getImageMatrix().invert(viewToBitmapMatrix);
    float[] touchPoint = new float[]{event.getX(), event.getY()};
    viewToBitmapMatrix.mapPoints(touchPoint);
    int x = (int)touchPoint[0];
    int y = (int)touchPoint[1];

    if (x >= 0 && x < camera.width && y >= 0 && y < camera.height) {
      app.measureAreas.freeSpot.x = x;
      app.measureAreas.freeSpot.y = y;
    }
    return true;
  };

  /**
   * Dragging the color scale while in an automatic mode first switches to manual, so that the
   * dragged levels stay in effect.
   */
  private OnRangeChangedListener onColorScaleChangedListener = new OnRangeChangedListener() {
    @Override
    public void onRangeChanged(RangeSeekBar rangeSeekBar, float min, float max, boolean isFromUser) {
      if (isFromUser) {
        if (camera.getColorScale().mode != ColorScale.Mode.MANUAL) {
          onManualButtonClick(null);
        }
        camera.setColorScaleLevel(min, max);
        updateColorScaleBarText();
      }
    }

    @Override
    public void onStartTrackingTouch(RangeSeekBar view, boolean isLeft, boolean isRight) {}

    @Override
    public void onStopTrackingTouch(RangeSeekBar view, boolean isLeft, boolean isRight, float min,
                                    float max) {}
  };

  private OnRangeChangedListener onFocusMotorBarChangedListener = new OnRangeChangedListener() {
    @Override
    public void onRangeChanged(RangeSeekBar view, float min, float max, boolean isFromUser) {
      if (!isFromUser) {
        return;
      }
      long currentTime = System.currentTimeMillis();
      // While dragging, focus motor commands are sent at most every 200 ms. Releasing the thumb
      // always sends the final position.
      if ((currentTime - lastMoveFocusMotorTime) > 200) {
        lastMoveFocusMotorTime = currentTime;
        camera.setRelFocusMotorPos(min);
      }
    }

    @Override
    public void onStartTrackingTouch(RangeSeekBar view, boolean isLeft, boolean isRight) {}

    @Override
    public void onStopTrackingTouch(RangeSeekBar view, boolean isLeft, boolean isRight, float min,
                                    float max) {
      camera.setRelFocusMotorPos(min);
    }
  };

  public void onMenuButtonClick(View view) {
    showSettingsActivity();
  }

  public void onManualButtonClick(View view) {
    camera.setColorScaleMode(ColorScale.Mode.MANUAL);
    updateColorScaleUI();
  }

  public void onMinMaxButtonClick(View view) {
    camera.setColorScaleMode(ColorScale.Mode.MIN_MAX);
    updateColorScaleUI();
  }

  public void onThreeSigmaButtonClick(View view) {
    camera.setColorScaleMode(ColorScale.Mode.THREE_SIGMA);
    updateColorScaleUI();
  }

  public void onSnapshotButtonClick(View view) {
    takeSnapshot();
  }

  private void takeSnapshot() {
    if (ContextCompat.checkSelfPermission(CameraActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        != PackageManager.PERMISSION_GRANTED) {
      ActivityCompat.requestPermissions(CameraActivity.this,
              new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
              PERMISSION_EXTERNAL_STORAGE_CODE);
      return;
    }
    int FOV = app.calibrationData.getOpticsList().get(opticsIndex).FOV;
    if (camera.takeSnapshot(FOV, getString(R.string.app_name))) {
      showMessage(R.string.message_snapshot);
    }
  }

  /**
   * Converts the manual color scale limits to bar fractions. For example, with min 0, max 100,
   * left 20 and right 60 the bar is set to 0.2 to 0.6.
   */
  void initColorScaleBar() {
    runOnUiThread(() -> {
      updateColorScaleUI();

      ColorScale colorScale = camera.getColorScale();
      if (colorScale.mode == ColorScale.Mode.MANUAL) {
        float delta = colorScale.maxTemp - colorScale.minTemp;
        float min = (colorScale.leftTemp - colorScale.minTemp) / delta;
        float max = (colorScale.rightTemp - colorScale.minTemp) / delta;
        colorScaleBar.setValue(min, max);
      }
    });
  }

  private void updateColorScaleUI() {
    final int ACTIVE_COLOR = ContextCompat.getColor(this, R.color.button_active);
    final int INACTIVE_COLOR = ContextCompat.getColor(this, R.color.button_inactive);

    runOnUiThread(() -> {
      switch (camera.getColorScale().mode) {
      case MANUAL: {
        manualButton.setTextColor(ACTIVE_COLOR);
        minMaxButton.setTextColor(INACTIVE_COLOR);
        threeSigmaButton.setTextColor(INACTIVE_COLOR);
        ColorScale colorScale = camera.getColorScale();
        // Keeps the two thumbs at least 4 degrees apart. Over a 0 to 100 range that is a fraction
        // of 0.04.
        float minRangeProgress = 4.0f / (colorScale.maxTemp - colorScale.minTemp);
        colorScaleBar.setMinDistanceBetweenSeekBars(minRangeProgress);
        break;
      }
      case MIN_MAX:
        manualButton.setTextColor(INACTIVE_COLOR);
        minMaxButton.setTextColor(ACTIVE_COLOR);
        threeSigmaButton.setTextColor(INACTIVE_COLOR);
        colorScaleBar.setValue(colorScaleBar.getMinProgress(), colorScaleBar.getMaxProgress());
        break;
      case THREE_SIGMA:
        manualButton.setTextColor(INACTIVE_COLOR);
        minMaxButton.setTextColor(INACTIVE_COLOR);
        threeSigmaButton.setTextColor(ACTIVE_COLOR);
        colorScaleBar.setValue(colorScaleBar.getMinProgress(), colorScaleBar.getMaxProgress());
        break;
      }
      updateColorScaleBarText();
    });
  }

  private void updateColorScaleBarText() {
    if (camera == null || !camera.isConnected) {
      return;
    }
    ColorScale colorScale = camera.getColorScale();
    float minTemp = Utils.scaleTemperature(colorScale.leftTemp, fahrenheit);
    float maxTemp = Utils.scaleTemperature(colorScale.rightTemp, fahrenheit);
    final String minString = String.format(Locale.getDefault(), "%2.1f°", minTemp);
    final String maxString = String.format(Locale.getDefault(), "%2.1f°", maxTemp);

    runOnUiThread(() -> { colorScaleBar.setThumbText(minString, maxString); });
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    switch (requestCode) {
    case SETTINGS_ACTIVITY_REQUEST_CODE:
      // Only result codes 200 and 201 carry a changed setting. The key names which setting
      // changed.
      if (resultCode == 200 || resultCode == 201) {
        String key = data.getStringExtra("key");
        if (PreferencesProvider.Key.VIDEO_FORMAT.toString().equals(key)) {
          int newVideoFormatIndex = data.getIntExtra("value", 0);
          changeVideoFormat(newVideoFormatIndex);
        } else if (PreferencesProvider.Key.OPTICS.toString().equals(key)) {
          int newOpticsIndex = data.getIntExtra("value", 0);
          if (opticsIndex != newOpticsIndex && camera.isConnected()) {
            stopShow();
            opticsIndex = newOpticsIndex;
            getTemperatureRangeData();
          }
        } else if (PreferencesProvider.Key.TEMP_RANGE.toString().equals(key)) {
          Log.v(TAG, " Change Temperature range.");
          int newTempRangeIndex = data.getIntExtra("value", 0);
          // For shortwave cameras a range change reconnects the camera, because the range limits
          // the allowed frame rates; onCameraConnected then re-validates the pair. Other cameras
          // only reload the range data.
          if (tempRangeIndex != newTempRangeIndex && camera.isConnected()) {
            if (camera.isShortwave()) {
              Log.v(TAG, "User requested change of Temperature range from: " + tempRangeIndex
                             + "to now new " + newTempRangeIndex);
              tempRangeIndex = newTempRangeIndex;
              changeVideoFormat(videoFormatIndex);
            } else {
              stopShow();
              tempRangeIndex = newTempRangeIndex;
              getTemperatureRangeData();
            }
          }
        } else if (PreferencesProvider.Key.PALETTE.toString().equals(key)) {
          setPalette();
        } else if (PreferencesProvider.Key.SHOW_VISIBLE.toString().equals(key) ||
                   PreferencesProvider.Key.MEASURE_AREAS.toString().equals(key) ||
                   PreferencesProvider.Key.TEMPERATURE_SCALE.toString().equals(key)) {
          reloadSettings();
        } else if (PreferencesProvider.Key.RELOAD_CALI_FILES.toString().equals(key)) {
          camera.hideSnapshot();
          reloadCalibrationData();
        } else if (PreferencesProvider.Key.LOAD_SNAPSHOT.toString().equals(key)) {
          showFileListActivity();
        }
      }
      break;
    case FILE_LIST_ACTIVITY_REQUEST_CODE:
      if (data == null) {
        break;
      }
      String snapshotPath = data.getStringExtra("snapshotPath");
      // Drops the first seven characters of the returned path and turns %20 back into spaces
      // before opening the snapshot.
      snapshotPath = snapshotPath.substring(7).replace("%20", " ");
      camera.showSnapshot(snapshotPath);
      break;
    }
  }

  private void showFileListActivity() {
    Intent intent = new Intent(CameraActivity.this, FileListActivity.class);
    intent.putExtra("snapshots", true);
    startActivityForResult(intent, FILE_LIST_ACTIVITY_REQUEST_CODE);
  }

  /**
   * Persists the new index before reconnecting. The index is set between disconnect and connect so
   * that onCameraConnected applies the new format.
   */
  private void changeVideoFormat(int newVideoFormatIndex) {
    preferencesProvider.setVideoFormat(newVideoFormatIndex);
    if (camera.isShortwave()) {
      disconnectCamera();
      videoFormatIndex = newVideoFormatIndex;
      connectCamera();
    } else {
      disconnectCamera();
      videoFormatIndex = newVideoFormatIndex;
      connectCamera();
    }
  }

  /**
   * Reads the measure area flags in the order free, hot, cold.
   */
  private void reloadSettings() {
    videoFormatIndex = preferencesProvider.getVideoFormat();
    opticsIndex = preferencesProvider.getOptics();
    tempRangeIndex = preferencesProvider.getTempRange();
    visibleChannelActive = preferencesProvider.getShowVisible();
    boolean[] activeMeasurementTags = preferencesProvider.getMeasureAreas();
    app.measureAreas.freeSpotActive = activeMeasurementTags[0];
    app.measureAreas.hotSpotActive = activeMeasurementTags[1];
    app.measureAreas.coldSpotActive = activeMeasurementTags[2];
    fahrenheit = preferencesProvider.isFahrenheitScale();
  }

  /**
   * Also clears the saved preferences, so the reset still holds after a restart.
   */
  void resetDefaultCameraSettings() {
    tempRangeIndex = 0;
    opticsIndex = 0;
    videoFormatIndex = 0;
    visibleChannelActive = false;
    preferencesProvider.setDefaultCameraPreferences();
  }

  private void setPalette() {
    int[] colors = Palette.get(preferencesProvider.getPalette(), this);
    camera.setPalette(colors);
    int[] gradientColors = Palette.getGradientColors(colors);
    runOnUiThread(() -> {
      colorScaleBar.setGradient(gradientColors);
    });
  }

  @Override
  public void onBackPressed() {
    // Pressing the back button closes the snapshot view first.
    if (camera != null && camera.isShowingSnapshot()) {
      camera.hideSnapshot();
      return;
    }
    super.onBackPressed();
  }

  /**
   * A USB attach restarts MainActivity with the attached device and marks the simulator restart. A
   * detach of a known connected device frees its slot and leaves the camera screen. The receiver
   * is unregistered before either restart.
   */
  BroadcastReceiver currentUSBBroasdcastReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();
      switch (action) {

      case "android.hardware.usb.action.USB_DEVICE_ATTACHED":
        EndSimulatorRequest = true;
        Log.v(TAG, "ACTION_USB_DEVICE_ATTACHED.");
        unregisterReceiver(currentUSBBroasdcastReceiver);
        Intent intentStartHere = new Intent(CameraActivity.this, MainActivity.class);
        intentStartHere.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                                 | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intentStartHere.putExtra("simulator_usb",
                                 (UsbDevice)intent.getParcelableExtra(UsbManager.EXTRA_DEVICE));
        intentStartHere.putExtra("Simulatorrestart", true);
        Log.v(TAG, "start MainActivity now..");
        CameraActivity.this.startActivity(intentStartHere);

        break;

      case "android.hardware.usb.action.USB_DEVICE_DETACHED":
        Log.v(TAG, "ACTION_USB_DEVICE_DETACHED");

        for (int i = 0; i < MaxNumberofconnectedUSBdevices; i++) {
          if (currentUSBDevicesExt[i].IsConnected &&
              currentUSBDevicesExt[i].current_usbdevice.equals(
                  (UsbDevice)intent.getParcelableExtra(UsbManager.EXTRA_DEVICE))) {
            Log.v(TAG, "Remove the Device" + currentUSBDevicesExt[i].DeviceIndex +
                           "from  slot:" + i);

            unregisterReceiver(currentUSBBroasdcastReceiver);

            currentUSBDevicesExt[i].IsGranted = false;
            currentUSBDevicesExt[i].IsConnected = false;
            currentUSBDevicesExt[i].PendingPermisionRequest = 0;
            // Setting the slot's index to MaxNumberofconnectedUSBdevices, one past the last slot,
            // marks it as unused.
            currentUSBDevicesExt[i].DeviceIndex = MaxNumberofconnectedUSBdevices;
            onCameraDetached();
            return;
          }
        }
        break;
      }
    }
  };

  private void showError(int messageId) { showProgressView(messageId, false); }
}
