/*
 * Keeps date/count pairs in the order they were added and looks counts up by date.
 */
package app.cycle;

import java.util.ArrayList;
import java.util.List;

public class DayCounter {

	private List<DayCount> items = new ArrayList<DayCount>();
	
	public void addCount(CalendarDate key, int count) {
		DayCount item = new DayCount(key, count);
		items.add(item);
	}
	
	public List<DayCount> getItems() {
		return items;
	}
	
	/**
	 * Linear scan over the pairs: when a date was added more than once, the first entry's count
	 * wins, and a date never added gives 0.
	 */
	public int getCount(CalendarDate key) {
		for (DayCount item : items) {
			if (item.getKey().equals(key))
				return item.getCount();
		}
		return 0;
	}
}
