/*
 * Base class for converters between device byte arrays and typed values. It also supplies shared
 * helpers: a big-endian decoder, 16-bit and 8-bit encoders, and a hex dump used in error messages.
 */
package com.prirolix.irmobile.pyrometer.byteconverter;

public abstract class ByteConverter<T> {

    final static String DEFAULT_CHARSET = "UTF-8";

    /**
     * Each byte becomes two lowercase hex digits and a space, so {0x0A, 0xFF} gives "0a ff " with
     * a trailing space. Null or empty input gives "".
     */
    public static String bytesToHexString(byte[] bytes) {
        if (bytes == null || bytes.length == 0) {
            return "";
        }
        final int length = bytes.length;
        final char[] hexChars = new char[length * 3];
        final int MASK = 0xFF;
        final int PART_BIT_WIDTH = 4;
        final int MASK_PART = 0xF;
        for (int i = 0; i < length; i++) {
            int v = bytes[i] & MASK;

            int iTriple = 3 * i;
            hexChars[iTriple] = Character.forDigit(v >>> PART_BIT_WIDTH, 16);
            hexChars[iTriple + 1] = Character.forDigit(v & MASK_PART, 16);
            hexChars[iTriple + 2] = ' ';
        }
        return new String(hexChars);
    }

    /**
     * Reads at most the first four bytes big-endian, each taken as unsigned, so {0x01, 0x2C} gives
     * 300.
     */
    static int bytesToInt(byte[] bytes) {
        int result = 0;
        final int byteCount = Math.min(bytes.length, 4);
        for (int i = 0; i < byteCount; i++) {
            result |= (0xFF & bytes[i]) << (8 * (byteCount - 1) - 8 * i);
        }
        return result;
    }

    public abstract byte[] toBytes(T value) throws ConverterException;

    public abstract T fromBytes(byte[] bytes) throws ConverterException;

    /**
     * Keeps only the low 16 bits, high byte first, so 300 gives {0x01, 0x2C} and larger values
     * lose their top bits.
     */
    byte[] intToBytes(int i) {
        return new byte[]
                {
                        (byte) (i >> 8), (byte) (i)
                };
    }

    byte intToOneByte(int i) {
        return (byte) (i);
    }

}
