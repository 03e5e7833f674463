/*
 * Groups mucus features into three categories. For a given category and fertility level, it lists
 * the features of that category that MucusFeature.getFertility maps to the same level.
 */
package app.cycle;

import com.dorsanex.AppStrings;

public enum MucusCategory {
	FEELINGS, COLOR, TYPE;

	/**
	 * Across the three fertility levels, each category returns every feature with its prefix
	 * exactly once. For example, COLOR gives COLOR_NONE, then WHITE and TURBID, then TURBID_PURE
	 * and TRANSPARENT. A null or any other fertility falls through to an empty array, and a new
	 * array is built on each call.
	 */
	public MucusFeature[] getFeaturesFor(Fertility fertility) {
		if (this == FEELINGS) {
			if (fertility == Fertility.INFERTILE) {
				return new MucusFeature[] { MucusFeature.FEELING_DRY };
			} else if (fertility == Fertility.PROBABLY_FERTILE) {
				return new MucusFeature[] { MucusFeature.FEELING_WET };
			} else if (fertility == Fertility.FERTILE) {
				return new MucusFeature[] { MucusFeature.FEELING_DAMP, MucusFeature.FEELING_DAMP_SLICK, MucusFeature.FEELING_OILY };
			}
		} else if (this == COLOR) {
			if (fertility == Fertility.INFERTILE) {
				return new MucusFeature[] { MucusFeature.COLOR_NONE };
			} else if (fertility == Fertility.PROBABLY_FERTILE) {
				return new MucusFeature[] { MucusFeature.COLOR_WHITE, MucusFeature.COLOR_TURBID };
			} else if (fertility == Fertility.FERTILE) {
				return new MucusFeature[] { MucusFeature.COLOR_TURBID_PURE, MucusFeature.COLOR_TRANSPARENT };
			}
		} else if (this == TYPE) {
			if (fertility == Fertility.INFERTILE) {
				return new MucusFeature[] { MucusFeature.TYPE_NONE };
			} else if (fertility == Fertility.PROBABLY_FERTILE) {
				return new MucusFeature[] { MucusFeature.TYPE_THICK, MucusFeature.TYPE_STICKY_CLOTTED, MucusFeature.TYPE_STRETCHY };
			} else if (fertility == Fertility.FERTILE) {
				return new MucusFeature[] { MucusFeature.TYPE_SLICK_GLUTINOUS, MucusFeature.TYPE_RAW_EGG_WHITE };
			}
		}
		return new MucusFeature[] {};
	}

	/**
	 * Returns a string resource id; 0 comes back only for a constant missing from the switch.
	 */
	public int getLabelResId() {
		switch (this) {
			case FEELINGS: return AppStrings.feelings;
			case COLOR: return AppStrings.color;
			case TYPE: return AppStrings.type;
			default: return 0;
		}
	}

}
