/*
 * Stores a value times a fixed multiplier as a rounded 16-bit big-endian integer. With multiplier
 * 100, 1.5 becomes 150, that is {0x00, 0x96}. Decoding divides back and rounds half up to three
 * decimals.
 */
package com.prirolix.irmobile.pyrometer.byteconverter;

import java.math.BigDecimal;

public class DoubleByteConverter extends ByteConverter<Double> {

    private final double multiplier;

    public DoubleByteConverter(double multiplier) {
        this.multiplier = multiplier;
    }

    @Override
    public byte[] toBytes(Double value) {
        return intToBytes((int) Math.round(value * multiplier));
    }

    @Override
    public Double fromBytes(byte[] bytes) {
        return BigDecimal.valueOf(bytesToInt(bytes) / multiplier).setScale(3, BigDecimal.ROUND_HALF_UP).doubleValue();
    }
}
