/*
 * Receives a request group's answers keyed by request and may fail with IOException.
 */
package com.prirolix.irmobile.pyrometer.usb;

import java.io.IOException;
import java.util.Map;

public interface PyrometerRequestGroupCallback {
    void onResult(Map<PyrometerRequest, byte[]> result) throws IOException;
}
