/*
 * Maps a WeightUnit to its localized short name from string resources. Any unit other than POUND
 * and STONE, null included, gets the kilogram label.
 */
package format;

import android.content.Context;

import com.dorsanex.AppStrings;

import app.cycle.UnitLabelProvider;
import app.cycle.WeightUnit;

/**
 * Localized short names of the weight units (kg, lb, st).
 */
public class SymbolFormatter implements UnitLabelProvider {
	private Context context;

	public SymbolFormatter(Context context) {
		this.context = context;
	}

	@Override
	public String getUnitName(WeightUnit unit) {
		// The identity comparison sends a null unit to the default without an exception.
		if (unit == WeightUnit.POUND) {
			return context.getString(AppStrings.poundLabel);
		} else if (unit == WeightUnit.STONE) {
			return context.getString(AppStrings.stoneLabel);
		}
		return context.getString(AppStrings.kilogramLabel);
	}
}
