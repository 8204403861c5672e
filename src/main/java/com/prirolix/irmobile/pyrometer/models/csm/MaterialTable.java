/*
 * Holds a material table: whether it is active, a minimum voltage setting and an array of
 * materials, each with an emissivity, an alarm temperature and two alarm flags. MinVoltage maps
 * device codes 0 and 1 to display strings through Indexed and Showable.
 */
package com.prirolix.irmobile.pyrometer.models.csm;

import com.prirolix.irmobile.R;
import com.prirolix.irmobile.pyrometer.models.enums.Active;
import com.prirolix.irmobile.pyrometer.models.enums.Indexed;
import com.prirolix.irmobile.pyrometer.models.enums.Showable;

import java.util.Arrays;

public class MaterialTable {
    public enum MinVoltage implements Indexed, Showable {
        U5V (0,R.string.config_material_table_min_voltage_5V),
        U10V(1,R.string.config_material_table_min_voltage_10V);

        private final int code;
        private final int stringId;

        MinVoltage(final int code, final int stringId) {
            this.code = code;
            this.stringId = stringId;
        }

        static public MinVoltage withCode(final int code) {
            // Any code other than 0 maps to U10V, so an unknown code never fails.
            return (code == 0) ? U5V : U10V;
        }

        @Override
        public int getOrdinal(boolean smart) {
            return this.ordinal();
        }

        @Override
        public int getCode() {
            return this.code;
        }

        @Override
        public int getStringId() { return this.stringId; }
    }
    public final static int SIZE = 10;

    public static class Material {
        public double emissivity, alarmTemp;
        public boolean normallyClosed, differenceMode;
    }

    public final Active         active;
    public final MinVoltage     minVoltage;
    public final Material[]     materials;

    public MaterialTable(final Active active, final MinVoltage minVoltage, final Material[] materials) {
        this.active = active;
        this.minVoltage = minVoltage;
        this.materials = materials;
    }

    /**
     * Material does not override toString, so Arrays.toString prints each element in Object's
     * default form; a null active throws NullPointerException.
     */
    public String toString() { return("Active: " + this.active.toString() + " MinVoltage: " + this.minVoltage + "materials: " + Arrays.toString(this.materials)); }
}
