/*
 * Sends short vendor commands to a USB camera through an interrupt IN/OUT endpoint pair and reads
 * 64-byte answers. The constructor picks the first interface that has both kinds of interrupt
 * endpoint. Every command then goes through sendHIDCommand, which claims that interface, writes,
 * optionally reads into the shared answerBuf, and releases it. Query methods retry every
 * REPEAT_INTERVAL ms for up to MAX_WAITING_TIME ms until the answer looks valid, then decode words
 * at fixed offsets of answerBuf. Setters send one command and ignore whether it worked. The
 * hardware revision comes from a control transfer instead.
 */
package com.prirolix.irmobile.camera;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.util.Log;
import android.util.Pair;

import com.prirolix.uvccamera.Utils;

import java.util.Arrays;

class HidCommander {
    private static final String TAG = "HidCommander";

    private static final byte CYPRESS = 0x34;
    private static final byte EEPROM = 0x35;
    private static final byte I2C_DACTEC_SET = 0x5D;
    private static final byte FLAG_CYCLE = 0x65;
    private static final byte QUERY_FLASH_MEMORY = 0x57;
    private static final byte FOCUS_MOTOR_GET = 0x10;
    private static final byte FOCUS_MOTOR_SET = 0x11;
    private static final byte TEC_A = 0x10;
    private static final byte TEC_B = 0x12;
    private static final byte TEC_C = 0x14;
    private static final byte TEC_D = 0x16;

    private static final int MAX_WAITING_TIME = 10000;
    private static final int REPEAT_INTERVAL = 200;

    private UsbDeviceConnection usbConnection;
    private UsbInterface hidInterface;
    private UsbEndpoint inputEndpoint;
    private UsbEndpoint outputEndpoint;
    /**
     * Reply buffer shared by all commands and overwritten by every read, so callers decode it
     * right after sendHIDCommand returns, inside the retry loop.
     */
    private volatile byte[] answerBuf;
    /**
     * When set, every command is followed by a read into answerBuf, even if the caller wants no
     * answer.
     */
    private boolean deviceAnswerAlways;


    HidCommander(UsbDevice usbDevice, UsbDeviceConnection usbConnection) {
        Log.d(TAG, "constructor()");

        this.usbConnection = usbConnection;

        // Within one interface, the last interrupt IN and the last interrupt OUT endpoint found
        // are kept. If no interface has both, both endpoints end up null and hidInterface is left
        // at the last interface.
        for (int i = 0; i < usbDevice.getInterfaceCount(); i++) {
            hidInterface = usbDevice.getInterface(i);
            for (int j = 0; j < hidInterface.getEndpointCount(); j++) {
                UsbEndpoint endpoint = hidInterface.getEndpoint(j);
                if (endpoint.getType() == UsbConstants.USB_ENDPOINT_XFER_INT) {
                    switch (endpoint.getDirection()) {
                        case UsbConstants.USB_DIR_IN:
                            inputEndpoint = endpoint;
                            break;
                        case UsbConstants.USB_DIR_OUT:
                            outputEndpoint = endpoint;
                            break;
                    }
                }
            }
            if (null != inputEndpoint && null != outputEndpoint) {
                break;
            }
            // Clearing here stops a lone endpoint found on one interface from pairing with an
            // endpoint of a later interface.
            inputEndpoint = outputEndpoint = null;
        }

        answerBuf = new byte[64];
    }

    void setDeviceAnswerAlways() {
        deviceAnswerAlways = true;
    }

