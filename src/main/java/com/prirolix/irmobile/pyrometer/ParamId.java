/*
 * Maps each pyrometer value the app can read, write or show to six fixed fields: the command that
 * reads it from the device, the command that writes it back, the converter type for its raw bytes,
 * the number format for display, the kind of UI cell that shows it, and its parameter group. Each
 * constant is one row of these fields, set once by the constructor and exposed as public final
 * fields. Any of the six may be null, so a caller has to check the field it needs before using it.
 * Many constants share one read/write command pair and differ only in converter, format or group.
 * The constant a caller picks therefore decides how the same device reply is interpreted and where
 * it appears.
 */
package com.prirolix.irmobile.pyrometer;

import com.prirolix.irmobile.pyrometer.byteconverter.ByteConverterType;
import com.prirolix.irmobile.pyrometer.ui.config.ParameterGroupId;
import com.prirolix.irmobile.pyrometer.usb.PyrometerCommand;
import com.prirolix.irmobile.pyrometer.util.NumberFormat;

/**
 * Declaration order fixes the order of values() and each constant's ordinal. Inserting, removing
 * or moving a constant shifts the ordinals of every constant after it, which matters to any code
 * that stores or compares ordinals.
 */
public enum ParamId {

	// Parameter in ParameterGroup "Only General"

	EMISSIVITY_OLD(PyrometerCommand.Emissivity, PyrometerCommand.SET_EMISSIVITY_OLD,
								 ByteConverterType.THREE_DECIMAL_PLACES, NumberFormat.THREE_DECIMALS, CellType.KEY_VALUE, ParameterGroupId.GENERAL),
	/**
	 * Reads with GET_EMISSIVITY and writes with PyrometerCommand.Emissivity. EMISSIVITY_OLD above
	 * reads with that same Emissivity command and writes with SET_EMISSIVITY_OLD. The one command
	 * constant is the write command here and the read command there, and EMISSIVITY_READ_ONLY
	 * reads with it too, so a change to Emissivity touches all three entries.
	 */
	EMISSIVITY(PyrometerCommand.GET_EMISSIVITY, PyrometerCommand.Emissivity,
				   ByteConverterType.THREE_DECIMAL_PLACES, NumberFormat.THREE_DECIMALS, CellType.KEY_VALUE, ParameterGroupId.GENERAL),
	/**
	 * Uses the same three-decimal converter, format, cell and group as EMISSIVITY but its own
	 * command pair. Reading or writing it never issues the commands EMISSIVITY uses.
	 */
	EMISSIVITY_CT_RATIO(PyrometerCommand.GET_EMISSIVITY_CT_RATIO, PyrometerCommand.EMISSIVITY_CT_RATIO,
							ByteConverterType.THREE_DECIMAL_PLACES, NumberFormat.THREE_DECIMALS, CellType.KEY_VALUE, ParameterGroupId.GENERAL),
	/**
	 * THREE_DECIMAL_PLACES conversion with THREE_DECIMALS display, so converter precision and
	 * display precision match, as they do for the emissivity entries.
	 */
	SLOPE(PyrometerCommand.GET_SLOPE, PyrometerCommand.SLOPE,
		  ByteConverterType.THREE_DECIMAL_PLACES, NumberFormat.THREE_DECIMALS, CellType.KEY_VALUE, ParameterGroupId.GENERAL),
	TRANSMISSION_OLD(PyrometerCommand.Transmission, PyrometerCommand.SET_TRANSMISSION_OLD,
					 ByteConverterType.THREE_DECIMAL_PLACES, NumberFormat.THREE_DECIMALS, CellType.KEY_VALUE, ParameterGroupId.GENERAL),
	/**
	 * Same pattern as EMISSIVITY: PyrometerCommand.Transmission is this entry's write command,
	 * TRANSMISSION_OLD's read command and TRANSMISSION_READ_ONLY's read command.
	 */
	TRANSMISSION(PyrometerCommand.GET_TRANSMISSION, PyrometerCommand.Transmission,
				 ByteConverterType.THREE_DECIMAL_PLACES, NumberFormat.THREE_DECIMALS, CellType.KEY_VALUE, ParameterGroupId.GENERAL),
	/**
	 * TRANSMISSION_1 and TRANSMISSION_2 each have their own GET_/set command pair. Their
	 * converter, format, cell and group are identical to TRANSMISSION.
	 */
	TRANSMISSION_1(PyrometerCommand.GET_TRANSMISSION_1, PyrometerCommand.TRANSMISSION_1,
					ByteConverterType.THREE_DECIMAL_PLACES, NumberFormat.THREE_DECIMALS, CellType.KEY_VALUE, ParameterGroupId.GENERAL),
	TRANSMISSION_2(PyrometerCommand.GET_TRANSMISSION_2, PyrometerCommand.TRANSMISSION_2,
					ByteConverterType.THREE_DECIMAL_PLACES, NumberFormat.THREE_DECIMALS, CellType.KEY_VALUE, ParameterGroupId.GENERAL),
	/**
	 * Uses the DESCRIPTOR converter with no number format. Code that displays this value cannot
	 * rely on numberFormat and gets null from it.
	 */
	INFO_DESCRIPTOR(PyrometerCommand.GET_INFO_DESCRIPTOR, PyrometerCommand.SetDescriptor,
				ByteConverterType.DESCRIPTOR, null, CellType.KEY_VALUE, ParameterGroupId.GENERAL),
	/**
	 * FLAGS converter but a KEY_VALUE cell, while the FLAGS entries of the output blocks use
	 * CHECKBOX. Cell type is set per constant and is not derived from the converter type.
	 */
	AMBIENT_TEMP_SOURCE(PyrometerCommand.GET_AMBIENT_TEMP_SOURCE, PyrometerCommand.SET_AMBIENT_TEMP_SOURCE,
		  				ByteConverterType.FLAGS, null, CellType.KEY_VALUE, ParameterGroupId.GENERAL),
	/**
	 * TEMPERATURE converter with the signed temperature format. This is the pairing used by every
	 * TEMPERATURE entry except OFFSET.
	 */
	AMBIENT_TEMP(PyrometerCommand.GET_AMBIENT_TEMP, PyrometerCommand.SET_AMBIENT_TEMP,
				ByteConverterType.TEMPERATURE, NumberFormat.TEMPERATURE_WITH_SIGN, CellType.KEY_VALUE, ParameterGroupId.GENERAL),
	/**
	 * Every ENUM and ENUM_2_BYTES entry in this enum has a null numberFormat, so display code for
	 * them cannot go through numberFormat.
	 */
	CT_RATIO_PROCESS_SOURCE(PyrometerCommand.GET_CT_RATIO_PROCESS_SOURCE, PyrometerCommand.CT_RATIO_PROCESS_SOURCE,
							ByteConverterType.ENUM, null, CellType.KEY_VALUE, ParameterGroupId.GENERAL),

	// Parameter in ParameterGroup Output

