/*
 * Holds the selectable visual themes. For each theme it provides a swatch colour, icon and style
 * resources, and colour values read from the theme's style attributes. Positions come from
 * declaration order and convert both ways through getPosition and fromPosition. ORDER_ALL and
 * ORDER_SHORT set the display order, and isSupportedBy limits non-FULL editions to the ten skins
 * in ORDER_SHORT. Every Context-taking colour getter resolves one attribute against getStyleRes()
 * on each call, and the role-named getters lower down only forward to those.
 */
package app.cycle;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import com.dorsanex.ResourceIds;
import com.dorsanex.SkinStyles;
import com.dorsanex.ThemeAttrs;
import app.market.Edition;

public enum Skin {

	/**
	 * S99 is declared between S20 and S21, so its position is 21 and S21's is 22. Inserting or
	 * moving a constant shifts the positions of every constant after it.
	 */
	DEFAULT, S02, S03, S04, S05, S06, S07, S08, S09, S10, S11, S12, S13, S14,
	S15, S16, S17, S18, S19, S20, S99, S21, S22, S23, S24, S25, S26, S27, S28,
	S29, S30, S31;

	/**
	 * Holds all 32 constants once each: first the same ten as ORDER_SHORT, then the remaining
	 * skins in ascending number.
	 */
	public static final Skin[] ORDER_ALL = new Skin[] { DEFAULT, S99, S02, S03,
			S12, S15, S17, S25, S27, S31, S04, S05, S06, S07, S08, S09, S10,
			S11, S13, S14, S16, S18, S19, S20, S21, S22, S23, S24, S26, S28,
			S29, S30 };

	/**
	 * Holds exactly the ten skins that isSupportedBy accepts for a non-FULL edition, so the two
	 * lists must change together.
	 */
	public static final Skin[] ORDER_SHORT = new Skin[] { DEFAULT, S99, S02,
			S03, S12, S15, S17, S25, S27, S31 };

	// Positions are 1-based; anything below 1 maps to the first skin.
	public static Skin fromPosition(int pos) {
		// A position above 32 indexes past values() and throws ArrayIndexOutOfBoundsException.
		// Examples: 1 gives DEFAULT and 21 gives S99.
		pos = pos - 1;
		if (pos < 0)
			pos = 0;
		return Skin.values()[pos];
	}

	/**
	 * Linear scan that yields ordinal + 1, the inverse of fromPosition for 1 to 32; for example,
	 * S21 gives 22.
	 */
	public int getPosition() {
		Skin[] values = values();
		for (int i = 0; i < values.length; ++i) {
			if (values[i] == this)
				return i + 1;
		}
		return 0;
	}

	/**
	 * Every skin shares one grey when not selected. DEFAULT and S99 have no case and reach
	 * default, which returns the same value as S31. Color.parseColor runs again on each call.
	 */
	public int getSwatchColor(boolean selected) {
		if (!selected)
			return Color.parseColor("#bbbcbb");
		switch (this) {
		case S04:
			return Color.parseColor("#0f92ae");
		case S05:
			return Color.parseColor("#884a99");
		case S06:
			return Color.parseColor("#6a574d");
		case S07:
			return Color.parseColor("#3c7504");
		case S08:
			return Color.parseColor("#da6b20");
		case S09:
			return Color.parseColor("#e8901c");
		case S10:
			return Color.parseColor("#67c2c7");
		case S11:
			return Color.parseColor("#b43040");
		case S13:
			return Color.parseColor("#71428d");
		case S14:
			return Color.parseColor("#ca4588");
		case S16:
			return Color.parseColor("#991008");
		case S02:
			return Color.parseColor("#a14895");
		case S03:
			return Color.parseColor("#6fbb45");
		case S12:
			return Color.parseColor("#ec7514");
		case S15:
			return Color.parseColor("#f67f29");
		case S17:
			return Color.parseColor("#525252");
		case S18:
			return Color.parseColor("#457f89");
		case S19:
			return Color.parseColor("#4c3864");
		case S20:
			return Color.parseColor("#b54a03");
		case S21:
			return Color.parseColor("#cd4167");
		case S22:
			return Color.parseColor("#5563a7");
		case S23:
			return Color.parseColor("#e06e54");
		case S24:
			return Color.parseColor("#de4943");
		case S25:
			return Color.parseColor("#398867");
		case S26:
			return Color.parseColor("#767670");
		case S27:
			return Color.parseColor("#c8932f");
		case S28:
			return Color.parseColor("#cd3c4c");
		case S29:
			return Color.parseColor("#d46751");
		case S30:
			return Color.parseColor("#6893a2");
		case S31:
			return Color.parseColor("#b72544");
		default:
			return Color.parseColor("#b72544");
		}

	}

