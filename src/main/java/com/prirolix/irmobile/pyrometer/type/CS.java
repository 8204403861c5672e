/*
 * Describes a CS pyrometer built on the CSmicro behaviour, and decides once, at construction,
 * whether it is a video unit from the USB vendor and product ids. Reloading its configuration
 * first runs the CSmicro reload. Only for video units does it then read three aim parameters and
 * turn them into a VideoAim before the caller is notified.
 */
package com.prirolix.irmobile.pyrometer.type;

import android.hardware.usb.UsbDevice;

import com.prirolix.irmobile.R;
import com.prirolix.irmobile.common.CompletionCallback;
import com.prirolix.irmobile.pyrometer.ParamId;
import com.prirolix.irmobile.pyrometer.models.ct.VideoAim;
import com.prirolix.irmobile.pyrometer.usb.UsbSerialProvider;

import java.util.Arrays;

public class CS extends CSmicro {

	private VideoAim aim;
	private final boolean isVideo;

	public CS(UsbSerialProvider usbSerialProvider) {
		super(usbSerialProvider);
		UsbDevice usbDevice = usbSerialProvider.getUsbDevice();
		// Only the exact pair of vendor id 1027 and product id 56882 marks a video unit, and the
		// flag never changes afterwards.
		this.isVideo = (usbDevice.getVendorId() == 1027 && usbDevice.getProductId() == 56882);
	}

	@Override
	public PyrometerType getType() {
		return PyrometerType.CS;
	}

	@Override
	void reloadConfig(CompletionCallback completionCallback) {
		super.reloadConfig(() -> {
			if (!isVideo) {
				completionCallback.onComplete();
				return;
			}

			readParameters(
					Arrays.asList(
							ParamId.CS_VIDEO_AIM_DIAMETER,
							ParamId.CS_VIDEO_AIM_OFFSET_X,
							ParamId.CS_VIDEO_AIM_OFFSET_Y
					),
					() -> {
						// These values come from the shared parameters map that the readParameters
						// call just above fills.
						Integer diameter = (Integer) CS.this.parameters.get(ParamId.CS_VIDEO_AIM_DIAMETER);
						Integer offsetX = (Integer) CS.this.parameters.get(ParamId.CS_VIDEO_AIM_OFFSET_X);
						Integer offsetY = (Integer) CS.this.parameters.get(ParamId.CS_VIDEO_AIM_OFFSET_Y);
						this.aim = new VideoAim(diameter, offsetX, offsetY);
						completionCallback.onComplete();
					}
			);
		});
	}

	@Override
	public boolean hasLaser() {
		return getModelInfo().hasLaser();
	}

	@Override
	public ParamId getLaserParamId() {
		return ParamId.CS_LASER;
	}

	@Override
	public boolean isVideo() {
		return isVideo;
	}

	@Override
	public VideoAim getVideoAim() {
		// The only assignment is in reloadConfig, so this stays null for non-video units, and for
		// video units until a reload has finished.
		return aim;
	}

	@Override
	public int getSeriesId() {
		// Video takes precedence, so a video unit that also reports a laser still gets the video
		// series name.
		if (isVideo) {
			return R.string.pyrometer_series_cs_video;
		} else if (hasLaser()) {
			return R.string.pyrometer_series_cs_laser;
		} else {
			return R.string.pyrometer_series_cs;
		}
	}

}