	OUTPUT_MODE(PyrometerCommand.OutputMode, PyrometerCommand.SetOutputMode,
				ByteConverterType.ENUM, null, CellType.KEY_VALUE, ParameterGroupId.OUTPUT),
	/**
	 * The eight OUTPUT_BURST_VALUE constants carry identical field values, so no field tells them
	 * apart and only the constant itself (its name or ordinal) does. Reading or writing any of
	 * them issues the same BurstEntries or SetBurstEntries command.
	 */
	OUTPUT_BURST_VALUE_1(PyrometerCommand.BurstEntries, PyrometerCommand.SetBurstEntries,
						 ByteConverterType.BURST_VALUES, null, CellType.KEY_VALUE, ParameterGroupId.OUTPUT),
	OUTPUT_BURST_VALUE_2(PyrometerCommand.BurstEntries, PyrometerCommand.SetBurstEntries,
						 ByteConverterType.BURST_VALUES, null, CellType.KEY_VALUE, ParameterGroupId.OUTPUT),
	OUTPUT_BURST_VALUE_3(PyrometerCommand.BurstEntries, PyrometerCommand.SetBurstEntries,
						 ByteConverterType.BURST_VALUES, null, CellType.KEY_VALUE, ParameterGroupId.OUTPUT),
	OUTPUT_BURST_VALUE_4(PyrometerCommand.BurstEntries, PyrometerCommand.SetBurstEntries,
						 ByteConverterType.BURST_VALUES, null, CellType.KEY_VALUE, ParameterGroupId.OUTPUT),
	OUTPUT_BURST_VALUE_5(PyrometerCommand.BurstEntries, PyrometerCommand.SetBurstEntries,
						 ByteConverterType.BURST_VALUES, null, CellType.KEY_VALUE, ParameterGroupId.OUTPUT),
	OUTPUT_BURST_VALUE_6(PyrometerCommand.BurstEntries, PyrometerCommand.SetBurstEntries,
						 ByteConverterType.BURST_VALUES, null, CellType.KEY_VALUE, ParameterGroupId.OUTPUT),
	OUTPUT_BURST_VALUE_7(PyrometerCommand.BurstEntries, PyrometerCommand.SetBurstEntries,
						 ByteConverterType.BURST_VALUES, null, CellType.KEY_VALUE, ParameterGroupId.OUTPUT),
	/**
	 * Last of the eight identical burst entries. Adding a ninth means adding another constant with
	 * the same six arguments.
	 */
	OUTPUT_BURST_VALUE_8(PyrometerCommand.BurstEntries, PyrometerCommand.SetBurstEntries,
						 ByteConverterType.BURST_VALUES, null, CellType.KEY_VALUE, ParameterGroupId.OUTPUT),
	/**
	 * Has its own BURST_DELAY converter and a matching BURST_DELAY number format, unlike the burst
	 * values, which have no format.
	 */
	OUTPUT_BURST_DELAY(PyrometerCommand.BurstDelay, PyrometerCommand.SetBurstDelay,
					   ByteConverterType.BURST_DELAY, NumberFormat.BURST_DELAY, CellType.KEY_VALUE, ParameterGroupId.OUTPUT),
	/**
	 * Shares OutputMinTemp/SetOutputMinTemp with SCALE_LOW_RANGE_TEMPERATURE, which has the same
	 * converter and format but group OUTPUTSIGNAL_1 instead of OUTPUT.
	 */
	OUTPUT_MIN_TEMP(PyrometerCommand.OutputMinTemp, PyrometerCommand.SetOutputMinTemp,
					ByteConverterType.TEMPERATURE, NumberFormat.TEMPERATURE_WITH_SIGN, CellType.KEY_VALUE, ParameterGroupId.OUTPUT),
	OUTPUT_MAX_TEMP(PyrometerCommand.OutputMaxTemp, PyrometerCommand.SetOutputMaxTemp,
					ByteConverterType.TEMPERATURE, NumberFormat.TEMPERATURE_WITH_SIGN, CellType.KEY_VALUE, ParameterGroupId.OUTPUT),
	/**
	 * OutputMinSignal is shared by three constants with three converters: ONE_DECIMAL_PLACE here,
	 * NO_DECIMAL_PLACES on OUTPUT_MIN_SIGNAL_MV and THREE_DECIMAL_PLACES on
	 * SCALE_LOW_RANGE_SIGNAL. The same reply bytes are interpreted according to whichever constant
	 * the caller uses.
	 */
	OUTPUT_MIN_SIGNAL_MA(PyrometerCommand.OutputMinSignal, PyrometerCommand.SetOutputMinSignal,
						 ByteConverterType.ONE_DECIMAL_PLACE, NumberFormat.ONE_DECIMAL, CellType.KEY_VALUE, ParameterGroupId.OUTPUT),
	OUTPUT_MAX_SIGNAL_MA(PyrometerCommand.OutputMaxSignal, PyrometerCommand.SetOutputMaxSignal,
						 ByteConverterType.ONE_DECIMAL_PLACE, NumberFormat.ONE_DECIMAL, CellType.KEY_VALUE, ParameterGroupId.OUTPUT),
	/**
	 * NO_DECIMAL_PLACES with the INTEGER format, so this entry reads and shows the shared
	 * OutputMinSignal value as a whole number.
	 */
	OUTPUT_MIN_SIGNAL_MV(PyrometerCommand.OutputMinSignal, PyrometerCommand.SetOutputMinSignal,
						 ByteConverterType.NO_DECIMAL_PLACES, NumberFormat.INTEGER, CellType.KEY_VALUE, ParameterGroupId.OUTPUT),
	/**
	 * Pairs with OUTPUT_MAX_SIGNAL_MA on OutputMaxSignal in the same way the MIN pair shares
	 * OutputMinSignal.
	 */
	OUTPUT_MAX_SIGNAL_MV(PyrometerCommand.OutputMaxSignal, PyrometerCommand.SetOutputMaxSignal,
						 ByteConverterType.NO_DECIMAL_PLACES, NumberFormat.INTEGER, CellType.KEY_VALUE, ParameterGroupId.OUTPUT),

	// Parameter in ParameterGroup MA-Output

	MA_OUTPUT_MODE(PyrometerCommand.MAMode, PyrometerCommand.SetMAOutputMode,
				   ByteConverterType.ENUM, null, CellType.KEY_VALUE, ParameterGroupId.MA_OUTPUT),

	// Parameter in ParameterGroup Outputsignal 1, Alarm Output 1

	ALARM_OUTPUT_SIGNAL_1_SOURCE(PyrometerCommand.GET_ALARM_OUTPUT_SIGNAL_1, PyrometerCommand.SET_ALARM_OUTPUT_SIGNAL_1,
								 ByteConverterType.CTALARM, null, CellType.KEY_VALUE, ParameterGroupId.OUTPUTSIGNAL_1),
	/**
	 * The four ALARM_OUTPUT_SIGNAL_1 constants have identical fields: the same command pair and
	 * the CTALARM converter. Only the constant itself distinguishes SOURCE, NORMALLY, MODE and
	 * SIGNAL, so code that handles one reply for all four must branch on the constant.
	 */
	ALARM_OUTPUT_SIGNAL_1_NORMALLY(PyrometerCommand.GET_ALARM_OUTPUT_SIGNAL_1, PyrometerCommand.SET_ALARM_OUTPUT_SIGNAL_1,
								   ByteConverterType.CTALARM, null, CellType.KEY_VALUE, ParameterGroupId.OUTPUTSIGNAL_1),
	ALARM_OUTPUT_SIGNAL_1_MODE(PyrometerCommand.GET_ALARM_OUTPUT_SIGNAL_1, PyrometerCommand.SET_ALARM_OUTPUT_SIGNAL_1,
								   ByteConverterType.CTALARM, null, CellType.KEY_VALUE, ParameterGroupId.OUTPUTSIGNAL_1),
	/**
	 * Last of the four identical CTALARM entries of this group. None of them has a number format.
	 */
	ALARM_OUTPUT_SIGNAL_1_SIGNAL(PyrometerCommand.GET_ALARM_OUTPUT_SIGNAL_1, PyrometerCommand.SET_ALARM_OUTPUT_SIGNAL_1,
									ByteConverterType.CTALARM, null, CellType.KEY_VALUE, ParameterGroupId.OUTPUTSIGNAL_1),
	/**
	 * Unlike the four alarm entries above, the threshold has its own OutputSignal1 command pair
	 * and a TEMPERATURE converter.
	 */
	OUTPUT_SIGNAL_1_THRESHOLD(PyrometerCommand.OutputSignal1, PyrometerCommand.SetOutputSignal1,
							  ByteConverterType.TEMPERATURE, NumberFormat.TEMPERATURE_WITH_SIGN, CellType.KEY_VALUE, ParameterGroupId.OUTPUTSIGNAL_1),

	// Parameter in ParameterGroup Outputsignal 2, Alarm Output 2

	ALARM_OUTPUT_SIGNAL_2_SOURCE(PyrometerCommand.GET_ALARM_OUTPUT_SIGNAL_2, PyrometerCommand.SET_ALARM_OUTPUT_SIGNAL_2,
								 ByteConverterType.CTALARM, null, CellType.KEY_VALUE, ParameterGroupId.OUTPUTSIGNAL_2),
	/**
	 * Mirrors the OUTPUTSIGNAL_1 block on the signal 2 command pair. The four CTALARM constants
	 * again share every field and differ only by identity.
	 */
	ALARM_OUTPUT_SIGNAL_2_NORMALLY(PyrometerCommand.GET_ALARM_OUTPUT_SIGNAL_2, PyrometerCommand.SET_ALARM_OUTPUT_SIGNAL_2,
								   ByteConverterType.CTALARM, null, CellType.KEY_VALUE, ParameterGroupId.OUTPUTSIGNAL_2),
	ALARM_OUTPUT_SIGNAL_2_MODE(PyrometerCommand.GET_ALARM_OUTPUT_SIGNAL_2, PyrometerCommand.SET_ALARM_OUTPUT_SIGNAL_2,
							   ByteConverterType.CTALARM, null, CellType.KEY_VALUE, ParameterGroupId.OUTPUTSIGNAL_2),
	ALARM_OUTPUT_SIGNAL_2_SIGNAL(PyrometerCommand.GET_ALARM_OUTPUT_SIGNAL_2, PyrometerCommand.SET_ALARM_OUTPUT_SIGNAL_2,
								 ByteConverterType.CTALARM, null, CellType.KEY_VALUE, ParameterGroupId.OUTPUTSIGNAL_2),
	/**
	 * Threshold for signal 2, with its own OutputSignal2 commands and the signed temperature
	 * format.
	 */
	OUTPUT_SIGNAL_2_THRESHOLD(PyrometerCommand.OutputSignal2, PyrometerCommand.SetOutputSignal2,
							  ByteConverterType.TEMPERATURE, NumberFormat.TEMPERATURE_WITH_SIGN, CellType.KEY_VALUE, ParameterGroupId.OUTPUTSIGNAL_2),

	// Parameter in ParameterGroup Scale Range for Output and Outputsignal

