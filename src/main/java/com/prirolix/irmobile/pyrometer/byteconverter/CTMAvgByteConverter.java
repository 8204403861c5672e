package com.prirolix.irmobile.pyrometer.byteconverter;

import java.math.BigDecimal;

/**
 * Encodes an averaging time in 16 bits. Bit 15 set means the rest counts thousandths, and clear
 * means it counts tenths.
 */
public class CTMAvgByteConverter extends ByteConverter<Double> {

    /**
     * The threshold at bit 15 that separates the two encodings.
     */
    private static final int BOUNDARY = 32768; // 1000 0000 0000 0000

    @Override
    public byte[] toBytes(Double avgTime) {
        if (avgTime < 0.1) {
            // thousandths with the leftmost bit set, keeping only the highest bit of the value
            return intToBytes(BOUNDARY + Integer.highestOneBit((int) Math.round(avgTime * 1000)));
        }
        // tenths
        return intToBytes((int) Math.round(avgTime * 10));
    }

    @Override
    public Double fromBytes(byte[] bytes) {
        int v = bytesToInt(bytes);

        if (v < BOUNDARY) {
            // leftmost bit clear: tenths
            return new BigDecimal(v / 10.0).setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
        } else {
            // leftmost bit set: thousandths
            return new BigDecimal(v - BOUNDARY).setScale(3, BigDecimal.ROUND_HALF_UP).doubleValue() / 1000;
        }
    }
}
