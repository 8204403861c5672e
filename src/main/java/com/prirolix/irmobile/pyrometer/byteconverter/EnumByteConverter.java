/*
 * Writes a code's low 8 bits as a single byte and decodes like IntegerByteConverter.
 */
package com.prirolix.irmobile.pyrometer.byteconverter;

public class EnumByteConverter extends IntegerByteConverter {

    @Override
    public byte[] toBytes(Integer code) {
        return new byte[]{intToOneByte(code)};
    }

}
