package com.prirolix.irmobile.pyrometer.usb;

/**
 * Serial line speeds a pyrometer may run at; UNKNOWN when none was detected.
 */
public enum BaudRate {
    _9600(9600),
    _19200(19200),
    _38400(38400),
    _57600(57600),
    _115200(115200),
    _921600(921600),
    /**
     * Its value 0 is no line speed, so check for UNKNOWN before using getValue.
     */
    UNKNOWN(0);

    private final int value;

    BaudRate(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
