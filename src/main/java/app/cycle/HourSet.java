/*
 * Keeps a set of hours of the day, 0 to 23, as one flag per hour, and writes and reads it as a
 * comma-separated list in ascending order such as "7,21". Add, remove and lookup ignore hours
 * outside that range.
 */
package app.cycle;

import java.util.StringTokenizer;

public class HourSet {

	private boolean[] hours = new boolean[24];
	
	public void addHour(int inHour) {		
		if (inHour >= 0 && inHour <= 23) {
			hours[inHour] = true;
		}
	}
	
	public String serialize() {
		StringBuffer buffer = new StringBuffer();
		for (int i = 0; i < hours.length; i++) {
			if (hours[i]) {
				// The comma goes before every entry but the first, so no separator is left over at
				// either end.
				if (buffer.length() > 0) {
					buffer.append(",");
				}
				buffer.append(String.valueOf(i));
			}
		}
		return buffer.toString();
	}
	
	public int size() {
		int count = 0;
		for (int i = 0; i < hours.length; i++) {
			if (hours[i]) {
				count += 1;
			}
		}
		return count;
	}
	
	public boolean containsHour(int inHour) {
		if (inHour >= 0 && inHour <= 23) {
			return hours[inHour];
		} else {
			return false;
		}
	}
	
	public void removeHour(int inHour) {		
		if (inHour >= 0 && inHour <= 23) {
			hours[inHour] = false;
		}
	}
	
	/**
	 * Tokens that do not parse as integers are skipped. A parsed hour outside 0 to 23 throws an
	 * index exception that the same catch swallows, so bad input gives a partial set rather than
	 * an error.
	 */
	public HourSet(String inHours) {
		if (inHours != null) {
			StringTokenizer tok = new StringTokenizer(inHours, ",");
			while (tok.hasMoreTokens()) {
				String s = tok.nextToken();
				try {
					int hour = Integer.valueOf(s).intValue();
					hours[hour] = true;
				} catch (Exception e) {
					
				}
			}
		}
	}
	
	public HourSet() {
		
	}
	
}
