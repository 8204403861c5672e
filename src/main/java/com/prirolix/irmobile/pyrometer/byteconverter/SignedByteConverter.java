/*
 * Reads the first byte as signed, -128 to 127, so 0xFF gives -1. Writing throws
 * UnsupportedOperationException.
 */
package com.prirolix.irmobile.pyrometer.byteconverter;

public class SignedByteConverter extends ByteConverter<Integer> {

    @Override
    public byte[] toBytes(Integer code) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Integer fromBytes(byte[] bytes) {
        return (int) bytes[0];
    }

}
