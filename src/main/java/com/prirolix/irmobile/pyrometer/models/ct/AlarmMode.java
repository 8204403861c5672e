/*
 * Holds one alarm's configuration as four enum settings: the measured source, the relay contact
 * sense, analog or digital mode, and the output signal range. Each update constructor copies
 * another instance and then replaces exactly one setting, so a changed configuration is built as a
 * new object and the original stays untouched. The nested enums link each choice to a display
 * string resource and an integer code. The no-argument constructor leaves all four settings null.
 */
package com.prirolix.irmobile.pyrometer.models.ct;

import com.prirolix.irmobile.R;
import com.prirolix.irmobile.pyrometer.models.enums.Indexed;
import com.prirolix.irmobile.pyrometer.models.enums.Showable;

/**
 * Container for all configuration alarm mode details of any CT device
 */
public class AlarmMode {
    public CTAlarmSource source;

    public Normally normally;

    public Mode mode;

    public OutputSignal outputSignal;


    /**
     * Distinguishes normally open from normally closed relay
     */
    public enum Normally implements Showable {
        /**
         * Codes are the single-bit values read by get(int): 0 is closed, 1 is open.
         */
        CLOSED(R.string.config_alarm_normally_closed, 0),
        OPEN (R.string.config_alarm_normally_open, 1) ;

        public final int code;

        Normally(int ressourceId, int code){
            this.ressourceId = ressourceId;
            this.code = code;
        }

        private int ressourceId;

        @Override
        public int getStringId() {
            return ressourceId;
        }

        /**
         * Searches by code, not by ordinal; any value other than 0 or 1 throws
         * IllegalArgumentException.
         */
        public static Normally get(int bit){
            for(Normally n : values()){
                if(n.code == bit){
                    return n;
                }
            }
            throw new IllegalArgumentException("Unknown code " + bit);
        }

        public static Normally get(boolean open){
            return open ? OPEN : CLOSED;
        }
    }

    /**
     * Distinguishes analog relay from digital relay
     */
    public enum Mode implements Showable, Indexed {
        /**
         * Here the code differs from the ordinal (ANALOG has code 1 but ordinal 0), so getCode and
         * getOrdinal are not interchangeable.
         */
        ANALOG(R.string.config_output_channel_mode_analog, 1),
        DIGITAL(R.string.config_output_channel_mode_digital, 0);

        public final int code;

        Mode(int resId, int code){
            stringId = resId;
            this.code = code;
        }

        private final int stringId;

        @Override
        public int getStringId() {
            return stringId;
        }

        @Override
        public int getOrdinal(boolean isPyrodata) {
            return ordinal();
        }

        @Override
        public int getCode(){
            return code;
        }
    }

    /**
     * Every field is an enum reference, so copying the references is enough to make the two
     * instances independent.
     */
    public AlarmMode(AlarmMode other) {
        source = other.source;
        normally = other.normally;
        mode = other.mode;
        outputSignal = other.outputSignal;
    }

    public AlarmMode(CTAlarmSource source, AlarmMode other) {
        this(other);
        this.source = source;
    }

    public AlarmMode(Normally normally, AlarmMode other) {
        this(other);
        this.normally = normally;
    }

    public AlarmMode(Mode mode, AlarmMode other) {
        this(other);
        this.mode = mode;
    }

    public AlarmMode(OutputSignal signal, AlarmMode other) {
        this(other);
        outputSignal = signal;
    }

    /**
     * An unknown source code throws a RuntimeException from CTAlarmSource.withCode before anything
     * is copied.
     */
    public AlarmMode(int mode, AlarmMode other) {
        this(CTAlarmSource.withCode(mode), other);
    }

    public AlarmMode() {

    }
}
