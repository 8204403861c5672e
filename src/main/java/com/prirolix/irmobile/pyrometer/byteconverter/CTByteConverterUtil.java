/*
 * Converts four-character head codes to and from five-bit indices into a 32-symbol table. Encoding
 * looks up each character's index and packs the four indices into the low 20 bits of three bytes.
 * Decoding reads the same bits from bytes 1 to 3 of a four-byte array and maps them back through
 * the table.
 */
package com.prirolix.irmobile.pyrometer.byteconverter;

import java.util.Arrays;

public class CTByteConverterUtil {

    /**
     * Kept in ascending order because stringToBytes looks characters up with Arrays.binarySearch.
     * With 32 entries, every index fits in five bits.
     */
    private static final char[] HEADCHARS = new char[]{
            '0', '1', '2', '3', '4',
            '5', '6', '7', '8', '9',
            'A', 'B', 'C', 'D', 'E',
            'F', 'G', 'H', 'I', 'J',
            'K', 'L', 'M', 'N', 'O',
            'P', 'Q', 'R', 'S', 'T',
            'U', 'V'
    };

    /**
     * Linear scan that is true only for the digits 0 to 9 and the uppercase letters A to V.
     */
    public static boolean isHeadChar(char c) {
        for (char hc : HEADCHARS) {
            if (hc == c) {
                return true;
            }
        }

        return false;
    }

    /**
     * Requires exactly four bytes and never reads the first one; any other length throws
     * IllegalArgumentException.
     */
    public static String bytesToString(byte[] bytes) {
        if (bytes.length != 4) {
            throw new IllegalArgumentException();
        }

        return charArrayToString(bytesToCharArray(bytes));
    }

    /**
     * Returns three bytes, whereas bytesToString takes four. Example: "10AV" has indices 1, 0, 10
     * and 31, which pack into {0x00, 0x81, 0x5F}.
     */
    public static byte[] stringToBytes(String s) throws ConverterException {
        if (s.length() != 4) {
            throw new IllegalArgumentException();
        }

        int[] head = new int[]{
                Arrays.binarySearch(HEADCHARS, s.charAt(0)),
                Arrays.binarySearch(HEADCHARS, s.charAt(1)),
                Arrays.binarySearch(HEADCHARS, s.charAt(2)),
                Arrays.binarySearch(HEADCHARS, s.charAt(3))
        };

        return charsToBytes(head);
    }

    /*
     * Packs the four head character indices bitwise into three bytes.
     */
    private static byte[] charsToBytes(int[] head) throws ConverterException {
        if (head.length != 4) {
            throw new ConverterException("expected length be 4 but was " + head.length);
        }

        // upper four bits of the first index
        byte b1 = (byte) ((head[0] & 16 | head[0] & 8 | head[0] & 4 | head[0] & 2) >> 1);

        // lowest bit of the first index, the second index, upper two bits of the third index
        byte b2 = (byte) ((head[0] & 1) << 7 | (head[1] & 16 | head[1] & 8 | head[1] & 4 | head[1] & 2 | head[1] & 1) << 2 | (head[2] & 16 | head[2] & 8) >> 3);

        // lower three bits of the third index, then the fourth index
        byte b3 = (byte) ((head[2] & 4 | head[2] & 2 | head[2] & 1) << 5 | head[3] & 32 | head[3] & 16
                | head[3] & 8 | head[3] & 4 | head[3] & 2 | head[3] & 1);
        return new byte[]{
                b1, b2, b3
        };
    }

    private static String charArrayToString(int[] head) {
        StringBuilder sb = new StringBuilder();
        for (int h : head) {
            sb.append(charToCharacter(h));
        }
        return sb.toString();
    }

    /**
     * Indices come from five-bit fields, so they stay within 0 to 31.
     */
    private static char charToCharacter(int i) {
        if (i > 32) throw new IllegalArgumentException();
        return HEADCHARS[i];
    }

    /**
     * Example: {x, 0x00, 0x81, 0x5F} gives s_1 = 0 << 1 | 1 = 1, s_2 = 0, s_3 = 1 << 3 | 2 = 10
     * and s_4 = 31, which reads back as "10AV".
     */
    private static int[] bytesToCharArray(byte[] bytes) {
        // extracts four 5-bit head character indices from the last three bytes
        int s_1 = (bytes[1] & 8 | bytes[1] & 4 | bytes[1] & 2 | bytes[1] & 1) << 1 | (bytes[2] & 128) >> 7;
        int s_2 = (bytes[2] & 64 | bytes[2] & 32 | bytes[2] & 16 | bytes[2] & 8 | bytes[2] & 4) >> 2;
        int s_3 = (bytes[2] & 2 | bytes[2] & 1) << 3 | (bytes[3] & 128 | bytes[3] & 64 | bytes[3] & 32) >> 5;
        int s_4 = bytes[3] & 16 | bytes[3] & 8 | bytes[3] & 4 | bytes[3] & 2 | bytes[3] & 1;

        return new int[]{
                s_1, s_2, s_3, s_4
        };
    }
}
