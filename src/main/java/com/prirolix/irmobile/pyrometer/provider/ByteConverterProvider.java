/*
 * Maps each ByteConverterType to a ByteConverter instance. Each converter is created lazily the
 * first time it is asked for, and the same instance is handed back on later calls. Callers go
 * through get(type), whose switch delegates to one getter per converter; most getters are also
 * public, so callers can fetch a concrete converter class directly. Instances are cached per
 * provider object, so two providers hold separate converters. Some types share one instance, and
 * several converters of one class are told apart only by a constructor argument.
 */
package com.prirolix.irmobile.pyrometer.provider;

import com.prirolix.irmobile.pyrometer.byteconverter.BooleanByteConverter;
import com.prirolix.irmobile.pyrometer.byteconverter.BurstDelayByteConverter;
import com.prirolix.irmobile.pyrometer.byteconverter.BurstValuesByteConverter;
import com.prirolix.irmobile.pyrometer.byteconverter.ByteConverter;
import com.prirolix.irmobile.pyrometer.byteconverter.ByteConverterType;
import com.prirolix.irmobile.pyrometer.byteconverter.CTMAvgByteConverter;
import com.prirolix.irmobile.pyrometer.byteconverter.CTPyrometerAlarmConverter;
import com.prirolix.irmobile.pyrometer.byteconverter.DescriptorByteConverter;
import com.prirolix.irmobile.pyrometer.byteconverter.DoNothingConverter;
import com.prirolix.irmobile.pyrometer.byteconverter.DoubleByteConverter;
import com.prirolix.irmobile.pyrometer.byteconverter.EnumByteConverter;
import com.prirolix.irmobile.pyrometer.byteconverter.FlagsByteConverter;
import com.prirolix.irmobile.pyrometer.byteconverter.HeadcodeConverter;
import com.prirolix.irmobile.pyrometer.byteconverter.IntegerByteConverter;
import com.prirolix.irmobile.pyrometer.byteconverter.ModelStringsByteConverter;
import com.prirolix.irmobile.pyrometer.byteconverter.PyrometerInfoByteConverter;
import com.prirolix.irmobile.pyrometer.byteconverter.SignedByteConverter;
import com.prirolix.irmobile.pyrometer.byteconverter.StringByteConverter;
import com.prirolix.irmobile.pyrometer.byteconverter.TemperatureByteConverter;

public class ByteConverterProvider
{

	/**
	 * Each field starts null and is assigned only by its own getter, so a non-null field is always
	 * the instance that getter returns.
	 */
	private TemperatureByteConverter temperatureByteConverter;
	private TemperatureByteConverter highAccuracyTemperatureByteConverter;
	private BooleanByteConverter booleanByteConverter;
	private IntegerByteConverter integerByteConverter;
	private SignedByteConverter signedByteConverter;
	private EnumByteConverter enumByteConverter;

	private FlagsByteConverter flagsByteConverter;
	private DoubleByteConverter noDecimalPlaceByteConverter;
	private DoubleByteConverter oneDecimalPlaceByteConverter;
	private DoubleByteConverter twoDecimalPlacesByteConverter;
	private DoubleByteConverter threeDecimalPlacesByteConverter;
	private DoubleByteConverter gainByteConverter;
	private StringByteConverter stringByteConverter;
	private DescriptorByteConverter descriptorByteConverter;
	private PyrometerInfoByteConverter pyrometerInfoByteConverter;
	private PyrometerInfoByteConverter oldPyrometerInfoByteConverter;
	private BurstDelayByteConverter burstDelayByteConverter;
	private BurstValuesByteConverter burstValuesByteConverter;
	private ModelStringsByteConverter modelStringsByteConverter;
	private HeadcodeConverter headcodeConverter;
	private CTMAvgByteConverter ctmAvgByteConverter;
	private DoNothingConverter doNothingConverter;
	private CTPyrometerAlarmConverter ctPyrometerAlarmConverter;

