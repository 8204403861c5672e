/*
 * Pairs a command with optional parameter bytes and builds the bytes sent for it: command code,
 * parameters, then an XOR checksum byte when one applies. Requests serve as keys of result maps,
 * so equality compares the command and the parameter contents.
 */
package com.prirolix.irmobile.pyrometer.usb;

import java.util.Arrays;

public class PyrometerRequest {

    public final PyrometerCommand command;
    /**
     * Null means no parameters; the array is stored as given, so changing it later changes
     * equality and hash.
     */
    public final byte[] params;

    public PyrometerRequest(PyrometerCommand command) {
        this.command = command;
        this.params = null;
    }

    public PyrometerRequest(PyrometerCommand command, byte param) {
        this(command, new byte[]{param});
    }

    public PyrometerRequest(PyrometerCommand command, byte[] params) {
        this.command = command;
        this.params = params;
    }

    /**
     * Example: code {0x01} with parameter {0x02} gives {0x01, 0x02, 0x03}. No checksum is added
     * when the frame is a single byte, when checksums are disabled, or when the command skips
     * them.
     */
    byte[] getFullByteCommand(boolean disableChecksum) {
        byte[] transmittedBuffer = command.getCode();
        if (params != null) {
            transmittedBuffer = concatBytes(transmittedBuffer, params);
        }
        if (transmittedBuffer.length != 1 && !disableChecksum && !command.skipChecksum()) {
            return concatBytes(transmittedBuffer, new byte[]{calculateCheckSum(transmittedBuffer)});
        }
        return transmittedBuffer;
    }

    public static PyrometerRequest withCommand(PyrometerCommand command) {
        // The null resolves to the byte[] constructor, giving a request without parameters.
        return new PyrometerRequest(command, null);
    }

    public static PyrometerRequest[] withCommands(PyrometerCommand... commands) {
        PyrometerRequest[] requests = new PyrometerRequest[commands.length];
        for (int i = 0; i < commands.length; i++) {
            requests[i] = PyrometerRequest.withCommand(commands[i]);
        }
        return requests;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof PyrometerRequest)) return false;
        PyrometerRequest other = (PyrometerRequest) obj;
        return this.command == other.command && Arrays.equals(this.params, other.params);
    }

    @Override
    public int hashCode() {
        // Matches equals; null parameters hash as 0.
        return command.hashCode() + Arrays.hashCode(this.params);
    }

    private byte calculateCheckSum(byte[] transmittedBuffer) {
        // XOR of every byte, so 0x10 and 0x22 give 0x32.
        byte checksumByte = 0;
        for (byte b : transmittedBuffer) {
            checksumByte = (byte) ((checksumByte ^ b) & 0xFF);
        }
        return checksumByte;
    }

    static byte[] concatBytes(byte[] buffer1, byte[] buffer2) {
        byte[] data = new byte[buffer1.length + buffer2.length];
        System.arraycopy(buffer1, 0, data, 0, buffer1.length);
        System.arraycopy(buffer2, 0, data, buffer1.length, buffer2.length);
        return data;
    }

    @Override
    public String toString() {
        return this.command.toString();
    }

    /**
     * Null groups are skipped, e.g. {a, b}, null, {c} gives {a, b, c}.
     */
    public static PyrometerRequest[] concat(PyrometerRequest[]... groups) {
        int totalLength = 0;
        for (PyrometerRequest[] group : groups) {
            totalLength += group == null ? 0 : group.length;
        }
        PyrometerRequest[] result = new PyrometerRequest[totalLength];

        int currentPosition = 0;
        for (PyrometerRequest[] group : groups) {
            if (group != null) {
                System.arraycopy(group, 0, result, currentPosition, group.length);
                currentPosition += group.length;
            }
        }
        return result;
    }
}
