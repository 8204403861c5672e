/*
 * Names each kind of value encoding, such as booleans, scaled decimals, temperatures, strings and
 * head codes. The enum carries no behavior of its own.
 */
package com.prirolix.irmobile.pyrometer.byteconverter;

public enum ByteConverterType {
    NO_CONVERSION,
    BOOLEAN,
    BURST_DELAY,
    BURST_VALUES,
    DESCRIPTOR,
    ENUM,
    ENUM_2_BYTES,
    FLAGS,
    GAIN,
    OLD_INFO,
    INFO,
    MODEL_STRINGS,
    INT,
    SIGNED_BYTE,
    NO_DECIMAL_PLACES,
    ONE_DECIMAL_PLACE,
    TWO_DECIMAL_PLACES,
    CTM_AVG,
    STRING,
    CTALARM,
    TEMPERATURE,
    THREE_DECIMAL_PLACES,
    HEADCODE
}