	SCALE_LOW_RANGE_TEMPERATURE(PyrometerCommand.OutputMinTemp, PyrometerCommand.SetOutputMinTemp,
								ByteConverterType.TEMPERATURE, NumberFormat.TEMPERATURE_WITH_SIGN, CellType.KEY_VALUE, ParameterGroupId.OUTPUTSIGNAL_1),
	/**
	 * Same command as OUTPUT_MIN_SIGNAL_MA and OUTPUT_MIN_SIGNAL_MV but converted by
	 * THREE_DECIMAL_PLACES and shown with THREE_DECIMALS in group OUTPUTSIGNAL_1.
	 */
	SCALE_LOW_RANGE_SIGNAL(PyrometerCommand.OutputMinSignal, PyrometerCommand.SetOutputMinSignal,
						   ByteConverterType.THREE_DECIMAL_PLACES, NumberFormat.THREE_DECIMALS, CellType.KEY_VALUE, ParameterGroupId.OUTPUTSIGNAL_1),
	/**
	 * Shares OutputMaxTemp/SetOutputMaxTemp with OUTPUT_MAX_TEMP; only the group differs.
	 */
	SCALE_HIGH_RANGE_TEMPERATURE(PyrometerCommand.OutputMaxTemp, PyrometerCommand.SetOutputMaxTemp,
								 ByteConverterType.TEMPERATURE, NumberFormat.TEMPERATURE_WITH_SIGN, CellType.KEY_VALUE, ParameterGroupId.OUTPUTSIGNAL_1),
	/**
	 * Shares OutputMaxSignal with the two OUTPUT_MAX_SIGNAL entries, each with a different
	 * converter.
	 */
	SCALE_HIGH_RANGE_SIGNAL(PyrometerCommand.OutputMaxSignal, PyrometerCommand.SetOutputMaxSignal,
							ByteConverterType.THREE_DECIMAL_PLACES, NumberFormat.THREE_DECIMALS, CellType.KEY_VALUE, ParameterGroupId.OUTPUTSIGNAL_1),

	// Parameter in ParameterGroup CT V2 Output 0

	OUTPUT_0_MODE(PyrometerCommand.GET_OUTPUT_0_MODE, PyrometerCommand.SET_OUTPUT_0_MODE,
				  ByteConverterType.ENUM_2_BYTES, null, CellType.KEY_VALUE, ParameterGroupId.CT_V2_OUTPUT_0),
	/**
	 * Both mode and source use ENUM_2_BYTES with no number format, like every other ENUM_2_BYTES
	 * entry here.
	 */
	OUTPUT_0_SOURCE(PyrometerCommand.GET_OUTPUT_0_SOURCE, PyrometerCommand.SET_OUTPUT_0_SOURCE,
					ByteConverterType.ENUM_2_BYTES, null, CellType.KEY_VALUE, ParameterGroupId.CT_V2_OUTPUT_0),
	OUTPUT_0_MIN_TEMP(PyrometerCommand.GET_OUTPUT_0_MIN_TEMP, PyrometerCommand.SET_OUTPUT_0_MIN_TEMP,
					  ByteConverterType.TEMPERATURE, NumberFormat.TEMPERATURE_WITH_SIGN, CellType.KEY_VALUE, ParameterGroupId.CT_V2_OUTPUT_0),
	OUTPUT_0_MAX_TEMP(PyrometerCommand.GET_OUTPUT_0_MAX_TEMP, PyrometerCommand.SET_OUTPUT_0_MAX_TEMP,
					  ByteConverterType.TEMPERATURE, NumberFormat.TEMPERATURE_WITH_SIGN, CellType.KEY_VALUE, ParameterGroupId.CT_V2_OUTPUT_0),
	/**
	 * Converted by THREE_DECIMAL_PLACES but displayed with ONE_DECIMAL. Converter and format are
	 * chosen independently, so changing one leaves the other as is. Every signal, failsafe-signal
	 * and alarm on/off current or voltage entry of OUTPUT_0 and OUTPUT_1 uses this same pairing.
	 */
	OUTPUT_0_MIN_SIGNAL_MA(PyrometerCommand.GET_OUTPUT_0_MIN_SIGNAL_MA, PyrometerCommand.SET_OUTPUT_0_MIN_SIGNAL_MA,
						   ByteConverterType.THREE_DECIMAL_PLACES, NumberFormat.ONE_DECIMAL, CellType.KEY_VALUE, ParameterGroupId.CT_V2_OUTPUT_0),
	OUTPUT_0_MAX_SIGNAL_MA(PyrometerCommand.GET_OUTPUT_0_MAX_SIGNAL_MA, PyrometerCommand.SET_OUTPUT_0_MAX_SIGNAL_MA,
						   ByteConverterType.THREE_DECIMAL_PLACES, NumberFormat.ONE_DECIMAL, CellType.KEY_VALUE, ParameterGroupId.CT_V2_OUTPUT_0),
	/**
	 * The MV entries of this block use the same converter as the MA entries. In group OUTPUT,
	 * OUTPUT_MIN_SIGNAL_MV instead uses NO_DECIMAL_PLACES.
	 */
	OUTPUT_0_MIN_SIGNAL_MV(PyrometerCommand.GET_OUTPUT_0_MIN_SIGNAL_MV, PyrometerCommand.SET_OUTPUT_0_MIN_SIGNAL_MV,
						   ByteConverterType.THREE_DECIMAL_PLACES, NumberFormat.ONE_DECIMAL, CellType.KEY_VALUE, ParameterGroupId.CT_V2_OUTPUT_0),
	OUTPUT_0_MAX_SIGNAL_MV(PyrometerCommand.GET_OUTPUT_0_MAX_SIGNAL_MV, PyrometerCommand.SET_OUTPUT_0_MAX_SIGNAL_MV,
						   ByteConverterType.THREE_DECIMAL_PLACES, NumberFormat.ONE_DECIMAL, CellType.KEY_VALUE, ParameterGroupId.CT_V2_OUTPUT_0),
	/**
	 * Failsafe temperatures follow the usual TEMPERATURE and signed-format pairing, each on its
	 * own command pair.
	 */
	OUTPUT_0_MIN_FAILSAFE_TEMP(PyrometerCommand.GET_OUTPUT_0_MIN_FAILSAFE_TEMP, PyrometerCommand.SET_OUTPUT_0_MIN_FAILSAFE_TEMP,
							   ByteConverterType.TEMPERATURE, NumberFormat.TEMPERATURE_WITH_SIGN, CellType.KEY_VALUE, ParameterGroupId.CT_V2_OUTPUT_0),
	OUTPUT_0_MAX_FAILSAFE_TEMP(PyrometerCommand.GET_OUTPUT_0_MAX_FAILSAFE_TEMP, PyrometerCommand.SET_OUTPUT_0_MAX_FAILSAFE_TEMP,
							   ByteConverterType.TEMPERATURE, NumberFormat.TEMPERATURE_WITH_SIGN, CellType.KEY_VALUE, ParameterGroupId.CT_V2_OUTPUT_0),
	OUTPUT_0_MIN_FAILSAFE_MA(PyrometerCommand.GET_OUTPUT_0_MIN_FAILSAFE_MA, PyrometerCommand.SET_OUTPUT_0_MIN_FAILSAFE_MA,
							 ByteConverterType.THREE_DECIMAL_PLACES, NumberFormat.ONE_DECIMAL, CellType.KEY_VALUE, ParameterGroupId.CT_V2_OUTPUT_0),
	OUTPUT_0_MAX_FAILSAFE_MA(PyrometerCommand.GET_OUTPUT_0_MAX_FAILSAFE_MA, PyrometerCommand.SET_OUTPUT_0_MAX_FAILSAFE_MA,
							 ByteConverterType.THREE_DECIMAL_PLACES, NumberFormat.ONE_DECIMAL, CellType.KEY_VALUE, ParameterGroupId.CT_V2_OUTPUT_0),
	OUTPUT_0_MIN_FAILSAFE_MV(PyrometerCommand.GET_OUTPUT_0_MIN_FAILSAFE_MV, PyrometerCommand.SET_OUTPUT_0_MIN_FAILSAFE_MV,
							 ByteConverterType.THREE_DECIMAL_PLACES, NumberFormat.ONE_DECIMAL, CellType.KEY_VALUE, ParameterGroupId.CT_V2_OUTPUT_0),
	OUTPUT_0_MAX_FAILSAFE_MV(PyrometerCommand.GET_OUTPUT_0_MAX_FAILSAFE_MV, PyrometerCommand.SET_OUTPUT_0_MAX_FAILSAFE_MV,
							 ByteConverterType.THREE_DECIMAL_PLACES, NumberFormat.ONE_DECIMAL, CellType.KEY_VALUE, ParameterGroupId.CT_V2_OUTPUT_0),
	/**
	 * FLAGS converter shown as a CHECKBOX cell. The two FAILSAFE_ACTIVE entries and
	 * ALARM_DIFF_MODE are the CHECKBOX entries of this block.
	 */
	OUTPUT_0_MIN_FAILSAFE_ACTIVE(PyrometerCommand.GET_OUTPUT_0_MIN_FAILSAFE_ACTIVE, PyrometerCommand.SET_OUTPUT_0_MIN_FAILSAFE_ACTIVE,
							 ByteConverterType.FLAGS, null, CellType.CHECKBOX, ParameterGroupId.CT_V2_OUTPUT_0),
	OUTPUT_0_MAX_FAILSAFE_ACTIVE(PyrometerCommand.GET_OUTPUT_0_MAX_FAILSAFE_ACTIVE, PyrometerCommand.SET_OUTPUT_0_MAX_FAILSAFE_ACTIVE,
							 ByteConverterType.FLAGS, null, CellType.CHECKBOX, ParameterGroupId.CT_V2_OUTPUT_0),
	/**
	 * The alarm source is a two-byte enum like OUTPUT_0_MODE and OUTPUT_0_SOURCE.
	 */
	OUTPUT_0_ALARM_SOURCE(PyrometerCommand.GET_OUTPUT_0_ALARM_SOURCE, PyrometerCommand.SET_OUTPUT_0_ALARM_SOURCE,
						  ByteConverterType.ENUM_2_BYTES, null, CellType.KEY_VALUE, ParameterGroupId.CT_V2_OUTPUT_0),
	OUTPUT_0_ALARM_THRESHOLD(PyrometerCommand.GET_OUTPUT_0_ALARM_THRESHOLD, PyrometerCommand.SET_OUTPUT_0_ALARM_THRESHOLD,
							 ByteConverterType.TEMPERATURE, NumberFormat.TEMPERATURE_WITH_SIGN, CellType.KEY_VALUE, ParameterGroupId.CT_V2_OUTPUT_0),
	/**
	 * Hysteresis here uses the TEMPERATURE converter, while ALARM_LED_HYSTERESIS and
	 * ALARM_OUTPUT_HYSTERESIS use ONE_DECIMAL_PLACE. The hysteresis entries therefore do not share
	 * one conversion.
	 */
	OUTPUT_0_ALARM_HYSTERESIS(PyrometerCommand.GET_OUTPUT_0_ALARM_HYSTERESIS, PyrometerCommand.SET_OUTPUT_0_ALARM_HYSTERESIS,
							  ByteConverterType.TEMPERATURE, NumberFormat.TEMPERATURE_WITH_SIGN, CellType.KEY_VALUE, ParameterGroupId.CT_V2_OUTPUT_0),
	OUTPUT_0_ALARM_OFF_MA(PyrometerCommand.GET_OUTPUT_0_ALARM_OFF_MA, PyrometerCommand.SET_OUTPUT_0_ALARM_OFF_MA,
						  ByteConverterType.THREE_DECIMAL_PLACES, NumberFormat.ONE_DECIMAL, CellType.KEY_VALUE, ParameterGroupId.CT_V2_OUTPUT_0),
	OUTPUT_0_ALARM_ON_MA(PyrometerCommand.GET_OUTPUT_0_ALARM_ON_MA, PyrometerCommand.SET_OUTPUT_0_ALARM_ON_MA,
						 ByteConverterType.THREE_DECIMAL_PLACES, NumberFormat.ONE_DECIMAL, CellType.KEY_VALUE, ParameterGroupId.CT_V2_OUTPUT_0),
	OUTPUT_0_ALARM_OFF_MV(PyrometerCommand.GET_OUTPUT_0_ALARM_OFF_MV, PyrometerCommand.SET_OUTPUT_0_ALARM_OFF_MV,
						  ByteConverterType.THREE_DECIMAL_PLACES, NumberFormat.ONE_DECIMAL, CellType.KEY_VALUE, ParameterGroupId.CT_V2_OUTPUT_0),
	OUTPUT_0_ALARM_ON_MV(PyrometerCommand.GET_OUTPUT_0_ALARM_ON_MV, PyrometerCommand.SET_OUTPUT_0_ALARM_ON_MV,
						 ByteConverterType.THREE_DECIMAL_PLACES, NumberFormat.ONE_DECIMAL, CellType.KEY_VALUE, ParameterGroupId.CT_V2_OUTPUT_0),
	/**
	 * FLAGS converter in a KEY_VALUE cell, while OUTPUT_0_ALARM_DIFF_MODE below uses FLAGS in a
	 * CHECKBOX cell.
	 */
	OUTPUT_0_ALARM_NORMALLY(PyrometerCommand.GET_OUTPUT_0_ALARM_NORMALLY, PyrometerCommand.SET_OUTPUT_0_ALARM_NORMALLY,
							ByteConverterType.FLAGS, null, CellType.KEY_VALUE, ParameterGroupId.CT_V2_OUTPUT_0),
	OUTPUT_0_ALARM_DIFF_MODE(PyrometerCommand.GET_OUTPUT_0_ALARM_DIFF_MODE, PyrometerCommand.SET_OUTPUT_0_ALARM_DIFF_MODE,
							 ByteConverterType.FLAGS, null, CellType.CHECKBOX, ParameterGroupId.CT_V2_OUTPUT_0),

