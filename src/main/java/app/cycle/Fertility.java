package app.cycle;

import java.util.HashSet;
import java.util.Set;

public enum Fertility {

	INFERTILE, PROBABLY_FERTILE, FERTILE;

	/**
	 * Lenient sets per level; each level always includes at least one feeling, colour and type
	 * sign.
	 */
	public Set<MucusSign> getSigns() {
		Set<MucusSign> signs = new HashSet<MucusSign>();
		switch (this) {
		case FERTILE:
			signs.add(MucusSign.FEELING_DAMP);
			signs.add(MucusSign.FEELING_DAMP_SLICK);
			signs.add(MucusSign.FEELING_OILY);
			signs.add(MucusSign.COLOR_TURBID_PURE);
			signs.add(MucusSign.COLOR_TRANSPARENT);
			signs.add(MucusSign.TYPE_SLICK_GLUTINOUS);
			signs.add(MucusSign.TYPE_RAW_EGG_WHITE);
			break;
		case INFERTILE:
			signs.add(MucusSign.FEELING_DRY);
			signs.add(MucusSign.COLOR_NONE);
			signs.add(MucusSign.TYPE_NONE);
			break;
		case PROBABLY_FERTILE:
			signs.add(MucusSign.FEELING_WET);
			signs.add(MucusSign.COLOR_WHITE);
			signs.add(MucusSign.COLOR_TURBID);
			signs.add(MucusSign.TYPE_THICK);
			signs.add(MucusSign.TYPE_STICKY_CLOTTED);
			signs.add(MucusSign.TYPE_STRETCHY);
			break;
		}
		return signs;
	}
	
	/**
	 * A subset of getSigns with one feeling, colour and type per level; INFERTILE is the same in
	 * both.
	 */
	public Set<MucusSign> getStrictSigns() {
		Set<MucusSign> signs = new HashSet<MucusSign>();
		switch (this) {
		case FERTILE:
			signs.add(MucusSign.FEELING_DAMP);			
			signs.add(MucusSign.COLOR_TURBID_PURE);
			signs.add(MucusSign.TYPE_SLICK_GLUTINOUS);			
			break;
		case INFERTILE:
			signs.add(MucusSign.FEELING_DRY);
			signs.add(MucusSign.COLOR_NONE);
			signs.add(MucusSign.TYPE_NONE);
			break;
		case PROBABLY_FERTILE:
			signs.add(MucusSign.FEELING_WET);
			signs.add(MucusSign.COLOR_WHITE);
			signs.add(MucusSign.TYPE_THICK);			
			break;
		}
		return signs;
	}

}