	/**
	 * This getter and the others through getResourceR2 each return one fixed ResourceIds field,
	 * which is the same for every skin.
	 */
	public int getResourceA() {
		return ResourceIds.skinResourceA;
	}

	public int getResourceB() {
		return ResourceIds.skinResourceB;
	}

	public int getResourceC() {
		return ResourceIds.skinResourceC;
	}

	public int getResourceD() {
		return ResourceIds.skinResourceD;
	}

	public int getResourceE() {
		return ResourceIds.skinResourceE;
	}

	public int getResourceF() {
		return ResourceIds.skinResourceF;
	}

	public int getResourceG() {
		return ResourceIds.skinResourceG;
	}

	public int getResourceH() {
		return ResourceIds.skinResourceH;
	}

	public int getResourceI() {
		return ResourceIds.skinResourceI;
	}

	public int getResourceJ() {
		return ResourceIds.skinResourceJ;
	}

	public int getResourceK() {
		return ResourceIds.skinResourceK;
	}

	public int getResourceL() {
		return ResourceIds.skinResourceL;
	}

	public int getResourceM() {
		return ResourceIds.skinResourceM;
	}

	public int getResourceN() {
		return ResourceIds.skinResourceN;
	}

	public int getResourceO() {
		return ResourceIds.skinResourceO;
	}

	public int getResourceP() {
		return ResourceIds.skinResourceP;
	}

	public int getResourceQ() {
		return ResourceIds.skinResourceQ;
	}

	public int getResourceR() {
		return ResourceIds.skinResourceR;
	}

	public int getResourceS() {
		return ResourceIds.skinResourceS;
	}

	public int getResourceT() {
		return ResourceIds.skinResourceT;
	}

	public int getResourceU() {
		return ResourceIds.skinResourceU;
	}

	public int getResourceV() {
		return ResourceIds.skinResourceV;
	}

	public int getResourceW() {
		return ResourceIds.skinResourceW;
	}

	public int getResourceX() {
		return ResourceIds.skinResourceX;
	}

	public int getResourceY() {
		return ResourceIds.skinResourceY;
	}

	public int getResourceZ() {
		return ResourceIds.skinResourceZ;
	}

	public int getResourceZ2() {
		return ResourceIds.skinResourceZ2;
	}

	public int getResourceR2() {
		return ResourceIds.skinResourceR2;
	}

	/**
	 * S11 uses the default icon; S12 and S15 reuse S08's, S13 reuses S05's and S14 reuses S10's.
	 * DEFAULT, S99 and S17 onward all fall through to the default.
	 */
	public int getIconRes() {
		switch (this) {
		case S02:
			return ResourceIds.icon02;
		case S03:
			return ResourceIds.icon03;
		case S04:
			return ResourceIds.icon04;
		case S05:
			return ResourceIds.icon05;
		case S06:
			return ResourceIds.icon06;
		case S07:
			return ResourceIds.icon07;
		case S08:
			return ResourceIds.icon08;
		case S09:
			return ResourceIds.icon09;
		case S10:
			return ResourceIds.icon10;
		case S11:
			return ResourceIds.iconDefault;
		case S12:
			return ResourceIds.icon08;
		case S13:
			return ResourceIds.icon05;
		case S14:
			return ResourceIds.icon10;
		case S15:
			return ResourceIds.icon08;
		case S16:
			return ResourceIds.icon16;
		}
		return ResourceIds.iconDefault;
	}

