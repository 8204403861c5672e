package com.prirolix.irmobile.pyrometer.models.ct;

/**
 * Model families decoded from the model word, plus RATIO and UNKNOWN.
 */
public enum ModelType{
    LT,
    G5,
    M2,
    M3,
    RATIO,
    UNKNOWN;

    @Override
    public String toString() {
        if(equals(UNKNOWN)){
            return "Unknown";
        } else if(equals(RATIO)){
            return "Ratio";
        }
        return this.name();
    }
}
