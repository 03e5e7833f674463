/*
 * Lists the weight units and gives each one a default and a minimum weight in its own unit, with
 * KILOGRAM as the default unit.
 */
package app.cycle;

public enum WeightUnit {
	KILOGRAM, POUND, STONE;

	public static WeightUnit defaultUnit() {
		return KILOGRAM;
	}

	public float getDefaultWeight() {
		if (this == KILOGRAM) {
			return 65;
		}
		else if (this == POUND) {
			return 150;
		}
		else if (this == STONE) {
			return 10;
		}
		else {
			// No current constant reaches this 0 branch; a new unit would need its own case.
			return 0;
		}
	}

	public float getMinimumWeight() {
		if (this == KILOGRAM) {
			return 50;
		}
		else if (this == POUND) {
			return 130;
		}
		else if (this == STONE) {
			return 7;
		}
		else {
			return 0;
		}
	}

}
