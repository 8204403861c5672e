/*
 * Extends the ratio pyrometer into a camera-equipped variant that always reports itself as video.
 * Its reload runs the full CTratio reload first, then reads six vision parameters. The caller's
 * callback is handed to that second read, so it is notified through that read. Getters read these
 * cached values, and focus and filter position are written through setParameter.
 */
package com.prirolix.irmobile.pyrometer.type;

import com.prirolix.irmobile.R;
import com.prirolix.irmobile.common.CompletionCallback;
import com.prirolix.irmobile.pyrometer.ParamId;
import com.prirolix.irmobile.pyrometer.models.ct.VideoAim;
import com.prirolix.irmobile.pyrometer.models.enums.CSVisionFilterPosition;
import com.prirolix.irmobile.pyrometer.usb.UsbSerialProvider;

import java.util.Arrays;

public class CSvision extends CTratio {

    public CSvision(UsbSerialProvider usbSerialProvider) {
        super(usbSerialProvider);
    }

    @Override
    void reloadConfig(CompletionCallback completionCallback) {
        super.reloadConfig(() -> readParameters(
                Arrays.asList(
                        ParamId.CS_VISION_EXTRA_INFO,
                        ParamId.CS_VISION_FOCUS_POSITION,
                        ParamId.CS_VISION_FILTER_POSITION,
                        ParamId.CS_VISION_TargetCircle_Xoffset,
                        ParamId.CS_VISION_TargetCircle_Yoffset,
                        ParamId.CS_VISION_TargetCircle_Radius
                ),
                completionCallback
        ));
    }

    @Override
    public VideoAim getVideoAim() {
        // Converts the stored target circle to VideoAim form. For example, radius 20 with offsets
        // 5 and -3 becomes diameter 40 with offsets -5 and 3, because both signs are flipped.
        return new VideoAim(
                2 * (int) parameters.get(ParamId.CS_VISION_TargetCircle_Radius),
                -1 * (int) parameters.get(ParamId.CS_VISION_TargetCircle_Xoffset),
                -1 * (int) parameters.get(ParamId.CS_VISION_TargetCircle_Yoffset)
        );
    }

    public boolean hasCameraFilter() {
        byte[] extraInfo = (byte[]) parameters.get(ParamId.CS_VISION_EXTRA_INFO);
        // Tests bit 0 of the ninth extra-info byte, so the array must hold at least nine bytes or
        // the indexing throws.
        return (extraInfo[8] & 0x01) != 0;
    }

    public int getTargetCircleParamter_Xoffset() {
        return (int) parameters.get(ParamId.CS_VISION_TargetCircle_Xoffset);
    }

    public int getTargetCircleParamter_Yoffset() {
        return (int) parameters.get(ParamId.CS_VISION_TargetCircle_Yoffset);
    }

    public int getTargetCircleParamter_Radius() {
        return (int) parameters.get(ParamId.CS_VISION_TargetCircle_Radius);
    }

    public int getFocusPosition() {
        return (int) parameters.get(ParamId.CS_VISION_FOCUS_POSITION);
    }

    public void setFocusPosition(int focusPosition, final CompletionCallback completionCallback) {
        // The value is passed unconverted, as the raw integer the device parameter holds.
        setParameter(ParamId.CS_VISION_FOCUS_POSITION, focusPosition, completionCallback);
    }

    public CSVisionFilterPosition getFilterPosition() {
        int filterPosition = (int) parameters.get(ParamId.CS_VISION_FILTER_POSITION);
        // The raw code stored for the device is mapped to the enum here, and mapped back through
        // getCode when setting.
        return CSVisionFilterPosition.withCode(filterPosition);
    }

    public void setFilterPosition(CSVisionFilterPosition filterPosition, final CompletionCallback completionCallback) {
        setParameter(ParamId.CS_VISION_FILTER_POSITION, filterPosition.getCode(), completionCallback);
    }

    @Override
    public int getSeriesId() {
        return R.string.pyrometer_series_cs_vision;
    }

    @Override
    public boolean isVideo() {
        return true;
    }
}
