/*
 * Shows a live camera view for a pyrometer screen and overlays an eyepiece with the aim spot. The
 * camera type is chosen from the pyrometer and connected at construction. Once the camera
 * connects, the code sets the exposure range, picks video formats and starts a background thread
 * that pulls frames and posts them, optionally zoomed, to the frame view through a Handler. Touch
 * drags rotate the frame view and change the zoom, and each change redraws the eyepiece to match.
 * The volatile showingActive flag is shared between the frame thread and the posted UI work, and
 * startShow needs a connected camera that has a video format.
 */
package com.prirolix.irmobile.pyrometer.provider;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.prirolix.irmobile.R;
import com.prirolix.irmobile.camera.Camera;
import com.prirolix.irmobile.camera.FormatsDef;
import com.prirolix.irmobile.camera.FrameData;
import com.prirolix.irmobile.camera.UsbCamera;
import com.prirolix.irmobile.camera.VideoFormat;
import com.prirolix.irmobile.camera.ui.rangeseekbar.OnRangeChangedListener;
import com.prirolix.irmobile.camera.ui.rangeseekbar.RangeSeekBar;
import com.prirolix.irmobile.pyrometer.models.ct.VideoAim;
import com.prirolix.irmobile.pyrometer.type.CSvision;
import com.prirolix.irmobile.pyrometer.type.Pyrometer;
import com.prirolix.uvccamera.Frame;
import com.prirolix.uvccamera.FrameDescription;
import com.prirolix.uvccamera.UVCCamera;

public class VPCameraProvider implements Camera.Listener {

	// DEFINES
	private static final String TAG = VPCameraProvider.class.getSimpleName();

	private Camera camera;
	private final Context appContext;
	private final Listener listener;

	/**
	 * Indexes into the format array given to camera.setVideoFormats. Both are set by
	 * FindBestVideoFormats and are 0 until it runs.
	 */
	private int defaultVideoFormatIdx;
	private int antiFlickerVideoFormatIdx;

	/**
	 * Volatile because the frame thread reads it in its loop, and it is written by startShow and
	 * stopShow.
	 */
	private volatile boolean showingActive;
	private boolean antiFlickerActive;

	private ImageView frameView;
	private final ImageView eyepieceView;
	private final ImageView notifierView;
	private final RangeSeekBar exposureBar;
	private final VideoAim aim;

	private Handler handler;
	private Handler handler_notifierview;
	private Thread frameShowThread;

	/**
	 * The frame thread zooms only when this is true and canvasScaleFactor is above 1. UpdateZoom
	 * caps the factor at 10.
	 */
	private boolean enableCamvasScale;
	private float canvasScaleFactor;

	/**
	 * Rotation in degrees, wrapped back into 0 to 360 by the touch handler and used to rotate the
	 * eyepiece drawing.
	 */
	private float rotationAngle;
	private int showNotiferCountdown;

	public VPCameraProvider(Pyrometer pyrometer, Activity activity, Listener listener) {
		Log.d(TAG, "VPCameraProvider()");

		appContext = activity.getApplicationContext();
		this.listener = listener;

		frameView = activity.findViewById(R.id.frame_view);
		eyepieceView = activity.findViewById(R.id.eyepiece_view);
		notifierView = activity.findViewById(R.id.notifier_view);
		exposureBar = activity.findViewById(R.id.exposure_bar);
		View cameraView = activity.findViewById(R.id.vp_camera_view);

		cameraView.setOnTouchListener(onFrameTouchListener);

		View antiFlickerButton = activity.findViewById(R.id.antiflicker_button);
		antiFlickerButton.setOnClickListener(OnAntiFlickerButtonClickListener);

		enableCamvasScale = false;
		canvasScaleFactor = 1.0f;
		aim = pyrometer.getVideoAim();
		showNotiferCountdown = 300;
		// showingActive is still false here, so this call and drawEyepiece return early; startShow
		// repeats both once showing begins.
		ShowNotifier(true);

		drawEyepiece();

		handler = new Handler();
		handler_notifierview = new Handler();

		// CSvision pyrometers use a MICRODIA camera, and every other pyrometer uses a PAC7332.
		Camera.Type cameraType = pyrometer instanceof CSvision ? Camera.Type.MICRODIA : Camera.Type.PAC7332;
		camera = Camera.create(cameraType, activity);
		camera.setListener(this);

		// The rest of the setup continues in onCameraConnected when the camera reports the
		// connection.
		connect();

		// A vertical flip combined with a 180 degree rotation gives a horizontal mirror. The touch
		// handler adds 180 degrees to every rotation it sets so that this mirror is kept.
		if (cameraType == Camera.Type.PAC7332) {
			// workaround for PAC7332 - flip camera live image
			frameView.setScaleY(-1);
			frameView.setRotation(180);
		}
	}