	// Parameter in ParameterGroup CT V2 Output 1

	OUTPUT_1_MODE(PyrometerCommand.GET_OUTPUT_1_MODE, PyrometerCommand.SET_OUTPUT_1_MODE,
				  ByteConverterType.ENUM_2_BYTES, null, CellType.KEY_VALUE, ParameterGroupId.CT_V2_OUTPUT_1),
	/**
	 * The OUTPUT_1 block repeats OUTPUT_0 field for field, except for its command pairs and group
	 * CT_V2_OUTPUT_1. A change to a converter or format in one block is not carried into the
	 * other.
	 */
	OUTPUT_1_SOURCE(PyrometerCommand.GET_OUTPUT_1_SOURCE, PyrometerCommand.SET_OUTPUT_1_SOURCE,
					ByteConverterType.ENUM_2_BYTES, null, CellType.KEY_VALUE, ParameterGroupId.CT_V2_OUTPUT_1),
	OUTPUT_1_MIN_TEMP(PyrometerCommand.GET_OUTPUT_1_MIN_TEMP, PyrometerCommand.SET_OUTPUT_1_MIN_TEMP,
					  ByteConverterType.TEMPERATURE, NumberFormat.TEMPERATURE_WITH_SIGN, CellType.KEY_VALUE, ParameterGroupId.CT_V2_OUTPUT_1),
	OUTPUT_1_MAX_TEMP(PyrometerCommand.GET_OUTPUT_1_MAX_TEMP, PyrometerCommand.SET_OUTPUT_1_MAX_TEMP,
					  ByteConverterType.TEMPERATURE, NumberFormat.TEMPERATURE_WITH_SIGN, CellType.KEY_VALUE, ParameterGroupId.CT_V2_OUTPUT_1),
	/**
	 * Same THREE_DECIMAL_PLACES conversion with ONE_DECIMAL display as OUTPUT_0_MIN_SIGNAL_MA.
	 */
	OUTPUT_1_MIN_SIGNAL_MA(PyrometerCommand.GET_OUTPUT_1_MIN_SIGNAL_MA, PyrometerCommand.SET_OUTPUT_1_MIN_SIGNAL_MA,
						   ByteConverterType.THREE_DECIMAL_PLACES, NumberFormat.ONE_DECIMAL, CellType.KEY_VALUE, ParameterGroupId.CT_V2_OUTPUT_1),
	OUTPUT_1_MAX_SIGNAL_MA(PyrometerCommand.GET_OUTPUT_1_MAX_SIGNAL_MA, PyrometerCommand.SET_OUTPUT_1_MAX_SIGNAL_MA,
						   ByteConverterType.THREE_DECIMAL_PLACES, NumberFormat.ONE_DECIMAL, CellType.KEY_VALUE, ParameterGroupId.CT_V2_OUTPUT_1),
	OUTPUT_1_MIN_SIGNAL_MV(PyrometerCommand.GET_OUTPUT_1_MIN_SIGNAL_MV, PyrometerCommand.SET_OUTPUT_1_MIN_SIGNAL_MV,
						   ByteConverterType.THREE_DECIMAL_PLACES, NumberFormat.ONE_DECIMAL, CellType.KEY_VALUE, ParameterGroupId.CT_V2_OUTPUT_1),
	OUTPUT_1_MAX_SIGNAL_MV(PyrometerCommand.GET_OUTPUT_1_MAX_SIGNAL_MV, PyrometerCommand.SET_OUTPUT_1_MAX_SIGNAL_MV,
						   ByteConverterType.THREE_DECIMAL_PLACES, NumberFormat.ONE_DECIMAL, CellType.KEY_VALUE, ParameterGroupId.CT_V2_OUTPUT_1),
	OUTPUT_1_MIN_FAILSAFE_TEMP(PyrometerCommand.GET_OUTPUT_1_MIN_FAILSAFE_TEMP, PyrometerCommand.SET_OUTPUT_1_MIN_FAILSAFE_TEMP,
							   ByteConverterType.TEMPERATURE, NumberFormat.TEMPERATURE_WITH_SIGN, CellType.KEY_VALUE, ParameterGroupId.CT_V2_OUTPUT_1),
	OUTPUT_1_MAX_FAILSAFE_TEMP(PyrometerCommand.GET_OUTPUT_1_MAX_FAILSAFE_TEMP, PyrometerCommand.SET_OUTPUT_1_MAX_FAILSAFE_TEMP,
							   ByteConverterType.TEMPERATURE, NumberFormat.TEMPERATURE_WITH_SIGN, CellType.KEY_VALUE, ParameterGroupId.CT_V2_OUTPUT_1),
	OUTPUT_1_MIN_FAILSAFE_MA(PyrometerCommand.GET_OUTPUT_1_MIN_FAILSAFE_MA, PyrometerCommand.SET_OUTPUT_1_MIN_FAILSAFE_MA,
							 ByteConverterType.THREE_DECIMAL_PLACES, NumberFormat.ONE_DECIMAL, CellType.KEY_VALUE, ParameterGroupId.CT_V2_OUTPUT_1),
	OUTPUT_1_MAX_FAILSAFE_MA(PyrometerCommand.GET_OUTPUT_1_MAX_FAILSAFE_MA, PyrometerCommand.SET_OUTPUT_1_MAX_FAILSAFE_MA,
							 ByteConverterType.THREE_DECIMAL_PLACES, NumberFormat.ONE_DECIMAL, CellType.KEY_VALUE, ParameterGroupId.CT_V2_OUTPUT_1),
	OUTPUT_1_MIN_FAILSAFE_MV(PyrometerCommand.GET_OUTPUT_1_MIN_FAILSAFE_MV, PyrometerCommand.SET_OUTPUT_1_MIN_FAILSAFE_MV,
							 ByteConverterType.THREE_DECIMAL_PLACES, NumberFormat.ONE_DECIMAL, CellType.KEY_VALUE, ParameterGroupId.CT_V2_OUTPUT_1),
	OUTPUT_1_MAX_FAILSAFE_MV(PyrometerCommand.GET_OUTPUT_1_MAX_FAILSAFE_MV, PyrometerCommand.SET_OUTPUT_1_MAX_FAILSAFE_MV,
							 ByteConverterType.THREE_DECIMAL_PLACES, NumberFormat.ONE_DECIMAL, CellType.KEY_VALUE, ParameterGroupId.CT_V2_OUTPUT_1),
	/**
	 * FLAGS shown as CHECKBOX, as for OUTPUT_0.
	 */
	OUTPUT_1_MIN_FAILSAFE_ACTIVE(PyrometerCommand.GET_OUTPUT_1_MIN_FAILSAFE_ACTIVE, PyrometerCommand.SET_OUTPUT_1_MIN_FAILSAFE_ACTIVE,
							 ByteConverterType.FLAGS, null, CellType.CHECKBOX, ParameterGroupId.CT_V2_OUTPUT_1),
	OUTPUT_1_MAX_FAILSAFE_ACTIVE(PyrometerCommand.GET_OUTPUT_1_MAX_FAILSAFE_ACTIVE, PyrometerCommand.SET_OUTPUT_1_MAX_FAILSAFE_ACTIVE,
							 ByteConverterType.FLAGS, null, CellType.CHECKBOX, ParameterGroupId.CT_V2_OUTPUT_1),
	OUTPUT_1_ALARM_SOURCE(PyrometerCommand.GET_OUTPUT_1_ALARM_SOURCE, PyrometerCommand.SET_OUTPUT_1_ALARM_SOURCE,
						  ByteConverterType.ENUM_2_BYTES, null, CellType.KEY_VALUE, ParameterGroupId.CT_V2_OUTPUT_1),
	OUTPUT_1_ALARM_THRESHOLD(PyrometerCommand.GET_OUTPUT_1_ALARM_THRESHOLD, PyrometerCommand.SET_OUTPUT_1_ALARM_THRESHOLD,
							 ByteConverterType.TEMPERATURE, NumberFormat.TEMPERATURE_WITH_SIGN, CellType.KEY_VALUE, ParameterGroupId.CT_V2_OUTPUT_1),
	OUTPUT_1_ALARM_HYSTERESIS(PyrometerCommand.GET_OUTPUT_1_ALARM_HYSTERESIS, PyrometerCommand.SET_OUTPUT_1_ALARM_HYSTERESIS,
							  ByteConverterType.TEMPERATURE, NumberFormat.TEMPERATURE_WITH_SIGN, CellType.KEY_VALUE, ParameterGroupId.CT_V2_OUTPUT_1),
	OUTPUT_1_ALARM_OFF_MA(PyrometerCommand.GET_OUTPUT_1_ALARM_OFF_MA, PyrometerCommand.SET_OUTPUT_1_ALARM_OFF_MA,
						  ByteConverterType.THREE_DECIMAL_PLACES, NumberFormat.ONE_DECIMAL, CellType.KEY_VALUE, ParameterGroupId.CT_V2_OUTPUT_1),
	OUTPUT_1_ALARM_ON_MA(PyrometerCommand.GET_OUTPUT_1_ALARM_ON_MA, PyrometerCommand.SET_OUTPUT_1_ALARM_ON_MA,
						 ByteConverterType.THREE_DECIMAL_PLACES, NumberFormat.ONE_DECIMAL, CellType.KEY_VALUE, ParameterGroupId.CT_V2_OUTPUT_1),
	OUTPUT_1_ALARM_OFF_MV(PyrometerCommand.GET_OUTPUT_1_ALARM_OFF_MV, PyrometerCommand.SET_OUTPUT_1_ALARM_OFF_MV,
						  ByteConverterType.THREE_DECIMAL_PLACES, NumberFormat.ONE_DECIMAL, CellType.KEY_VALUE, ParameterGroupId.CT_V2_OUTPUT_1),
	OUTPUT_1_ALARM_ON_MV(PyrometerCommand.GET_OUTPUT_1_ALARM_ON_MV, PyrometerCommand.SET_OUTPUT_1_ALARM_ON_MV,
						 ByteConverterType.THREE_DECIMAL_PLACES, NumberFormat.ONE_DECIMAL, CellType.KEY_VALUE, ParameterGroupId.CT_V2_OUTPUT_1),
	/**
	 * FLAGS in a KEY_VALUE cell, matching OUTPUT_0_ALARM_NORMALLY.
	 */
	OUTPUT_1_ALARM_NORMALLY(PyrometerCommand.GET_OUTPUT_1_ALARM_NORMALLY, PyrometerCommand.SET_OUTPUT_1_ALARM_NORMALLY,
							ByteConverterType.FLAGS, null, CellType.KEY_VALUE, ParameterGroupId.CT_V2_OUTPUT_1),
	OUTPUT_1_ALARM_DIFF_MODE(PyrometerCommand.GET_OUTPUT_1_ALARM_DIFF_MODE, PyrometerCommand.SET_OUTPUT_1_ALARM_DIFF_MODE,
							 ByteConverterType.FLAGS, null, CellType.CHECKBOX, ParameterGroupId.CT_V2_OUTPUT_1),

