/*
 * Delegates to CTByteConverterUtil: four characters pack into three bytes, and four bytes read
 * back as four characters.
 */
package com.prirolix.irmobile.pyrometer.byteconverter;

public class HeadcodeConverter extends ByteConverter<String> {

    @Override
    public byte[] toBytes(String value) throws ConverterException {
        return CTByteConverterUtil.stringToBytes(value);
    }

    @Override
    public String fromBytes(byte[] bytes) {
        return CTByteConverterUtil.bytesToString(bytes);
    }
}
