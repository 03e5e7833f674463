/*
 * Keeps a temperature as kelvin plus a display unit. fromUnit converts an entered Celsius or
 * Fahrenheit value to kelvin, while fromKelvin and withUnit keep the kelvin value and set only the
 * unit. format prints the value in that unit with one or two decimals.
 */
package app.cycle;

import java.text.DecimalFormat;

/**
 * <p>Stores a temperature in kelvin together with the unit it is shown in</p>
 */
public class Temperature {
	
	private static final DecimalFormat FORMATTER = new DecimalFormat("##0.0#");
	private float kelvin;
	private TemperatureUnit unit;

	private Temperature(float inValue, TemperatureUnit inType) {
		this.unit = inType;
		this.kelvin = inValue;
	}
	
	public static Temperature fromUnit(float inValue, TemperatureUnit inType) {
		// The private constructor first stores the unit's normal temperature, which
		// convertToKelvin then overwrites with inValue.
		Temperature t = new Temperature(inType);
		t.convertToKelvin(inValue);
		return t;
	}

	public static Temperature fromKelvin(float inValue, TemperatureUnit inType) {
		return new Temperature(inValue, inType);
	}
	
	private void convertToKelvin(float inValue) {
		if (unit == TemperatureUnit.CELSIUS) {
			kelvin = inValue + 273.15f;
		} else if (unit == TemperatureUnit.FAHRENHEIT) {
			// This is (F + 459.67) × 5/9: 98.6 °F gives 558.27 × 0.5555556, about 310.15 K.
			kelvin = (inValue + 459.67f) * 0.5555556f;
		}
		
	}
	
	/**
	 * Converts back into the stored unit, so a Fahrenheit temperature returns Fahrenheit.
	 */
	public float getValue() {
		if (unit == TemperatureUnit.CELSIUS) {
			return kelvin - 273.15f;
		} else if (unit == TemperatureUnit.FAHRENHEIT) {
			return (kelvin * 1.8f) - 459.67f;
		} else {
			return 0;
		}
	}
	
	public String format() {
		return FORMATTER.format(getValue());
	}

	public String formatWithSymbol(boolean inShowUnit) {
		String f = format();
		if (inShowUnit) {
			// Only the degree sign is appended, not the unit letter.
			f += "\u00B0";
		}
		return f;
	}

	public float getKelvin() {
		return kelvin;
	}

	public TemperatureUnit getUnit() {
		return unit;
	}

	public Temperature withUnit(TemperatureUnit inUnit) {
		return new Temperature(kelvin, inUnit);
	}
	
	private Temperature(TemperatureUnit inType) {
		this.unit = inType;
		convertToKelvin(inType.getNormalTemp());
	}

}