	// Parameter in ParameterGroup Alarm LED

	ALARM_LED_SOURCE(PyrometerCommand.GET_ALARM_LED_SOURCE, PyrometerCommand.SET_ALARM_LED_SOURCE,
					 ByteConverterType.ENUM_2_BYTES, null, CellType.KEY_VALUE, ParameterGroupId.LED),
	/**
	 * Converted with ONE_DECIMAL_PLACE, not TEMPERATURE. Contrast with OUTPUT_0_ALARM_HYSTERESIS.
	 */
	ALARM_LED_HYSTERESIS(PyrometerCommand.GET_ALARM_LED_HYSTERESIS, PyrometerCommand.SET_ALARM_LED_HYSTERESIS,
					 ByteConverterType.ONE_DECIMAL_PLACE, NumberFormat.ONE_DECIMAL, CellType.KEY_VALUE, ParameterGroupId.LED),
	/**
	 * Each of the four LED threshold sources (process, average, head, electronic) has its own
	 * command pair but the same temperature conversion and format.
	 */
	ALARM_LED_THRESHOLD_PROCESS_TEMP(PyrometerCommand.GET_ALARM_LED_THRESHOLD_PROCESS_TEMP, PyrometerCommand.SET_ALARM_LED_THRESHOLD_PROCESS_TEMP,
								 ByteConverterType.TEMPERATURE, NumberFormat.TEMPERATURE_WITH_SIGN, CellType.KEY_VALUE, ParameterGroupId.LED),
	ALARM_LED_THRESHOLD_AVERAGE_TEMP(PyrometerCommand.GET_ALARM_LED_THRESHOLD_AVERAGE_TEMP, PyrometerCommand.SET_ALARM_LED_THRESHOLD_AVERAGE_TEMP,
								 ByteConverterType.TEMPERATURE, NumberFormat.TEMPERATURE_WITH_SIGN, CellType.KEY_VALUE, ParameterGroupId.LED),
	ALARM_LED_THRESHOLD_HEAD_TEMP(PyrometerCommand.GET_ALARM_LED_THRESHOLD_HEAD_TEMP, PyrometerCommand.SET_ALARM_LED_THRESHOLD_HEAD_TEMP,
								 ByteConverterType.TEMPERATURE, NumberFormat.TEMPERATURE_WITH_SIGN, CellType.KEY_VALUE, ParameterGroupId.LED),
	ALARM_LED_THRESHOLD_ELECTRONIC_TEMP(PyrometerCommand.GET_ALARM_LED_THRESHOLD_ELECTRONIC_TEMP, PyrometerCommand.SET_ALARM_LED_THRESHOLD_ELECTRONIC_TEMP,
								 ByteConverterType.TEMPERATURE, NumberFormat.TEMPERATURE_WITH_SIGN, CellType.KEY_VALUE, ParameterGroupId.LED),
	/**
	 * The LED alarm flags are read and written as a two-byte enum in a KEY_VALUE cell.
	 */
	ALARM_LED_FLAGS(PyrometerCommand.GET_ALARM_LED_FLAGS, PyrometerCommand.SET_ALARM_LED_FLAGS,
					 ByteConverterType.ENUM_2_BYTES, null, CellType.KEY_VALUE, ParameterGroupId.LED),
	/**
	 * Has no command, converter or format, only a cell type and a group. Any code reading
	 * readCommand, writeCommand or byteConverterType for it gets null.
	 */
	ALARM_LED_NORMALLY_CLOSED(null, null,
							 null, null, CellType.KEY_VALUE, ParameterGroupId.LED),
	/**
	 * Like ALARM_LED_NORMALLY_CLOSED, it carries only a cell type (CHECKBOX) and group LED. All
	 * other fields are null.
	 */
	ALARM_LED_DIFFERENCE_MODE(null, null,
							 null, null, CellType.CHECKBOX, ParameterGroupId.LED),

