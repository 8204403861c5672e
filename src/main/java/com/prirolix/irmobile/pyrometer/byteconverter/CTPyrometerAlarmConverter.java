/*
 * Translates an AlarmMode to and from a settings byte through an eight-entry boolean array indexed
 * by bit position. toBytes builds that array from the AlarmMode and folds it into a single byte.
 * fromBytes requires two bytes and unpacks only the second, so the two directions differ in
 * length.
 */
package com.prirolix.irmobile.pyrometer.byteconverter;

import com.prirolix.irmobile.pyrometer.models.ct.AlarmMode;
import com.prirolix.irmobile.pyrometer.models.ct.CTAlarmSource;
import com.prirolix.irmobile.pyrometer.models.ct.OutputSignal;

import java.util.Arrays;

public class CTPyrometerAlarmConverter extends ByteConverter<AlarmMode> {

    /**
     * Reads the alarm settings from the second byte: bits 7-5 source, bit 4 normally open,
     * bit 3 analog mode, bits 2-0 output signal.
     *
     * @param bytes input bytes
     * @return a AlarmMode
     */
    public static AlarmMode getAlarmModeFromBytes(byte[] bytes) throws ConverterException {
        // Null or wrong-length input throws, with its hex dump in the message; for null the dump
        // is empty.
        if (bytes == null || bytes.length != 2) {
            throw new ConverterException("Expected 2 alarm1 bytes, but have " + bytesToHexString(bytes));
        }
        final boolean[] booleans = getBits(bytes[1]);
        AlarmMode alarmMode = new AlarmMode();
        // The checks run from bit 7 down, so a later set bit wins. With bits 7 and 5 both set, the
        // source is PROCESS_TEMPERATURE; with none set, source keeps the value AlarmMode starts
        // with.
        if (booleans[7]) alarmMode.source = CTAlarmSource.BOX_TEMPERATURE;
        if (booleans[6]) alarmMode.source = CTAlarmSource.HEAD_TEMPERATURE;
        if (booleans[5]) alarmMode.source = CTAlarmSource.PROCESS_TEMPERATURE;
        alarmMode.normally = booleans[4] ? AlarmMode.Normally.OPEN : AlarmMode.Normally.CLOSED;
        alarmMode.mode = booleans[3] ? AlarmMode.Mode.ANALOG : AlarmMode.Mode.DIGITAL;
        alarmMode.outputSignal = OutputSignal.fromInt(OutputSignal.fromThreeBits(Arrays.copyOfRange(booleans, 0, 3)));
        return alarmMode;
    }

    /**
     * Index i holds bit i, least significant first, so 0x98 sets entries 3, 4 and 7.
     */
    public static boolean[] getBits(final byte byteValue) {
        final boolean[] bits = new boolean[8];
        for (int i = 0; i < 8; i++) {
            bits[i] = (1 << i & byteValue) != 0;
        }
        return bits;
    }

    /**
     * Adds 1 << i for each set entry. Adding 128 for bit 7 wraps the byte negative but still
     * leaves the intended bit pattern.
     */
    public static byte[] getBytesFromBits(final boolean[] bits) throws ConverterException {
        if (bits == null || bits.length != 8) {
            throw new ConverterException("expected lengths to be 8 but was " + (bits != null ? bits.length : 0));
        }
        byte result = 0;
        for (int i = 0; i < 8; ++i) if (bits[i]) result += 1 << i;
        return new byte[]{
                result
        };
    }

    /**
     * Sets exactly one of bits 5 to 7 for the source and throws ConverterException naming any
     * other source. Example: BOX_TEMPERATURE, OPEN and ANALOG, with an output code whose three
     * bits are all false, give bits 7, 4 and 3, which is 0x98.
     */
    public static boolean[] getBitsFromAlarmMode(AlarmMode alarmMode) throws ConverterException {
        boolean[] bits = new boolean[8];

        switch (alarmMode.source) {
            case BOX_TEMPERATURE:
                bits[7] = true;
                break;
            case HEAD_TEMPERATURE:
                bits[6] = true;
                break;
            case PROCESS_TEMPERATURE:
                bits[5] = true;
                break;
            default:
                throw new ConverterException(alarmMode.source.toString());
        }

        bits[4] = alarmMode.normally == AlarmMode.Normally.OPEN;
        bits[3] = alarmMode.mode == AlarmMode.Mode.ANALOG;
        System.arraycopy(OutputSignal.threeBitsfromCode(alarmMode.outputSignal.code), 0, bits, 0, 3);

        return bits;
    }

    @Override
    public byte[] toBytes(AlarmMode alarmMode) throws ConverterException {
        return getBytesFromBits(getBitsFromAlarmMode(alarmMode));
    }

    @Override
    public AlarmMode fromBytes(byte[] bytes) throws ConverterException {
        return getAlarmModeFromBytes(bytes);
    }

}
