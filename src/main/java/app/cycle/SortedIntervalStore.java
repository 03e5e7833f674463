/*
 * Keeps date ranges, each with an optional real end date, in a synchronized list. The list is
 * sorted by range start on the first read after addRange or clear. Reads either copy the stored
 * ranges or derive spans from them: an entry with a real end covers its start to that end, while
 * an entry without one runs to the day before the next entry's start. Averages, counts and min/max
 * lengths work on those derived spans, filtered by a starting date and a day-count cap. Reads
 * iterate under the list's lock and return new lists.
 */
package app.cycle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class SortedIntervalStore implements DayProvider {
	
	private List entries;
	private boolean sorted = false;
	
	public SortedIntervalStore() {
		entries = Collections.synchronizedList(new ArrayList());
	}

	/**
	 * Example: an entry without a real end starting on the 1st, followed by an entry on the 29th,
	 * yields a span from the 1st to the 28th. A last entry without a real end yields nothing here,
	 * unlike getGapSpans.
	 */
	private List buildSpans() {
		ensureSorted();
		List v = new ArrayList();
		synchronized (entries) {
			Iterator i = entries.iterator();
			CalendarDate lastStart = null;
			while (i.hasNext()) {
				RangeEntry entry = (RangeEntry) i.next();
				CalendarDate start = entry.getRange().getStart();
				if (lastStart != null) {
					DateRange noMenstruation = new DateRange(lastStart, start.plusDays(-1));
					v.add(noMenstruation);
				}
				if (entry.getDate() != null) {
					DateRange hasData = new DateRange(start, entry.getDate());
					v.add(hasData);
					lastStart = null;
				} else {
					lastStart = start;
				}
			}
		}
		return v;
	}
	
	/**
	 * This lookup and getLastRange rely on ensureSorted, so the first and last indexes hold the
	 * earliest and latest starts. An empty store gives null.
	 */
	private DateRange getFirstRange() {
		ensureSorted();
		synchronized (entries) {
			if (entries.size() <= 0) {
				return null;
			}
			RangeEntry entry = (RangeEntry) entries.get(0);
			return entry.getRange();
		}
	}
	
	private DateRange getLastRange() {
		ensureSorted();
		synchronized (entries) {
			if (entries.size() <= 0) {
				return null;
			}
			RangeEntry entry = (RangeEntry) entries.get(entries.size() - 1);
			return entry.getRange();
		}
	}
	
	/**
	 * The flag is set after sorting and cleared by addRange and clear(), so the next read sorts
	 * again.
	 */
	private void ensureSorted() {
		if (sorted == false) {
			synchronized (entries) {
				Collections.sort(entries, new Comparator<RangeEntry>() {
					public int compare(RangeEntry o1, RangeEntry o2) {
						CalendarDate c1 = o1.getRange().getStart();
						CalendarDate c2 = o2.getRange().getStart();
						return c1.compareTo(c2);
					}
						
				});
			}
			sorted = true;
		}
	}
	
	/**
	 * Stops as soon as an entry starts after d, because every later entry starts later still. Only
	 * entries with a real end can mark a date, covering their start through that end inclusive.
	 */
	@Override
	public boolean isMarked(CalendarDate d) {
		ensureSorted();
		synchronized (entries) {
			Iterator i = entries.iterator();
			while (i.hasNext()) {
				RangeEntry entry = (RangeEntry) i.next();
				if (d.isBefore(entry.getRange().getStart())) {
					return false;
				}
				if (entry.getDate() != null && entry.getRange().getStart().isOnOrBefore(d) && d.isOnOrBefore(entry.getDate())) {
					return true;
				}
			}
			return false;
		}		
	}
	
	/**
	 * Returns the first range start on or after d, which is d itself when a range starts that day.
	 * Returns null when no start is left.
	 */
	@Override
	public CalendarDate getNextDate(CalendarDate d) {
		List v = getAllDates();
		Iterator i = v.iterator();
		while (i.hasNext()) {
			DateRange r = (DateRange) i.next();
			CalendarDate c = r.start;
			if (d.isOnOrBefore(c)) {
				return c;
			}
		}
		return null;
	}

	/**
	 * Uses 0 and Integer.MAX_VALUE as the day-count bounds, so any span with a non-negative day
	 * count is kept.
	 */
	@Override
	public List getCycles() {
		return getSpansBetween(0, Integer.MAX_VALUE);
	}

	/**
	 * Keeps the built spans that start on or after cycleStart; there is no upper bound.
	 */
	@Override
	public List getDatesBetween(CalendarDate cycleStart) {
		List result = new ArrayList();
		List spans = buildSpans();
		Iterator i = spans.iterator();
		while (i.hasNext()) {
			DateRange r = (DateRange) i.next();
			if (cycleStart.isOnOrBefore(r.getStart())) {
				result.add(r);
			}
		}
		return result;
	}

	/**
	 * Copies the stored ranges into a new list in start order, so callers iterate without holding
	 * the lock.
	 */
	@Override
	public List getAllDates() {
		ensureSorted();
		List v = new ArrayList(entries.size());
		synchronized(entries) {
			Iterator i = entries.iterator();
			while (i.hasNext()) {
				RangeEntry e = (RangeEntry) i.next();
				v.add(e.getRange());
			}
		}
		return v;
	}
	
	/**
	 * Finds the built span that starts exactly on d and returns its end: the real end, or the day
	 * before the next start. Returns null if no span starts on d.
	 */
	@Override
	public CalendarDate getPreviousDate(CalendarDate d) {
		List v = getCycles();
		Iterator i = v.iterator();
		while (i.hasNext()) {
			DateRange r = (DateRange) i.next();
			CalendarDate c = r.start;
			if (d.equals(c)) {
				return r.end;
			}
		}
		return null;
	}

	
	/**
	 * Resets the sorted flag.
	 */
	public void addRange(DateRange r, CalendarDate realEnd) {
		// realEnd may be null, which makes this entry's span run to the next entry's start.
		this.entries.add(new RangeEntry(r, realEnd));
		sorted = false;
	}
	
	public void clear() {
		synchronized(entries) {
			entries.clear();
		}
		sorted = false;
	}


	
	/**
	 * Averages the day counts of built spans starting on or after cycleStart, skipping spans
	 * longer than maxDays, and rounds. For example, 28, 30 and 31 give 89 / 3 = 29.67, returned as
	 * 30. With no qualifying span it returns 0.
	 */
	public int averageLength(CalendarDate cycleStart, int maxDays) {
		List v = buildSpans();
		int count = 0;
		int length = 0;
		Iterator i = v.iterator();
		while (i.hasNext()) {
			DateRange r = (DateRange) i.next();
			if (cycleStart.isOnOrBefore(r.getStart())) {
				if (r.getDayCount() <= maxDays) {
					length += r.getDayCount();
					count += 1;
				}
			}
		}
		if (count > 0) {
			float f = (float) length / (float) count;
			return Math.round(f);	
		} else {
			return 0;
		}
	}
	
	/**
	 * Averages the stored ranges, not the built spans, whose starts fall between cycleStart and
	 * the latest start, both inclusive.
	 */
	public int averageLengthFrom(CalendarDate cycleStart) {
		List v = getEntriesBetween(cycleStart, getLastDate());
		int count = 0;
		int length = 0;
		for (int i = 0; i < v.size(); i++) {
			DateRange r = (DateRange) v.get(i);
			length += r.getDayCount();
			count += 1;
		}
		if (count > 0) {
			float f = (float) length / (float) count;
			return Math.round(f);	
		} else {
			return 0;
		}
	}
	
	/**
	 * Counts the spans of maxDays or fewer that start on or after firstDate.
	 */
	public int countUpTo(CalendarDate firstDate, int maxDays) {
		List v = buildSpans();
		int count = 0;
		Iterator i = v.iterator();
		while (i.hasNext()) {
			DateRange r = (DateRange) i.next();
			if (firstDate.isOnOrBefore(r.getStart()) && r.getDayCount() <= maxDays) {
				count += 1;
			}
		}
		return count;
	}

	/**
	 * The two ints are inclusive day-count bounds, not dates: 21 and 35 keep spans of 21 to 35
	 * days.
	 */
	public List getSpansBetween(int start, int end) {
		List v = new ArrayList();
		List spans = buildSpans();
		Iterator i = spans.iterator();
		while (i.hasNext()) {
			DateRange r = (DateRange) i.next();
			if (r.getDayCount() >= start && r.getDayCount() <= end) {
				v.add(r);
			}
		}
		return v;	
	}
	
	/**
	 * Same walk as buildSpans, except that a last entry without a real end adds a final span whose
	 * end is null, so callers must handle an open end.
	 */
	public List getGapSpans() {
		ensureSorted();
		List v = new ArrayList();
		synchronized (entries) {
			Iterator i = entries.iterator();
			CalendarDate lastStart = null;
			while (i.hasNext()) {
				RangeEntry entry = (RangeEntry) i.next();
				CalendarDate start = entry.getRange().getStart();
				if (lastStart != null) {
					DateRange noMenstruation = new DateRange(lastStart, start.plusDays(-1));
					v.add(noMenstruation);
				}
				if (entry.getDate() != null) {
					DateRange hasData = new DateRange(start, entry.getDate());
					v.add(hasData);
					lastStart = null;
				} else {
					lastStart = start;
				}
			}
			if (lastStart != null) {
				DateRange noMenstruation = new DateRange(lastStart, null);
				v.add(noMenstruation);
			}
		}
		return v;
	}
	
	public CalendarDate getStart() {
		DateRange range = getFirstRange();
		if (range == null) {
			return null;
		}
		return range.getStart();
	}

	/**
	 * Returns the start, not the end, of the latest range.
	 */
	public CalendarDate getLastDate() {
		DateRange range = getLastRange();
		if (range == null) {
			return  null;
		}
		return range.getStart();
	}

	public CalendarDate getLastDateUpTo(CalendarDate saveCycleStart) {
		// Gives the latest range start on or before saveCycleStart, or null when every start is
		// later.
		List v = getAllDates();
		Iterator i = v.iterator();
		CalendarDate last = null;
		while (i.hasNext()) {
			DateRange r = (DateRange) i.next();
			// Stops at the first start after saveCycleStart, so the result depends on sorted
			// order, which getAllDates provides.
			if (r.getStart().isOnOrBefore(saveCycleStart) == false) {
				break;
			}
			last = r.getStart();
		}
		return last;
	}

	/**
	 * Compares integer date keys with both bounds inclusive; both arguments must be non-null.
	 */
	public List getEntriesBetween(CalendarDate saveCycleStart, CalendarDate saveCycleEnd) {
		ensureSorted();
		List v = new ArrayList();
		synchronized (entries) {
			Iterator i = entries.iterator();
			while (i.hasNext()) {
				RangeEntry entry = (RangeEntry) i.next();
				int d= entry.getRange().getStart().toDateKey();
				if (d >= saveCycleStart.toDateKey() && d <= saveCycleEnd.toDateKey()) {
					v.add(entry.getRange());
				}
			}
		}
		return v;
	}

	/**
	 * min starts at 0 and 0 also means unset, so the first qualifying length always sets it. For
	 * example, lengths 30, 26 and 33 give min 26 and max 33. Returns null when fewer than
	 * minCycles spans qualify, so minCycles 0 on an empty store gives min 0 and max 0.
	 */
	public CycleDayInfo getMinMaxRange(CalendarDate cycleStart, int minCycles, int maxDays) {
		List v = buildSpans();
		int count = 0;
		int min = 0;
		int max = 0;
		Iterator i = v.iterator();
		while (i.hasNext()) {
			DateRange r = (DateRange) i.next();
			if (cycleStart.isOnOrBefore(r.getStart())) {
				if (r.getDayCount() <= maxDays) {
					int length = r.getDayCount();
					if (length > max) {
						max = length;
					}
					if (length < min || min == 0) {
						min = length;
					}
					count += 1;
				}
			}
		}
		if (count >= minCycles) {
			CycleDayInfo info = new CycleDayInfo(min, max);
			return info;
		} else {
			return null;
		}
	}

	/**
	 * Lists only the start of each stored range, in sorted order.
	 */
	public List getDates() {
		ensureSorted();
		List v = new ArrayList(entries.size());
		synchronized(entries) {
			Iterator i = entries.iterator();
			while (i.hasNext()) {
				RangeEntry e = (RangeEntry) i.next();
				v.add(e.getRange().getStart());
			}
		}
		return v;
	}

	/**
	 * Scans stored ranges in start order and returns the end of the first one ending on or after
	 * start, or null when none does.
	 */
	public CalendarDate findNextRangeAfter(CalendarDate start) {
		List v = getAllDates();
		Iterator i = v.iterator();
		while (i.hasNext()) {
			DateRange r = (DateRange) i.next();
			CalendarDate end = r.end;
			if (start.isOnOrBefore(end)) {
				return end;
			}
		}
		return null;		
	}
}