	// Parameter in ParameterGroup Alarm Output

	ALARM_OUTPUT_SOURCE(PyrometerCommand.GET_ALARM_OUTPUT_SOURCE, PyrometerCommand.SET_ALARM_OUTPUT_SOURCE,
						 ByteConverterType.ENUM_2_BYTES, null, CellType.KEY_VALUE, ParameterGroupId.OUTPUT),
	/**
	 * The alarm output entries are placed in group OUTPUT, the same group as the burst and output
	 * range entries.
	 */
	ALARM_OUTPUT_HYSTERESIS(PyrometerCommand.GET_ALARM_OUTPUT_HYSTERESIS, PyrometerCommand.SET_ALARM_OUTPUT_HYSTERESIS,
						 ByteConverterType.ONE_DECIMAL_PLACE, NumberFormat.ONE_DECIMAL, CellType.KEY_VALUE, ParameterGroupId.OUTPUT),
	ALARM_OUTPUT_THRESHOLD_PROCESS(PyrometerCommand.GET_ALARM_OUTPUT_THRESHOLD_PROCESS, PyrometerCommand.SET_ALARM_OUTPUT_THRESHOLD_PROCESS,
								 ByteConverterType.TEMPERATURE, NumberFormat.TEMPERATURE_WITH_SIGN, CellType.KEY_VALUE, ParameterGroupId.OUTPUT),
	ALARM_OUTPUT_THRESHOLD_AVERAGE(PyrometerCommand.GET_ALARM_OUTPUT_THRESHOLD_AVERAGE, PyrometerCommand.SET_ALARM_OUTPUT_THRESHOLD_AVERAGE,
								 ByteConverterType.TEMPERATURE, NumberFormat.TEMPERATURE_WITH_SIGN, CellType.KEY_VALUE, ParameterGroupId.OUTPUT),
	ALARM_OUTPUT_THRESHOLD_HEAD(PyrometerCommand.GET_ALARM_OUTPUT_THRESHOLD_HEAD, PyrometerCommand.SET_ALARM_OUTPUT_THRESHOLD_HEAD,
								 ByteConverterType.TEMPERATURE, NumberFormat.TEMPERATURE_WITH_SIGN, CellType.KEY_VALUE, ParameterGroupId.OUTPUT),
	/**
	 * Fourth alarm output threshold. Like the LED thresholds, each source has a separate command
	 * pair.
	 */
	ALARM_OUTPUT_THRESHOLD_ELECTRONIC(PyrometerCommand.GET_ALARM_OUTPUT_THRESHOLD_ELECTRONIC, PyrometerCommand.SET_ALARM_OUTPUT_THRESHOLD_ELECTRONIC,
								 ByteConverterType.TEMPERATURE, NumberFormat.TEMPERATURE_WITH_SIGN, CellType.KEY_VALUE, ParameterGroupId.OUTPUT),
	ALARM_OUTPUT_FLAGS(PyrometerCommand.GET_ALARM_OUTPUT_FLAGS, PyrometerCommand.SET_ALARM_OUTPUT_FLAGS,
						 ByteConverterType.ENUM_2_BYTES, null, CellType.KEY_VALUE, ParameterGroupId.OUTPUT),
	/**
	 * Command-less entry in group OUTPUT, mirroring ALARM_LED_NORMALLY_CLOSED.
	 */
	ALARM_OUTPUT_NORMALLY_CLOSED(null, null,
							 null, null, CellType.KEY_VALUE, ParameterGroupId.OUTPUT),
	/**
	 * Command-less CHECKBOX entry in group OUTPUT, mirroring ALARM_LED_DIFFERENCE_MODE.
	 */
	ALARM_OUTPUT_DIFFERENCE_MODE(null, null,
							 null, null, CellType.CHECKBOX, ParameterGroupId.OUTPUT),

	/**
	 * ALARM_OUTPUT_MIN_SIGNAL_MA and ALARM_OUTPUT_MIN_SIGNAL_MV share GET_ALARM_OUTPUT_MIN_SIGNAL.
	 * The first converts with ONE_DECIMAL_PLACE and the second with NO_DECIMAL_PLACES and INTEGER,
	 * so the chosen constant decides the interpretation.
	 */
	ALARM_OUTPUT_MIN_SIGNAL_MA(PyrometerCommand.GET_ALARM_OUTPUT_MIN_SIGNAL, PyrometerCommand.SET_ALARM_OUTPUT_MIN_SIGNAL,
								 ByteConverterType.ONE_DECIMAL_PLACE, NumberFormat.ONE_DECIMAL, CellType.KEY_VALUE, ParameterGroupId.OUTPUT),
	ALARM_OUTPUT_MAX_SIGNAL_MA(PyrometerCommand.GET_ALARM_OUTPUT_MAX_SIGNAL, PyrometerCommand.SET_ALARM_OUTPUT_MAX_SIGNAL,
							 ByteConverterType.ONE_DECIMAL_PLACE, NumberFormat.ONE_DECIMAL, CellType.KEY_VALUE, ParameterGroupId.OUTPUT),
	ALARM_OUTPUT_MIN_SIGNAL_MV(PyrometerCommand.GET_ALARM_OUTPUT_MIN_SIGNAL, PyrometerCommand.SET_ALARM_OUTPUT_MIN_SIGNAL,
							 ByteConverterType.NO_DECIMAL_PLACES, NumberFormat.INTEGER, CellType.KEY_VALUE, ParameterGroupId.OUTPUT),
	/**
	 * Same MAX counterpart arrangement on GET_ALARM_OUTPUT_MAX_SIGNAL.
	 */
	ALARM_OUTPUT_MAX_SIGNAL_MV(PyrometerCommand.GET_ALARM_OUTPUT_MAX_SIGNAL, PyrometerCommand.SET_ALARM_OUTPUT_MAX_SIGNAL,
								 ByteConverterType.NO_DECIMAL_PLACES, NumberFormat.INTEGER, CellType.KEY_VALUE, ParameterGroupId.OUTPUT),

	// Parameter in ParameterGroup LED

	LED_MODE(PyrometerCommand.LEDMode, PyrometerCommand.SetLEDMode,
				   ByteConverterType.ENUM, null, CellType.KEY_VALUE, ParameterGroupId.LED),
	/**
	 * LED percent range limits use the signed temperature format like the other temperature
	 * entries.
	 */
	LED_PERCENT_MIN_TEMP(PyrometerCommand.GET_LED_PERCENT_MIN_TEMP, PyrometerCommand.SET_LED_PERCENT_MIN_TEMP,
						 ByteConverterType.TEMPERATURE, NumberFormat.TEMPERATURE_WITH_SIGN, CellType.KEY_VALUE, ParameterGroupId.LED),
	LED_PERCENT_MAX_TEMP(PyrometerCommand.GET_LED_PERCENT_MAX_TEMP, PyrometerCommand.SET_LED_PERCENT_MAX_TEMP,
						 ByteConverterType.TEMPERATURE, NumberFormat.TEMPERATURE_WITH_SIGN, CellType.KEY_VALUE, ParameterGroupId.LED),
	LED_AIMING_HYSTERESIS(PyrometerCommand.GET_LED_AIMING_HYSTERESIS, PyrometerCommand.SET_LED_AIMING_HYSTERESIS,
						  ByteConverterType.ONE_DECIMAL_PLACE, NumberFormat.ONE_DECIMAL, CellType.KEY_VALUE, ParameterGroupId.LED),
	/**
	 * The reset time uses ONE_DECIMAL_PLACE with ONE_DECIMAL, the same pairing as the LED aiming
	 * hysteresis.
	 */
	LED_AIMING_RESET_TIME(PyrometerCommand.GET_LED_AIMING_RESET_TIME, PyrometerCommand.SET_LED_AIMING_RESET_TIME,
						  ByteConverterType.ONE_DECIMAL_PLACE, NumberFormat.ONE_DECIMAL, CellType.KEY_VALUE, ParameterGroupId.LED),
	// Parameter in Parametergroup Post Processing