	/**
	 * Follows exactly the same skin-to-icon mapping as getIconRes, but picks from the alternate
	 * icon set.
	 */
	public int getIconResAlt() {
		switch (this) {
		case S02:
			return ResourceIds.iconAlt02;
		case S03:
			return ResourceIds.iconAlt03;
		case S04:
			return ResourceIds.iconAlt04;
		case S05:
			return ResourceIds.iconAlt05;
		case S06:
			return ResourceIds.iconAlt06;
		case S07:
			return ResourceIds.iconAlt07;
		case S08:
			return ResourceIds.iconAlt08;
		case S09:
			return ResourceIds.iconAlt09;
		case S10:
			return ResourceIds.iconAlt10;
		case S11:
			return ResourceIds.iconAltDefault;
		case S12:
			return ResourceIds.iconAlt08;
		case S13:
			return ResourceIds.iconAlt05;
		case S14:
			return ResourceIds.iconAlt10;
		case S15:
			return ResourceIds.iconAlt08;
		case S16:
			return ResourceIds.iconAlt16;
		}
		return ResourceIds.iconAltDefault;
	}

	/**
	 * Returns a name only for S04 to S11, S13, S14 and S16; every other skin, DEFAULT included,
	 * gets null, so callers must check for it.
	 */
	public String getSkinName() {
		switch (this) {
		case S04:
			return "cylevia_skin_04";
		case S05:
			return "cylevia_skin_05";
		case S06:
			return "cylevia_skin_06";
		case S07:
			return "cylevia_skin_07";
		case S08:
			return "cylevia_skin_08";
		case S09:
			return "cylevia_skin_09";
		case S10:
			return "cylevia_skin_10";
		case S11:
			return "cylevia_skin_11";
		case S13:
			return "cylevia_skin_13";
		case S14:
			return "cylevia_skin_14";
		case S16:
			return "cylevia_skin_16";
		default:
			return null;
		}
	}

	/**
	 * Each numbered skin has its own style and only DEFAULT uses skinDefault. Every colour getter
	 * below reads its attributes from this style.
	 */
	public int getStyleRes() {
		switch (this) {
		case S02:
			return SkinStyles.skin02;
		case S03:
			return SkinStyles.skin03;
		case S04:
			return SkinStyles.skin04;
		case S05:
			return SkinStyles.skin05;
		case S06:
			return SkinStyles.skin06;
		case S07:
			return SkinStyles.skin07;
		case S08:
			return SkinStyles.skin08;
		case S09:
			return SkinStyles.skin09;
		case S10:
			return SkinStyles.skin10;
		case S11:
			return SkinStyles.skin11;
		case S12:
			return SkinStyles.skin12;
		case S13:
			return SkinStyles.skin13;
		case S14:
			return SkinStyles.skin14;
		case S15:
			return SkinStyles.skin15;
		case S16:
			return SkinStyles.skin16;
		case S17:
			return SkinStyles.skin17;
		case S18:
			return SkinStyles.skin18;
		case S19:
			return SkinStyles.skin19;
		case S20:
			return SkinStyles.skin20;
		case S21:
			return SkinStyles.skin21;
		case S22:
			return SkinStyles.skin22;
		case S23:
			return SkinStyles.skin23;
		case S24:
			return SkinStyles.skin24;
		case S25:
			return SkinStyles.skin25;
		case S26:
			return SkinStyles.skin26;
		case S27:
			return SkinStyles.skin27;
		case S28:
			return SkinStyles.skin28;
		case S29:
			return SkinStyles.skin29;
		case S30:
			return SkinStyles.skin30;
		case S31:
			return SkinStyles.skin31;
		case S99:
			return SkinStyles.skin99;
		default:
			return SkinStyles.skinDefault;
		}
	}