	@Override
	public void onCameraConnected(int[] frameData) {
		Log.d(TAG, "onCameraConnected()");

		int exponureProp = camera.getProperty(UVCCamera.Property.EXPOSURE);
		int maxExp;

		// The upper bound of the exposure slider depends on the camera type; the lower bound is
		// always 1.
		if (camera.getType() == Camera.Type.PAC7332)
			maxExp = 255;
		else
			maxExp = 400;

		// UI part
		exposureBar.setRange(1, maxExp);
		exposureBar.setValue(exponureProp);
		exposureBar.setOnRangeChangedListener(onExposureChangedListener);

		// get video formats
		FormatsDef videoFormats = new FormatsDef();
		videoFormats.load(appContext);

		VideoFormat[] vfmt = videoFormats.getVideoFormats(0, 0, frameData, true);

		FindBestVideoFormats(vfmt);

		camera.setVideoFormats(vfmt);
		// Applies the current anti-flicker choice, which is how the format picked by the
		// anti-flicker button takes effect after it reconnects.
		camera.setVideoFormat(antiFlickerActive ? antiFlickerVideoFormatIdx : defaultVideoFormatIdx);

		startShow();
		listener.onVPCameraConnected();
	}

	@Override
	public void onProgress(String msg) {
		// Not important for us
	}

	@Override
	public void onCameraDisconnected() {
		Log.d(TAG, "onCameraDisconnected()");
		// Only the display thread is stopped here; the camera reference is kept so the camera can
		// connect again.
		stopShow();
	}

	@Override
	public void onCameraDetached() {
		// Not important for us
	}

	@Override
	public void onCameraError(int error) {
		listener.onVPCameraError();
	}

	private void connect() {
		// Calling this while already connected does nothing.
		if (camera.isConnected()) {
			return;
		}

		Log.d(TAG, "connect()");
		camera.connect();
	}

	public void disconnect() {
		if (camera == null || !camera.isConnected()) {
			return;
		}

		Log.d(TAG, "disconnect()");

		// Showing stops before the disconnect so the frame thread is no longer calling getFrame.
		// Setting camera to null afterwards makes later startShow and disconnect calls return at
		// once.
		stopShow();
		camera.disconnect();
		camera = null;
	}

	public void startShow() {
		if (camera == null || !camera.isConnected() || !camera.hasVideoFormat()) {
			return;
		}

		// Repeated calls do not start a second frame thread.
		if (showingActive) {
			return;
		}

		Log.d(TAG, "startShow()");

		// The flag is set before the thread starts, so the thread's loop condition is already
		// true.
		showingActive = true;

		showNotiferCountdown = 100;
		ShowNotifier(true);
		drawEyepiece();

		camera.startStreaming();

		frameShowThread = new Thread(showFramesRunnable, "Frame show thread");
		frameShowThread.start();
	}

	public void stopShow() {
		if (!showingActive) {
			return;
		}

		Log.d(TAG, "stopShow()");

		// The flag is cleared first so the loop exits. interrupt also wakes the thread from its 10
		// ms sleep, and join makes the caller wait until the thread has ended.
		showingActive = false;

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
	}

