/*
 * Packs two four-bit BurstValue codes into each byte, with the first value in the high half.
 * Decoding splits every byte back into two values.
 */
package com.prirolix.irmobile.pyrometer.byteconverter;

import com.prirolix.irmobile.pyrometer.models.enums.BurstValue;

public class BurstValuesByteConverter extends ByteConverter<BurstValue[]> {

    @Override
    public byte[] toBytes(BurstValue[] values) {
        // Each byte takes one pair of values, so an odd-length array leaves its last value
        // unwritten.
        byte[] bytes = new byte[values.length / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = fullByte(values[2 * i].toByte(), values[2 * i + 1].toByte());
        }
        return bytes;
    }

    @Override
    public BurstValue[] fromBytes(byte[] bytes) {
        byte[] unsignedHalfBytes = new byte[2 * bytes.length];
        for (int i = 0; i < bytes.length; i++) {
            unsignedHalfBytes[2 * i] = highHalfByte(bytes[i]);
            unsignedHalfBytes[2 * i + 1] = lowHalfByte(bytes[i]);
        }

        BurstValue[] values = new BurstValue[unsignedHalfBytes.length];
        for (int i = 0; i < unsignedHalfBytes.length; i++) {
            byte code = unsignedHalfBytes[i];
            BurstValue value = BurstValue.withCode(code);
            // A half-byte code that withCode does not match comes back as BurstValue.NONE rather
            // than null.
            values[i] = (value == null) ? BurstValue.NONE : value;
        }
        return values;
    }

    private byte fullByte(byte b1, byte b2) {
        // Codes 0x0A and 0x03 give 0xA3.
        return (byte) ((b1 << 4) | (b2 & 255));
    }

    private byte highHalfByte(byte b) {
        // Masking to 0-255 before the shift stops sign extension: 0xA3 gives 0x0A, not 0xFA.
        return ((byte) ((b & 255) >>> 4));
    }

    private byte lowHalfByte(byte b) {
        return (byte) (b & 15);
    }

}