	/**
	 * Reads one attribute from the skin's style, which sits at index 0 because the array holds
	 * only that attribute. A style without the attribute yields Color.BLACK. The value is copied
	 * out before recycle(), because the TypedArray must not be touched once it is recycled. The
	 * other color getters below repeat this pattern with a different attribute.
	 */
	public int getThemeColorM(Context context) {
		int[] attrs = new int[] { ThemeAttrs.themeColorM };
		TypedArray ta = context.obtainStyledAttributes(getStyleRes(), attrs);
		int result = ta.getColor(0, Color.BLACK);
		ta.recycle();
		return result;
	}

	public int getColorA(Context context) {
		int[] attrs = new int[] { ThemeAttrs.colorA };
		TypedArray ta = context.obtainStyledAttributes(getStyleRes(), attrs);
		int result = ta.getColor(0, Color.BLACK);
		ta.recycle();
		return result;
	}

	public int getColorB(Context context) {
		int[] attrs = new int[] { ThemeAttrs.colorB };
		TypedArray ta = context.obtainStyledAttributes(getStyleRes(), attrs);
		int result = ta.getColor(0, Color.BLACK);
		ta.recycle();
		return result;
	}

	public int getColorI(Context context) {
		int[] attrs = new int[] { ThemeAttrs.colorI };
		TypedArray ta = context.obtainStyledAttributes(getStyleRes(), attrs);
		int result = ta.getColor(0, Color.BLACK);
		ta.recycle();
		return result;
	}

	public int getColorJ(Context context) {
		int[] attrs = new int[] { ThemeAttrs.colorJ };
		TypedArray ta = context.obtainStyledAttributes(getStyleRes(), attrs);
		int result = ta.getColor(0, Color.BLACK);
		ta.recycle();
		return result;
	}

	public int getColorK(Context context) {
		int[] attrs = new int[] { ThemeAttrs.colorK };
		TypedArray ta = context.obtainStyledAttributes(getStyleRes(), attrs);
		int result = ta.getColor(0, Color.BLACK);
		ta.recycle();
		return result;
	}

	public int getColorL(Context context) {
		int[] attrs = new int[] { ThemeAttrs.colorL };
		TypedArray ta = context.obtainStyledAttributes(getStyleRes(), attrs);
		int result = ta.getColor(0, Color.BLACK);
		ta.recycle();
		return result;
	}

	public int getColorN(Context context) {
		int[] attrs = new int[] { ThemeAttrs.colorN };
		TypedArray ta = context.obtainStyledAttributes(getStyleRes(), attrs);
		int result = ta.getColor(0, Color.BLACK);
		ta.recycle();
		return result;
	}

	public int getColorO(Context context) {
		int[] attrs = new int[] { ThemeAttrs.colorO };
		TypedArray ta = context.obtainStyledAttributes(getStyleRes(), attrs);
		int result = ta.getColor(0, Color.BLACK);
		ta.recycle();
		return result;
	}

	public int getColorP(Context context) {
		int[] attrs = new int[] { ThemeAttrs.colorP };
		TypedArray ta = context.obtainStyledAttributes(getStyleRes(), attrs);
		int result = ta.getColor(0, Color.BLACK);
		ta.recycle();
		return result;
	}

	/**
	 * Same pattern, but reads a resource id and returns 0 when the style does not define the
	 * attribute.
	 */
	public int getResourceIdT(Context context) {
		int[] attrs = new int[] { ThemeAttrs.resourceT };
		TypedArray ta = context.obtainStyledAttributes(getStyleRes(), attrs);
		int result = ta.getResourceId(0, 0);
		ta.recycle();
		return result;
	}

	public int getColorU(Context context) {
		int[] attrs = new int[] { ThemeAttrs.colorU };
		TypedArray ta = context.obtainStyledAttributes(getStyleRes(), attrs);
		int result = ta.getColor(0, Color.BLACK);
		ta.recycle();
		return result;
	}

	public int getColorV(Context context) {
		int[] attrs = new int[] { ThemeAttrs.colorV };
		TypedArray ta = context.obtainStyledAttributes(getStyleRes(), attrs);
		int result = ta.getColor(0, Color.BLACK);
		ta.recycle();
		return result;
	}

