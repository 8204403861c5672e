/*
 * Encodes a Boolean as one byte, 1 or 0. Decoding reads the byte as signed, so only 1 to 127 read
 * as true.
 */
package com.prirolix.irmobile.pyrometer.byteconverter;

public class BooleanByteConverter extends ByteConverter<Boolean> {
    @Override
    public byte[] toBytes(Boolean value) {
        return new byte[]{(byte) (value ? 1 : 0)};
    }

    @Override
    public Boolean fromBytes(byte[] bytes) {
        return bytes[0] > 0;
    }
}
