/*
 * Maps a LengthUnit to its localized short name from string resources. Every unit other than INCH
 * and FEET, null included, falls back to the centimetre label.
 */
package format;

import android.content.Context;

import com.dorsanex.AppStrings;

import app.cycle.Labeler;
import app.cycle.LengthUnit;

/**
 * Localized short names of the length units (cm, in, ft).
 */
public class DescriptionFormatter implements Labeler {
	private Context context;

	public DescriptionFormatter(Context context) {
		this.context = context;
	}

	@Override
	public String label(LengthUnit lengthUnit) {
		// The identity comparisons let a null unit reach the default instead of failing.
		if (lengthUnit == LengthUnit.INCH) {
			return context.getString(AppStrings.inchUnitLabel);
		} else if (lengthUnit == LengthUnit.FEET) {
			return context.getString(AppStrings.feetUnitLabel);
		}
		return context.getString(AppStrings.centimeterUnitLabel);
	}

	/**
	 * Gives the same result as label, under a second name for callers.
	 */
	public String formatUnit(LengthUnit lengthUnit) {
		return label(lengthUnit);
	}
}
