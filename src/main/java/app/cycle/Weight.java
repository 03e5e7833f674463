/*
 * Represents a weight stored in kilograms, together with the unit it is shown in. The factories
 * either take a kilogram value as it is or convert from the display unit. getValue converts back,
 * and the formatting methods print in the display unit using labels from a UnitLabelProvider.
 */
package app.cycle;

import java.io.Serializable;
import java.text.DecimalFormat;

public class Weight implements Serializable {
	private static final DecimalFormat oneDecimalFormat = new DecimalFormat("##0.0");
	private static final DecimalFormat twoDecimalFormat = new DecimalFormat("##0.00");

	private float valueInKg;
	private WeightUnit unit;

	private Weight(WeightUnit unit) {
		this(0, unit);
	}

	private String formatTwoDecimals() {
		return twoDecimalFormat.format(getValue());
	}

	private String formatOneDecimal() {
		return oneDecimalFormat.format(getValue());
	}

	/**
	 * The value must already be in kilograms; the unit only sets how it is shown.
	 */
	public static Weight fromStoredValue(float value, WeightUnit unit) {
		return new Weight(value, unit);
	}

	/**
	 * Converts from the given unit. For example, 150 pounds becomes 150 × 0.45359236 ≈ 68.04 kg,
	 * and getValue then gives back about 150.
	 */
	public static Weight fromUnitValue(float value, WeightUnit unit) {
		Weight result = new Weight(unit);
		result.convertToKg(value);
		return result;
	}

	private void convertToKg(float value) {
		if (this.unit == WeightUnit.POUND) {
			// from pounds to kg
			this.valueInKg = value * 0.45359236F;
		} else if (this.unit == WeightUnit.STONE) {
			// from stone to kg
			this.valueInKg = value * 6.35029F;
		} else {
			this.valueInKg = value;
		}
	}

	/**
	 * A stone value is split by FortnightSpan into a getWeeks part, printed with the stone label,
	 * and a getDays part, printed with one decimal and the pound label, with no spaces between
	 * them. When the second part is 0, only the first is printed. Other units print two decimals,
	 * e.g. 65 kg as 65.00, then a space and the label.
	 */
	public String formatWithUnit(UnitLabelProvider provider) {
		if (this.unit == WeightUnit.STONE) {
			float value = getValue();
			FortnightSpan s = new FortnightSpan(value);
			if (s.getDays() == 0) {
				return s.getWeeks() + " " + provider.getUnitName(this.unit);
			}
			return s.getWeeks() + provider.getUnitName(this.unit)
					+ oneDecimalFormat.format(s.getDays())
					+ provider.getUnitName(WeightUnit.POUND);
		}
		else {
			return formatTwoDecimals() + " " + provider.getUnitName(this.unit);
		}
	}

	public float getValueInKg() {
		return valueInKg;
	}

	/**
	 * Same layout as formatWithUnit, but kilograms and pounds get one decimal and the stone
	 * remainder is rounded to a whole number.
	 */
	public String formatRounded(UnitLabelProvider provider) {
		if (this.unit == WeightUnit.STONE) {
			float value = getValue();
			FortnightSpan s = new FortnightSpan(value);
			if (s.getDays() == 0) {
				return s.getWeeks() + " " + provider.getUnitName(this.unit);
			}
			return s.getWeeks() + provider.getUnitName(this.unit)
					+ Math.round(s.getDays())
					+ provider.getUnitName(WeightUnit.POUND);
		}
		else {
			return formatOneDecimal() + " " + provider.getUnitName(this.unit);
		}
	}

	public WeightUnit getUnit() {
		return unit;
	}

	public float getValue() {
		if (this.unit == WeightUnit.POUND) {
			// from kg to pounds
			return this.valueInKg / 0.45359236F;
		} else if (this.unit == WeightUnit.STONE) {
			// from kg to stone
			return this.valueInKg / 6.35029F;
		} else {
			return this.valueInKg;
		}
	}

	/**
	 * Keeps the kilogram value and changes only the display unit, so 6.35029 kg shown in STONE
	 * reads as 1.
	 */
	public Weight convertTo(WeightUnit newUnit) {
		return Weight.fromStoredValue(this.getValueInKg(), newUnit);
	}

	private Weight(float valueInKg, WeightUnit unit) {
		this.valueInKg = valueInKg;
		this.unit = unit;
	}

}
