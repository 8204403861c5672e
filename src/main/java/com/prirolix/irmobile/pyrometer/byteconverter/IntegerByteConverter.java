/*
 * Reads up to four bytes as a big-endian int. Writing throws here, and EnumByteConverter and
 * FlagsByteConverter override it.
 */
package com.prirolix.irmobile.pyrometer.byteconverter;

public class IntegerByteConverter extends ByteConverter<Integer> {

    @Override
    public byte[] toBytes(Integer code) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Integer fromBytes(byte[] bytes) {
        return bytesToInt(bytes);
    }

}
