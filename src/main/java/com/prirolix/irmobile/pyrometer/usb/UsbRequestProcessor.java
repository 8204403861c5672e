/*
 * Works through request groups queued from other threads on one worker thread. The loop polls the
 * queue every 10 ms, writes each request of a group in order, reads exactly the answer size its
 * command declares, and hands the map of answers to the listener. A failing group is retried after
 * clearing the device; when retries run out, the loop ends with an IOException that is reported
 * through onRunEndingError. stop() only lowers the flag, so the current group finishes first and
 * the onStop callback then runs on the worker thread.
 */
package com.prirolix.irmobile.pyrometer.usb;

import android.os.SystemClock;
import android.util.Log;

import com.hoho.android.usbserial.driver.UsbSerialPort;
import com.prirolix.irmobile.common.CompletionCallback;
import com.prirolix.irmobile.pyrometer.byteconverter.ByteConverter;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

class UsbRequestProcessor implements Runnable {

    private final static String TAG = UsbRequestProcessor.class.getSimpleName();

    /**
     * Three failed attempts trigger a DTR reset and three more; the sixth failure ends processing.
     */
    private final static int MAX_RETRY_COUNT = 3;

    /**
     * Milliseconds allowed per write and per read call outside slow mode.
     */
    private final static int DEFAULT_TIMEOUT = 100;
    private final static int SLOW_MODE_TIMEOUT = 10000;

    private final UsbSerialPort port;

    private final Queue<PyrometerRequestGroup> requestQueue = new ConcurrentLinkedQueue<>();

    private final boolean disableChecksum;

    /**
     * Scratch buffer reused by every read, which runs only on the worker thread; a single port
     * read fills at most its 64 bytes.
     */
    private final byte[] readByteBuffer = new byte[64];

    private final boolean slowMode;

    private Listener listener;

    /**
     * Volatile because stop() writes it from another thread while run() holds this object's
     * monitor; stop() is not synchronized, so it does not wait for that monitor.
     */
    private volatile boolean isRunning;

    private CompletionCallback onStop;

    UsbRequestProcessor(UsbSerialPort port, Listener listener, boolean slowMode, boolean disableChecksum) {
        this.port = port;
        this.listener = listener;
        this.slowMode = slowMode;
        this.disableChecksum = disableChecksum;
    }

    public synchronized void setListener(Listener listener) {
        this.listener = listener;
    }

    public synchronized Listener getListener() {
        return listener;
    }

    boolean isRunning() {
        return isRunning;
    }

    @Override
    public void run() {
        Log.d(TAG, "run()");
        synchronized (this ) {
            if (isRunning) {
                throw new IllegalStateException("Already running.");
            }
            isRunning = true;

            try {
                processRequestLoop();
            } catch (Exception e) {
                Log.w(TAG, "Break due to exception: " + e.getMessage(), e);
                // A flag still set means the loop failed rather than being stopped, so only then
                // is the error reported.
                if (isRunning) {
                    getListener().onRunEndingError(e);
                }
                Log.w(TAG, "Abnormal stop");
                isRunning = false;
            }
            // Runs after a normal or failed end, once, if stop() supplied a callback.
            CompletionCallback onStop = this.onStop;
            if (onStop != null) {
                onStop.onComplete();
                this.onStop = null;
            }
        }
    }

    private void processRequestLoop() throws IOException {
        Log.d(TAG, "Start request processing");
        // Drops bytes left from before processing started.
        flush();

        while (isRunning) {
            if (requestQueue.size() == 0) {
                SystemClock. sleep(10);
                continue;
            }
            PyrometerRequestGroup group = requestQueue.remove();
            callRequest(group);
        }
    }

    void stop(CompletionCallback callback) {
        Log.d(TAG, "stop()");
        onStop = callback;
        isRunning = false;
    }

    /**
     * Collects exactly expectedSize bytes. A read that times out with nothing throws too few, and
     * overshooting throws too many: expecting 5, reads of 3 then 2 succeed, while 3 then 3 fail at
     * 6. A size of 0 returns an empty array without reading.
     */
    private byte[] read(int expectedSize, int timeout) throws IOException {
        Arrays.fill(readByteBuffer, (byte) 0);
        int receivedBytes = 0;
        byte[] result = new byte[expectedSize];
        while (receivedBytes < expectedSize) {
            int receivedByteCount = port.read(readByteBuffer, timeout);
            if(receivedByteCount == 0) {
                throw new IOException("Too few bytes received: " + receivedBytes + ". Expected: " + expectedSize);
            }
            receivedBytes += receivedByteCount;
            if (receivedBytes > expectedSize) {
                throw new IOException("Too many bytes received: " + receivedBytes + ". Expected: " + expectedSize);
            }
            System.arraycopy(readByteBuffer, 0, result, receivedBytes - receivedByteCount, receivedByteCount);
        }
        return result;
    }