	/**
	 * Polls the camera for frames, sleeping 10 ms whenever none is ready. Each posted update
	 * checks showingActive again, so frames still queued after stopShow are not shown.
	 */
	private final Runnable showFramesRunnable = () -> {
		Log.d(TAG, "Started frame show thread");

		try {
			while (showingActive) {
				Frame frame = camera.getFrame();

				if (frame == null) {
					Thread.sleep(10);
					continue;
				}

				Bitmap canvasFrame = frame.visible;

				// The zoom keeps the image centred. For a 640x480 frame at factor 2, the
				// translation is 320-640 = -320 and 240-480 = -240, so the middle quarter of the
				// frame fills the bitmap.
				if (enableCamvasScale && canvasScaleFactor > 1.0f) {
					float newZoomFactor = canvasScaleFactor;

					//Create new scaled bitmap canvas object
					final Bitmap finalResult = Bitmap.createBitmap(canvasFrame.getWidth(), canvasFrame.getHeight(), canvasFrame.getConfig());
					//New canvas matrix
					Matrix canvasMatrix = new Matrix();
					//Set new zoom factor to canvas matrix
					canvasMatrix.setScale(newZoomFactor, newZoomFactor);
					//Recalculate center of scaling and set translation coordinates to matrix
					canvasMatrix.postTranslate(finalResult.getWidth() / 2.0f - (finalResult.getWidth() * newZoomFactor) / 2.0f, finalResult.getHeight() / 2.0f - (finalResult.getHeight() * newZoomFactor) / 2.0f);
					//Create canvas and draw frame with canvasMatrix
					Canvas canvas = new Canvas(finalResult);
					canvas.drawBitmap(canvasFrame, canvasMatrix, null);

					//Set frame
					handler.post(() -> {
						if (showingActive) {
							if (frameView != null) {
								frameView.setImageBitmap(finalResult);
								frameView.invalidate();
							}
						}
					});
				} else {
					handler.post(() -> {
						if (showingActive) {
							if (frameView != null) {
								frameView.setImageBitmap(canvasFrame);
								frameView.invalidate();
							}
						}
					});
				}
			}

		} catch (InterruptedException e) {
			// interrupted by stopShow()
		}

		Log.d(TAG, "Stopped frame show thread");
	};

	/**
	 * Tracks drags inside a circle around the view centre. A change in distance from the centre
	 * zooms the image, and movement around the centre rotates it.
	 */
	private final View.OnTouchListener onFrameTouchListener = new View.OnTouchListener() {
		int prevX, prevY;
		double prevRadius;

		@Override
		public boolean onTouch(View view, MotionEvent event) {
			int activityViewCenterX = frameView.getWidth() / 2;
			int activityViewCenterY = frameView.getHeight() / 2;

			int touchX = (int) event.getX();
			int touchY = (int) event.getY();

			double touchRadius = Math.hypot(activityViewCenterX - touchX, activityViewCenterY - touchY);

			int dx = touchX - activityViewCenterX;
			int dy = touchY - activityViewCenterY;
			int distance = (int) Math.sqrt(dx * dx + dy * dy);
			// Touches outside the circle whose radius is half the view height are consumed and
			// ignored, and they leave the previous position unchanged.
			if (distance > activityViewCenterY) {
				return true;
			}

			if (event.getAction() == MotionEvent.ACTION_MOVE) {
				int diffX = touchX - prevX;
				int diffY = touchY - prevY;
				double diffRadius = touchRadius - prevRadius;

				double zoomDelta = 1.0;

				// Zoom changes only when the distance from the centre moves by more than 1 pixel
				// between events.
				if (Math.abs(diffRadius) > zoomDelta) {
					UpdateZoom(diffRadius);
				}
				float SPEED = 0.15f;
				// The signs are chosen so that a clockwise drag gives a positive delta. Moving
				// right by 10 px above the centre gives +1.5 degrees, and so does moving left by
				// 10 px below the centre.
				int signedDiffX = (touchY > activityViewCenterY) ? -diffX : diffX;
				int signedDiffY = (touchX < activityViewCenterX) ? -diffY : diffY;
				float delta = (signedDiffX + signedDiffY) * SPEED;
				rotationAngle = rotationAngle + delta;
				if (rotationAngle < 0)
					rotationAngle = rotationAngle + 360;
				if (rotationAngle > 360)
					rotationAngle = rotationAngle - 360;
				float angle = rotationAngle;
				if (camera.getType() == Camera.Type.PAC7332) {//flip view for PAC7332
					angle = angle + 180.f;
				}
				frameView.setRotation(angle);
				ShowNotifier(false);

				drawEyepiece();
			}

			// The previous position is saved on every event inside the circle, including
			// ACTION_DOWN, so the first move is measured from the touch-down point.
			prevRadius = touchRadius;

			prevX = touchX;
			prevY = touchY;

			return true;
		}
	};

	/**
	 * Converts a radius change in pixels into a change of zoom factor, so a 20 px change gives
	 * +0.2. A factor that has dropped below 1 is reset to 1, and the factor never goes above 10.
	 */
	private void UpdateZoom(double newValue) {
		this.enableCamvasScale = true;
		double changeZoomFactor = 100.f;
		double newZoomFactor = newValue / changeZoomFactor;
		if (canvasScaleFactor >= 1.f)
			canvasScaleFactor += newZoomFactor;
		else
			canvasScaleFactor = 1;

		if (canvasScaleFactor > 10) {
			canvasScaleFactor = 10;
		}
	}

