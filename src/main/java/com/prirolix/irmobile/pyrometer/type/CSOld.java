/*
 * Models an older CS pyrometer that reads a fixed set of read-only values: model info, firmware
 * revision, serial number, emissivity and transmission. Initialization and reload perform the same
 * read, after which one info parameter group is added and the caller is notified. Laser,
 * high-accuracy mode and the series name come from bits of the cached model word, while video
 * status comes from the USB ids checked at construction. Importing configuration and restoring
 * factory defaults are not supported and throw UnsupportedOperationException.
 */
package com.prirolix.irmobile.pyrometer.type;

import android.hardware.usb.UsbDevice;

import com.prirolix.irmobile.R;
import com.prirolix.irmobile.common.CompletionCallback;
import com.prirolix.irmobile.pyrometer.ParamId;
import com.prirolix.irmobile.pyrometer.byteconverter.TemperatureByteConverter;
import com.prirolix.irmobile.pyrometer.models.ModelInfo;
import com.prirolix.irmobile.pyrometer.models.Temperature;
import com.prirolix.irmobile.pyrometer.models.ct.VideoAim;
import com.prirolix.irmobile.pyrometer.parametergroup.csm.V2InfoParameterGroup;
import com.prirolix.irmobile.pyrometer.usb.UsbSerialProvider;

import java.util.Arrays;
import java.util.Map;

public class CSOld extends Pyrometer {

    /**
     * These are bit masks tested against ModelInfo.modelWord, and a nonzero AND result means the
     * feature bit is set.
     */
    private final int HIGH_ACCURACY_DEVICE = 0x0010;
    private final int CSL_LT = 0x1000;
    private final int CSL_2M = 0x2000;
    private final int CS_LT = 0x4000;
    private final Temperature.Type[] supportedTemperatures = {
            Temperature.Type.PROCESS,
            Temperature.Type.HEAD
    };

    private final boolean isVideo;

    public CSOld(UsbSerialProvider usbSerialProvider) {
        super(usbSerialProvider);
        UsbDevice usbDevice = usbSerialProvider.getUsbDevice();
        this.isVideo = (usbDevice.getVendorId() == 1027 && usbDevice.getProductId() == 56882);
    }

    @Override
    public PyrometerType getType() {
        return PyrometerType.CS_OLD;
    }

    @Override
    void initialize(CompletionCallback completionCallback) {
        // Initialization needs nothing beyond the normal configuration read.
        reloadConfig(completionCallback);
    }

    @Override
    void reloadConfig(CompletionCallback completionCallback) {
        readParameters(Arrays.asList(
                ParamId.MODEL_INFO_OLD,
                ParamId.FIRMWARE_REVISION,
                ParamId.SERIAL_NUMBER_OLD,
                ParamId.EMISSIVITY_READ_ONLY,
                ParamId.TRANSMISSION_READ_ONLY
        ), () -> {
            // This runs inside the read's completion callback, so the group is built after the
            // listed values have been read.
            fillParameterGroupList();
            completionCallback.onComplete();
        });
    }

    @Override
    void fillParameterGroupList() {
        addParameterGroup(new V2InfoParameterGroup(this));
    }

    @Override
    public void importConfig(Map<String, String> config, final CompletionCallback completionCallback) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void restoreFactoryDefaults(final CompletionCallback completionCallback) {
        throw new UnsupportedOperationException();
    }

    @Override
    public TemperatureByteConverter getTemperatureByteConverter() {
        // High-accuracy units decode temperature bytes with a separate converter from the
        // provider.
        if (isHS()) {
            return byteConverterProvider.getHighAccuracyTemperatureByteConverter();
        } else {
            return byteConverterProvider.getTemperatureByteConverter();
        }
    }

    @Override
    public Temperature.Type[] getSupportedTemperatures() {
        return supportedTemperatures;
    }

    @Override
    public boolean hasLaser() {
        ModelInfo modelInfo = getModelInfo();
        // Either laser bit is enough: modelWord 0x2010 sets CSL_2M, so this returns true, and it
        // also sets HIGH_ACCURACY_DEVICE, so isHS is true as well.
        return ((modelInfo.modelWord & CSL_LT) > 0 || (modelInfo.modelWord & CSL_2M) > 0);
    }

    @Override
    public ParamId getLaserParamId() {
        return ParamId.CS_LASER_OLD;
    }

    @Override
    public boolean isVideo() {
        return isVideo;
    }

    @Override
    public VideoAim getVideoAim() {
        // Older units have no aim parameters here, so every call returns a new aim with diameter
        // 35 and zero offsets.
        return new VideoAim(35, 0, 0);
    }

    @Override
    public boolean isHS() {
        return (getModelInfo().modelWord & HIGH_ACCURACY_DEVICE) > 0;
    }

    @Override
    public int getSeriesId() {
        if (isVideo) {
            return R.string.pyrometer_series_cs_video;
        } else if (getModelInfo() != null && hasLaser()) {
            return R.string.pyrometer_series_cs_laser;
        } else {
            // A missing model info, which hasLaser and isHS do not check, falls back to the micro
            // series name.
            ModelInfo modelInfo = getModelInfo();
            // With no laser bit set, modelWord 0x4000 yields the CS series name and modelWord
            // 0x0000 yields the micro one.
            if (modelInfo != null && (modelInfo.modelWord & CS_LT) > 0) {
                return R.string.pyrometer_series_cs;
            } else {
                return R.string.pyrometer_series_cs_micro;
            }
        }
    }

    @Override
    public ModelInfo getModelInfo() {
        return (ModelInfo) parameters.get(ParamId.MODEL_INFO_OLD);
    }

    @Override
    public int getSerialNumber() {
        // This cast unboxes the value, so if it is absent, casting null to a primitive throws
        // NullPointerException.
        return (int) parameters.get(ParamId.SERIAL_NUMBER_OLD);
    }

    @Override
    public double getEmissivity() {
        return (double) parameters.get(ParamId.EMISSIVITY_READ_ONLY);
    }

    @Override
    public double getTransmission() {
        return (double) parameters.get(ParamId.TRANSMISSION_READ_ONLY);
    }
}
