package com.prirolix.uvccamera;

@SuppressWarnings("unused")
public final class Utils {

    private Utils() {
        throw new UnsupportedOperationException();
    }

    /**
     * Returns the 16bit 'word' value of two bytes.
     */
    public static int makeWord(byte[] in_Byte, int in_offset) {
        // Little-endian: bytes {0x34, 0x12} give 0x1234; masking stops sign extension.
        return (in_Byte[in_offset + 1] & 0xff) << 8 | (in_Byte[in_offset] & 0xff);
    }

    /**
     * Returns the 32bit 'double word' value of four bytes.
     */
    public static int makeDoubleWord(byte[] in_Byte, int in_offset) {
        // Little-endian over four bytes; the result may be negative when the top byte is 0x80 or
        // above.
        return (in_Byte[in_offset + 3] & 0xff) << 24 | (in_Byte[in_offset + 2] & 0xff) << 16 |
                (in_Byte[in_offset + 1] & 0xff) << 8 | (in_Byte[in_offset] & 0xff);
    }

    /**
     * Returns the high byte of a 16bit 'word' value.
     */
    public static byte highByte(short in_word) {
        // Arithmetic shift, but the cast keeps only the low 8 bits, so the sign does not matter.
        return (byte) (in_word >> 8);
    }

    /**
     * Returns the low byte of a 16bit 'word' value.
     */
    public static byte lowByte(short in_word) {
        return (byte) (in_word & 255);
    }

    /**
     * Returns the high word of a 32bit double word value.
     */
    public static short highWord(int in_doubleWord) {
        // Mask then cast: 0x12345678 gives 0x1234.
        return (short) ((in_doubleWord >> 16) & 65535);
    }

    /**
     * Returns the low word of a 32bit double word value.
     */
    public static short lowWord(int in_doubleWord) {
        return (short) (in_doubleWord & 65535);
    }

    /**
     * Raw value is tenths of a degree offset by 100, e.g. 1250 gives 25.0 °C.
     */
    public static float prirolixToCelsius(short prirolixTemperature) {
        return (float) (prirolixTemperature / 10.0 - 100.0);
    }

    /**
     * Celsius to Fahrenheit, e.g. 25 °C gives 77 °F.
     */
    public static float scaleTemperature(float celsiusTemperature, boolean useFahrenheit) {
        return useFahrenheit ? celsiusTemperature * 1.8F + 32.0F : celsiusTemperature;
    }
}
