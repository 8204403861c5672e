package com.prirolix.irmobile.pyrometer.byteconverter;

public class DescriptorByteConverter extends StringByteConverter {
    @Override
    public byte[] toBytes(String descriptor) throws ConverterException {
        // Byte 0 stays zero and the text occupies bytes 1 to 16.
        final int targetLength = 17; // 1 + 16 bytes
        byte[] result = new byte[targetLength];
        final String trimmedDescriptor = descriptor.trim();
        // A blank descriptor is sent as 17 zero bytes.
        if (trimmedDescriptor.isEmpty()) {
            return result;
        }

        // trim to max 15 chars
        String trimmedDescriptor15 = trimmedDescriptor.substring(0,
                Math.min(trimmedDescriptor.length(), targetLength - 2));

        byte[] bytesDescriptor = super.toBytes(trimmedDescriptor15);

        // result[0] stays zero, the text follows it
        // multi-byte characters may need more room than is left, so copy only what fits
        System.arraycopy(bytesDescriptor, 0, result, 1, Math.min(bytesDescriptor.length, targetLength - 1));

        return result;
    }
}
