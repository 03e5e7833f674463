/*
 * Tracks which mucus features are chosen. Selecting a feature drops the signs of every other
 * fertility level, and a whole fertility level can be set or cleared as a group. The selection can
 * be written out with toString and rebuilt with the string constructor.
 */
package app.cycle;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.StringTokenizer;

public class MucusSelection {
	private Set selected;

	public MucusSelection() {
		this.selected = new HashSet();
	}

	/**
	 * Takes the first element the set's iterator yields, so if features of several levels are
	 * present the answer depends on hash order. An empty selection gives null.
	 */
	public Fertility getFertility() {
		for (Iterator i = this.selected.iterator(); i.hasNext();) {
			MucusFeature f = (MucusFeature) i.next();
			return f.getFertility();
		}
		return null;
	}

	public boolean hasSelection() {
		return this.selected.size() > 0;
	}

	/**
	 * With an empty selection, this is true only for null.
	 */
	public boolean isPrimaryFertility(Fertility fertility) {
		Fertility primFert = getFertility();
		if (fertility == primFert) {
			return true;
		} else {
			return false;
		}
	}

	public boolean isSelected(MucusFeature feature) {
		if (this.selected.contains(feature)) {
			return true;
		} else {
			return false;
		}
	}

	public void deselectFertility(Fertility fertility) {
		for (Iterator i = fertility.getSigns().iterator(); i.hasNext();) {
			MucusFeature feature = (MucusFeature) i.next();
			deselect(feature);
		}
	}

	public void deselect(MucusFeature feature) {
		this.selected.remove(feature);
	}

	public void selectFertility(Fertility fertility) {
		for (Iterator i = fertility.getStrictSigns().iterator(); i.hasNext();) {
			MucusFeature feature = (MucusFeature) i.next();
			select(feature);
		}
	}

	/**
	 * Selecting a feature that is already chosen does nothing. Otherwise the feature is added
	 * first, and then deselectFertility clears the signs of each fertility level other than its
	 * own.
	 */
	public void select(MucusFeature feature) {
		if (!isSelected(feature)) {
			this.selected.add(feature);
			Fertility fertility = feature.getFertility();
			for (int i = 0; i < Fertility.values().length; i++) {
				Fertility curr = Fertility.values()[i];
				if (curr != fertility) {
					deselectFertility(curr);
				}
			}
		}
	}

	/**
	 * Works as a toggle. The current level's signs are removed, and the given level's strict signs
	 * are added only when it differs from the current level. For example, when getFertility is
	 * FERTILE, setFertility(FERTILE) only removes the fertile signs and adds nothing.
	 */
	public void setFertility(Fertility fertility) {
		Fertility primFert = getFertility();
		if (primFert != null) {
			deselectFertility(primFert);
		}
		if (primFert == null || primFert != fertility) {
			selectFertility(fertility);
		}
	}

	public void toggle(MucusFeature feature) {
		if (isSelected(feature)) {
			deselect(feature);
		} else {
			select(feature);
		}
	}

	@Override
	public String toString() {
		// Writes each feature name in parentheses, e.g. (FEELING_DRY)(COLOR_NONE), in the set's
		// iteration order.
		StringBuffer s = new StringBuffer();
		for (Iterator i = this.selected.iterator(); i.hasNext();) {
			MucusFeature feature = (MucusFeature) i.next();
			s.append("(");
			s.append(feature.toString());
			s.append(")");
		}
		return s.toString();
	}

	/**
	 * Constructs a selection from its string representation, as produced by toString().
	 */
	public MucusSelection(String str) {
		this();
		String s = str;
		if (s == null) {
			s = "";
		}
		// Parentheses act as delimiters, so null or empty input gives an empty selection. Each
		// name goes through select, so other fertility levels are cleared the same way while
		// loading. An unknown name throws IllegalArgumentException from valueOf.
		StringTokenizer tokens = new StringTokenizer(s, "()");
		while (tokens.hasMoreTokens()) {
			select(MucusFeature.valueOf(tokens.nextToken()));
		}
	}

}
