/*
 * Stores a delay in tenths in one unsigned byte. Encoding turns 2.5 into 25; decoding divides by
 * 10 and rounds half up to one decimal, so the range is 0.0 to 25.5.
 */
package com.prirolix.irmobile.pyrometer.byteconverter;

import java.math.BigDecimal;

public class BurstDelayByteConverter extends ByteConverter<Double> {
    @Override
    public byte[] toBytes(Double delay) {
        return new byte[]{intToOneByte((int) Math.round(delay * 10))};
    }

    @Override
    public Double fromBytes(byte[] bytes) {
        return BigDecimal.valueOf(bytesToInt(bytes) / 10.0).setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
    }
}