    /**
     * A zero word at offset 12 counts as no answer and leads to another try. The method returns 0
     * after MAX_WAITING_TIME ms or when the sleep is interrupted. Each transfer also waits up to
     * REPEAT_INTERVAL ms.
     */
    int getHardwareRevision() {
        long timestamp = System.currentTimeMillis();
        while ((System.currentTimeMillis() - timestamp) <= MAX_WAITING_TIME) {
            byte buf[] = new byte[32];
            final int WETC_CONTROL_TRANSFER_TYPE = 0x80;
            final int WETC_REQUEST = 0x06;
            final int WETC_REQUEST_VALUE = 0x0100;
            usbConnection.controlTransfer(WETC_CONTROL_TRANSFER_TYPE, WETC_REQUEST, WETC_REQUEST_VALUE, 0, buf, buf.length, REPEAT_INTERVAL);
            int revision = Utils.makeWord(buf, 12);
            if (0 != revision) {
                return revision;
            }
            Log.w(TAG, "Cannot get hardware revision. Need another try");
            try {
                Thread.sleep(REPEAT_INTERVAL);
            } catch (InterruptedException e) {
                break;
            }
        }
        return 0;
    }

    /**
     * The firmware word sits at offset 15, and the flag is true when bit 0x20 of byte 19 is clear.
     * A zero firmware word or a failed exchange means another try. A timeout or an interrupt gives
     * (0, false).
     */
    Pair<Integer, Boolean> getFirmwareInfo() {
        byte[] request = {CYPRESS, (byte) 0x67};
        long timestamp = System.currentTimeMillis();
        while ((System.currentTimeMillis() - timestamp) <= MAX_WAITING_TIME) {
            if (sendHIDCommand(request, true)) {
                int firmware = Utils.makeWord(answerBuf, 15);
                boolean warning = ((answerBuf[19] & 0x20) == 0);
                if (0 != firmware) {
                    return new Pair<>(firmware, warning);
                }
            }
            Log.w(TAG, "Cannot get firmware revision. Need another try");

            try {
                Thread.sleep(REPEAT_INTERVAL);
            } catch (InterruptedException e) {
                break;
            }
        }
        return new Pair<>(0, false);
    }

    /**
     * max is read from offset 10 and min from offset 12. Equal values, including both zero, count
     * as no answer. Unlike the other queries, a timeout or an interrupt returns null, so callers
     * must check for it.
     */
    Pair<Short, Short> getFocusMotorLimits() {
        byte[] request = {EEPROM, FOCUS_MOTOR_GET};
        long timestamp = System.currentTimeMillis();
        while ((System.currentTimeMillis() - timestamp) <= MAX_WAITING_TIME) {
            if (sendHIDCommand(request, true)) {
                short max = (short) Utils.makeWord(answerBuf, 10);
                short min = (short) Utils.makeWord(answerBuf, 12);
                if (max != min) {
                    return new Pair<>(max, min);
                }
            }
            Log.w(TAG, "Cannot get focus motor limits. Need another try");

            try {
                Thread.sleep((long) REPEAT_INTERVAL);
            } catch (InterruptedException e) {
                return null;
            }
        }
        return null;
    }

    void setTecA(short value) {
        setTecValue(TEC_A, value);
    }

    void setTecB(short value) {
        setTecValue(TEC_B, value);
    }

    void setTecC(short value) {
        setTecValue(TEC_C, value);
    }

    void setTecD(short value) {
        setTecValue(TEC_D, value);
    }

    void setPowerControl() {
        final byte CYPRESS_COMP = 1;
        final byte[] POWER_CONTROL = {CYPRESS, 0x40, CYPRESS_COMP};

        sendHIDCommand(POWER_CONTROL, false);
    }

    /**
     * Flags are sent high byte first.
     */
    synchronized void renewFlag(short flags) {
        Log.d(TAG, String.format("renewFlag(%d)", flags));

        byte[] cmd = {CYPRESS, FLAG_CYCLE, Utils.highByte(flags), Utils.lowByte(flags)};

        sendHIDCommand(cmd, false);
    }