	/**
	 * Resolves a converter type to its cached instance, creating it if needed. For example,
	 * get(ONE_DECIMAL_PLACE) called twice returns the same object, and only the first call
	 * constructs it with 10d. A null argument fails at the switch with a NullPointerException and
	 * never reaches the exception at the end.
	 */
	public ByteConverter get(ByteConverterType byteConverterType)
	{
		switch (byteConverterType)
		{

			case FLAGS:
				return getFlagsByteConverter();
			case TEMPERATURE:
				return getTemperatureByteConverter();
			case BOOLEAN:
			    return getBooleanByteConverter();
			case ENUM:
				return getEnumByteConverter();
			// ENUM_2_BYTES does not use the EnumByteConverter; it returns the same
			// FlagsByteConverter object as FLAGS, so both types share one instance.
			case ENUM_2_BYTES:
				return getFlagsByteConverter();
			case INT:
				return getIntegerByteConverter();
			case SIGNED_BYTE:
				return getSignedByteConverter();
			case NO_DECIMAL_PLACES:
				return getNoDecimalPlaceByteConverter();
			case GAIN:
				return getGainByteConverter();
			case ONE_DECIMAL_PLACE:
				return getOneDecimalPlaceByteConverter();
			case TWO_DECIMAL_PLACES:
				return getTwoDecimalPlacesByteConverter();
			case THREE_DECIMAL_PLACES:
				return getThreeDecimalPlacesByteConverter();
			case STRING:
				return getStringByteConverter();
			case DESCRIPTOR:
				return getDescriptorByteConverter();
			case OLD_INFO:
				return getOldPyrometerInfoByteConverter();
			case INFO:
				return getPyrometerInfoByteConverter();
			case MODEL_STRINGS:
				return getModelStringsByteConverter();
			case HEADCODE:
				return getHeadcodeConverter();
			case CTM_AVG:
				return getCtmAvgByteConverter();
			case BURST_DELAY:
				return getBurstDelayByteConverter();
			case BURST_VALUES:
				return getBurstValuesByteConverter();
			case CTALARM:
				return getCtPyrometerAlarmConverter();
			case NO_CONVERSION:
				return getDoNothingConverter();
		}

		// Reached only for an enum constant that has no case above, such as one added to
		// ByteConverterType without a matching branch here.
		throw new IllegalArgumentException("Unknown byte converter type: " + byteConverterType);
	}

	/**
	 * Getters follow one pattern: on the first call the field is null, so the converter is
	 * constructed and stored; every later call returns that stored object.
	 */
	public TemperatureByteConverter getTemperatureByteConverter()
	{
		if (temperatureByteConverter == null)
			temperatureByteConverter = new TemperatureByteConverter(false);
		return temperatureByteConverter;
	}

	/**
	 * Same class as the standard temperature converter but constructed with true. get() has no
	 * case that returns this instance, so it is reachable only through this getter.
	 */
	public TemperatureByteConverter getHighAccuracyTemperatureByteConverter()
	{
		if (highAccuracyTemperatureByteConverter == null)
			highAccuracyTemperatureByteConverter = new TemperatureByteConverter(true);
		return highAccuracyTemperatureByteConverter;
	}

	public BooleanByteConverter getBooleanByteConverter()
	{
		if (booleanByteConverter == null)
			booleanByteConverter = new BooleanByteConverter();
		return booleanByteConverter;
	}

	public IntegerByteConverter getIntegerByteConverter()
	{
		if (integerByteConverter == null)
			integerByteConverter = new IntegerByteConverter();
		return integerByteConverter;
	}

	public SignedByteConverter getSignedByteConverter()
	{
		if (signedByteConverter == null)
			signedByteConverter = new SignedByteConverter();
		return signedByteConverter;
	}

	public EnumByteConverter getEnumByteConverter()
	{
		if (enumByteConverter == null)
			enumByteConverter = new EnumByteConverter();
		return enumByteConverter;
	}

	public FlagsByteConverter getFlagsByteConverter()
	{
		if (flagsByteConverter == null)
			flagsByteConverter = new FlagsByteConverter();
		return flagsByteConverter;
	}

	/**
	 * Built with 1d. The 10d, 100d and 1000d getters below use the same class, and the argument is
	 * all that separates the no, one, two and three decimal place converters, so each needs its
	 * own cache field.
	 */
	public DoubleByteConverter getNoDecimalPlaceByteConverter()
	{
		if (noDecimalPlaceByteConverter == null)
			noDecimalPlaceByteConverter = new DoubleByteConverter(1d);
		return noDecimalPlaceByteConverter;
	}

