/*
 * Collects integer constants for theme attributes: two fixed literals and thirteen names that
 * alias entries of R.attr. The aliases carry whatever values R.attr assigns, so they follow those
 * resources. The two literals are plain numbers not linked to any R entry.
 */
package com.dorsanex;

public abstract class ThemeAttrs {
    /**
     * Fixed literals, not derived from R.attr.
     */
    public static final int attrPrimary = 2130772012;
    public static final int attrSecondary = 2130772013;
    /**
     * Each remaining constant copies the matching R.attr value under a shorter name.
     */
    public static final int themeColorM = R.attr.skinThemeColorM;
    public static final int colorA = R.attr.skinColorA;
    public static final int colorB = R.attr.skinColorB;
    public static final int colorI = R.attr.skinColorI;
    public static final int colorJ = R.attr.skinColorJ;
    public static final int colorK = R.attr.skinColorK;
    public static final int colorL = R.attr.skinColorL;
    public static final int colorN = R.attr.skinColorN;
    public static final int colorO = R.attr.skinColorO;
    public static final int colorP = R.attr.skinColorP;
    public static final int colorU = R.attr.skinColorU;
    public static final int colorV = R.attr.skinColorV;
    public static final int resourceT = R.attr.skinResourceT;
}
