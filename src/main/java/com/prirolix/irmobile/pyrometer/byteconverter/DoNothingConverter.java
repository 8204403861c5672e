package com.prirolix.irmobile.pyrometer.byteconverter;

/**
 * byte converter that passes through the input byte[]
 */
public class DoNothingConverter extends ByteConverter<byte[]> {

    @Override
    public byte[] fromBytes(byte[] bytes) {
        return bytes;
    }

    @Override
    public byte[] toBytes(byte[] bytes) {
        return bytes;
    }
}