	/**
	 * True for every constant; it does not depend on the edition, which isSupportedBy checks.
	 */
	public boolean isSelectable() {
		return true;
	}

	/**
	 * The FULL edition accepts every skin; any other edition, null included, accepts only the ten
	 * skins in ORDER_SHORT.
	 */
	public boolean isSupportedBy(Edition edition) {
		if (edition == Edition.FULL)
			return true;
		return DEFAULT == this || S02 == this || S03 == this || S12 == this
				|| S15 == this || S17 == this || S99 == this || S25 == this
				|| S27 == this || S31 == this;
	}

	// The colour roles the screens ask for, each one of the skin theme's colour attributes.

	public int getPrimaryColor(Context context) {
		// These role getters only forward, so each call re-reads the theme attribute and nothing
		// is cached.
		return getThemeColorM(context);
	}

	public int getSecondaryColor(Context context) {
		return getColorA(context);
	}

	public int getAccentColor(Context context) {
		return getColorB(context);
	}

	public int getBackgroundColor(Context context) {
		return getColorI(context);
	}

	public int getBaseColor(Context context) {
		return getColorJ(context);
	}

	public int getButtonColor(Context context) {
		return getColorK(context);
	}

	public int getTextColor(Context context) {
		return getColorL(context);
	}

	public int getPeriodColor(Context context) {
		return getColorN(context);
	}

	public int getCycleColor(Context context) {
		return getColorO(context);
	}

	public int getHighlightColor(Context context) {
		return getColorP(context);
	}

	public int getIconColor(Context context) {
		return getColorU(context);
	}

	public int getColor(Context context) {
		return getColorV(context);
	}

	/**
	 * Every skin has a dark variant that follows the system night mode.
	 */
	public boolean isDarkModeEnabled() {
		return true;
	}

	/**
	 * isDarkTheme through isNightHighlightEnabled, plus isDark and isHeaderColored further down,
	 * all return isDarkModeEnabled's value, so each is true for every skin.
	 */
	public boolean isDarkTheme() {
		return isDarkModeEnabled();
	}

	public boolean isDarkThemeEnabled() {
		return isDarkModeEnabled();
	}

	public boolean isLightSkin() {
		return isDarkModeEnabled();
	}

	public boolean isLightTheme() {
		return isDarkModeEnabled();
	}

	public boolean isNightHighlightEnabled() {
		return isDarkModeEnabled();
	}

	/**
	 * The chart line colour: the skin's swatch colour, lightened on a dark background.
	 */
	public int getChartColor(boolean darkMode) {
		// Always starts from the selected swatch colour. In dark mode, each channel moves halfway
		// to 255 with integer division; a channel of 15 becomes (15 + 255) / 2 = 135. Color.rgb
		// makes the result fully opaque.
		int color = getSwatchColor(true);
		if (!darkMode) {
			return color;
		}
		return Color.rgb((Color.red(color) + 255) / 2, (Color.green(color) + 255) / 2, (Color.blue(color) + 255) / 2);
	}

	/**
	 * Same value as getPosition, so it follows declaration order too.
	 */
	public int getId() {
		return getPosition();
	}

	public boolean isDark() {
		return isDarkModeEnabled();
	}

	public boolean isHeaderColored() {
		return isDarkModeEnabled();
	}

	/**
	 * Aliases: event uses primary (themeColorM), ovulation uses cycle (colorO), category uses
	 * secondary (colorA), progress uses accent (colorB) and cell uses highlight (colorP).
	 */
	public int getEventColor(Context context) {
		return getPrimaryColor(context);
	}

	public int getOvulationColor(Context context) {
		return getCycleColor(context);
	}

	public int getCategoryColor(Context context) {
		return getSecondaryColor(context);
	}

	public int getProgressColor(Context context) {
		return getAccentColor(context);
	}

	public int getCellColor(Context context) {
		return getHighlightColor(context);
	}
}