    /**
     * Masks to 16 bits, then rotates left by 4 within 16 bits. For example 0x1234 becomes 0x12340
     * | 0x1 = 0x12341, and the short cast keeps 0x2341.
     */
    void setFid(int fid) {
        Log.d(TAG, String.format("setFid = %d", fid));
        fid &= 0xFFFF;
        fid = (fid << 4) | (fid >> 12);

        final byte FID_SET = 0x12;
        byte cmd[] = new byte[5];
        cmd[0] = CYPRESS;
        cmd[1] = 0x58;
        cmd[2] = FID_SET;
        cmd[3] = Utils.highByte((short) fid);
        cmd[4] = Utils.lowByte((short) fid);
        sendHIDCommand(cmd, false);
    }

    /**
     * Shifts left by 4 with no masking, so after the short cast only the low 12 bits of skim
     * remain. For example 0x123 becomes 0x1230.
     */
    void setSkim(int skim) {
        Log.d(TAG, String.format("setSkim = %d", skim));

        final byte SKIM_SET = 0x10;
        byte cmd[] = new byte[5];
        cmd[0] = CYPRESS;
        cmd[1] = 0x58;
        cmd[2] = SKIM_SET;
        cmd[3] = Utils.highByte((short) (skim << 4));
        cmd[4] = Utils.lowByte((short) (skim << 4));
        sendHIDCommand(cmd, false);
    }

    /**
     * This EEPROM command sends the position low byte first, while the CYPRESS commands send high
     * byte first.
     */
    void setFocusMotorPos(short focusMotorPos) {
        byte[] cmd = {EEPROM, FOCUS_MOTOR_SET, Utils.lowByte(focusMotorPos), Utils.highByte(focusMotorPos)};

        sendHIDCommand(cmd, false);
    }

    void queryFlashMemory(int address) {
        short highWord = Utils.highWord(address);
        short lowWord = Utils.lowWord(address);
        byte[] cmd = {EEPROM, QUERY_FLASH_MEMORY,
                Utils.lowByte(lowWord), Utils.highByte(lowWord),
                Utils.lowByte(highWord), Utils.highByte(highWord)};

        sendHIDCommand(cmd, false);
    }

    private void setTecValue(byte tecId, short value) {
        Log.d(TAG, String.format("setTecValue(%d, %d)", tecId, value));
        // Same shift as setSkim: a value of 100 becomes 1600 (0x0640), sent as highByte then
        // lowByte.
        short percents = (short) (value << 4);
        byte[] cmd = {CYPRESS, I2C_DACTEC_SET, tecId,
                Utils.highByte(percents), Utils.lowByte(percents)};

        sendHIDCommand(cmd, false);
    }

    /**
     * Synchronized, so the claim, write, read and release steps and the use of answerBuf do not
     * interleave across threads. Force-claiming lets Android detach a kernel driver from the
     * interface. After a successful claim, every path releases the interface. A negative write
     * result counts as failure.
     */
    private synchronized boolean sendHIDCommand(byte command[], boolean readAnswer) {
        final boolean FORCE_CLAIM = true;
        if (!usbConnection.claimInterface(hidInterface, FORCE_CLAIM)) {
            Log.e(TAG, "Claim USB interface failed");
            return false;
        }
        final int TIMEOUT = 1000;
        int result = usbConnection.bulkTransfer(outputEndpoint, command, command.length, TIMEOUT);
        if (result < 0) {
            Log.w(TAG, "Output bulk transfer failed");
            usbConnection.releaseInterface(hidInterface);
            return false;
        }

        if (readAnswer || deviceAnswerAlways) {
            // Zeroing first means a short or failed read cannot leave bytes from an earlier answer
            // for the decoders to see.
            Arrays.fill(answerBuf, (byte) 0);
            result = usbConnection.bulkTransfer(inputEndpoint, answerBuf, answerBuf.length, TIMEOUT);
        }
        usbConnection.releaseInterface(hidInterface);
        // A failed read only counts when an answer was requested
        if (readAnswer && result <= 0) {
            Log.w(TAG, "Input bulk transfer failed");
            return false;
        }
        return true;
    }
}
