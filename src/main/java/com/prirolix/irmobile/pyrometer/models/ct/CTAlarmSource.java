/*
 * Lists the temperatures an alarm can watch (process, head, box), each with a numeric code and a
 * display string.
 */
package com.prirolix.irmobile.pyrometer.models.ct;

import com.prirolix.irmobile.R;
import com.prirolix.irmobile.pyrometer.models.enums.Indexed;
import com.prirolix.irmobile.pyrometer.models.enums.Showable;

public enum CTAlarmSource implements Indexed, Showable{
    PROCESS_TEMPERATURE(0, R.string.temperature_type_process_short),
    HEAD_TEMPERATURE(1, R.string.temperature_type_head_short),
    BOX_TEMPERATURE(2, R.string.temperature_type_box_short);

    private int code;

    private final int stringId;

    CTAlarmSource(int code, int stringId){
        this.code = code;
        this.stringId = stringId;
    }

    @Override
    public int getOrdinal(boolean isPyrodata) {
        return ordinal();
    }

    @Override
    public int getCode(){
        return code;
    }

    /**
     * Linear search by code; for example, 1 gives HEAD_TEMPERATURE, and an unmatched code throws a
     * RuntimeException instead of returning null.
     */
    public static CTAlarmSource withCode(int code){
        for (CTAlarmSource s : CTAlarmSource.values()){
            if(s.code == code){
                return s;
            }
        }
        throw new RuntimeException("not found");
    }

    @Override
    public int getStringId() {
        return stringId;
    }
}