	public DoubleByteConverter getOneDecimalPlaceByteConverter()
	{
		if (oneDecimalPlaceByteConverter == null)
			oneDecimalPlaceByteConverter = new DoubleByteConverter(10d);
		return oneDecimalPlaceByteConverter;
	}

	public DoubleByteConverter getTwoDecimalPlacesByteConverter()
	{
		if (twoDecimalPlacesByteConverter == null)
			twoDecimalPlacesByteConverter = new DoubleByteConverter(100d);
		return twoDecimalPlacesByteConverter;
	}

	public DoubleByteConverter getThreeDecimalPlacesByteConverter()
	{
		if (threeDecimalPlacesByteConverter == null)
			threeDecimalPlacesByteConverter = new DoubleByteConverter(1000d);
		return threeDecimalPlacesByteConverter;
	}

	/**
	 * Constructed with 32768d, the only DoubleByteConverter argument here that is not a power of
	 * ten; GAIN in get() maps to this instance.
	 */
	public DoubleByteConverter getGainByteConverter()
	{
		if (gainByteConverter == null)
			gainByteConverter = new DoubleByteConverter(32768d);
		return gainByteConverter;
	}

	public StringByteConverter getStringByteConverter()
	{
		if (stringByteConverter == null)
			stringByteConverter = new StringByteConverter();
		return stringByteConverter;
	}

	public DescriptorByteConverter getDescriptorByteConverter()
	{
		if (descriptorByteConverter == null)
			descriptorByteConverter = new DescriptorByteConverter();
		return descriptorByteConverter;
	}

	public ModelStringsByteConverter getModelStringsByteConverter()
	{
		if (modelStringsByteConverter == null)
			modelStringsByteConverter = new ModelStringsByteConverter();
		return modelStringsByteConverter;
	}

	/**
	 * Private, like the CT alarm, CTM average and no-conversion getters below, so these converters
	 * are reachable from outside only through get().
	 */
	private HeadcodeConverter getHeadcodeConverter() {
		if (headcodeConverter == null)
			headcodeConverter = new HeadcodeConverter();
		return headcodeConverter;
	}
	public BurstValuesByteConverter getBurstValuesByteConverter()
	{
		if (burstValuesByteConverter == null)
			burstValuesByteConverter = new BurstValuesByteConverter();
		return burstValuesByteConverter;
	}

	public BurstDelayByteConverter getBurstDelayByteConverter()
	{
		if (burstDelayByteConverter == null)
			burstDelayByteConverter = new BurstDelayByteConverter();
		return burstDelayByteConverter;
	}

	/**
	 * The true argument is the only difference from getPyrometerInfoByteConverter(). Each flag
	 * value keeps its own cached instance, so alternating between OLD_INFO and INFO never rebuilds
	 * either.
	 */
	public PyrometerInfoByteConverter getOldPyrometerInfoByteConverter()
	{
		if (oldPyrometerInfoByteConverter == null)
			oldPyrometerInfoByteConverter = new PyrometerInfoByteConverter(true);
		return oldPyrometerInfoByteConverter;
	}

	public PyrometerInfoByteConverter getPyrometerInfoByteConverter()
	{
		if (pyrometerInfoByteConverter == null)
			pyrometerInfoByteConverter = new PyrometerInfoByteConverter(false);
		return pyrometerInfoByteConverter;
	}

	private CTPyrometerAlarmConverter getCtPyrometerAlarmConverter()
	{
	    if(ctPyrometerAlarmConverter == null)
	    {
	        ctPyrometerAlarmConverter = new CTPyrometerAlarmConverter();
        }
        return  ctPyrometerAlarmConverter;
	}

	private CTMAvgByteConverter getCtmAvgByteConverter()
	{
		if (ctmAvgByteConverter == null)
			ctmAvgByteConverter = new CTMAvgByteConverter();
		return  ctmAvgByteConverter;
	}
	/**
	 * Backs NO_CONVERSION; like the other converters, it is created once per provider and then
	 * reused.
	 */
	private DoNothingConverter getDoNothingConverter()
	{
		if (doNothingConverter == null)
			doNothingConverter = new DoNothingConverter();
		return  doNothingConverter;
	}
}