	private final OnRangeChangedListener onExposureChangedListener = new OnRangeChangedListener() {
		@Override
		public void onRangeChanged(RangeSeekBar view, float leftValue, float rightValue, boolean isFromUser) {
			// Only changes made by the user are sent, so the setValue call in onCameraConnected
			// does not write the exposure back to the camera.
			if (!isFromUser)
				return;
			camera.setProperty(UVCCamera.Property.EXPOSURE, (int) leftValue);
		}

		@Override
		public void onStartTrackingTouch(RangeSeekBar view, boolean isLeft, boolean isRight) {

		}

		@Override
		public void onStopTrackingTouch(RangeSeekBar view, boolean isLeft, boolean isRight, float leftValue, float rightValue) {
		}
	};



	private final View.OnClickListener OnAntiFlickerButtonClickListener = view -> {
		antiFlickerActive = !antiFlickerActive;
		((ImageButton) view).setImageResource(antiFlickerActive ? R.drawable.ic_anti_flicker_on : R.drawable.ic_anti_flicker_off);

		// A PAC7332 switches anti-flicker through a mode flag without reconnecting. Other cameras
		// stop showing, select the other format and reconnect, and onCameraConnected then applies
		// the same choice and restarts showing.
		if (camera.getType() == Camera.Type.PAC7332) {
			((UsbCamera) camera).setPAC7332AntiFlickerMode(antiFlickerActive);
			return;
		}
		stopShow();
		int formatIdx = antiFlickerActive ? antiFlickerVideoFormatIdx : defaultVideoFormatIdx;
		camera.setVideoFormat(formatIdx);
		camera.disconnect();
		camera.connect();
	};


	/**
	 * Passing false clears the hint image. Passing true draws the hint on a camera-sized bitmap,
	 * placed at angle 5π/3 and at 0.66 of half the width from the centre. For 640x480 this puts an
	 * 87x60 image at (425, 422).
	 */
	private void ShowNotifier(boolean enable) {
		if (aim == null || !showingActive)
			return;

		if (!enable) {
			handler_notifierview.post(() -> {
				if (notifierView == null) {
					return;
				}
				notifierView.setImageResource(0);
				notifierView.invalidate();
			});
			return;
		}
		int canvasWidth = camera.getWidth();
		int canvasHeight = camera.getHeight();
		Bitmap bitmap = Bitmap.createBitmap(canvasWidth, canvasHeight, Bitmap.Config.ARGB_4444);
		Canvas canvas = new Canvas(bitmap);
		double radiusdelta = canvasWidth / 2.0 * 0.66;
		double angle = 5 * Math.PI / 3;
		int deltax = (int) (Math.cos(angle) * radiusdelta);
		int deltay = (int) (radiusdelta * Math.sin(angle));
		int newCanvasX = canvasWidth / 2 + deltax;
		// deltay is negative at this angle, so subtracting it moves the image below the centre.
		int newCanvasY = canvasHeight / 2 - deltay;
		int radius = 1 * canvasHeight / 8;//1/8 is the scale
		int rotImgwidth = radius * 23 / 50 + radius;
		int rotImgHeight = radius;
		//draw picture
		Drawable drawable = ContextCompat.getDrawable(appContext,R.drawable.ic_rotzoomnotifier1_black);
		Bitmap rotImg = Bitmap.createBitmap(rotImgwidth, rotImgHeight, Bitmap.Config.ARGB_4444);
		Canvas rotImgcanvas = new Canvas(rotImg);
		drawable.setBounds(0, 0, rotImgcanvas.getWidth(), rotImgcanvas.getHeight());
		drawable.draw(rotImgcanvas);
		canvas.drawBitmap(rotImg, newCanvasX, newCanvasY, new Paint());
		handler_notifierview.post(() -> {
			if (notifierView == null) {
				return;
			}

			notifierView.setImageBitmap(bitmap);
			notifierView.invalidate();
		});
	}

