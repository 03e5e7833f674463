/*
 * Maps DateRange keys to float values and finds the largest value. Because DateRange hashes and
 * compares by its text, setting a value for a range with the same start and end replaces the
 * earlier one.
 */
package app.cycle;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class DateRangeValues {
	
	private Map values;
	
	public DateRangeValues() {
		values = new HashMap();
	}
	
	/**
	 * A view backed by the map, so later setValue calls show up in it.
	 */
	public Set getRanges() {
		return values.keySet();
	}
	
	/**
	 * Returns null when no value has been set.
	 */
	public Float getMaxValue() {
		Float maxValue = null;
		for (Iterator it = values.values().iterator(); it.hasNext();) {
			Float value = (Float) it.next();
			if (maxValue == null || value > maxValue) {
				maxValue = value;
			}
		}
		return maxValue;
	}
	
	public Float getValue(DateRange range) {
		return (Float) values.get(range);
	}
	
	public void setValue(DateRange range, float value) {
		values.put(range, value);
	}

}
