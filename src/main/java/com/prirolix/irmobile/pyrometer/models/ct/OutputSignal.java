/*
 * Lists the output signal ranges, each with a display string, a numeric code and a min/max value.
 * Static helpers convert between a code and the three low bits it is stored in.
 */
package com.prirolix.irmobile.pyrometer.models.ct;

import com.prirolix.irmobile.R;
import com.prirolix.irmobile.pyrometer.models.enums.Showable;

public enum OutputSignal implements Showable {
    /**
     * The last two arguments are the range ends; for example, MA2 spans 4 to 20, while TCK and TCJ
     * span 0 to 1.
     */
    MV1(R.string.config_output_channel_signal_mode_0, 0, 0, 10),
    MV2(R.string.config_output_channel_signal_mode_1, 1, 0, 5),
    MA1(R.string.config_output_channel_signal_mode_2, 2, 0, 20),
    MA2(R.string.config_output_channel_signal_mode_3, 3, 4, 20),
    TCK(R.string.config_output_channel_signal_mode_4, 4, 0, 1),
    TCJ(R.string.config_output_channel_signal_mode_5, 5, 0, 1);

    private final int stringId;

    public final int code;

    public final double minValue;

    public final double maxValue;

    OutputSignal(int ressourceId, int code, double minValue, double maxValue ){
        stringId = ressourceId;
        this.code = code;
        this.minValue = minValue;
        this.maxValue = maxValue;
    }

    /**
     * Searches by code; codes 0 to 5 match, and any other code throws IllegalArgumentException.
     */
    public static OutputSignal fromInt(int code){
        for(OutputSignal c : values()){
            if(c.code == code){
                return c;
            }
        }
        throw new IllegalArgumentException("Unknown outputsignal for code: " + code);
    }

    @Override
    public int getStringId(){
        return stringId;
    }

    /**
     * Splits the code into its three lowest bits; bit 0 is at the array's 0-index.
     */
    public static boolean[] threeBitsfromCode(int code){
        boolean[] out = new boolean[3];
        for(int i = 0; i < 3; i++){
            out[i] = ((1 << i) & code) != 0;
        }
        return out;
    }

    /**
     * Returns a new array each call, holding only MV1 and MV2.
     */
    public static OutputSignal[] getSignal2Values(){
        return new OutputSignal[]{ MV1, MV2 };
    }

    /**
     * The inverse of threeBitsfromCode, e.g. {true, false, true} gives 1 + 4 = 5. The array must
     * have exactly three entries, otherwise a RuntimeException is thrown.
     */
    public static int fromThreeBits(boolean[] bits){
        if(bits.length != 3){
            throw new RuntimeException(bits.length + " !=3");
        }
        int code = 0;
        for(int i = 0; i < 3; i++){
            if(bits[i]){
                // Math.pow returns a double; the compound += narrows the sum back to int.
                code += Math.pow(2, i);
            }
        }
        return code;
    }
}