	/**
	 * Fills a camera-sized bitmap with the dark background colour and clears a transparent circle
	 * that shows the frame beneath. It then draws a grey ring, the red aim circle scaled by the
	 * zoom and rotated by rotationAngle, and a white orientation dot, and posts the bitmap to the
	 * eyepiece view.
	 */
	private void drawEyepiece() {
		if (aim == null || !showingActive)
			return;

		Log.d(TAG, "drawEyepiece()");

		int canvasWidth = camera.getWidth();
		int canvasHeight = camera.getHeight();

		Bitmap bitmap = Bitmap.createBitmap(canvasWidth, canvasHeight, Bitmap.Config.ARGB_4444);
		bitmap.eraseColor(appContext.getResources().getColor(R.color.backgroundDark));

		Canvas canvas = new Canvas(bitmap);
		Paint paint = new Paint();

		int centerX = canvasWidth / 2; // center of dot center X - aim
		int centerY = canvasHeight / 2; // center of dot center Y - aim

		// clear the eyepiece area
		paint.setColor(0);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

		canvas.drawCircle(centerX, centerY, centerY - 2, paint);

		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(3);
		paint.setColor(Color.GRAY);
		canvas.drawCircle(centerX, centerY, centerY - 1, paint);

		int indicatorCenterX = (int) (aim.offsetX * canvasScaleFactor) + centerX;
		int indicatorCenterY = (int) (aim.offsetY * canvasScaleFactor) + centerY;
		double angle = Math.PI * rotationAngle / 180.0;
		double distanceX = indicatorCenterX - centerX;
		double distanceY = indicatorCenterY - centerY;

		// This is a standard rotation with y pointing down, so it turns clockwise on screen. At 90
		// degrees, an offset of (10, 0) becomes (0, 10), which is directly below the centre.
		double rotatedX = distanceX * Math.cos(angle) - distanceY * Math.sin(angle);
		double rotatedY = distanceX * Math.sin(angle) + distanceY * Math.cos(angle);

		paint.setColor(Color.RED);
		paint.setStrokeWidth(5);
		canvas.drawCircle((float) (rotatedX + centerX), (float) (rotatedY + centerY), canvasScaleFactor * aim.diameter / 2, paint);

		// orientation marker near the top edge of the eyepiece
		int x = centerX;
		// The dot sits 5 px from the top edge, which is centerY-5 above the centre before
		// rotation.
		int y = 5;
		distanceX = x - centerX;
		distanceY = y - centerY;
		double xr = distanceX * Math.cos(angle) - distanceY * Math.sin(angle);
		double yr = distanceX * Math.sin(angle) + distanceY * Math.cos(angle);

		paint.setColor(Color.WHITE);
		paint.setStrokeWidth(5);
		canvas.drawCircle((float) (xr + centerX), (float) (yr + centerY), 5, paint);

		handler.post(() -> {
			if (eyepieceView == null) {
				return;
			}

			eyepieceView.setImageBitmap(bitmap);
			eyepieceView.invalidate();
		});
	}

	// sets defaultVideoFormatIdx and antiFlickerVideoFormatIdx
	private void FindBestVideoFormats(VideoFormat[] vfmt) {
		// Ranks formats by width×height×fps, and strict comparisons keep the earlier index on
		// ties. Anti-flicker takes only frame rates that are multiples of 25 and stays at 0 if
		// there are none. For example, 320x240 at 30 fps (2,304,000) becomes the default, while
		// 320x240 at 25 fps (1,920,000) becomes the anti-flicker format.
		int i;
		int[] frameData;
		int size, bestSize, bestAntiFlickerSize;
		int width, height, fps;

		defaultVideoFormatIdx = 0;
		antiFlickerVideoFormatIdx = 0;
		bestSize = bestAntiFlickerSize = 0;

		for (i = 0; i < vfmt.length; i++) {
			frameData = FrameData.getFrameDescription(vfmt[i]);
			width = frameData[FrameDescription.IR_WIDTH.ordinal()];
			height = frameData[FrameDescription.IR_HEIGHT.ordinal()];
			fps = frameData[FrameDescription.FPS.ordinal()];

			size = width * height * fps;

			// best - bigger resolution and fps
			if (size > bestSize) {
				defaultVideoFormatIdx = i;
				bestSize = size;
			}

			// anti flicker - use 25 fps and bigger resolution
			if (size > bestAntiFlickerSize) {
				if (fps % 25 == 0) { // 25, 50, 75, 100, ...
					antiFlickerVideoFormatIdx = i;
					bestAntiFlickerSize = size;
				}
			}
		}
	}

	/**
	 * Callbacks to the owner: one after the camera has connected and showing has started, and one
	 * on any camera error.
	 */
	public interface Listener {
		void onVPCameraConnected();

		void onVPCameraError();
	}
}
