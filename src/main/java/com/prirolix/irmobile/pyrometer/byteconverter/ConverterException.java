/*
 * Checked IOException subtype that carries a message when a value or byte array cannot be
 * converted.
 */
package com.prirolix.irmobile.pyrometer.byteconverter;

import java.io.IOException;

public class ConverterException extends IOException {
    public ConverterException(String message) {
        super(message);
    }
}