    /**
     * May be called from other threads, since the queue is a ConcurrentLinkedQueue; groups keep
     * the given order.
     */
    void enqueueCommands(PyrometerRequestGroup... groups) {
        requestQueue.addAll(Arrays.asList(groups));
    }

    private void callRequest(PyrometerRequestGroup group) throws IOException {
        // Starts the retry chain at zero with no DTR reset done yet.
        Map<PyrometerRequest, byte[]> result = executeRequestGroup(group, 0, false);
        getListener().onRequestGroupResult(group, result);
    }

    /**
     * One attempt without retries. Answers are keyed by request, so equal requests in one group
     * keep only the last answer.
     */
    private Map<PyrometerRequest, byte[]> executeRequestGroup(PyrometerRequestGroup group) throws IOException {
        Map<PyrometerRequest, byte[]> requestResults = new HashMap<>();
        for (int requestNumber = 0; requestNumber < group.requests.length; requestNumber++) {
            PyrometerRequest request = group.requests[requestNumber];
            try {
                write(request);
            } catch (IOException ex) {
                throw new IOException("Failed to send request '" + request + "' : " + ex.getMessage());
            }

            // Slow mode waits 10 ms after writing before reading.
            if (slowMode) {
                SystemClock.sleep(10);
            }
            int timeout = slowMode ? SLOW_MODE_TIMEOUT : DEFAULT_TIMEOUT;
            byte[] result;
            try {
                result = read(request.command.getAnswerSize(), timeout);

            } catch (IOException ex) {
                String paramsString = request.params == null ? "without params" : String.format("and params '%s'", ByteConverter.bytesToHexString(request.params));
                String commandString = String.format("Failed to read result of request '%s' with byteCommand '%s' %s: %s", request, ByteConverter.bytesToHexString(request.command.getCode()), paramsString, ex.getMessage());
                // Only the message of the read failure is kept in the new exception.
                throw new IOException(commandString);
            }
            requestResults.put(request, result);
        }
        return requestResults;
    }

    private Map<PyrometerRequest, byte[]> executeRequestGroup(PyrometerRequestGroup group, int retryCount, boolean dtrReset) throws IOException {
        // Trace: attempts at counts 0, 1 and 2 fail, count 3 resets DTR and clears the device,
        // then counts 0 to 2 run again with dtrReset true; reaching 3 a second time throws.
        if (retryCount == MAX_RETRY_COUNT) {
            if (dtrReset) {
                throw new IOException("Wait after retrying " + retryCount + " times and resetting DTR was not possible");
            }
            getListener().resetDTR();
            clearPyrometer();
            Log.w(TAG, "Retrying Wait after Clear and reset DTR");
            return executeRequestGroup(group, 0, true);
        }

        try {
            return executeRequestGroup(group);
        } catch (IOException ex) {
            int nextRetryCount = retryCount + 1;
            Log.w(TAG, ex.getMessage() + ". Start retry: " + nextRetryCount);
            // The device is cleared before each retry; a failure of the clear itself is not
            // retried and propagates.
            clearPyrometer();
            return executeRequestGroup(group, nextRetryCount, dtrReset);
        }
    }

    private void write(PyrometerRequest request) throws IOException {
        byte[] transmittedBuffer = request.getFullByteCommand(disableChecksum);
        int timeout = slowMode ? SLOW_MODE_TIMEOUT : DEFAULT_TIMEOUT;
        port.write(transmittedBuffer, timeout);
    }

    private void flush() throws IOException {
        if (port == null) {
            Log.w(TAG, "Can't flush - port is null");
            return;
        }
        boolean success = port.purgeHwBuffers(true, true);
        Log.d(TAG, "Flush. success: " + success);
        if (!success) {
            Log.w(TAG, "Device doesn't support flush");
        }
    }

    private void clearPyrometer() throws IOException {
        flush();
        PyrometerRequest clearRequest = PyrometerRequest.withCommand(PyrometerCommand.Clear);
        PyrometerRequestGroup clearRequestGroup = new PyrometerRequestGroup(clearRequest, null);
        // Clear goes through the single-attempt path with a null callback, and its answer is
        // discarded.
        executeRequestGroup(clearRequestGroup);
    }

    interface Listener {
        void resetDTR() throws IOException;

        void onRequestGroupResult(PyrometerRequestGroup group, Map<PyrometerRequest, byte[]> requestResults);
        void onRunEndingError(Exception exception);
    }
}
