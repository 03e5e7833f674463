/*
 * Maps each fertility level to the mucus features that indicate it. getSigns gives the broad set
 * and getStrictSigns a narrower one, and each call builds a new HashSet, so the caller may change
 * it freely.
 */
package app.cycle;

import java.util.HashSet;
import java.util.Set;

public enum Fertility {

	INFERTILE, PROBABLY_FERTILE, FERTILE;

	/**
	 * The broad sets of the three levels share no feature, so any single feature points to at most
	 * one level. For example, FEELING_WET is found only under PROBABLY_FERTILE.
	 */
	public Set<MucusFeature> getSigns() {
		Set<MucusFeature> signs = new HashSet<MucusFeature>();
		switch (this) {
		case FERTILE:
			signs.add(MucusFeature.FEELING_DAMP);
			signs.add(MucusFeature.FEELING_DAMP_SLICK);
			signs.add(MucusFeature.FEELING_OILY);
			signs.add(MucusFeature.COLOR_TURBID_PURE);
			signs.add(MucusFeature.COLOR_TRANSPARENT);
			signs.add(MucusFeature.TYPE_SLICK_GLUTINOUS);
			signs.add(MucusFeature.TYPE_RAW_EGG_WHITE);
			break;
		case INFERTILE:
			signs.add(MucusFeature.FEELING_DRY);
			signs.add(MucusFeature.COLOR_NONE);
			signs.add(MucusFeature.TYPE_NONE);
			break;
		case PROBABLY_FERTILE:
			signs.add(MucusFeature.FEELING_WET);
			signs.add(MucusFeature.COLOR_WHITE);
			signs.add(MucusFeature.COLOR_TURBID);
			signs.add(MucusFeature.TYPE_THICK);
			signs.add(MucusFeature.TYPE_STICKY_CLOTTED);
			signs.add(MucusFeature.TYPE_STRETCHY);
			break;
		}
		return signs;
	}
	
	/**
	 * Each strict set holds one feeling, one colour and one type feature, and each is a subset of
	 * the same level's getSigns result. For INFERTILE the two sets are identical.
	 */
	public Set<MucusFeature> getStrictSigns() {
		Set<MucusFeature> signs = new HashSet<MucusFeature>();
		switch (this) {
		case FERTILE:
			signs.add(MucusFeature.FEELING_DAMP);			
			signs.add(MucusFeature.COLOR_TURBID_PURE);
			signs.add(MucusFeature.TYPE_SLICK_GLUTINOUS);			
			break;
		case INFERTILE:
			signs.add(MucusFeature.FEELING_DRY);
			signs.add(MucusFeature.COLOR_NONE);
			signs.add(MucusFeature.TYPE_NONE);
			break;
		case PROBABLY_FERTILE:
			signs.add(MucusFeature.FEELING_WET);
			signs.add(MucusFeature.COLOR_WHITE);
			signs.add(MucusFeature.TYPE_THICK);			
			break;
		}
		return signs;
	}

}
