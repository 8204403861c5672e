/*
 * Pins the pyrometer converters' byte encodings with fixed inputs and expected bytes. It covers
 * temperatures, scaled doubles, averaging times, packed head codes, padded strings, integer widths
 * and signs, booleans and hex dumps, plus the bit meaning of two AlarmMode enums. Each converter
 * is built fresh for its assertion.
 */
package com.prirolix.irmobile.pyrometer.byteconverter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.prirolix.irmobile.pyrometer.models.ct.AlarmMode;

import org.junit.Test;

public class ByteConverterTest {

    @Test
    public void temperaturesAreOffsetAndScaled() {
        // 0x04E2 is 1250. The unsigned converter maps 25.0 to exactly these two bytes, high byte
        // first, and reads them back to 25.0.
        assertArrayEquals(new byte[]{0x04, (byte) 0xE2}, new TemperatureByteConverter(false).toBytes(25.0));
        assertEquals(25.0, new TemperatureByteConverter(false).fromBytes(new byte[]{0x04, (byte) 0xE2}), 1e-9);
        // With the true flag, a negative value survives the round trip to within 0.011.
        assertEquals(-12.34, new TemperatureByteConverter(true).fromBytes(new TemperatureByteConverter(true).toBytes(-12.34)), 0.011);
    }

    @Test
    public void doublesRoundToTheirMultiplier() {
        DoubleByteConverter c = new DoubleByteConverter(100);
        // 12.345 × 100 is 1234.5, which rounds to 1235, or 0x04D3, so reading it back gives 12.35.
        assertArrayEquals(new byte[]{0x04, (byte) 0xD3}, c.toBytes(12.345));
        assertEquals(12.35, c.fromBytes(c.toBytes(12.345)), 1e-9);
        // A single 0xFF byte is 255 and reads back as 25.5.
        assertEquals(25.5, new BurstDelayByteConverter().fromBytes(new byte[]{(byte) 0xFF}), 1e-9);
    }

    @Test
    public void averagingTimeUsesTenthsOrThousandths() {
        CTMAvgByteConverter c = new CTMAvgByteConverter();
        assertArrayEquals(new byte[]{0, 15}, c.toBytes(1.5));
        assertEquals(1.5, c.fromBytes(new byte[]{0, 15}), 1e-9);
        // A round trip of 0.05 gives 0.032, so a small time does not come back unchanged.
        assertEquals(0.032, c.fromBytes(c.toBytes(0.05)), 1e-9);
    }

    @Test
    public void headCodesPackFourSymbolsIntoThreeBytes() throws ConverterException {
        // Four symbols fit into three bytes, which is 24 bits or six bits per symbol.
        byte[] packed = new HeadcodeConverter().toBytes("0A1V");
        assertEquals(3, packed.length);
        // fromBytes expects the three packed bytes to follow one leading byte of the answer.
        byte[] answer = new byte[]{0x55, packed[0], packed[1], packed[2]};
        assertEquals("0A1V", new HeadcodeConverter().fromBytes(answer));
        assertTrue(CTByteConverterUtil.isHeadChar('V'));
        assertFalse(CTByteConverterUtil.isHeadChar('W'));
    }

    @Test
    public void stringsAndDescriptorsTrimAndPad() throws ConverterException {
        // The leading zero byte and the trailing zero bytes are dropped, and input made only of
        // zero bytes gives the empty string.
        assertEquals("CS 3M", new StringByteConverter().fromBytes(new byte[]{0, 'C', 'S', ' ', '3', 'M', 0, 0}));
        assertEquals("", new StringByteConverter().fromBytes(new byte[]{0, 0}));
        byte[] descriptor = new DescriptorByteConverter().toBytes("  a very long descriptor text ");
        assertEquals(17, descriptor.length);
        assertEquals(0, descriptor[0]);
        // The descriptor is trimmed and cut to the 15 characters "a very long des", placed after a
        // leading zero byte within 17 bytes.
        assertEquals("a very long des", new StringByteConverter().fromBytes(descriptor));
        String[] model = new ModelStringsByteConverter().fromBytes("HW1.00a_SW2.10b_12345678".getBytes());
        // Underscores split the text, and the third part keeps only seven of its eight digits.
        assertArrayEquals(new String[]{"HW1.00a", "SW2.10b", "1234567"}, model);
    }

    @Test
    public void integersFlagsAndBooleansKeepTheirWidthAndSign() {
        // {1, 2} is 1 × 256 + 2 = 258, high byte first.
        assertEquals(258, (int) new IntegerByteConverter().fromBytes(new byte[]{1, 2}));
        assertArrayEquals(new byte[]{1, 2}, new FlagsByteConverter().toBytes(258));
        // Written as one byte, 258 keeps only its low byte, 2.
        assertArrayEquals(new byte[]{2}, new EnumByteConverter().toBytes(258));
        assertEquals(-1, (int) new SignedByteConverter().fromBytes(new byte[]{(byte) 0xFF}));
        assertTrue(new BooleanByteConverter().fromBytes(new byte[]{1}));
        // 0x80 reads as false, so the high bit alone does not make a true value.
        assertFalse(new BooleanByteConverter().fromBytes(new byte[]{(byte) 0x80}));
        // Each byte prints as lowercase two-digit hex followed by a space.
        assertEquals("0a ff ", ByteConverter.bytesToHexString(new byte[]{0x0A, (byte) 0xFF}));
    }

    @Test
    public void normallyOpenIsTheSetBit() {
        // bit 4 of an alarm byte set means normally open
        assertEquals(AlarmMode.Normally.OPEN, AlarmMode.Normally.get(true));
        assertEquals(AlarmMode.Normally.CLOSED, AlarmMode.Normally.get(false));
    }

    @Test
    public void analogModeHasTheSetBitsCode() {
        // bit 3 of an alarm byte set means analog, as the mode's code field says
        assertEquals(1, AlarmMode.Mode.ANALOG.getCode());
        assertEquals(0, AlarmMode.Mode.DIGITAL.getCode());
    }
}
