/*
 * Converts strings to and from UTF-8 bytes, removing zero padding at both ends before decoding.
 */
package com.prirolix.irmobile.pyrometer.byteconverter;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;

public class StringByteConverter extends ByteConverter<String> {

    @Override
    public byte[] toBytes(String string) throws ConverterException {
        // Null and "" both encode to an empty array.
        if (string == null || string.isEmpty()) {
            return new byte[0];
        }
        try {
            return string.getBytes(DEFAULT_CHARSET);
        } catch (UnsupportedEncodingException e) {
            throw new ConverterException(e.getMessage());
        }
    }

    /**
     * trims all leading and trailing zeroes
     *
     * @param bytes bytes including possible leading/trailing zeros
     * @return String without leading/trailing zeroes
     */
    @Override
    public String fromBytes(byte[] bytes) throws ConverterException {
        int start = 0;
        int end = bytes.length;

        // Scans inward from both ends past zero bytes only, so {0, 'A', 'B', 0, 0} gives "AB".
        // Zeros between other bytes are kept.
        for (; start < end; start++) {
            if (bytes[start] != 0) {
                break;
            }
        }

        for (; end > 0; end--) {
            if (bytes[end - 1] != 0) {
                break;
            }
        }

        // An empty or all-zero array leaves start at or past end, which gives "".
        if (start >= end) {
            return "";
        }

        byte[] bytesTrimmed = Arrays.copyOfRange(bytes, start, end);
        try {
            return new String(bytesTrimmed, DEFAULT_CHARSET);
        } catch (UnsupportedEncodingException e) {
            throw new ConverterException(e.getMessage());
        }
    }
}
