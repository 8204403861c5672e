/*
 * Splits a device reply into hardware version, software version and serial number strings decoded
 * as UTF-8. toBytes gives null.
 */
package com.prirolix.irmobile.pyrometer.byteconverter;

import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;

public class ModelStringsByteConverter extends ByteConverter<String[]> {

    private static final String TAG = ModelStringsByteConverter.class.getSimpleName();

    @Override
    public String[] fromBytes(byte[] bytes) {
        // Each field sits in an eight-byte slot at offsets 0, 8 and 16, and only the first seven
        // bytes of each slot are decoded. Zero bytes are not trimmed, so they stay in the string.
        final byte[] hardwareVersionBytes = Arrays.copyOfRange(bytes, 0, 8 - 1);
        final byte[] softwareVersionBytes = Arrays.copyOfRange(bytes, 8, 16 - 1);
        final byte[] serialNumberBytes = Arrays.copyOfRange(bytes, 16, 24 - 1);

        String[] s = new String[3];
        try {
            s[0] = new String(hardwareVersionBytes, DEFAULT_CHARSET);
            s[1] = new String(softwareVersionBytes, DEFAULT_CHARSET);
            s[2] = new String(serialNumberBytes, DEFAULT_CHARSET);
            return s;
        } catch (UnsupportedEncodingException e) {
            Log.e(TAG, e.getMessage());
        }
        return s;
    }

    @Override
    public byte[] toBytes(String[] value) {
        return null;
    }
}
