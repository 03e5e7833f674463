/*
 * Maps the build-variant string to a constant, falling back to STANDARD.
 */
package app.market;

/**
 * The store or device class the build is made for, named by the "buildVariant" string resource.
 */
public enum DeviceType {
	GOOGLE_PLAY("Google Play"),
	SAMSUNG("Samsung"),
	AMAZON("Amazon"),
	NO_GMS("No GMS"),
	NO_GMS_SECONDARY("No GMS secondary"),
	STANDARD("Standard"),
	LIMITED("Limited"),
	RESTRICTED("Restricted"),
	BASIC("Basic"),
	LITE("Lite"),
	PRO_UNAVAILABLE("Pro unavailable"),
	VARIANT_A("A"),
	VARIANT_H("H"),
	VARIANT_S("S");

	/**
	 * The display name is separate from name(), which gives the constant's identifier. fromValue
	 * checks both.
	 */
	private final String name;

	DeviceType(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	/**
	 * Matches the constant's name or its display name, ignoring case; STANDARD when nothing
	 * matches.
	 */
	public static DeviceType fromValue(String value) {
		if (value != null) {
			for (DeviceType type : values()) {
				// Constants are tried in declaration order, checking both forms for each one. So
				// "no gms" gives NO_GMS through its display name, and "variant_a" or "A" both give
				// VARIANT_A.
				if (type.name().equalsIgnoreCase(value) || type.name.equalsIgnoreCase(value)) {
					return type;
				}
			}
		}
		return STANDARD;
	}
}