	AVG_TIME(PyrometerCommand.AvgTime, PyrometerCommand.SetAvgTime,
				ByteConverterType.ONE_DECIMAL_PLACE, NumberFormat.ONE_DECIMAL, CellType.KEY_VALUE, ParameterGroupId.GENERAL),
	/**
	 * AvgMode/SetAvgMode back three constants with the same ENUM converter: this one,
	 * POST_PROCESSING_AVG_MODE and CT_POST_POSTCESSING_AVG_MODE. They differ only in
	 * parameterGroupId.
	 */
	AVG_MODE(PyrometerCommand.AvgMode, PyrometerCommand.SetAvgMode,
				ByteConverterType.ENUM, null, CellType.KEY_VALUE, ParameterGroupId.GENERAL),
	/**
	 * The CT ratio averaging entries have their own command pairs, separate from AvgTime and
	 * AvgMode.
	 */
	AVG_TIME_CT_RATIO(PyrometerCommand.GET_AVG_TIME_CT_RATIO, PyrometerCommand.AVG_TIME_CT_RATIO,
						ByteConverterType.ONE_DECIMAL_PLACE, NumberFormat.ONE_DECIMAL, CellType.KEY_VALUE, ParameterGroupId.GENERAL),
	AVG_MODE_CT_RATIO(PyrometerCommand.GET_AVG_MODE_CT_RATIO, PyrometerCommand.AVG_MODE_CT_RATIO,
						ByteConverterType.ENUM, null, CellType.KEY_VALUE, ParameterGroupId.GENERAL),
	/**
	 * Placed in CT_FAILSAFE, while AVG_TIME through AVG_MODE_CT_RATIO are in GENERAL. The
	 * parameterGroupId field decides grouping, not position in this list.
	 */
	IR_FAILSAFE(PyrometerCommand.IRFailSafe, PyrometerCommand.SetIRFailSafe,
  				ByteConverterType.ENUM, null, CellType.KEY_VALUE, ParameterGroupId.CT_FAILSAFE),
	AMBIENT_FAILSAFE(PyrometerCommand.AmbientFaileSafe, PyrometerCommand.SetAmbientFailSafe,
  				ByteConverterType.ENUM, null, CellType.KEY_VALUE, ParameterGroupId.CT_FAILSAFE),
	POST_PROCESSING_AVG_MODE(PyrometerCommand.AvgMode, PyrometerCommand.SetAvgMode,
				ByteConverterType.ENUM, null, CellType.KEY_VALUE, ParameterGroupId.POST_PROCESSING),
	/**
	 * Four constants read AvgTime and write SetAvgTime. AVG_TIME and CT_POST_PROCESSING_AVG_TIME
	 * use ONE_DECIMAL_PLACE, this one uses TWO_DECIMAL_PLACES with TWO_DECIMALS, and
	 * CT_POST_PROCESSING_MAVG_TIME uses CTM_AVG with THREE_DECIMALS. The same reply is converted
	 * according to the constant used.
	 */
	POST_PROCESSING_AVG_TIME(PyrometerCommand.AvgTime, PyrometerCommand.SetAvgTime,
				ByteConverterType.TWO_DECIMAL_PLACES, NumberFormat.TWO_DECIMALS, CellType.KEY_VALUE, ParameterGroupId.POST_PROCESSING),
	/**
	 * The smart threshold uses ONE_DECIMAL_PLACE rather than the TEMPERATURE converter.
	 */
	POST_PROCESSING_SMART_THRESHOLD(PyrometerCommand.SmartThreshold, PyrometerCommand.SetSmartThreshold,
				ByteConverterType.ONE_DECIMAL_PLACE, NumberFormat.ONE_DECIMAL, CellType.KEY_VALUE, ParameterGroupId.POST_PROCESSING),
	POST_PROCESSING_HOLD_MODE(PyrometerCommand.HoldMode, PyrometerCommand.SetHoldMode,
				ByteConverterType.ENUM, null, CellType.KEY_VALUE, ParameterGroupId.POST_PROCESSING),
	/**
	 * Reads through ValleyHoldTime and writes through SetHoldTime.
	 * CT_POST_PROCESSING_VALLEY_HOLD_TIME reads through the same ValleyHoldTime command but writes
	 * through SetValleyHoldTime.
	 */
	POST_PROCESSING_HOLD_TIME(PyrometerCommand.ValleyHoldTime, PyrometerCommand.SetHoldTime,
				ByteConverterType.ONE_DECIMAL_PLACE, NumberFormat.ONE_DECIMAL, CellType.KEY_VALUE, ParameterGroupId.POST_PROCESSING),
	/**
	 * The advanced hold threshold is a temperature, shared through AdvHoldThreshold with
	 * CT_POST_PROCESSING_ADV_HOLD_THRESHOLD.
	 */
	POST_PROCESSING_ADV_HOLD_THRESHOLD(PyrometerCommand.AdvHoldThreshold, PyrometerCommand.SetAdvHoldThreshold,
				ByteConverterType.TEMPERATURE, NumberFormat.TEMPERATURE_WITH_SIGN, CellType.KEY_VALUE, ParameterGroupId.POST_PROCESSING),
	POST_PROCESSING_HOLD_HYSTERESIS(PyrometerCommand.HoldHysteresis, PyrometerCommand.SetHoldHysteresis,
				ByteConverterType.ONE_DECIMAL_PLACE, NumberFormat.ONE_DECIMAL, CellType.KEY_VALUE, ParameterGroupId.POST_PROCESSING),
	CT_POST_POSTCESSING_AVG_MODE(PyrometerCommand.AvgMode, PyrometerCommand.SetAvgMode,
				ByteConverterType.ENUM, null, CellType.KEY_VALUE, ParameterGroupId.CT_POST_PROCESSING),
	CT_POST_PROCESSING_AVG_TIME(PyrometerCommand.AvgTime, PyrometerCommand.SetAvgTime,
				ByteConverterType.ONE_DECIMAL_PLACE, NumberFormat.ONE_DECIMAL, CellType.KEY_VALUE, ParameterGroupId.CT_POST_PROCESSING),
	/**
	 * Same AvgTime commands as CT_POST_PROCESSING_AVG_TIME in the same group, but with the CTM_AVG
	 * converter and a three-decimal format.
	 */
	CT_POST_PROCESSING_MAVG_TIME(PyrometerCommand.AvgTime, PyrometerCommand.SetAvgTime,
			ByteConverterType.CTM_AVG, NumberFormat.THREE_DECIMALS, CellType.KEY_VALUE, ParameterGroupId.CT_POST_PROCESSING),
	CT_POST_PROCESSING_ADV_HOLD_MODE(PyrometerCommand.HoldMode, PyrometerCommand.SetHoldMode,
				ByteConverterType.ENUM, null, CellType.KEY_VALUE, ParameterGroupId.CT_POST_PROCESSING),
	/**
	 * Has no commands, converter or format. Only its KEY_VALUE cell and group CT_POST_PROCESSING
	 * are set.
	 */
	CT_POST_PROCESSING_HOLD_TIME(null, null,
				null, null, CellType.KEY_VALUE, ParameterGroupId.CT_POST_PROCESSING),
	/**
	 * Valley and peak hold times each use their own read and write commands, unlike the command
	 * pair of POST_PROCESSING_HOLD_TIME.
	 */
	CT_POST_PROCESSING_VALLEY_HOLD_TIME(PyrometerCommand.ValleyHoldTime, PyrometerCommand.SetValleyHoldTime,
			ByteConverterType.ONE_DECIMAL_PLACE, NumberFormat.ONE_DECIMAL, CellType.KEY_VALUE, ParameterGroupId.CT_POST_PROCESSING),
	CT_POST_PROCESSING_PEAK_HOLD_TIME(PyrometerCommand.PeakHoldTime, PyrometerCommand.SetPeakHoldTime,
			ByteConverterType.ONE_DECIMAL_PLACE, NumberFormat.ONE_DECIMAL, CellType.KEY_VALUE, ParameterGroupId.CT_POST_PROCESSING),
	CT_POST_PROCESSING_ADV_HOLD_THRESHOLD(PyrometerCommand.AdvHoldThreshold, PyrometerCommand.SetAdvHoldThreshold,
				ByteConverterType.TEMPERATURE, NumberFormat.TEMPERATURE_WITH_SIGN, CellType.KEY_VALUE, ParameterGroupId.CT_POST_PROCESSING),
	/**
	 * Shares HoldHysteresis/SetHoldHysteresis and its converter and format with
	 * POST_PROCESSING_HOLD_HYSTERESIS. Only the group differs.
	 */
	CT_POST_PROCESSSING_HOLD_HYSTERERIS(PyrometerCommand.HoldHysteresis, PyrometerCommand.SetHoldHysteresis,
				ByteConverterType.ONE_DECIMAL_PLACE, NumberFormat.ONE_DECIMAL, CellType.KEY_VALUE, ParameterGroupId.CT_POST_PROCESSING),
	// Parameter in ParameterGroup Calibration
	GAIN(PyrometerCommand.Gain, PyrometerCommand.SetGain,
		 ByteConverterType.GAIN, NumberFormat.THREE_DECIMALS, CellType.KEY_VALUE, ParameterGroupId.CALIBRATION),
	/**
	 * TEMPERATURE converter like the other temperature entries, but displayed with
	 * TEMPERATURE_DIFFERENCE_WITH_SIGN. Conversion is the same and only the display format
	 * differs. GAIN above has a dedicated GAIN converter with THREE_DECIMALS.
	 */
	OFFSET(PyrometerCommand.Offset, PyrometerCommand.SetOffset,
				  ByteConverterType.TEMPERATURE, NumberFormat.TEMPERATURE_DIFFERENCE_WITH_SIGN, CellType.KEY_VALUE, ParameterGroupId.CALIBRATION),

	/**
	 * Read-only entry with null cellType and parameterGroupId, so it belongs to no parameter
	 * group. It is converted with OLD_INFO, while MODEL_INFO uses INFO.
	 */
	MODEL_INFO_OLD(PyrometerCommand.ModelInfoOld, null,
					ByteConverterType.OLD_INFO, null, null, null),
	MODEL_INFO(PyrometerCommand.ModelInfo, null,
				   ByteConverterType.INFO, null, null, null),
	/**
	 * MODEL_STRINGS is read through GET_MODEL_STRINGS with its own converter and, like the model
	 * info entries, has no cell or group.
	 */
	MODEL_STRINGS(PyrometerCommand.GET_MODEL_STRINGS, null,
				   ByteConverterType.MODEL_STRINGS, null, null, null),

	// Info

