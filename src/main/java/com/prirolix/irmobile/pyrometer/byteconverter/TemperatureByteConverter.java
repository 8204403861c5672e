/*
 * Encodes temperatures offset by 100 degrees as 16-bit big-endian integers. The unit is tenths, or
 * hundredths when the constructor flag is true.
 */
package com.prirolix.irmobile.pyrometer.byteconverter;

public class TemperatureByteConverter extends ByteConverter<Double> {
    private double factor;

    public TemperatureByteConverter(boolean addIsoHSLC) {
        this.factor = addIsoHSLC ? 100.0 : 10.0;
    }

    @Override
    public byte[] toBytes(Double value) {
        // offset by 100 and scale to keep decimal digits
        return intToBytes((int) ((value + 100.0) * factor));
    }

    @Override
    public Double fromBytes(byte[] bytes) {
        // Reverses toBytes: 1250 with factor 10 gives 125.0 - 100 = 25.0. toBytes truncates toward
        // zero, so 25.07 is stored as 1250.
        double value = (bytesToInt(bytes) / factor);
        return value - 100.0;
    }
}
