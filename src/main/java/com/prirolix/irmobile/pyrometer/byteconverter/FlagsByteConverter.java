/*
 * Writes flags as the low 16 bits in two big-endian bytes and decodes them as unsigned.
 */
package com.prirolix.irmobile.pyrometer.byteconverter;

public class FlagsByteConverter extends IntegerByteConverter {

    @Override
    public byte[] toBytes(Integer value) {
        return intToBytes(value);
    }

}