	FIRMWARE_REVISION(PyrometerCommand.FirmwareRevision, null,
							 ByteConverterType.INT, null, CellType.INFO, ParameterGroupId.INFO),
	/**
	 * INT converter with the INTEGER format. FIRMWARE_REVISION above also uses INT but has a null
	 * numberFormat.
	 */
	SERIAL_NUMBER_OLD(PyrometerCommand.SerialNumberOld, null,
						ByteConverterType.INT, NumberFormat.INTEGER, CellType.INFO, ParameterGroupId.INFO),
	SERIAL_NUMBER(PyrometerCommand.SerialNumber, null,
						  ByteConverterType.INT, NumberFormat.INTEGER, CellType.INFO, ParameterGroupId.INFO),
	/**
	 * INFO cell with no command or converter, so none of its value comes through these fields.
	 */
	TEMPERATURE_RANGE(null, null,
				  null, null, CellType.INFO, ParameterGroupId.INFO),

	/**
	 * Reads through the same Emissivity command as EMISSIVITY_OLD but has no write command, an
	 * INFO cell and group INFOV2.
	 */
	EMISSIVITY_READ_ONLY(PyrometerCommand.Emissivity, null,
				   ByteConverterType.THREE_DECIMAL_PLACES, NumberFormat.THREE_DECIMALS, CellType.INFO, ParameterGroupId.INFOV2),

	/**
	 * Read-only twin of the transmission entries, reading through Transmission in group INFOV2.
	 */
	TRANSMISSION_READ_ONLY(PyrometerCommand.Transmission, null,
				 ByteConverterType.THREE_DECIMAL_PLACES, NumberFormat.THREE_DECIMALS, CellType.INFO, ParameterGroupId.INFOV2),

	/**
	 * BOOLEAN converter shown as CHECKBOX but with a null parameterGroupId, so it has a cell type
	 * without belonging to a group.
	 */
	CT_LASER_OLD(PyrometerCommand.GET_CT_LASER_OLD, PyrometerCommand.SET_CT_LASER_OLD,
							ByteConverterType.BOOLEAN, null, CellType.CHECKBOX, null),
	CT_LASER(PyrometerCommand.GET_CT_LASER, PyrometerCommand.SET_CT_LASER,
							ByteConverterType.BOOLEAN, null, CellType.CHECKBOX, null),

	/**
	 * The CS laser entries have a write command but a null readCommand, so only the write
	 * direction is available through this enum.
	 */
	CS_LASER_OLD(null, PyrometerCommand.SET_CS_LASER_OLD,
					ByteConverterType.BOOLEAN, null, CellType.CHECKBOX, null),
	CS_LASER(null, PyrometerCommand.SET_CS_LASER,
					ByteConverterType.BOOLEAN, null, CellType.CHECKBOX, null),

	/**
	 * The video aim entries are read-only with no cell or group. The diameter is converted as INT
	 * and the offsets as SIGNED_BYTE.
	 */
	CT_VIDEO_AIM_DIAMETER(PyrometerCommand.CT_VIDEO_AIM_DIAMETER, null,
					ByteConverterType.INT, null, null, null),
	CT_VIDEO_AIM_OFFSET_X(PyrometerCommand.CT_VIDEO_AIM_OFFSET_X, null,
					ByteConverterType.SIGNED_BYTE, null, null, null),
	CT_VIDEO_AIM_OFFSET_Y(PyrometerCommand.CT_VIDEO_AIM_OFFSET_Y, null,
					ByteConverterType.SIGNED_BYTE, null, null, null),

	/**
	 * The CS video aim entries repeat the CT arrangement with the CS read commands.
	 */
	CS_VIDEO_AIM_DIAMETER(PyrometerCommand.CS_VIDEO_AIM_DIAMETER, null,
					ByteConverterType.INT, null, null, null),
	CS_VIDEO_AIM_OFFSET_X(PyrometerCommand.CS_VIDEO_AIM_OFFSET_X, null,
					ByteConverterType.SIGNED_BYTE, null, null, null),
	CS_VIDEO_AIM_OFFSET_Y(PyrometerCommand.CS_VIDEO_AIM_OFFSET_Y, null,
					ByteConverterType.SIGNED_BYTE, null, null, null),

	/**
	 * Has an ENUM converter, a KEY_VALUE cell and group VIDEO, but neither a read nor a write
	 * command.
	 */
	VIDEO_PYROMETER_FREQUENCY(null, null,
				 ByteConverterType.ENUM, null, CellType.KEY_VALUE, ParameterGroupId.VIDEO),

	/**
	 * NO_CONVERSION converter with no write command, cell or group.
	 */
	CS_VISION_EXTRA_INFO(PyrometerCommand.CS_VISION_EXTRA_INFO, null,
						 ByteConverterType.NO_CONVERSION, null, null, null),

	/**
	 * Focus and filter positions are readable and writable as two-byte enums but have no cell type
	 * or group.
	 */
	CS_VISION_FOCUS_POSITION(PyrometerCommand.GET_CS_VISION_FOCUS_POSITION, PyrometerCommand.SET_CS_VISION_FOCUS_POSITION,
				ByteConverterType.ENUM_2_BYTES, null, null, null),
	CS_VISION_FILTER_POSITION(PyrometerCommand.GET_CS_VISION_FILTER_POSITION, PyrometerCommand.SET_CS_VISION_FILTER_POSITION,
				  ByteConverterType.ENUM_2_BYTES, null, null, null),


	/**
	 * The target circle values are read-only SIGNED_BYTE values. Radius below uses the same signed
	 * converter as the two offsets.
	 */
	CS_VISION_TargetCircle_Xoffset(PyrometerCommand.GET_CS_VISION_TargetCircle_Xoffset, null,
				ByteConverterType.SIGNED_BYTE, null, null, null),
	CS_VISION_TargetCircle_Yoffset(PyrometerCommand.GET_CS_VISION_TargetCircle_Yoffset, null,
							   ByteConverterType.SIGNED_BYTE, null, null, null),
	CS_VISION_TargetCircle_Radius(PyrometerCommand.GET_CS_VISION_TargetCircle_Radius, null,
								   ByteConverterType.SIGNED_BYTE, null, null, null),

	// Parameter in ParameterGroup Backup

	LOAD_CONFIG(null, null, null, null,
				  CellType.ACTION, ParameterGroupId.BACKUP),
	/**
	 * The backup ACTION entries carry only a cell type and group BACKUP. Commands, converter and
	 * format are all null.
	 */
	SAVE_CONFIG(null, null, null, null,
				CellType.ACTION, ParameterGroupId.BACKUP),
	UNDO_CONFIG_CHANGES(null, null, null, null,
				CellType.ACTION, ParameterGroupId.BACKUP),
	/**
	 * The semicolon after this last constant ends the constant list. New constants must go before
	 * it.
	 */
	RESTORE_FACTORY_DEFAULT(null, null, null, null,
			CellType.ACTION, ParameterGroupId.BACKUP);

	/**
	 * Kind of UI cell for an entry. It is stored in cellType and is null on entries that have no
	 * group.
	 */
	public enum CellType {
		/**
		 * Used by most entries, including every ENUM, TEMPERATURE and decimal entry.
		 */
		KEY_VALUE,
		/**
		 * Used by entries with a FLAGS or BOOLEAN converter, and by the two DIFFERENCE_MODE
		 * entries that have no converter.
		 */
		CHECKBOX,
		/**
		 * Used only by the four backup entries, none of which has a command, converter or format.
		 */
		ACTION,
		/**
		 * Every INFO entry has a null writeCommand, and TEMPERATURE_RANGE has no read command
		 * either.
		 */
		INFO
	}

	/**
	 * Null on entries that cannot be read through this enum, such as CS_LASER, CS_LASER_OLD, the
	 * backup actions and the command-less group entries.
	 */
	public final PyrometerCommand readCommand;
	/**
	 * Null on every read-only entry, including all INFO, model info, video aim and target circle
	 * entries.
	 */
	public final PyrometerCommand writeCommand;
	/**
	 * Every constant with a read or write command has a non-null converter. It is null only on
	 * some command-less entries; VIDEO_PYROMETER_FREQUENCY has ENUM with no command.
	 */
	public final ByteConverterType byteConverterType;
	/**
	 * Null for all ENUM, ENUM_2_BYTES, FLAGS, BOOLEAN, CTALARM, BURST_VALUES and DESCRIPTOR
	 * entries and for FIRMWARE_REVISION, so display code must handle null.
	 */
	public final NumberFormat numberFormat;
	/**
	 * Null on the model info, video aim and vision entries, which also have no group.
	 */
	public final CellType cellType;
	/**
	 * Null where cellType is null, and also on the four laser entries, which do have a CHECKBOX
	 * cell.
	 */
	public final ParameterGroupId parameterGroupId;

	/**
	 * Stores each argument as given, with no checks. Nulls are kept, so each field's null cases
	 * come only from the constant declarations above.
	 */
	ParamId(PyrometerCommand readCommand, PyrometerCommand writeCommand,
			ByteConverterType byteConverterType, NumberFormat numberFormat, CellType cellType, ParameterGroupId parameterGroupId) {
		this.readCommand = readCommand;
		this.writeCommand = writeCommand;
		this.byteConverterType = byteConverterType;
		this.numberFormat = numberFormat;
		this.cellType = cellType;
		this.parameterGroupId = parameterGroupId;
	}
}
