/*
 * Models a connected pyrometer by caching device parameters, sending reads and writes as request
 * groups through a UsbSerialProvider, and polling temperatures in a loop that passes each reading
 * to listeners. connect marks the device connected and runs the subclass initialize. It then
 * builds one request group for the supported temperature types and submits it. Each completed poll
 * notifies listeners and resubmits the same group until connected is false. Subclasses fill the
 * parameters map and parameter groups and read typed values from the map. USB loss, connection
 * errors and exceptions all end in disconnect, which stops polling, drops listeners, closes USB
 * and informs the Listener.
 */
package com.prirolix.irmobile.pyrometer.type;

import android.util.Log;

import com.prirolix.irmobile.R;
import com.prirolix.irmobile.common.Callback;
import com.prirolix.irmobile.common.CompletionCallback;
import com.prirolix.irmobile.pyrometer.ParamId;
import com.prirolix.irmobile.pyrometer.byteconverter.ByteConverter;
import com.prirolix.irmobile.pyrometer.byteconverter.ConverterException;
import com.prirolix.irmobile.pyrometer.byteconverter.TemperatureByteConverter;
import com.prirolix.irmobile.pyrometer.models.Calibration;
import com.prirolix.irmobile.pyrometer.models.ModelInfo;
import com.prirolix.irmobile.pyrometer.models.Temperature;
import com.prirolix.irmobile.pyrometer.models.ct.VideoAim;
import com.prirolix.irmobile.pyrometer.parametergroup.ParameterGroup;
import com.prirolix.irmobile.pyrometer.provider.ByteConverterProvider;
import com.prirolix.irmobile.pyrometer.provider.FormatProvider;
import com.prirolix.irmobile.pyrometer.ui.config.ParameterGroupId;
import com.prirolix.irmobile.pyrometer.usb.PyrometerRequest;
import com.prirolix.irmobile.pyrometer.usb.PyrometerRequestGroup;
import com.prirolix.irmobile.pyrometer.usb.PyrometerRequestGroupCallback;
import com.prirolix.irmobile.pyrometer.usb.UsbSerialProvider;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public abstract class Pyrometer implements UsbSerialProvider.UsbServiceListener {
    private static final String TAG = Pyrometer.class.getSimpleName();

    /**
     * Receives the end of a connection; disconnect and the error handlers call it without a null
     * check, so it must be set before any of them can run.
     */
    public interface Listener {
        void onPyrometerDisconnected();

        void onConnectionError(int messageId);
    }

    // Screens add and remove listeners on the UI thread while the reading thread iterates them.
    Set<Callback<Temperature>> tempListeners = new CopyOnWriteArraySet<>();
    /**
     * Last known device values by parameter: filled by readParameters, updated by setParameter
     * once a write completes, and read by typed getters with direct casts.
     */
    Map<ParamId, Object> parameters = new EnumMap<>(ParamId.class);
    ByteConverterProvider byteConverterProvider = new ByteConverterProvider();

    /**
     * Keyed by each group's id; as an EnumMap it iterates in the id enum's declaration order.
     */
    private Map<ParameterGroupId, ParameterGroup> parameterGroups = new EnumMap<>(ParameterGroupId.class);
    private Listener listener;
    UsbSerialProvider usbSerialProvider;
    /**
     * volatile because the polling callback, which may run on another thread, reads it through
     * isConnected to decide whether to continue.
     */
    private volatile boolean connected;
    /**
     * Built once per connect and reused for every poll, so the same request objects key each
     * poll's responses.
     */
    private PyrometerRequestGroup tempRequestGroup;

    /**
     * Starts as true and changes only after a config reload or a completed switchLaser write.
     */
    boolean laserShines = true;

    public Pyrometer(UsbSerialProvider usbSerialProvider) {
        this.usbSerialProvider = usbSerialProvider;
    }

    public void connect(CompletionCallback connectionCallback) {
        // Set before initialize so that the first updateTemperatureLoop call, made after
        // initialization, passes its isConnected check.
        connected = true;
        initialize(() -> startTemperatureUpdateLoop(connectionCallback));
    }

    abstract void initialize(CompletionCallback initializeCallback);

    void startTemperatureUpdateLoop(CompletionCallback onConnected) {
        // The group must exist before updateTemperatureLoop submits it. onConnected fires right
        // after the first poll is submitted, not after its reading arrives.
        tempRequestGroup = createTemperatureRequestGroup();
        updateTemperatureLoop();
        onConnected.onComplete();
    }

    private PyrometerRequestGroup createTemperatureRequestGroup() {
        Temperature.Type[] supportedTemperatures = getSupportedTemperatures();
        int i = 0;
        // One request per supported type at the same index, e.g. PROCESS, HEAD, BOX give requests
        // 0, 1, 2.
        PyrometerRequest[] requests = new PyrometerRequest[supportedTemperatures.length];
        for (Temperature.Type supportedTempType : supportedTemperatures) {
            requests[i++] = PyrometerRequest.withCommand(supportedTempType.command);
        }
        TemperatureByteConverter temperatureByteConverter = getTemperatureByteConverter();
        PyrometerRequestGroupCallback callback = responses -> {
            Map<Temperature.Type, Float> temperatureMap = new EnumMap<>(Temperature.Type.class);
            for (int j = 0; j < requests.length; j++) {
                // Each response is found by its request object and decoded; the result for index j
                // is stored under supportedTemperatures[j], keeping the index pairing.
                double temp = temperatureByteConverter.fromBytes(responses.get(requests[j]));
                temperatureMap.put(supportedTemperatures[j], (float) temp);
            }
            // The timestamp is taken when the whole group's responses are handled, so all readings
            // in one Temperature share it.
            Temperature temperature = new Temperature(temperatureMap, System.currentTimeMillis());
            for (Callback<Temperature> tempListener : tempListeners) {
                tempListener.onResult(temperature);
            }
            // Resubmitting from the callback keeps polling going, and this loop sends its next
            // poll only after the current one's responses have been handled.
            updateTemperatureLoop();
        };
        return new PyrometerRequestGroup(requests, callback);
    }

    private void updateTemperatureLoop() {
        // This check ends the loop: once disconnect clears connected, the next completed poll does
        // not resubmit.
        if (!isConnected()) return;

        usbSerialProvider.executeCommand(tempRequestGroup);
    }

    abstract void reloadConfig(CompletionCallback reloadCallback);

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public TemperatureByteConverter getTemperatureByteConverter() {
        return byteConverterProvider.getTemperatureByteConverter();
    }

    public void readParameters(List<ParamId> paramIds, CompletionCallback parametersReadCallback) {
        PyrometerRequest[] requests = new PyrometerRequest[paramIds.size()];
        Map<PyrometerRequest, ParamId> requestParamIdMap = new HashMap<>();
        int i = 0;
        // Each request is mapped back to the ParamId that produced it, because responses arrive
        // keyed by request and must be decoded with that parameter's converter.
        for (ParamId paramId : paramIds) {
            requests[i] = new PyrometerRequest(paramId.readCommand);
            requestParamIdMap.put(requests[i], paramId);
            i++;
        }

        // Values are stored for each response present, and the completion callback runs once after
        // all of them are in the cache.
        PyrometerRequestGroupCallback callback = responses -> {
            for (Map.Entry<PyrometerRequest, byte[]> entry : responses.entrySet()) {
                ParamId paramId = requestParamIdMap.get(entry.getKey());
                Object value = byteConverterProvider.get(paramId.byteConverterType).fromBytes(entry.getValue());
                parameters.put(paramId, value);
            }
            parametersReadCallback.onComplete();
        };
        PyrometerRequestGroup requestGroup = new PyrometerRequestGroup(requests, callback);
        usbSerialProvider.executeCommand(requestGroup);
    }

    public void setParameter(ParamId paramId, Object value) {
        // Passes null as the callback, which the write's completion handler skips.
        setParameter(paramId, value, null);
    }

    public void setParameter(ParamId paramId, Object value, CompletionCallback callback) {
        ByteConverter byteConverter = byteConverterProvider.get(paramId.byteConverterType);
        byte[] bytes = null;
        try {
            bytes = byteConverter.toBytes(value);
        } catch (ConverterException ignored) {
        }
        PyrometerRequest request = new PyrometerRequest(paramId.writeCommand, bytes);
        // The cache takes the caller's value only after the write's response group completes, so
        // getters return the old value until then.
        PyrometerRequestGroup requestGroup = new PyrometerRequestGroup(request, responses -> {
            parameters.put(paramId, value);
            if (callback != null)
                callback.onComplete();
        });
        usbSerialProvider.executeCommand(requestGroup);
    }

    public abstract PyrometerType getType();

    public abstract int getSerialNumber();

    public abstract ModelInfo getModelInfo();

    public abstract Temperature.Type[] getSupportedTemperatures();

    public int getFirmwareRevision() {
        // Unboxes the cached revision, so FIRMWARE_REVISION must have been read first.
        return ((int) parameters.get(ParamId.FIRMWARE_REVISION));
    }

    public abstract double getEmissivity();

    public abstract double getTransmission();

    public abstract boolean hasLaser();

    public boolean laserShines() {
        // Callers should check hasLaser first, since models without a laser throw here.
        if (!hasLaser()) throw new UnsupportedOperationException();

        return laserShines;
    }

    public void switchLaser(boolean on) {
        if (!hasLaser()) throw new UnsupportedOperationException();

        // The cached flag changes only after the device has answered the write.
        setParameter(getLaserParamId(), on, () -> laserShines = on);
    }

    ParamId getLaserParamId() {
        // Models that return true from hasLaser must override this, since switchLaser calls it.
        throw new UnsupportedOperationException();
    }

    public VideoAim getVideoAim() {
        throw new UnsupportedOperationException();
    }

    public Set<ParameterGroupId> getParameterGroupIds() {
        // This is a live view of the current map; clearParameterGroups swaps in a new map, so a
        // set obtained earlier stops reflecting later changes.
        return parameterGroups.keySet();
    }

    public ParameterGroup getParameterGroup(ParameterGroupId parameterGroupId) {
        return parameterGroups.get(parameterGroupId);
    }

    void addParameterGroup(ParameterGroup parameterGroup) {
        parameterGroups.put(parameterGroup.getId(), parameterGroup);
    }

    void clearParameterGroups() {
        // Replacing the map instead of clearing it leaves sets returned earlier by
        // getParameterGroupIds tied to the old map.
        parameterGroups = new EnumMap<>(ParameterGroupId.class);
    }

    public Calibration getCalibration() {
        // GAIN and OFFSET must already be cached, since a missing entry fails when unboxed.
        double gain = (double) parameters.get(ParamId.GAIN);
        double offset = (double) parameters.get(ParamId.OFFSET);
        return new Calibration(gain, offset);
    }

    abstract void fillParameterGroupList();

    public abstract void restoreFactoryDefaults(CompletionCallback onMustTerminateListener);

    public abstract void importConfig(Map<String, String> inputMap, CompletionCallback onMustTerminateListener);

    public Map<String, String> exportConfig(FormatProvider formatProvider) {
        // Returns null unless a subclass overrides it.
        return null;
    }

    public abstract boolean isVideo();

    public boolean isHS() {
        return false;
    }

    public void addTemperatureListener(Callback<Temperature> temperatureCallback) {
        Log.d(TAG, "Add temperature listener " + temperatureCallback);
        tempListeners.add(temperatureCallback);
    }

    public void removeTemperatureListener(Callback<Temperature> temperatureCallback) {
        Log.d(TAG, "Remove temperature listener " + temperatureCallback);
        tempListeners.remove(temperatureCallback);
    }

    public void removeAllTemperatureListeners() {
        Log.d(TAG, "Remove all temperature listeners");
        tempListeners.clear();
    }

    public boolean isConnected() {
        return connected;
    }

    public void disconnect() {
        // The early return makes teardown run once even when several error paths call this.
        if (!connected) return;

        Log.d(TAG, "disconnect()");
        connected = false;

        // With listeners cleared, a poll response still in flight reaches no screen.
        removeAllTemperatureListeners();

        // usbSerialProvider is null after an earlier USB shutdown completed, so the Listener is
        // told directly.
        if (usbSerialProvider == null) {
            listener.onPyrometerDisconnected();
            return;
        }

        Log.d(TAG, "Stop usb service...");
        usbSerialProvider.disconnect(() -> {
            // Cleared only after the provider reports it has shut down, so a later disconnect
            // takes the branch above.
            usbSerialProvider = null;
            listener.onPyrometerDisconnected();
        });
    }

    @Override
    public void onUsbDisconnected() {
        disconnect();
    }

    @Override
    public void onConnectionError(String msg) {
        // A null message is logged as a generic text.
        Log.e(TAG, msg == null ? "Unknown connection error" : msg);
        disconnect();
        // The raw message is only logged; the Listener gets the generic connection-error string
        // resource.
        listener.onConnectionError(R.string.message_connection_error);
    }

    @Override
    public void onException(int resourceId, Exception e) {
        disconnect();
        // The caller's resource id is forwarded so the Listener can show that message.
        listener.onConnectionError(resourceId);
    }

    public abstract int getSeriesId();
}
