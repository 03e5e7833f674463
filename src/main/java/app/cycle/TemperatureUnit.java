package app.cycle;

/**
 * <p>Types of temperature storage the user can enter</p>
 */
public enum TemperatureUnit {
	
	CELSIUS, FAHRENHEIT;

	public static TemperatureUnit defaultUnit() {
		return TemperatureUnit.CELSIUS;
	}

	/**
	 * The Fahrenheit value is the Celsius value converted; 38 °C is about 100.4 °F.
	 */
	public float getFeverLimit() {
		if (this == CELSIUS) {
			return 38.0f;
		} else if (this == FAHRENHEIT) {
			return 100.4f;
		} else {
			return 0f;
		}
	}
	
	public float getNormalMin() {
		if (this == CELSIUS) {
			return 36.0f;
		} else if (this == FAHRENHEIT) {
			return 96.0f;
		} else {
			return 0f;
		}
	}

	public float getNormalTemp() {
		if (this == CELSIUS) {
			return 36.6f;
		} else if (this == FAHRENHEIT) {
			return 97.6f;
		} else {
			return 0.0f;
		}
	}

	public String getSymbol() {
		if (this == CELSIUS) {
			return "\u00B0C";
		} else if (this == FAHRENHEIT) {
			return "\u00B0F";
		} else {
			return "";
		}
	}
	
}
