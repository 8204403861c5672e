/*
 * Decodes a device information reply into a ModelInfo using one of two layouts, chosen at
 * construction. The old layout holds a device code and a temperature range. The new layout adds
 * four memory figures and a second range. Encoding throws UnsupportedOperationException.
 */
package com.prirolix.irmobile.pyrometer.byteconverter;

import com.prirolix.irmobile.pyrometer.models.ModelInfo;

public class PyrometerInfoByteConverter extends ByteConverter<ModelInfo> {

    /**
     * Fixed per instance, so one converter decodes only one layout.
     */
    private final boolean oldType;

    public PyrometerInfoByteConverter(boolean oldtype) {
        oldType = oldtype;
    }

    @Override
    public byte[] toBytes(ModelInfo value) {
        throw new UnsupportedOperationException();
    }

    @Override
    public ModelInfo fromBytes(byte[] bytes) {
        return oldType ? oldModelInfoFromBytes(bytes) : newModelInfoFromBytes(bytes);
    }

    /**
     * Reads three big-endian pairs: the device code, then the minimum and maximum through
     * TemperatureByteConverter with factor 10. For example, {0x03, 0xE8} = 1000 gives 1000 / 10 -
     * 100 = 0.0.
     */
    private ModelInfo oldModelInfoFromBytes(byte[] bytes) {
        final int deviceCode = bytesToInt(new byte[]{bytes[0], bytes[1]});
        final TemperatureByteConverter converter = new TemperatureByteConverter(false);
        final float min = converter.fromBytes(new byte[]{bytes[2], bytes[3]}).floatValue();
        final float max = converter.fromBytes(new byte[]{bytes[4], bytes[5]}).floatValue();
        return new ModelInfo(deviceCode, min, max);
    }

    /**
     * Needs at least 18 bytes, read as nine unsigned big-endian pairs. The four temperatures use
     * the same tenths-minus-100 scale, so 0x05DC = 1500 gives 50.0.
     */
    private ModelInfo newModelInfoFromBytes(byte[] bytes) {
        final short[] u = unsigned(bytes);
        final int deviceCode = u[0] * 256 + u[1];

        final int ramBankMax = u[2] * 256 + u[3];
        final int flashBankMax = u[4] * 256 + u[5];
        final int ramCompression = u[6] * 256 + u[7];
        final int flashCompression = u[8] * 256 + u[9];

        final float focusSpecificMinTemperature = (u[10] * 256 + u[11]) / 10.0f - 100.0f;
        final float focusSpecificMaxTemperature = (u[12] * 256 + u[13]) / 10.0f - 100.0f;
        final float focusFreeMinTemperature = (u[14] * 256 + u[15]) / 10.0f - 100.0f;
        final float focusFreeMaxTemperature = (u[16] * 256 + u[17]) / 10.0f - 100.0f;

        return new ModelInfo(deviceCode, focusSpecificMinTemperature, focusSpecificMaxTemperature, new int[]{ramBankMax, flashBankMax, ramCompression, flashCompression}, focusFreeMinTemperature, focusFreeMaxTemperature);
    }

    /**
     * Masks with 0xff so 0xFF becomes 255 instead of -1 before the pairs are combined.
     */
    private short[] unsigned(byte[] bytes) {
        short[] u = new short[bytes.length];
        for (int i = 0; i < bytes.length; i++) {
            u[i] = (short) (Byte.valueOf(bytes[i]).shortValue() & 0xff);
        }
        return u;
    }
}
