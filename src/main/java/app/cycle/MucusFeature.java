/*
 * Lists sixteen mucus observations, named by category prefix, and maps each one to a fertility
 * level and a string resource id. MucusSelection writes and reads back the enum name itself, so
 * renaming a constant makes any stored selection containing it fail in valueOf.
 */
package app.cycle;

import com.dorsanex.AppStrings;

public enum MucusFeature {
	FEELING_DRY,
	FEELING_WET,
	FEELING_DAMP,
	FEELING_DAMP_SLICK,
	FEELING_OILY,
	COLOR_NONE,
	COLOR_WHITE,
	COLOR_TURBID,
	COLOR_TURBID_PURE,
	COLOR_TRANSPARENT,
	TYPE_NONE,
	TYPE_THICK,
	TYPE_STICKY_CLOTTED,
	TYPE_STRETCHY,
	TYPE_SLICK_GLUTINOUS,
	TYPE_RAW_EGG_WHITE;

	/**
	 * Each category has exactly one infertile feature (FEELING_DRY, COLOR_NONE, TYPE_NONE); six
	 * features are probably fertile and seven are fertile. MucusCategory.getFeaturesFor lists the
	 * same grouping, so a change here needs the matching change there. The null default is reached
	 * only by a constant left out of the switch.
	 */
	public Fertility getFertility() {
		switch (this) {
			case FEELING_DRY: return Fertility.INFERTILE;
			case FEELING_WET: return Fertility.PROBABLY_FERTILE;
			case FEELING_DAMP: return Fertility.FERTILE;
			case FEELING_DAMP_SLICK: return Fertility.FERTILE;
			case FEELING_OILY: return Fertility.FERTILE;
			case COLOR_NONE: return Fertility.INFERTILE;
			case COLOR_WHITE: return Fertility.PROBABLY_FERTILE;
			case COLOR_TURBID: return Fertility.PROBABLY_FERTILE;
			case COLOR_TURBID_PURE: return Fertility.FERTILE;
			case COLOR_TRANSPARENT: return Fertility.FERTILE;
			case TYPE_NONE: return Fertility.INFERTILE;
			case TYPE_THICK: return Fertility.PROBABLY_FERTILE;
			case TYPE_STICKY_CLOTTED: return Fertility.PROBABLY_FERTILE;
			case TYPE_STRETCHY: return Fertility.PROBABLY_FERTILE;
			case TYPE_SLICK_GLUTINOUS: return Fertility.FERTILE;
			case TYPE_RAW_EGG_WHITE: return Fertility.FERTILE;
			default: return null;
		}
	}

	/**
	 * A constant added without a case here gets 0.
	 */
	public int getLabelResId() {
		switch (this) {
			case FEELING_DRY: return AppStrings.feeling_dry;
			case FEELING_WET: return AppStrings.feeling_wet;
			case FEELING_DAMP: return AppStrings.feeling_damp;
			case FEELING_DAMP_SLICK: return AppStrings.feeling_damp_slick;
			case FEELING_OILY: return AppStrings.feeling_oily;
			case COLOR_NONE: return AppStrings.color_none;
			case COLOR_WHITE: return AppStrings.color_white;
			case COLOR_TURBID: return AppStrings.color_turbid;
			case COLOR_TURBID_PURE: return AppStrings.color_turbid_pure;
			case COLOR_TRANSPARENT: return AppStrings.color_transparent;
			case TYPE_NONE: return AppStrings.type_none;
			case TYPE_THICK: return AppStrings.type_thick;
			case TYPE_STICKY_CLOTTED: return AppStrings.type_sticky_clotted;
			case TYPE_STRETCHY: return AppStrings.type_stretchy;
			case TYPE_SLICK_GLUTINOUS: return AppStrings.type_slick_glutinous;
			case TYPE_RAW_EGG_WHITE: return AppStrings.type_raw_egg_white;
			default: return 0;
		}
	}

}
